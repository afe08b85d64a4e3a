package zaldetra.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.function.IntUnaryOperator;

/** Image effects; each returns a new ARGB image and leaves the given one untouched. */
public class ImageUtils {

  /** The image with its alpha multiplied by opacity (0..1). */
  public static BufferedImage opacity(BufferedImage img, float opacity) {
    BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return out;
  }

  public static BufferedImage grayscale(BufferedImage img) {
    return mapPixels(img, argb -> {
      int l = luminance(argb);
      return (argb & 0xFF000000) | (l << 16) | (l << 8) | l;
    });
  }

  /** Each pixel black or white by a 50% luminance threshold; alpha kept. */
  public static BufferedImage blackAndWhite(BufferedImage img) {
    return mapPixels(img, argb -> (argb & 0xFF000000) | (luminance(argb) < 128 ? 0 : 0xFFFFFF));
  }

  /** An ARGB copy of the image with each pixel replaced by pixel(argb). */
  static BufferedImage mapPixels(BufferedImage img, IntUnaryOperator pixel) {
    BufferedImage out = argb(img);
    for (int y = 0; y < out.getHeight(); y++)
      for (int x = 0; x < out.getWidth(); x++)
        out.setRGB(x, y, pixel.applyAsInt(out.getRGB(x, y)));
    return out;
  }

  /**
   * Rotated clockwise by degrees. Multiples of 90 (any sign or size) turn the pixels exactly;
   * other angles draw into the rotated bounding box.
   */
  public static BufferedImage rotate(BufferedImage img, int degrees) {
    int w = img.getWidth(), h = img.getHeight();
    double rad = Math.toRadians(degrees);
    int quarter = Math.floorMod(degrees, 360);
    int nw, nh;
    if (quarter % 90 == 0) {
      nw = quarter % 180 == 0 ? w : h;
      nh = quarter % 180 == 0 ? h : w;
    } else {
      double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
      nw = (int) Math.ceil(w * cos + h * sin);
      nh = (int) Math.ceil(h * cos + w * sin);
    }
    BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        quarter % 90 == 0 ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    AffineTransform at = new AffineTransform();
    at.translate(nw / 2.0, nh / 2.0);
    at.rotate(Math.toRadians(quarter));
    at.translate(-w / 2.0, -h / 2.0);
    g.drawImage(img, at, null);
    g.dispose();
    return out;
  }

  static int luminance(int argb) {
    int r = (argb >> 16) & 0xFF, gr = (argb >> 8) & 0xFF, b = argb & 0xFF;
    return (int) Math.round(0.299 * r + 0.587 * gr + 0.114 * b);
  }

  /** A new ARGB copy of the image. */
  public static BufferedImage argb(BufferedImage img) {
    BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return out;
  }
}
