/*
 * Shows a fixed-size window with a title, a message and two buttons stacked in a single MigLayout
 * column. Buy hands a web address to Sys.openUrl and leaves the dialog open, while Close disposes
 * it. showDialog positions the window, shows it and returns resultOk, which only showDialog itself
 * ever sets.
 */
package zaldetra.app.store;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import zaldetra.config.AppConfigs;
import zaldetra.utils.Sys;

/**
 * The consumables offer. Buy opens the portal's store page in the browser; nothing is paid in the
 * program, so resultOk stays false.
 */
public class StoreDialog extends JDialog {
    /**
     * Only ever assigned false, in showDialog, so showDialog always returns false.
     */
    private boolean resultOk;

    public StoreDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();
    }

    private void initComponents() {
        containerPanel = new JPanel();
        lblTitle = new JLabel();
        lblMessage = new JLabel();
        btnBuy = new JButton();
        btnClose = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("StoreDialog.title"));
        setResizable(false);

        containerPanel.setBackground(new Color(255, 255, 255));
        // One component per row because of wrap 1; the single column grows and fills the width,
        // with 20 pixels of inset on every side.
        containerPanel.setLayout(new MigLayout("wrap 1, insets 20", "[grow,fill]", ""));

        lblTitle.setFont(new Font("Helvetica Neue", 1, 18));
        lblTitle.setIcon(new ImageIcon(getClass().getResource("/zaldetra/img/buy_consumable2_24.png"))); // NOI18N
        lblTitle.setText(bundle.getString("StoreDialog.lblTitle.text"));
        containerPanel.add(lblTitle);
        lblMessage.setText(bundle.getString("StoreDialog.lblMessage.text"));
        containerPanel.add(lblMessage);

        btnBuy.setIcon(new ImageIcon(getClass().getResource("/zaldetra/img/credit_card_24.png"))); // NOI18N
        btnBuy.setText(bundle.getString("StoreDialog.btnBuy.text"));
        // Does not dispose the dialog, so it stays open while the browser page is shown.
        btnBuy.addActionListener(evt -> Sys.openUrl(AppConfigs.portalUrl() + "/store"));
        btnClose.setText(bundle.getString("StoreDialog.btnClose.text"));
        btnClose.addActionListener(evt -> dispose());
        // split 2 puts Close and Buy in the same cell. The cancel and ok tags let MigLayout order
        // the two buttons by the platform's button order rather than the order they are added.
        containerPanel.add(btnClose, "split 2, tag cancel, gaptop 10");
        containerPanel.add(btnBuy, "tag ok");

        getContentPane().add(containerPanel);

        pack();
    }

    private JButton btnBuy;
    private JButton btnClose;
    private JPanel containerPanel;
    private JLabel lblMessage;
    private JLabel lblTitle;

    public boolean showDialog(JComponent relativeTo) {
        resultOk = false;

        setLocationRelativeTo(relativeTo);
        // Blocks until Close or the window's close button disposes the dialog, but only when the
        // dialog was built modal.
        setVisible(true);

        return resultOk;
    }
}
