/*
 * Shows a modal help dialog over the main window, but only while the persisted AppData flag
 * recordarAyuda is true. mostrarTutorial reads that flag, builds a dialog anchored on MainFrame
 * and blocks in showDialog until the user closes it. Inside, a clickable icon label opens a help
 * page, a message label explains it, and a check box writes the same flag back to AppData and
 * saves at once. Unchecking it therefore stops later calls to mostrarTutorial from showing
 * anything. All texts come from the resource bundle while initComponents runs in the constructor.
 */
package zaldetra.app;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import zaldetra.storage.AppData;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;

public class TutorialDialog extends JDialog {

    /**
     * result flag returned by showDialog
     */
    private boolean resultOk = false;

    private JCheckBox chckRecordarAlAbrir;
    private JPanel jPanel1;
    private JLabel lblLink;
    private JLabel lblMsg;

    public TutorialDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Creates nothing when the flag is false. Because the dialog is built as modal, this call
     * returns only after the user closes it.
     */
    public static void mostrarTutorial() {

        AppData appData = AppData.get();
        if (appData.recordarAyuda) {
            MainFrame frame = MainFrame.getInstance();
            TutorialDialog dialog = new TutorialDialog(frame, true);
            // The frame's root pane is the anchor, so the dialog is centred over the main window.
            dialog.showDialog(frame.getRootPane());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        lblLink = new JLabel();
        chckRecordarAlAbrir = new JCheckBox();
        lblMsg = new JLabel();

        // The window is disposed on close, and each mostrarTutorial call builds a new instance.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // A missing bundle or key throws MissingResourceException and aborts construction.
        ResourceBundle bundle = ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        setTitle(bundle.getString("TutorialDialog.title")); // NOI18N

        jPanel1.setBackground(Color.white);

        lblLink.setFont(new Font("Segoe UI", Font.BOLD, 18)); // NOI18N
        // getResource yields null if the image is absent, and the ImageIcon constructor then
        // fails.
        lblLink.setIcon(new ImageIcon(getClass().getResource("/zaldetra/img/help_256.png"))); // NOI18N
        lblLink.setText(bundle.getString("TutorialDialog.lblLink.text")); // NOI18N
        // The hand cursor, plus text placed centred under the icon, make the label behave like a
        // link.
        lblLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblLink.setHorizontalTextPosition(SwingConstants.CENTER);
        lblLink.setIconTextGap(16);
        lblLink.setVerticalTextPosition(SwingConstants.BOTTOM);
        lblLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lblLinkMouseClicked(evt);
            }
        });

        // Starting checked matches the stored flag, since the dialog only appears when it is true.
        // Selecting before adding the listener keeps construction from triggering a save.
        chckRecordarAlAbrir.setSelected(true);
        chckRecordarAlAbrir.setText(bundle.getString("TutorialDialog.chckRecordarAlAbrir.text")); // NOI18N
        chckRecordarAlAbrir.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                chckRecordarAlAbrirItemStateChanged(evt);
            }
        });

        lblMsg.setFont(new Font("Segoe UI", Font.PLAIN, 18)); // NOI18N
        lblMsg.setText(bundle.getString("TutorialDialog.lblMsg.text")); // NOI18N

        // The equal stretchable 194-pixel gaps on both sides centre the link label. The message
        // and check box are indented 17 pixels, and the message stretches to the full width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap(194, Short.MAX_VALUE)
                .addComponent(lblLink)
                .addContainerGap(194, Short.MAX_VALUE))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(17, 17, 17)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(chckRecordarAlAbrir)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(lblMsg, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The vertical order is: 16-pixel top gap, link, message (preferred height 94, may grow),
        // 18-pixel gap, check box, 16-pixel bottom gap.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addComponent(lblLink)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblMsg, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(chckRecordarAlAbrir)
                .addGap(16, 16, 16))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to the layout's preferred sizes before any positioning in showDialog.
        pack();
    }

    private void lblLinkMouseClicked(MouseEvent evt) {
        Sys.openUrl("https://help.example/tutorial/");
    }

    /**
     * Each toggle saves immediately. If guardarOrFail throws, the error is shown in a dialog, but
     * the in-memory flag keeps the new value.
     */
    private void chckRecordarAlAbrirItemStateChanged(ItemEvent evt) {
        try {
            AppData appData = AppData.get();
            appData.recordarAyuda = chckRecordarAlAbrir.isSelected();
            appData.guardarOrFail();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Shows the dialog and returns the result flag.
     *
     * @param component The component for the dialog window
     * @return The result flag.
     */
    public boolean showDialog(JComponent component) {
        // Reset before showing. For a modal dialog, setVisible blocks until the window is hidden,
        // so resultOk is read after the user closes it.
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);

        return resultOk;
    }
}
