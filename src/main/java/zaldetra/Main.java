package zaldetra;

import java.util.Timer;

import javax.swing.SwingUtilities;

import zaldetra.app.MainFrame;
import zaldetra.app.TutorialDialog;
import zaldetra.schedule.AdvertisingTask;
import zaldetra.schedule.LicenseTask;

/**
 * Start of the program: main window, background tasks and the tutorial.
 */
public class Main {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            MainFrame.getInstance().setVisible(true);
            // MainFrame's windowOpened defers its own work with invokeLater, so the tutorial opens
            // first and the Try-Pro offer of that work opens over it.
            SwingUtilities.invokeLater(TutorialDialog::mostrarTutorial);
        });
        Timer timer = new Timer("tasks", true);
        timer.schedule(new LicenseTask(), 0, 60 * 60 * 1000);
        timer.schedule(new AdvertisingTask(), 0, 60 * 60 * 1000);
    }
}
