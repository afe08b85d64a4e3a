/*
 * Lets a window be moved by dragging a component inside it. mousePressed records where the press
 * landed, and each drag event shifts the window by how far the pointer has moved from that point.
 * setup registers the same instance for both button and motion events, and both are needed.
 */
package zaldetra.app.commons;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * MouseListener to move a non decorated window.
 */
public class WindowDragListener extends MouseAdapter {

  public final Window window;

  private Point startPoint = null;

  public WindowDragListener(Window window) {
    this.window = window;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    Component movablePanel = (Component) e.getSource();
    // Converting a point from a component to itself leaves it unchanged, so this is the press
    // position in the source's own coordinates.
    startPoint = SwingUtilities.convertPoint(movablePanel, e.getPoint(), movablePanel);
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    Component movablePanel = (Component) e.getSource();
    if (startPoint != null) {
      Point location = window.getLocation();
      Point currentPoint = SwingUtilities.convertPoint(movablePanel, e.getPoint(), movablePanel);
      // The source moves with the window, so the press point stays under the pointer. For example,
      // a press at (10,5) dragged to (30,5) moves the window 20 pixels right.
      int newX = location.x + (currentPoint.x - startPoint.x);
      int newY = location.y + (currentPoint.y - startPoint.y);
      window.setLocation(newX, newY);
    }
  }

  public void setup(Component topPane) {
    topPane.addMouseListener(this);
    topPane.addMouseMotionListener(this);
  }

}
