/*
 * Dithers an image to black and white in two passes. The first pass stores each pixel's luminance,
 * weighting red 0.299, green 0.587 and blue 0.114. The second pass visits pixels row by row, sets
 * each one to 0 or 255, and spreads its rounding error to neighbours that have not been visited
 * yet.
 */
package zaldetra.app.pdf.utils;

import java.awt.image.BufferedImage;

import zaldetra.utils.ImageUtils;

/**
 * Floyd-Steinberg error diffusion to black and white. Returns a new ARGB image; alpha is kept.
 */
public class DitherFilter {

  public static BufferedImage apply(BufferedImage img) {
    int w = img.getWidth(), h = img.getHeight();
    BufferedImage out = ImageUtils.argb(img);

    float[] lum = new float[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int p = out.getRGB(x, y);
        lum[y * w + x] = 0.299f * ((p >> 16) & 0xFF) + 0.587f * ((p >> 8) & 0xFF) + 0.114f * (p & 0xFF);
      }
    }
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int i = y * w + x;
        // Luminance 100 becomes 0 with error 100, so the right neighbour gains 43.75, the one
        // below 31.25, below-left 18.75 and below-right 6.25.
        int value = lum[i] < 128 ? 0 : 255;
        float err = lum[i] - value;
        if (x + 1 < w) lum[i + 1] += err * 7 / 16;
        if (y + 1 < h) {
          if (x > 0) lum[i + w - 1] += err * 3 / 16;
          lum[i + w] += err * 5 / 16;
          if (x + 1 < w) lum[i + w + 1] += err * 1 / 16;
        }
        int alpha = out.getRGB(x, y) & 0xFF000000;
        out.setRGB(x, y, alpha | (value << 16) | (value << 8) | value);
      }
    }
    return out;
  }
}
