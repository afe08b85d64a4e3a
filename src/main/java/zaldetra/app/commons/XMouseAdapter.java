/*
 * Turns mouse gestures on a page into edits of PdfElementView objects. A left press finds the
 * element under the pointer through componentWithThePoint, which subclasses supply, and picks a
 * mode from where on the element the press landed. Dragging then moves or resizes that element.
 * Releasing after a press on a top corner rotates it by 90 degrees, and every release clears the
 * target and sets the mode to -1. p1 and p2 hold the previous and current pointer positions that
 * these steps share.
 */
package zaldetra.app.commons;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import zaldetra.app.pdf.PdfElementView;

/**
 * Auxiliary class for resizing, moving and rotating PdfElementViews following
 * the mouse events.
 */
public abstract class XMouseAdapter extends MouseAdapter {

  /**
   * Starts as MOVED and becomes -1 after each release. A right press, or a left press on empty
   * space, leaves it unchanged.
   */
  protected int typeEvt = TypeEvt.MOVED;
  protected final Point p1 = new Point();
  protected final Point p2 = new Point();

  protected PdfElementView target;
  /**
   * Serves both as the size limit (width and height must exceed it) and as the pixel distance from
   * a corner that counts as hitting that corner.
   */
  public int minSize = 12;

  public interface TypeEvt {
    int MOVED = 0;
    int RESIZE = 1;
    int TURN_RIGHT = 2;
    int TURN_LEFT = 3;
  }

  public XMouseAdapter() { }

  public void getPoint(Point p, MouseEvent evt) {
    p.x = evt.getX();
    p.y = evt.getY();
  }

  public void getPoint(Point p, PdfElementView c) {
    p.x = c.getX();
    p.y = c.getY();
  }

  public void setSize(PdfElementView c, int w, int h) {
    // Both sides must exceed minSize, or nothing changes; for example, a 12 by 40 request is
    // rejected.
    if (w > minSize && h > minSize) {
      c.setWidth(w);
      c.setHeight(h);
    }
  }

  public abstract PdfElementView componentWithThePoint(MouseEvent evt, Point p);

  @Override
  public void mousePressed(MouseEvent evt) {
    getPoint(p1, evt);
    if (SwingUtilities.isLeftMouseButton(evt))
      mouseLeftPressed(evt);
    else if (SwingUtilities.isRightMouseButton(evt))
      mouseRightPressed(evt);
    // Every press is consumed, whichever button was used.
    evt.consume();
  }

  public void mouseLeftPressed(MouseEvent evt) {
    target = componentWithThePoint(evt, p1);
    if (target != null)
      typeEvt = getTypeEvt(target, p1);
  }

  public void mouseRightPressed(MouseEvent evt) {
  }

  @Override
  public void mouseDragged(MouseEvent evt) {
    getPoint(p2, evt);
    // The turn modes do nothing while dragging; they act only on release.
    switch (typeEvt) {
      case TypeEvt.MOVED: moved(evt);
        break;
      case TypeEvt.RESIZE: resize(evt);
        break;
      default: break;
    }
  }

  public void moved(MouseEvent evt) {
    if (target == null) return;
    // The element moves by the pointer's change since the last event, and p1 then advances so each
    // drag step is incremental. For example, with x at 40, a pointer going from 100 to 105 moves
    // the element to 45.
    int dx = p2.x - p1.x + target.getX();
    int dy = p2.y - p1.y + target.getY();
    p1.setLocation(p2);
    target.setX(dx);
    target.setY(dy);
  }

  public void resize(MouseEvent evt) {
    if (target == null) return;
    // p1 is overwritten with the element's top-left corner, so the size is measured from that
    // corner rather than from the press point.
    getPoint(p1, target);
    // When the pointer is at or above and left of the corner, the differences are flipped to stay
    // positive. Otherwise p2 minus p1 is used. For example, a corner at (50,50) and a pointer at
    // (150,90) give 100 by 40. A pointer past the corner on only one axis yields a negative side,
    // which setSize rejects.
    if (isPointTwoInQuadOne(p1, p2))
      setSize(target, (p1.x - p2.x), (p1.y - p2.y));
    else
      setSize(target, (p2.x - p1.x), (p2.y - p1.y));
  }

  @Override
  public void mouseReleased(MouseEvent evt) {
    switch (typeEvt) {
      case TypeEvt.TURN_RIGHT: turnr(evt);
        break;
      case TypeEvt.TURN_LEFT: turnl(evt);
        break;
      default: break;
    }
    target = null;
    typeEvt = -1;
  }

  public void turnl(MouseEvent evt) {
    if (target == null) return;
    target.rotate(-90);
  }

  public void turnr(MouseEvent evt) {
    if (target == null) return;
    target.rotate(90);
  }

  public boolean isPointTwoInQuadOne(Point p1, Point p2) {
    // In screen coordinates, y grows downward, so this means p2 is at or left of and at or above
    // p1.
    return (p1.x >= p2.x && p1.y >= p2.y);
  }

  public boolean contains(PdfElementView c, Point p) {
    // The edges count as inside, so a point on the right or bottom edge is contained.
    if (p.x >= c.getX()
        && p.x <= c.getX() + c.getWidth()
        && p.y >= c.getY()
        && p.y <= c.getY() + c.getHeight()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Corners are tested in order: bottom-right resizes, top-right turns right, top-left turns left,
   * and anything else moves. For example, with minSize 12, an element at (0,0) sized 100 by 50
   * pressed at (95,45) is 5 pixels from the bottom-right corner on each axis, so it resizes.
   */
  public int getTypeEvt(PdfElementView c, Point p) {
    int xw = c.getX() + c.getWidth();
    int yh = c.getY() + c.getHeight();
    int d_xw_px = Math.abs(xw - p.x);
    int d_yh_py = Math.abs(yh - p.y);
    if (d_xw_px < minSize && d_yh_py < minSize)
      return TypeEvt.RESIZE;

    int d_cy_py = Math.abs(c.getY() - p.y);
    if (d_xw_px < minSize && d_cy_py < minSize)
      return TypeEvt.TURN_RIGHT;

    int d_cx_px = Math.abs(c.getX() - p.x);
    if (d_cx_px < minSize && d_cy_py < minSize)
      return TypeEvt.TURN_LEFT;

    return TypeEvt.MOVED;
  }

  public int typeEvt() { return typeEvt; }

  public PdfElementView target() { return target; }

}
