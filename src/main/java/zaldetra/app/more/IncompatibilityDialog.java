/*
 * Shows a notice about an incompatibility, with a text label and one download button that opens an
 * external download page in the browser. showDialog resets the result flag, positions the dialog
 * and makes it visible, then returns that flag. When the dialog was built as modal, the call
 * blocks until the dialog closes. Closing the window disposes the dialog.
 */
package zaldetra.app.more;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import zaldetra.utils.Sys;

/**
 * resultOk is reset by showDialog before each showing and is read back after setVisible returns.
 */
public class IncompatibilityDialog extends JDialog {
    private boolean resultOk;

    public IncompatibilityDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();
    }

    private void initComponents() {
        centerPane = new JPanel();
        lblIncompatibleCodeDesc = new JLabel();
        buttonPane = new JPanel();
        btnDownload = new JButton();

        // Disposing on close ends a modal setVisible call, so showDialog resumes when the user
        // closes the window.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("IncompatibilityDialog.title"));

        centerPane.setBackground(new Color(255, 255, 255));

        lblIncompatibleCodeDesc.setText(bundle.getString("IncompatibilityDialog.lblIncompatibleCodeDesc.text"));

        var centerPaneLayout = new GroupLayout(centerPane);
        centerPane.setLayout(centerPaneLayout);
        centerPaneLayout.setHorizontalGroup(
            centerPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPaneLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(lblIncompatibleCodeDesc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(20, Short.MAX_VALUE))
        );
        // The 105-pixel minimum gap below the label keeps a fixed empty area under the text, which
        // shapes the dialog's packed height.
        centerPaneLayout.setVerticalGroup(
            centerPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPaneLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(lblIncompatibleCodeDesc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(105, Short.MAX_VALUE))
        );

        getContentPane().add(centerPane, BorderLayout.CENTER);

        btnDownload.setForeground(new Color(25, 118, 210));
        // The icon is loaded from this absolute classpath path, so the image must be present in
        // the application's resources.
        btnDownload.setIcon(new ImageIcon(getClass().getResource("/zaldetra/img/download_24.png"))); // NOI18N
        btnDownload.setText(bundle.getString("IncompatibilityDialog.btnDownload.text"));
        btnDownload.setIconTextGap(10);
        btnDownload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDownloadActionPerformed(evt);
            }
        });

        var buttonPaneLayout = new GroupLayout(buttonPane);
        buttonPane.setLayout(buttonPaneLayout);
        // A 171-pixel gap on the left and a stretchable gap of at least 182 pixels on the right
        // put the button near the horizontal centre at its preferred size.
        buttonPaneLayout.setHorizontalGroup(
            buttonPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPaneLayout.createSequentialGroup()
                .addGap(171, 171, 171)
                .addComponent(btnDownload)
                .addContainerGap(182, Short.MAX_VALUE))
        );
        buttonPaneLayout.setVerticalGroup(
            buttonPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPaneLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(btnDownload)
                .addContainerGap(12, Short.MAX_VALUE))
        );
        getContentPane().add(buttonPane, BorderLayout.PAGE_END);

        pack();
    }

    /**
     * Only opens the download page; the dialog stays open until the user closes it.
     */
    private void btnDownloadActionPerformed(ActionEvent evt) {
        Sys.openUrl("https://vendor.example/zaldetra/download/legacy/");
    }

    private JButton btnDownload;
    private JPanel buttonPane;
    private JPanel centerPane;
    private JLabel lblIncompatibleCodeDesc;

    /**
     * With a null relativeField the dialog is centred on the screen. The flag is read only after
     * setVisible returns, which for a non-modal dialog happens right away.
     */
    public boolean showDialog(JComponent relativeField) {
        resultOk = false;

        setLocationRelativeTo(relativeField);
        setVisible(true);

        return resultOk;
    }

}
