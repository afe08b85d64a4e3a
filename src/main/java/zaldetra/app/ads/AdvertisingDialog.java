/*
 * showDialog moves itself onto the event thread when called from elsewhere, then loads the records
 * through Advertising.dao, chooses and persists one, fills the labels and starts a one-second
 * Swing timer. Each tick lowers secondsLeft and updateContinue keeps Continue disabled, showing
 * the seconds left, until the count reaches zero. Continue sets resultOk and disposes;
 * windowClosed stops the timer. Clicks on the banner or the link open the record's page through
 * Sys.openUrl.
 */
package zaldetra.app.ads;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import juno.util.Strings;

import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;
import zaldetra.utils.Log;
import zaldetra.utils.Sys;

/**
 * Shown past the free cut limit. It shows a banner not shown yet (when every banner was shown, the
 * round starts again) and marks it shown. Continue is enabled after AppConfigs' wait time and is
 * the only way to go on; closing the window returns false.
 */
public class AdvertisingDialog extends JDialog {
    /**
     * Set only by Continue.
     */
    private boolean resultOk;
    /**
     * Stays null when there are no records or reading them failed, which openPage checks.
     */
    private Advertising advertising;
    private int secondsLeft;
    /**
     * A Swing timer fires on the event thread, so timerTick can change the button directly.
     */
    private final Timer timer = new Timer(1000, this::timerTick);

    public AdvertisingDialog(Frame owner, boolean modal) {
        super(owner, modal);

        initComponents();
    }

    private void initComponents() {
        centerPane = new JPanel();
        lblMessage = new JLabel();
        lblBanner = new JLabel();
        lblLink = new JLabel();
        lblContact = new JLabel();
        buttonPane = new JPanel();
        btnContinue = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        setTitle(bundle.getString("AdvertisingDialog.title"));
        setResizable(false);
        // Stops the countdown when the window closes in any way, so the timer does not keep firing
        // for a disposed dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                timer.stop();
            }
        });

        centerPane.setBackground(new Color(255, 255, 255));
        centerPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.PAGE_AXIS));

        lblMessage.setText(bundle.getString("AdvertisingDialog.lblMessage.text"));
        centerPane.add(lblMessage);

        lblBanner.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
        lblBanner.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblBanner.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                openPage();
            }
        });
        centerPane.add(lblBanner);

        lblLink.setForeground(new Color(25, 118, 210));
        lblLink.setCursor(new Cursor(Cursor.HAND_CURSOR));
        lblLink.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                openPage();
            }
        });
        centerPane.add(lblLink);
        centerPane.add(lblContact);

        getContentPane().add(centerPane, BorderLayout.CENTER);

        btnContinue.setText(bundle.getString("AdvertisingDialog.btnContinue.text"));
        btnContinue.addActionListener(this::btnContinueActionPerformed);
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPane.add(btnContinue);
        getContentPane().add(buttonPane, BorderLayout.PAGE_END);
    }

    /**
     * Picks the first banner not shown yet, marks it shown and saves the records. With no
     * records, only the message is shown.
     */
    private void loadAdvertising() {
        try {
            List<Advertising> records = Advertising.dao.all();
            if (records.isEmpty()) {
                lblMessage.setText(Lang.get("AdvertisingDialog.noAds.text"));
                return;
            }
            // Takes records in file order: with three records of which the first two were shown,
            // the third is picked.
            advertising = records.stream().filter(a -> !a.wasShown).findFirst().orElse(null);
            if (advertising == null) {
                // When all were shown, every flag is cleared and the first record starts a new
                // round.
                records.forEach(a -> a.wasShown = false);
                advertising = records.get(0);
            }
            advertising.wasShown = true;
            // Saved before the dialog shows, so the next showing moves on even if this one is
            // closed early.
            Advertising.dao.save(records);
        } catch (Exception e) {
            // A failed read or save is logged, and the banner, link and contact labels stay empty.
            Log.e("AdvertisingDialog.loadAdvertising", e);
            return;
        }

        // An image is set only when the path names an existing file.
        if (advertising.bannerPath != null && new File(advertising.bannerPath).isFile())
            lblBanner.setIcon(new ImageIcon(advertising.bannerPath));
        // A blank page address leaves the link label empty.
        lblLink.setText(Strings.isBlank(advertising.pageUrl) ? "" : "<html><u>" + advertising.pageUrl + "</u></html>");
        lblContact.setText(Lang.get("AdvertisingDialog.lblContact.text",
            advertising.email, advertising.phone, advertising.whatsapp));
    }

    private void openPage() {
        if (advertising != null && !Strings.isBlank(advertising.pageUrl))
            Sys.openUrl(advertising.pageUrl);
    }

    private void timerTick(ActionEvent evt) {
        // With a wait of 5 the button shows 5 on opening, then 4 to 1, and the fifth tick enables
        // it.
        secondsLeft--;
        updateContinue();
    }

    private void updateContinue() {
        if (secondsLeft > 0) {
            btnContinue.setEnabled(false);
            btnContinue.setText(Lang.get("AdvertisingDialog.btnContinue.wait", secondsLeft));
        } else {
            // The timer stops once the count reaches zero, so it no longer ticks.
            timer.stop();
            btnContinue.setEnabled(true);
            btnContinue.setText(Lang.get("AdvertisingDialog.btnContinue.text"));
        }
    }

    private void btnContinueActionPerformed(ActionEvent evt) {
        resultOk = true;
        dispose();
    }

    private JButton btnContinue;
    private JPanel buttonPane;
    private JPanel centerPane;
    private JLabel lblBanner;
    private JLabel lblContact;
    private JLabel lblLink;
    private JLabel lblMessage;

    /**
     * May be called from a worker thread (a cut runs off the event thread); the dialog is then
     * shown on the event thread while the caller waits.
     */
    public boolean showDialog(Component relativeTo) {
        if (!EventQueue.isDispatchThread()) {
            try {
                // invokeAndWait blocks the calling thread until the nested call returns, which for
                // a modal dialog is after it closes.
                EventQueue.invokeAndWait(() -> showDialog(relativeTo));
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the caller gets false.
                Thread.currentThread().interrupt();
                return false;
            } catch (Exception e) {
                // Other failures are logged and the current resultOk is returned.
                Log.e("AdvertisingDialog.showDialog", e);
            }
            return resultOk;
        }

        resultOk = false;
        loadAdvertising();
        // A wait of zero or less enables Continue at once and the timer never starts.
        secondsLeft = AppConfigs.getWaitTimeToHideAds();
        updateContinue();
        // Packed after the labels are filled so the size fits the banner.
        pack();
        setLocationRelativeTo(relativeTo);
        if (secondsLeft > 0)
            timer.start();
        setVisible(true);

        return resultOk;
    }
}
