package zaldetra.app.pdf.utils;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import zaldetra.utils.Log;

/**
 * PDF helpers. Element units are PDF points: 72 to the inch, 25.4 mm to the inch.
 */
public class PdfUtil
{

  public static float pt2mm(float pt)
  {
    return pt * 25.4f / 72f;
  }

  public static float mm2pt(float mm)
  {
    return mm * 72f / 25.4f;
  }

  /**
   * The media box as the page is shown: for a page rotated 90 or 270 degrees, width and height
   * are swapped.
   */
  public static PDRectangle getNormalizedMediaBox(PDPage page)
  {
    PDRectangle box = page.getMediaBox();
    int rotation = page.getRotation();
    if (rotation == 90 || rotation == 270)
    {
      return new PDRectangle(box.getLowerLeftY(), box.getLowerLeftX(), box.getHeight(), box.getWidth());
    }
    return box;
  }

  /**
   * A new page on a copy of the page's dictionary: setting its boxes does not touch the source
   * page, while contents and resources are shared. Resources and rotation may be inherited from
   * the source's parent node, which the copy loses once it is added to a document, so they are
   * set on the copy itself.
   */
  public static PDPage clone(PDPage page)
  {
    PDPage newPage = new PDPage(new COSDictionary(page.getCOSObject()));
    newPage.setResources(page.getResources());
    newPage.setRotation(page.getRotation());
    return newPage;
  }

  /**
   * An encrypted document cannot be saved as is: its security is dropped on save.
   */
  public static void desencriptar(PDDocument doc)
  {
    if (doc.isEncrypted())
    {
      doc.setAllSecurityToBeRemoved(true);
    }
  }

  public static void clearProperties(PDDocument doc)
  {
    doc.setDocumentInformation(new PDDocumentInformation());
  }

  /**
   * Removes the pages with indexes from..to, both included.
   */
  public static void removePages(PDDocument doc, int from, int to)
  {
    for (int i = to; i >= from; i--)
    {
      doc.removePage(i);
    }
  }

  public static void debug(String label, Paper p)
  {
    Log.d("%s: paper w=%s h=%s, imageable x=%s y=%s w=%s h=%s", label,
      p.getWidth(), p.getHeight(),
      p.getImageableX(), p.getImageableY(), p.getImageableWidth(), p.getImageableHeight());
  }

  public static void debug(String label, PageFormat pf)
  {
    Log.d("%s: orientation=%s w=%s h=%s, imageable x=%s y=%s w=%s h=%s", label, pf.getOrientation(),
      pf.getWidth(), pf.getHeight(),
      pf.getImageableX(), pf.getImageableY(), pf.getImageableWidth(), pf.getImageableHeight());
  }

}
