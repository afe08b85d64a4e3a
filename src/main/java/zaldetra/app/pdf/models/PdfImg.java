/*
 * Models an image placed on a PDF page view: encoded image bytes, a box (x, y, width, height), and
 * settings for rotation, opacity and two kinds of filter. The bytes are decoded lazily into a
 * processed BufferedImage that stays cached. The setters for bytes, angle, filters, filter order
 * and opacity clear that cache. The position and size setters leave it, because drawing stretches
 * the cached image into the box. paintComponent draws that image and a border scaled by the view's
 * zoom, and DeserializerList lets Jackson read a JSON array of these elements.
 */
package zaldetra.app.pdf.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import zaldetra.app.pdf.PdfElementView;
import zaldetra.app.pdf.utils.DitherFilter;
import zaldetra.db.JsonMapper;
import zaldetra.utils.ImageUtils;

public class PdfImg extends PdfElementView
{

  @JsonProperty("x")
  private int x;
  @JsonProperty("y")
  private int y;
  @JsonProperty("width")
  private int width;
  @JsonProperty("height")
  private int height;
  @JsonProperty("data")
  private byte[] data;
  @JsonProperty("angle")
  private int angle;
  @JsonProperty("filterImg")
  private int filterImg = FilterImg.NONE;
  @JsonProperty("filterColor")
  private int filterColor = FilterColor.NONE;
  @JsonProperty("opacity")
  private float opacity = -1;
  @JsonProperty("isReverseOrder")
  private boolean isReverseOrder;
  @JsonProperty("behind")
  public boolean behind = false;

  /**
   * Processed result of bufferedImage; null means it is rebuilt on the next request. It is read
   * and cleared only under this object's monitor.
   */
  @JsonIgnore
  private BufferedImage cacheImg;

  public PdfImg(int x, int y, int width, int height, byte[] data, BufferedImage cacheImg)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.data = data;
    // The cache is still null here and every setting is at its default, so bufferedImage stores
    // the given image unchanged as the cache; a null image would instead be decoded from data.
    this.cacheImg = bufferedImage(cacheImg);
  }

  public PdfImg(int x, int y, int width, int height, byte[] data)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.data = data;
  }

  /**
   * Takes the box size from the decoded image's own pixel size. Any failure falls back to a 200 by
   * 200 box and leaves the cache empty, to be built on first draw. This includes ImageIO returning
   * null for an unknown format, which then fails on getWidth.
   */
  public PdfImg(byte[] data)
  {
    this.data = data;
    try
    {
      try(ByteArrayInputStream is = new ByteArrayInputStream(data))
      {
        BufferedImage img = ImageIO.read(is);
        this.width = img.getWidth();
        this.height = img.getHeight();
        this.cacheImg = bufferedImage(img);
      }
    }
    catch(Exception e)
    {
      this.width = 200;
      this.height = 200;
    }
  }

  public PdfImg()
  {

  }

  /**
   * Copies the byte array and every setting, but not the cache, so the copy decodes its own image
   * on first use; data must not be null here.
   */
  @Override
  public PdfImg clone()
  {
    byte[] imgDataCopy = new byte[data.length];
    System.arraycopy(data, 0, imgDataCopy, 0, data.length);
    PdfImg img = new PdfImg(x, y, width, height, imgDataCopy);
    img.angle = angle;
    img.filterImg = filterImg;
    img.filterColor = filterColor;
    img.isReverseOrder = isReverseOrder;
    img.opacity = opacity;
    img.behind = behind;
    return img;
  }

  public byte[] getData()
  {
    return data;
  }

  public void setData(byte[] data)
  {
    this.data = data;
    invalidCache();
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

  public int getAngle()
  {
    return angle;
  }

  public void setAngle(int angle)
  {
    this.angle = angle;
    invalidCache();
  }

  public int getFilterImg()
  {
    return filterImg;
  }

  public void setFilterImg(int filterImg)
  {
    this.filterImg = filterImg;
    invalidCache();
  }

  public int getFilterColor()
  {
    return filterColor;
  }

  public void setFilterColor(int filterColor)
  {
    this.filterColor = filterColor;
    invalidCache();
  }

  public boolean isIsReverseOrder()
  {
    return isReverseOrder;
  }

  public void setIsReverseOrder(boolean isReverseOrder)
  {
    this.isReverseOrder = isReverseOrder;
    invalidCache();
  }

  public float getOpacity()
  {
    return opacity;
  }

  public void setOpacity(float opacity)
  {
    this.opacity = opacity;
    invalidCache();
  }

  @Override
  public String toString()
  {
    return '{' + super.toString() + ", angle=" + angle + ", filterColor=" + filterColor + ", opacity=" + opacity + ", filterImg=" + filterImg + ", isReverseOrder=" + isReverseOrder + '}';
  }

  private BufferedImage createBufferedImage()
  {
    // A zero dimension yields a 1 by 1 transparent image, since BufferedImage rejects zero sizes;
    // with no bytes the result is a transparent image the size of the box.
    if(width == 0 || height == 0)
    {
      return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    }
    if (data == null || data.length == 0)
    {
      return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
    try
    {
      try(ByteArrayInputStream bais = new ByteArrayInputStream(data))
      {
        BufferedImage img = ImageIO.read(bais);
        // An unknown format reads as null, not as an error.
        if (img == null) throw new IOException("Unreadable image data");
        return img;
      }
    }
    catch (Exception ex)
    {
      // Undecodable bytes are drawn as an empty transparent box rather than failing the paint.
      return new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
    }
  }

  /**
   * Only DITHER changes the image; NONE or any other value returns the input object itself.
   */
  private BufferedImage filterImg(BufferedImage img)
  {
    switch(filterImg)
    {
      case FilterImg.DITHER:
        return DitherFilter.apply(img);
    }
    return img;
  }

  private BufferedImage filterColor(BufferedImage img)
  {
    switch (filterColor)
    {
      case FilterColor.BLACK_AND_WHITE:
        return ImageUtils.blackAndWhite(img);
      case FilterColor.SCALE_GRAY:
        return ImageUtils.grayscale(img);
    }
    return img;
  }

  /**
   * Builds the processed image once and caches it; while a cache exists the argument is ignored.
   * The order is fixed: opacity, then the two filters, then rotation last so the filters work on
   * unrotated pixels. Example: opacity 0.5, filterColor SCALE_GRAY, filterImg DITHER,
   * isReverseOrder false and angle 90 give opacity, grayscale, dither, then a 90 rotation.
   */
  public synchronized BufferedImage bufferedImage(BufferedImage img)
  {
    if (cacheImg != null)
    {
      return cacheImg;
    }
    if (img == null)
    {
      img = createBufferedImage();
    }
    if(opacity>=0 && opacity<=1)
    {
      img = ImageUtils.opacity(img, opacity);
    }
    // isReverseOrder only swaps which filter runs first: true dithers before the colour filter,
    // false applies the colour filter before dithering.
    if(isReverseOrder)
    {
      img = filterColor(filterImg(img));
    }
    else
    {
      img = filterImg(filterColor(img));
    }
    if(angle!=0)
    {
      img = ImageUtils.rotate(img, angle);
    }
    cacheImg = img;
    return cacheImg;
  }

  public BufferedImage bufferedImage()
  {
    return bufferedImage(null);
  }

  /**
   * Shares bufferedImage's monitor, so a clear cannot interleave with a rebuild that is storing
   * its result.
   */
  public synchronized void invalidCache()
  {
    cacheImg = null;
  }

  @Override
  public void paintComponent(Graphics2D g2, int scale, boolean isFocus)
  {
    // The image composite is chosen by focus first, then by the behind flag. Every coordinate is
    // multiplied by scale, so x 10 at scale 2 is drawn at 20.
    g2.setComposite(isFocus? COMPOSITE_OVER_06 : behind? COMPOSITE_OVER_03 : COMPOSITE_OVER_09);
    BufferedImage bi = bufferedImage();
    g2.drawImage(bi, this.getX() * scale, this.getY() * scale, this.getWidth() * scale, this.getHeight() * scale, null);
    g2.setStroke(isFocus? STROKE_2 : STROKE_1);
    g2.setComposite(isFocus? COMPOSITE_OVER_06 : behind? COMPOSITE_OVER_02 : COMPOSITE_OVER_06);
    g2.setPaint(isFocus? B_COLOR_FOCUS : B_COLOR_1);
    g2.drawRect(this.getX() * scale, this.getY() * scale, this.getWidth() * scale, this.getHeight() * scale);
    // A focused element also gets a fill over its whole box, on top of the image and border.
    if(isFocus)
    {
      g2.setComposite(COMPOSITE_OVER_03);
      g2.setPaint(isFocus? COLOR_FOCUS : COLOR_1);
      g2.fillRect(this.getX() * scale, this.getY() * scale, this.getWidth() * scale, this.getHeight() * scale);
    }
    super.paintComponent(g2, scale, isFocus);
  }

  @Override
  public void rotate(int angle)
  {
    // Rotation accumulates: an element at 90 rotated by 90 ends at 180. setAngle clears the cache,
    // so the next paint decodes the bytes again and rotates by the full angle.
    setAngle(this.angle + angle);
    super.rotate(angle);
  }

  /**
   * Jackson deserializer for a list property: the anonymous TypeReference keeps the generic
   * List<PdfImg> type at run time and hands it to JsonMapper.
   */
  public static class DeserializerList extends JsonDeserializer<List<PdfImg>>
  {

    TypeReference<List<PdfImg>> type = new TypeReference<List<PdfImg>>()
    {
    };

    @Override
    public List<PdfImg> deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JacksonException
    {
      return JsonMapper.getInstance().deserialize(jp, type);
    }
  }

  /**
   * Integer codes for filterImg and filterColor; NONE in each matches the field default.
   */
  public static interface FilterImg
  {

    int NONE = -1;
    int DITHER = 0;
  }

  public static interface FilterColor
  {

    int NONE = -1;
    int BLACK_AND_WHITE = 0;
    int SCALE_GRAY = 1;
  }

}
