/*
 * An abstract base for rectangular elements laid out on a PDF page. Subclasses store an integer
 * position and size, and this class derives millimetre views of them through PdfUtil's pt2mm and
 * mm2pt. It also paints corner handle icons when an element has focus, and rotates an element by
 * replacing its rectangle with the bounding box of the rotated shape. It holds shared colours,
 * strokes, alpha composites and icons as public constants for drawing code to use.
 */
package zaldetra.app.pdf;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;

import juno.util.Numbers;

import zaldetra.app.pdf.utils.PdfUtil;
import zaldetra.utils.SwingUtil;

/**
 * Declares clone abstract with a PdfElementView return type, so every subclass must supply its own
 * copy and callers need no cast.
 */
public abstract class PdfElementView implements Cloneable {

    public static final Color B_COLOR_FOCUS = Color.BLACK;
    public static final Color B_COLOR_1 = Color.decode("#11BF8F");
    public static final Color B_COLOR_2 = Color.decode("#FF6F00");

    public static final Color COLOR_FOCUS = new Color(0, 120, 215);
    public static final Color COLOR_1 = Color.decode("#D5F4E1");
    public static final Color COLOR_2 = Color.decode("#FFECB3");

    /**
     * Solid strokes 2 and 4 units wide.
     */
    public static final Stroke STROKE_1 = new BasicStroke(2f);
    public static final Stroke STROKE_2 = new BasicStroke(4f);
    /**
     * Dashed strokes: 10 units drawn, then 4 skipped, with the pattern starting 2 units in, at
     * widths 2 and 3.
     */
    public static final Stroke STROKE_DASHED_1 = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{10f, 4f}, 2f);
    public static final Stroke STROKE_DASHED_2 = new BasicStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{10f, 4f}, 2f);

    /**
     * Source-over composites whose suffix matches their alpha: 0.2, 0.3, 0.6 and 0.9.
     */
    public static final Composite COMPOSITE_OVER_02 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.20f);
    public static final Composite COMPOSITE_OVER_03 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.30f);
    public static final Composite COMPOSITE_OVER_06 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.60f);
    public static final Composite COMPOSITE_OVER_09 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.90f);

    /**
     * Loaded once, when the class initializes; the paintComponent placement code relies on their
     * sizes.
     */
    public static final ImageIcon IMG_TL = SwingUtil.imageIcon("/zaldetra/img/turn-left-16.png");
    public static final ImageIcon IMG_TR = SwingUtil.imageIcon("/zaldetra/img/turn-right-16.png");
    public static final ImageIcon IMG_RS = SwingUtil.imageIcon("/zaldetra/img/resize-arrow-16.png");

    /**
     * Get x position
     *
     * @return x position
     */
    public abstract int getX();

    /**
     * Set x position
     *
     * @param x
     */
    public abstract void setX(int x);

    /**
     * Get y position
     *
     * @return y position
     */
    public abstract int getY();

    /**
     * Set y position
     *
     * @param y
     */
    public abstract void setY(int y);

    /**
     * Get width
     *
     * @return width
     */
    public abstract int getWidth();

    /**
     * Set width
     *
     * @param w
     */
    public abstract void setWidth(int w);

    /**
     * Get height
     *
     * @return height
     */
    public abstract int getHeight();

    /**
     * Set height
     *
     * @param h
     */
    public abstract void setHeight(int h);

    /**
     * Get x in milimeters
     *
     * @return x in milimeters
     */
    public float getXMM() {
        // Reads the integer coordinate from the subclass and converts it to millimetres through
        // PdfUtil.pt2mm.
        return PdfUtil.pt2mm(getX());
    }

    /**
     * Set x in milimeters
     *
     * @param x pos
     */
    public void setXmm(float x) {
        // The converted value is cast to int, which truncates toward zero; if mm2pt returned 28.9,
        // the stored x would be 28.
        setX((int) PdfUtil.mm2pt(x));
    }

    /**
     * Get y position in mm
     *
     * @return y position in mm
     */
    public float getYMM() {
        return PdfUtil.pt2mm(getY());
    }

    /**
     * Set y position in mm
     *
     * @param y pos
     */
    public void setYMM(float y) {
        setY((int) PdfUtil.mm2pt(y));
    }

    public float getWidthMM() {
        return PdfUtil.pt2mm(getWidth());
    }

    public void setWidthMM(float w) {
        // Truncates like the other millimetre setters, so width, height and position all lose any
        // fraction of a unit.
        setWidth((int) PdfUtil.mm2pt(w));
    }

    public float getHeightMM() {
        return PdfUtil.pt2mm(getHeight());
    }

    public void setHeightMM(float h) {
        setHeight((int) PdfUtil.mm2pt(h));
    }

    @Override
    public abstract PdfElementView clone();

    /**
     * Paint component
     *
     * @param g2
     * @param scale
     * @param isFocus
     */
    public void paintComponent(Graphics2D g2, int scale, boolean isFocus) {
        // Draws handles only for a focused element with positive width. Otherwise nothing is
        // painted here, and subclasses paint the body.
        if (isFocus && getWidth() > 0) {

            // The composite stays at 0.9 alpha on g2 after this method returns, so anything
            // painted later with the same Graphics2D inherits it.
            g2.setComposite(COMPOSITE_OVER_09);

            // Each icon is placed at element coordinates multiplied by scale, and its native size
            // is multiplied by the same factor. The top-left icon sits exactly at the element's
            // origin.
            g2.drawImage(IMG_TL.getImage(), getX() * scale, getY() * scale, IMG_TL.getIconWidth() * scale, IMG_TL.getIconHeight() * scale, null);
            // Anchored to the top-right corner: with x=10, width=100, a 16-pixel icon and scale 2,
            // it is drawn at x=(10+100-16)*2=188 with width 32.
            g2.drawImage(IMG_TR.getImage(), (getX() + getWidth() - IMG_TR.getIconWidth()) * scale, (getY()) * scale, IMG_TR.getIconWidth() * scale, IMG_TR.getIconHeight() * scale, null);
            // Anchored to the bottom-right corner by subtracting the icon size from both the right
            // and bottom edges.
            g2.drawImage(IMG_RS.getImage(), (getX() + getWidth() - IMG_RS.getIconWidth()) * scale, (getY() + getHeight() - IMG_RS.getIconHeight()) * scale, IMG_RS.getIconWidth() * scale, IMG_RS.getIconHeight() * scale, null);
        }
    }

    @Override
    public String toString() {
        // Reports the millimetre values, each rounded by Numbers.roundAvoid with 2 as its second
        // argument.
        return String.format("x=%s, y=%s; w=%s, h=%s",
                Numbers.roundAvoid(getXMM(), 2),
                Numbers.roundAvoid(getYMM(), 2),
                Numbers.roundAvoid(getWidthMM(), 2),
                Numbers.roundAvoid(getHeightMM(), 2)
        );
    }

    /**
     * Rotate rect
     *
     * x degrees
     *
     * @param rect
     * @param degrees
     * @return bounds of the rotated rect
     */
    public static Rectangle rotateRect(Rectangle rect, int degrees) {
        // The rotation pivots on the rectangle's own centre. That centre is the half-size added to
        // the top-left corner, so the centre stays fixed.
        double theta = Math.toRadians(degrees);

        double centerX = rect.getWidth() / 2.0;
        double centerY = rect.getHeight() / 2.0;

        double sx = rect.getX() + centerX;
        double sy = rect.getY() + centerY;

        AffineTransform at = new AffineTransform();
        at.rotate(theta, sx, sy);
        // The transformed shape is the rotated outline. getBounds then returns the smallest
        // integer rectangle that contains it, rounding outward.
        Shape shape = at.createTransformedShape(rect);

        // Example: (0,0,100,50) turned 90 degrees about (50,25) gives about (25,-25,50,100). Tiny
        // floating-point error can push a rounded-out edge by one unit.
        return shape.getBounds();
    }

    /**
     * Rotate rect conoordinates
     *
     * @param x
     * @param y
     * @param w
     * @param h
     * @param degrees
     * @return bounds of the rotated rect
     */
    public static Rectangle rotateRect(int x, int y, int w, int h, int degrees) {
        // Wraps the four ints in a Rectangle and delegates to the overload above.
        return rotateRect(new Rectangle(x, y, w, h), degrees);
    }

    /**
     * Replaces the element's rectangle with the bounding box of the rotated rectangle. At angles
     * that are not multiples of 90, the box grows: a 100x100 square at 45 degrees becomes about
     * 142x142, and repeated calls keep enlarging it.
     */
    public void rotate(int degrees) {
        Rectangle newRect = rotateRect(getX(), getY(), getWidth(), getHeight(), degrees);

        setX((int) newRect.getX());
        setY((int) newRect.getY());
        setWidth((int) newRect.getWidth());
        setHeight((int) newRect.getHeight());
    }
}
