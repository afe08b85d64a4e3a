/*
 * The constructor builds a form prefilled with AppData's key and email, and updateLicenseState
 * shows the plan and its end date. Activate checks the fields, then on a worker calls
 * PortalApi.verify(...).await() and, on a positive answer, LicenseManager.activate with the key,
 * email and parsed expireAt. The outcome is posted back to the event thread, which sets the status
 * text, re-enables the button, refreshes the state labels and repacks. showDialog clears resultOk
 * and returns it after the dialog closes.
 */
package zaldetra.app.more;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import juno.util.Convert;
import juno.util.Dates;
import juno.util.Strings;

import net.miginfocom.swing.MigLayout;

import org.json.JSONObject;

import zaldetra.UI;
import zaldetra.api.PortalApi;
import zaldetra.app.commons.ErrorProvider;
import zaldetra.lang.Lang;
import zaldetra.storage.AppData;
import zaldetra.storage.AppDemo;
import zaldetra.utils.LicenseManager;
import zaldetra.utils.Log;
import zaldetra.utils.Utils;

/**
 * About the program and its licence. Activate verifies the typed key through the portal and
 * activates it only on the rule LicenseTask uses: activate true and message.expireAt present.
 * resultOk is true once a key was activated.
 */
public class AcercaDeDialog extends JDialog {
    /**
     * Raised only in the event-thread block after a successful activation.
     */
    private boolean resultOk;
    /**
     * Holds the field errors of the last Activate; cleared at the start of each one.
     */
    private final ErrorProvider errorProvider = new ErrorProvider();

    public AcercaDeDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();
        // Runs after initComponents because it fills labels created there.
        updateLicenseState();
    }

    private void initComponents() {
        containerPanel = new JPanel();
        lblTitle = new JLabel();
        lblAbout = new JLabel();
        lblState = new JLabel();
        lblEndDate = new JLabel();
        lblLicense = new JLabel();
        txtLicense = new JTextField();
        lblEmail = new JLabel();
        txtEmail = new JTextField();
        lblStatus = new JLabel();
        btnActivate = new JButton();
        btnClose = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("AcercaDeDialog.title"));
        setResizable(false);

        containerPanel.setBackground(new Color(255, 255, 255));
        // Two columns: the first sized to its content, the second growing and filling; "span 2"
        // rows use both.
        containerPanel.setLayout(new MigLayout("wrap 2, insets 20", "[][grow,fill]", ""));

        lblTitle.setFont(new Font("Helvetica Neue", 1, 18));
        lblTitle.setText(bundle.getString("MainFrame.title"));
        containerPanel.add(lblTitle, "span 2");
        lblAbout.setText(bundle.getString("AcercaDeDialog.lblAbout.text"));
        containerPanel.add(lblAbout, "span 2, gapbottom 10");

        lblState.setFont(new Font("Trebuchet MS", 1, 14));
        containerPanel.add(lblState);
        containerPanel.add(lblEndDate);

        lblLicense.setText(bundle.getString("AcercaDeDialog.lblLicense.text"));
        containerPanel.add(lblLicense);
        txtLicense.setColumns(28);
        containerPanel.add(txtLicense);
        lblEmail.setText(bundle.getString("AcercaDeDialog.lblEmail.text"));
        containerPanel.add(lblEmail);
        containerPanel.add(txtEmail);

        lblStatus.setForeground(new Color(200, 40, 40));
        // A single space keeps the row's height, so the layout does not jump when a status
        // appears.
        lblStatus.setText(" ");
        // wmin 0 lets the layout shrink this label below its text width.
        containerPanel.add(lblStatus, "span 2, wmin 0");

        btnActivate.setText(bundle.getString("AcercaDeDialog.btnActivate.text"));
        btnActivate.addActionListener(this::btnActivateActionPerformed);
        btnClose.setText(bundle.getString("AcercaDeDialog.btnClose.text"));
        btnClose.addActionListener(evt -> dispose());
        // MigLayout places the cancel and ok tags in the platform's button order, which may differ
        // from the add order.
        containerPanel.add(btnClose, "span 2, split 2, tag cancel, gaptop 10");
        containerPanel.add(btnActivate, "tag ok");

        getContentPane().add(containerPanel);

        AppData appData = AppData.get();
        txtLicense.setText(Convert.toString(appData.license));
        txtEmail.setText(Convert.toString(appData.emailCli));

        pack();
    }

    private void updateLicenseState() {
        LicenseManager license = LicenseManager.get();
        // The plan label follows canTry, while the end date prefers the key's date when
        // isActiveKey holds, then the trial end while the trial is valid, else stays blank.
        boolean canTry = license.canTry();
        lblState.setForeground(canTry ? UI.PRO_COLOR : UI.FREE_COLOR);
        lblState.setText(canTry ? Lang.get("pro_subscription") : Lang.get("free_subscription"));
        Date end = license.isActiveKey() ? AppData.get().endDate
            : AppDemo.get().isTrialValid() ? AppDemo.get().trialEnd : null;
        lblEndDate.setText(end == null ? "" : Lang.get("AcercaDeDialog.lblEndDate.text", Dates.dateFormat(end)));
    }

    private void btnActivateActionPerformed(ActionEvent evt) {
        errorProvider.clear();
        lblStatus.setText(" ");
        // The key is trimmed; the email is taken as typed.
        String license = txtLicense.getText().trim();
        if (Strings.isBlank(license)) {
            errorProvider.setError(txtLicense, Lang.get("AcercaDeDialog.error.license"));
            return;
        }
        // A true result from notIsEmail stops Activate before any request.
        if (errorProvider.notIsEmail(txtEmail, Lang.get("AcercaDeDialog.error.email")))
            return;
        String email = txtEmail.getText();

        // Re-enabled in the event-thread block whatever the outcome.
        btnActivate.setEnabled(false);
        lblStatus.setForeground(Color.GRAY);
        lblStatus.setText(Lang.get("AcercaDeDialog.verifying"));
        Utils.execute(() -> {
            String status;
            boolean activated = false;
            try {
                JSONObject verify = (JSONObject) PortalApi.get().verify(license).await();
                JSONObject message = verify.optJSONObject("message");
                // All three parts are needed: {"activate": true, "message": "text"} gives a null
                // message object, so it falls to the refusal branch and shows "text".
                if (verify.optBoolean("activate", false) && message != null && message.has("expireAt")) {
                    // The typed email and expireAt, parsed by Dates.toDate, are stored with the
                    // key.
                    LicenseManager.get().activate(license, email, Dates.toDate(message.optString("expireAt")));
                    activated = true;
                    status = Lang.get("AcercaDeDialog.activated");
                } else {
                    Log.d("AcercaDeDialog.activate:" + verify);
                    // Shows the portal's message, or the refused text when the answer has no
                    // message key.
                    status = verify.optString("message", Lang.get("AcercaDeDialog.refused"));
                }
            } catch (Exception e) {
                Log.e(e);
                // Network failures and answers of status 400 or more show the exception's message.
                status = Convert.toString(e.getMessage());
            }
            // Copied into locals assigned once, because the lambda cannot capture the reassigned
            // variables.
            String text = status;
            boolean ok = activated;
            SwingUtilities.invokeLater(() -> {
                // Only raised, never lowered, so a later failed attempt keeps an earlier
                // activation.
                if (ok)
                    resultOk = true;
                lblStatus.setForeground(ok ? UI.PRO_COLOR : new Color(200, 40, 40));
                lblStatus.setText(text);
                btnActivate.setEnabled(true);
                // Refreshes the state and end date so they reflect a new activation.
                updateLicenseState();
                pack();
            });
        });
    }

    private JButton btnActivate;
    private JButton btnClose;
    private JPanel containerPanel;
    private JLabel lblAbout;
    private JLabel lblEmail;
    private JLabel lblEndDate;
    private JLabel lblLicense;
    private JLabel lblState;
    private JLabel lblStatus;
    private JLabel lblTitle;
    private JTextField txtEmail;
    private JTextField txtLicense;

    public boolean showDialog(JComponent relativeTo) {
        // Cleared so a reused dialog does not return an earlier result.
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        setVisible(true);

        return resultOk;
    }
}
