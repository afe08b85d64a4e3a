package zaldetra.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SwingUtil {

  /** Logs the error and shows its message (the class name when it has none); any thread. */
  public static void showError(Component parent, Exception e) {
    Log.e(e);
    String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    Runnable show = () -> JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
    if (SwingUtilities.isEventDispatchThread())
      show.run();
    else
      SwingUtilities.invokeLater(show);
  }

  public static <T> void fill(List<T> list, DefaultListModel<T> model) {
    for (T item : list)
      model.addElement(item);
  }

  public static <T> List<T> asList(DefaultListModel<T> model) {
    return new ArrayList<>(Collections.list(model.elements()));
  }

  /** Enables or disables the container and everything inside it. */
  public static void setEnabled(Container container, boolean enabled) {
    container.setEnabled(enabled);
    for (Component c : container.getComponents()) {
      if (c instanceof Container)
        setEnabled((Container) c, enabled);
      else
        c.setEnabled(enabled);
    }
  }

  /** Restores the frame if minimised and brings it to the front. */
  public static void frameFocus(Frame frame) {
    if ((frame.getExtendedState() & Frame.ICONIFIED) != 0)
      frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
    frame.setVisible(true);
    frame.toFront();
    frame.requestFocus();
  }

  public static ImageIcon imageIcon(String resourcePath) {
    return new ImageIcon(SwingUtil.class.getResource(resourcePath));
  }
}
