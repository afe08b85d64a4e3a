package zaldetra.app.pdf.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Stroke;

import zaldetra.app.pdf.PdfElementView;

/**
 * Cut area on a page, in page points with a top-left origin. Equality is identity, so the lists
 * select a cut by instance.
 */
public class PdfCut extends PdfElementView
{

  @JsonProperty("x")
  private int x;
  @JsonProperty("y")
  private int y;
  @JsonProperty("width")
  private int width;
  @JsonProperty("height")
  private int height;

  public PdfCut()
  {

  }

  public PdfCut(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  @Override
  public PdfCut clone()
  {
    return new PdfCut(x, y, width, height);
  }

  @Override
  public int getX()
  {
    return x;
  }

  @Override
  public void setX(int x)
  {
    this.x = x;
  }

  @Override
  public int getY()
  {
    return y;
  }

  @Override
  public void setY(int y)
  {
    this.y = y;
  }

  @Override
  public int getWidth()
  {
    return width;
  }

  @Override
  public void setWidth(int width)
  {
    this.width = width;
  }

  @Override
  public int getHeight()
  {
    return height;
  }

  @Override
  public void setHeight(int height)
  {
    this.height = height;
  }

  /**
   * Translucent fill, then an opaque dashed frame, then the handles of a focused cut. The caller's
   * stroke is restored; the composite is left as super leaves it.
   */
  @Override
  public void paintComponent(Graphics2D g2, int scale, boolean isFocus)
  {
    Stroke stroke = g2.getStroke();

    g2.setComposite(isFocus ? COMPOSITE_OVER_02 : COMPOSITE_OVER_03);
    g2.setColor(isFocus ? COLOR_FOCUS : COLOR_2);
    g2.fillRect(x * scale, y * scale, width * scale, height * scale);

    g2.setComposite(AlphaComposite.SrcOver);
    g2.setStroke(isFocus ? STROKE_DASHED_2 : STROKE_DASHED_1);
    g2.setColor(isFocus ? B_COLOR_FOCUS : B_COLOR_2);
    g2.drawRect(x * scale, y * scale, width * scale, height * scale);
    g2.setStroke(stroke);

    super.paintComponent(g2, scale, isFocus);
  }

}
