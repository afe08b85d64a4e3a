/*
 * Asks for a web address, fetches the text served there with an HTTP GET, and hands it to
 * ImportPlantillaDialog.importText, so a downloaded export is checked and appended to the stored
 * templates just as a chosen file is. The Import button, which is also the default button for
 * Enter, runs btnImportActionPerformed, which calls importFrom. Only a true result sets resultOk
 * and disposes the dialog. showDialog clears resultOk before showing; when the dialog was built
 * modal, it returns after disposal with whether templates were added.
 */
package zaldetra.app.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import juno.http.HttpRequest;
import juno.util.Strings;

import net.miginfocom.swing.MigLayout;

import zaldetra.utils.SwingUtil;

/**
 * Imports the templates of an export file served at a web address, the same way as
 * ImportPlantillaDialog reads a file.
 */
public class ImportPlantillaWebDialog extends JDialog {

    /**
     * Set only after importFrom succeeds, so Cancel, closing the window or any refused import
     * leaves it false.
     */
    private boolean resultOk;

    public ImportPlantillaWebDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();
    }

    private void initComponents() {
        centerPane = new JPanel();
        lblUrl = new JLabel();
        // The 36 columns only set the preferred width; the MigLayout column is grow and fill, so
        // the field still stretches with the dialog.
        txtUrl = new JTextField(36);
        buttonPane = new JPanel();
        btnImport = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("ImportPlantillaWebDialog.title"));

        centerPane.setLayout(new MigLayout("wrap 1, insets 12", "[grow,fill]"));
        lblUrl.setText(bundle.getString("ImportPlantillaWebDialog.lblUrl.text"));
        centerPane.add(lblUrl);
        centerPane.add(txtUrl);
        getContentPane().add(centerPane, BorderLayout.CENTER);

        buttonPane.setBackground(Color.white);
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnImport.setText(bundle.getString("ImportPlantillaWebDialog.btnImport.text"));
        btnImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImportActionPerformed(evt);
            }
        });
        buttonPane.add(btnImport);

        btnCancel.setText(bundle.getString("ImportPlantillaWebDialog.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonPane.add(btnCancel);

        getContentPane().add(buttonPane, BorderLayout.PAGE_END);
        // Enter typed in the address field presses Import.
        getRootPane().setDefaultButton(btnImport);

        pack();
    }

    private void btnImportActionPerformed(ActionEvent evt) {
        // A blank address does nothing: no message is shown and the dialog stays open.
        if (Strings.isBlank(txtUrl.getText())) return;
        // The fetch runs on the event thread, so the window does not respond until it returns. The
        // finally block restores the cursor on every path, including an exception thrown from
        // importText.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The address is trimmed, so spaces pasted with it never reach the request.
            if (importFrom(txtUrl.getText().trim())) {
                resultOk = true;
                dispose();
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * A failed fetch is shown and the dialog stays; the body goes through the file import's
     * importText.
     */
    boolean importFrom(String url) {
        String body;
        try {
            // Every exception from building or running the request is caught below and shown, and
            // the dialog stays open for another address.
            body = new HttpRequest("GET", url).execute(String.class);
        } catch (Exception e) {
            SwingUtil.showError(this, e);
            return false;
        }
        // A body that is not an export, an empty list or a refusal by the free-version limit each
        // gives false after importText has shown its own message, so this dialog stays open.
        return ImportPlantillaDialog.importText(this, body);
    }

    private JButton btnCancel;
    private JButton btnImport;
    private JPanel buttonPane;
    private JPanel centerPane;
    private JLabel lblUrl;
    private JTextField txtUrl;

    /**
     * With a non-modal dialog setVisible returns at once, so the result is read before the user
     * acts and is false.
     */
    public boolean showDialog(Component relativeTo) {
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        setVisible(true);

        return resultOk;
    }
}
