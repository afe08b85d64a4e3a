/*
 * Paints a rounded rectangle outline with a dashed stroke of the given colour, width, dash length
 * and gap length. It reserves the same inset on all four sides: the stroke width plus half the
 * corner radius.
 */
package zaldetra.app.commons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

public class DashedBorder extends AbstractBorder {
  
  private final Color color;
  private final float thickness;
  private final float dashLength;
  private final float spaceLength;
  private final int cornerRadius;

  public DashedBorder(Color color, float thickness, float dashLength, float spaceLength, int cornerRadius) {
    this.color = color;
    this.thickness = thickness;
    this.dashLength = dashLength;
    this.spaceLength = spaceLength;
    this.cornerRadius = cornerRadius;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Graphics2D g2 = (Graphics2D) g;
    // The caller's stroke is saved and restored at the end, so later painting on the same Graphics
    // is not dashed. The colour and antialiasing hint set here are not reset.
    Stroke oldStroke = g2.getStroke();
    g2.setColor(this.color);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    float[] dashPattern = new float[]{this.dashLength, this.spaceLength};
    // The phase of 0 starts the path with a full dash. The miter limit of 10 applies at the square
    // joins.
    g2.setStroke(new BasicStroke(this.thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f));
    // Offsetting by half the stroke and shrinking by the whole stroke keeps the line inside the
    // border area. The int cast binds before the division, so a thickness of 3.5 gives an offset
    // of 1 and a shrink of 3.
    g2.drawRoundRect(x + (int) thickness / 2, y + (int) thickness / 2,
        width - (int) thickness, height - (int) thickness,
        this.cornerRadius, this.cornerRadius);
    g2.setStroke(oldStroke);
  }

  @Override
  public Insets getBorderInsets(Component c) {
    // With thickness 2 and radius 10, each inset is 2 + 5 = 7 pixels; any fractional thickness is
    // dropped.
    return new Insets((int) thickness + cornerRadius/2,
        (int) thickness + cornerRadius/2,
        (int) thickness + cornerRadius/2,
        (int) thickness + cornerRadius/2);
  }
  
  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    // Gives the same value as the other overload, but writes it into the caller's Insets object
    // instead of allocating a new one.
    int inset = ((int) thickness) + cornerRadius/2;
    insets.bottom = inset;
    insets.top = inset;
    insets.right = inset;
    insets.left = inset;
    return insets;
  }
  
}
