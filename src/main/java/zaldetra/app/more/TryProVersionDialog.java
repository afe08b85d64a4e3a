/*
 * Try sets resultOk, disables itself and shows a waiting text, then on a worker calls
 * AppDemo.requestTrial and posts the outcome back to the event thread. A granted trial shows its
 * end date and leaves Try disabled; a refusal or an error shows the message and enables Try again
 * for another attempt. showDialog clears resultOk and returns it after the dialog closes.
 */
package zaldetra.app.more;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import juno.util.Convert;
import juno.util.Dates;

import net.miginfocom.swing.MigLayout;

import zaldetra.UI;
import zaldetra.lang.Lang;
import zaldetra.storage.AppDemo;
import zaldetra.utils.Log;
import zaldetra.utils.Utils;

/**
 * Offers the Pro trial. Try asks the portal through AppDemo.requestTrial and shows its answer;
 * resultOk is true once the user asked, whatever the portal answered.
 */
public class TryProVersionDialog extends JDialog {
    /**
     * Set on the first click, before the request, so a failed request still yields true.
     */
    private boolean resultOk;

    public TryProVersionDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();
    }

    private void initComponents() {
        containerPanel = new JPanel();
        lblTitle = new JLabel();
        lblMessage = new JLabel();
        lblStatus = new JLabel();
        btnTry = new JButton();
        btnClose = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("TryProVersionDialog.title"));
        setResizable(false);

        containerPanel.setBackground(new Color(255, 255, 255));
        // One column that grows and fills, so each label takes a row.
        containerPanel.setLayout(new MigLayout("wrap 1, insets 20", "[grow,fill]", ""));

        lblTitle.setFont(new Font("Helvetica Neue", 1, 18));
        lblTitle.setForeground(UI.PRO_COLOR);
        lblTitle.setText(bundle.getString("TryProVersionDialog.lblTitle.text"));
        containerPanel.add(lblTitle);
        lblMessage.setText(bundle.getString("TryProVersionDialog.lblMessage.text"));
        containerPanel.add(lblMessage);
        lblStatus.setForeground(new Color(200, 40, 40));
        // A single space keeps the row's height before any status is shown.
        lblStatus.setText(" ");
        containerPanel.add(lblStatus, "wmin 0");

        btnTry.setText(bundle.getString("TryProVersionDialog.btnTry.text"));
        btnTry.addActionListener(this::btnTryActionPerformed);
        btnClose.setText(bundle.getString("TryProVersionDialog.btnClose.text"));
        btnClose.addActionListener(evt -> dispose());
        containerPanel.add(btnClose, "split 2, tag cancel, gaptop 10");
        containerPanel.add(btnTry, "tag ok");

        getContentPane().add(containerPanel);

        pack();
    }

    private void btnTryActionPerformed(ActionEvent evt) {
        resultOk = true;
        btnTry.setEnabled(false);
        lblStatus.setForeground(Color.GRAY);
        lblStatus.setText(Lang.get("TryProVersionDialog.requesting"));
        Utils.execute(() -> {
            String status;
            boolean granted = false;
            try {
                AppDemo demo = AppDemo.get();
                granted = demo.requestTrial();
                // A grant shows the end date AppDemo now holds; a refusal shows AppDemo's message.
                status = granted ? Lang.get("TryProVersionDialog.granted", Dates.dateFormat(demo.trialEnd))
                    : Convert.toString(demo.getMessage());
            } catch (Exception e) {
                Log.e(e);
                // Any exception from the request shows its message.
                status = Convert.toString(e.getMessage());
            }
            // Copied into locals assigned once so the lambda can capture them.
            String text = status;
            boolean ok = granted;
            SwingUtilities.invokeLater(() -> {
                lblStatus.setForeground(ok ? UI.PRO_COLOR : new Color(200, 40, 40));
                lblStatus.setText(text);
                // Only a refusal or an error enables Try again, so a granted trial is not
                // requested twice.
                btnTry.setEnabled(!ok);
                pack();
            });
        });
    }

    private JButton btnClose;
    private JButton btnTry;
    private JPanel containerPanel;
    private JLabel lblMessage;
    private JLabel lblStatus;
    private JLabel lblTitle;

    public boolean showDialog(JComponent relativeTo) {
        // Cleared so a reused dialog does not return an earlier result.
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        setVisible(true);

        return resultOk;
    }
}
