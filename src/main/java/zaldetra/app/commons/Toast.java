/*
 * Shows short messages in a small, undecorated, rounded, semi-transparent window centred on an
 * owner component. The window fades in, stays for the duration, then fades out. show() only
 * enqueues the toast; one daemon dispatcher thread takes toasts from a shared queue in order. The
 * window is built and faded on the event thread through invokeAndWait, while the dispatcher waits
 * out the duration on its own thread.
 */
package zaldetra.app.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class Toast {

  /**
   * Durations are in milliseconds and are handed to Thread.sleep by the dispatcher.
   */
  public static final int LENGTH_SHORT = 3000;
  public static final int LENGTH_LONG  = 6000;
  
  public enum Style {
    NORMAL, SUCCESS, ERROR
  }
  
  public static final Color ERROR_RED = new Color(121, 0, 0);
  public static final Color SUCCESS_GREEN = new Color(22, 127, 57);
  public static final Color NORMAL_BLACK = new Color(0, 0, 0);

  /**
   * The fade timers tick every 20 ms and step opacity by 0.05, so a full fade takes about 16
   * ticks, roughly 320 ms.
   */
  private final float MAX_OPACITY = 0.8f;
  private final float OPACITY_INCREMENT = 0.05f;
  private final int FADE_REFRESH_RATE = 20;
  private final int WINDOW_RADIUS = 15;
  private final int CHARACTER_LENGTH = 20;

  /**
   * Created in the constructor with the owner's window as parent, and disposed at the end of
   * fadeOut.
   */
  private final JDialog mToast;

  private Component mOwner;
  private String mText;
  private int mDuration;
  private Color mBackgroundColor = Color.BLACK;
  private Color mForegroundColor = Color.WHITE;

  public Toast(Component owner) {
    // ownerWindow returns null for a null owner or for a component not inside a window, which
    // leaves the dialog without an owner.
    mToast = new JDialog(ownerWindow(owner));
    mOwner = owner;
  }

  static Window ownerWindow(Component c) {
    if (c == null) return null;
    // A frame or dialog is used as its own owner; any other component uses its enclosing window.
    if (c instanceof JFrame) {
        return (JFrame) c;
    } else if (c instanceof JDialog) {
        return (JDialog) c;
    } else {
        return SwingUtilities.getWindowAncestor(c);
    }
  }

  // Method to create the toast GUI
  private void createGUI() {
    mToast.setLayout(new GridBagLayout());
    // The shape is recomputed on every resize so that the rounded corners match the dialog's
    // current size.
    mToast.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        mToast.setShape(new RoundRectangle2D.Double(
            0, 0, mToast.getWidth(), mToast.getHeight(), WINDOW_RADIUS, WINDOW_RADIUS));
      }
    });
    mToast.setAlwaysOnTop(true);
    // Both setShape and setOpacity require an undecorated window. This flag must also be set
    // before the dialog is first shown.
    mToast.setUndecorated(true);
    // The toast never takes focus from the window the user is working in.
    mToast.setFocusableWindowState(false);
    mToast.setModalityType(Dialog.ModalityType.MODELESS);
    mToast.getContentPane().setBackground(mBackgroundColor);
    JLabel label = new JLabel(mText);
    label.setForeground(mForegroundColor);
    label.setFont(new Font(Font.DIALOG, Font.BOLD, 16));
    // The width is the label's preferred width plus 20 pixels of padding, and the height is fixed
    // at 32.
    mToast.setSize((label.getPreferredSize().width + CHARACTER_LENGTH), 32);
    mToast.add(label);
  }

  // Method to fade in the toast
  private void fadeIn() {
    Timer timer = new Timer(FADE_REFRESH_RATE, null);
    timer.setRepeats(true);
    timer.addActionListener(new ActionListener() {

        private float opacity = 0f;

        @Override
        public void actionPerformed(ActionEvent e) {
          opacity += OPACITY_INCREMENT;
          // Opacity is capped at 0.8 because the running sum can step just past it.
          mToast.setOpacity(Math.min(opacity, MAX_OPACITY));
          if (opacity >= MAX_OPACITY)
            timer.stop();
        }

    });
    // The dialog is made fully transparent before it becomes visible. The timer fires on the event
    // thread only after this method returns, so the location and visibility set below are in place
    // before the first tick.
    mToast.setOpacity(0);
    timer.start();
    mToast.setLocationRelativeTo(mOwner);
    mToast.setVisible(true);
  }

  // Method to fade out the toast
  private void fadeOut() {
    Timer timer = new Timer(FADE_REFRESH_RATE, null);
    timer.setRepeats(true);
    timer.addActionListener(new ActionListener() {
        private float opacity = MAX_OPACITY;
    
        @Override
        public void actionPerformed(ActionEvent e) {
          opacity -= OPACITY_INCREMENT;
          // Once opacity reaches 0, the timer stops and the dialog is hidden and disposed.
          mToast.setOpacity(Math.max(opacity, 0f));
          if (opacity <= 0f) {
            timer.stop();
            mToast.setVisible(false);
            mToast.dispose();
          }
        }
    });
    // Fading out always starts from 0.8, whatever the current opacity is.
    mToast.setOpacity(MAX_OPACITY);
    timer.start();
  }

  // Method to show the toast
  public void show() {
    // Returns at once. The first call creates the service and starts its dispatcher.
    Service.getService().queue.add(this);
  }

  // Method to set the text of the toast
  public void setText(String text) {
    mText = text;
  }

  // Method to set the duration of the toast
  public void setDuration(int duration) {
    mDuration = duration;
  }

  public void setBackground(Color backgroundColor) {
    mBackgroundColor = backgroundColor;
  }

  public void setForeground(Color foregroundColor) {
    mForegroundColor = foregroundColor;
  }

  // Static method to create a toast with specified owner and text
  public static Toast makeToast(Component owner, String text) {
    return makeToast(owner, text, LENGTH_SHORT);
  }

  public static Toast makeToast(Component owner, String text, Style style) {
    return makeToast(owner, text, LENGTH_SHORT, style);
  }

  // Static method to create a toast with specified owner, text, and duration
  public static Toast makeToast(Component owner, String text, int duration) {
    return makeToast(owner, text, duration, Style.NORMAL);
  }

  // Static method to create a toast with specified owner, text, duration and style
  public static Toast makeToast(Component owner, String text, int duration, Style style) {
    Toast toast = new Toast(owner);
    toast.mText = text;
    toast.mDuration = duration;
    // A null style leaves the default black background. The foreground stays white in every style.
    if (style == Style.SUCCESS)
      toast.mBackgroundColor = SUCCESS_GREEN;
    if (style == Style.ERROR)
      toast.mBackgroundColor = ERROR_RED;
    if (style == Style.NORMAL)
      toast.mBackgroundColor = NORMAL_BLACK;
    return toast;
  }

  private static class Service {

    /**
     * Created lazily by getService; its queue is shared by every toast.
     */
    private static Service _instance;

    private LinkedBlockingQueue<Toast> queue = new LinkedBlockingQueue<>();
    /**
     * With a single dispatcher, toasts are shown one after another in queue order.
     */
    private Dispatchers[] mDispatchers = new Dispatchers[1];

    public void start() {
      // start first interrupts any old dispatchers. Because the queue belongs to the service,
      // queued toasts survive a restart.
      stop();
      for (int i = 0; i < mDispatchers.length; i++) {
        mDispatchers[i] = new Dispatchers( queue );
        mDispatchers[i].start();
      }
    }

    public void stop() {
      for (int i = 0; i < mDispatchers.length; i++) {
        if (mDispatchers[i] != null) {
          mDispatchers[i].interrupt();
          mDispatchers[i] = null;
        }
      }
    }

    public static Service getService() {
      if (_instance == null) {
        _instance = new Service();
        _instance.start();
      }
      return _instance;
    }
  }

  private static class Dispatchers extends Thread {

    private final BlockingQueue<Toast>  queue;
    private volatile boolean quit = false;

    private Dispatchers(BlockingQueue<Toast>queue) {
      this.queue = queue;
      setName("Toast.Dispatchers");
      setPriority(Thread.MIN_PRIORITY);
      // As a daemon thread, it does not keep the JVM running while toasts are waiting.
      setDaemon(true);
    }

    @Override
    public void interrupt() {
      // quit is set before interrupting, so run can tell a shutdown from any other interrupt.
      quit = true;
      super.interrupt();
    }

    @Override
    public void run() {
      while (true) {
        Toast t;
        try {
          t = queue.take();
        } catch (InterruptedException ex) {
          // An interrupt without quit set is ignored, and the thread goes back to waiting.
          if (quit) {
            return;
          } else continue;
        }

        // The duration is counted from the start of the fade-in. The window is built and shown on
        // the event thread, where its fade timers run. Any exception is swallowed so one bad toast
        // does not stop the dispatcher.
        try {
          SwingUtilities.invokeAndWait(() -> {
            t.createGUI();
            t.fadeIn();
          });
          Thread.sleep(t.mDuration);
          // fadeOut only starts its timer, so the next toast can be built while this one is still
          // fading.
          SwingUtilities.invokeAndWait(t::fadeOut);
        } catch (Exception e) { 
          //sink
        }
      }
    }
  }

  // Main method for testing
  public static void main(String...args){
    // Demo: each button click queues a one-second toast centred on the frame.
    final JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.setSize(new Dimension(500,300));
    JButton b = new JButton("Toast!");
    b.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        Toast.makeToast(frame, "Annotations were successfully saved.", 1000).show();
      }
    });
    frame.add(b);
    frame.setVisible(true);
  }
}
