/*
 * Shows a popup, at most once per calendar day, telling the user that the active license key's end
 * date is near, with one button that opens a web portal and one that closes. Callers use
 * showFrameIfNesesary, which checks LicenseManager for an active key whose end falls within the
 * next 15 days. It then asks shouldShowMessage whether the date last stored in LocalStorage
 * differs from today, shows the frame and records today through updateLastShownDate. The message
 * text is filled in only when the window opens, from the end date held in AppData. Both buttons
 * dispose the frame.
 */
package zaldetra.app.more;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import juno.util.Dates;

import zaldetra.db.LocalStorage;
import zaldetra.lang.Lang;
import zaldetra.storage.AppData;
import zaldetra.utils.LicenseManager;
import zaldetra.utils.Sys;

/**
 * A JFrame rather than a modal dialog, so setVisible returns at once and never blocks the caller
 * that shows it.
 */
public class EffectiveDateFrame extends JFrame {

    public EffectiveDateFrame() {
        initComponents();

        // Runs after initComponents has already packed the frame, so the size fixed here is the
        // packed preferred size.
        setResizable(false);
    }

    private void initComponents() {
        containerPanel = new JPanel();
        lblTitle = new JLabel();
        lblMessage = new JLabel();
        buttonPanel = new JPanel();
        btnOk = new JButton();
        btnClose = new JButton();

        // Every visible string comes from this bundle; the message text set below is only a
        // placeholder, because formWindowOpened replaces it.
        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("EffectiveDateFrame.title"));
        setType(Window.Type.POPUP);
        // Hooks the first opening of the window, which is when the message label is rebuilt with
        // the real end date.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        containerPanel.setBackground(new Color(255, 255, 255));

        lblTitle.setFont(new Font("Helvetica Neue", 1, 18));
        lblTitle.setText(bundle.getString("EffectiveDateFrame.lblTitle.text"));

        lblMessage.setText(bundle.getString("EffectiveDateFrame.lblMessage.text"));

        var containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        // The message label prefers 524 pixels and may grow without limit, with 20-pixel margins
        // on both sides, so it sets most of the frame's width.
        containerPanelLayout.setHorizontalGroup(
            containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, containerPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblMessage, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)
                    .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(20, 20, 20))
        );
        containerPanelLayout.setVerticalGroup(
            containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(containerPanelLayout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(lblTitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20))
        );

        getContentPane().add(containerPanel, BorderLayout.CENTER);

        btnOk.setText(bundle.getString("EffectiveDateFrame.btnOk.text"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnClose.setText(bundle.getString("EffectiveDateFrame.btnClose.text"));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        var buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // The stretchable container gap on the left pushes both buttons to the right edge, with
        // Close placed before OK.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnClose)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnOk)
                .addGap(10, 10, 10))
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnOk)
                    .addComponent(btnClose))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);

        // Sizes the frame to its preferred layout; the constructor then locks that size by turning
        // off resizing.
        pack();
    }

    /**
     * Opens the portal address through Sys.openUrl, then disposes the frame, so OK both launches
     * the page and closes the notice.
     */
    private void btnOkActionPerformed(ActionEvent evt) {
        Sys.openUrl("https://portal.vendor.example/");

        dispose();
    }

    private void formWindowOpened(WindowEvent evt) {
        var appData = AppData.get();
        // Formats AppData's endDate with Dates.dateFormat and passes it as an argument to the
        // localized message, so the label shows the actual end date instead of the bundle
        // placeholder.
        lblMessage.setText(Lang.get("EffectiveDateFrame.lblMessage.text", Dates.dateFormat(appData.endDate)));
    }

    private void btnCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    private JButton btnClose;
    private JButton btnOk;
    private JPanel buttonPanel;
    private JPanel containerPanel;
    private JLabel lblMessage;
    private JLabel lblTitle;

    /**
     * With a null parent, setLocationRelativeTo centres the frame on the screen; because the frame
     * is not modal, this method returns while the frame is still open.
     */
    public void showFrame(Component parent) {
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * The license checks come first, so the stored date is read only when a warning could apply.
     * Since showFrame does not block, today's date is recorded as soon as the frame appears,
     * whether or not the user ever presses a button.
     */
    public void showFrameIfNesesary(Component parent) {
        var licenseManager = LicenseManager.get();

        if (licenseManager.isActiveKey()) {
            if (licenseManager.isWithinNext15Days()) {
                if (shouldShowMessage()) {
                    showFrame(parent);

                    updateLastShownDate();
                }
            }
        }
    }

    /**
     * Compares two LocalDate.toString values in year-month-day form, using the system clock and
     * default time zone. When nothing is stored, the default empty string differs from any date
     * string, so the first call returns true. After updateLastShownDate runs, later calls on the
     * same day return false.
     */
    public static boolean shouldShowMessage() {
        var prefs = LocalStorage.get(EffectiveDateFrame.class);
        String lastShownDate = prefs.getString("lastShownDate", "");
        String todayDate = LocalDate.now().toString();

        return !lastShownDate.equals(todayDate);
    }

    /**
     * Stores today's date under the same key that shouldShowMessage reads, then calls apply as
     * LocalStorage's write step, so one successful show suppresses the popup for the rest of that
     * day.
     */
    public static void updateLastShownDate() {
        var prefs = LocalStorage.get(EffectiveDateFrame.class);
        prefs.put("lastShownDate", LocalDate.now().toString());
        prefs.apply();
    }
}
