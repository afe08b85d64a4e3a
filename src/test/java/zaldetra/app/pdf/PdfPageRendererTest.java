/*
 * Drives one cut through drawing, moving, resizing, turning and deleting on a page view with
 * synthetic mouse and key events. A listener stores the template on every model change, so the
 * turn is also checked in what PdfTemplate.read() returns.
 */
package zaldetra.app.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;

import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.models.PdfDocumentModel;
import zaldetra.app.template.PdfTemplate;

class PdfPageRendererTest {

  /**
   * Dispatches on the event thread and waits, so the handlers have finished before the next event
   * or assertion; each event has button 1 down.
   */
  static void mouse(PdfPageRenderer page, int id, int x, int y) throws Exception {
    EventQueue.invokeAndWait(() -> page.dispatchEvent(new MouseEvent(page, id, System.currentTimeMillis(),
        InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
  }

  /**
   * A move, then press, one drag step and release, in the order a real pointer sends them.
   */
  static void drag(PdfPageRenderer page, int x1, int y1, int x2, int y2) throws Exception {
    mouse(page, MouseEvent.MOUSE_MOVED, x1, y1);
    mouse(page, MouseEvent.MOUSE_PRESSED, x1, y1);
    mouse(page, MouseEvent.MOUSE_DRAGGED, x2, y2);
    mouse(page, MouseEvent.MOUSE_RELEASED, x2, y2);
  }

  @Test
  void cutsAreDrawnMovedResizedRotatedAndDeletedWithMouseAndKeys() throws Exception {
    PdfTemplate t = new PdfTemplate();
    t.nombre = "t";
    PdfDocumentView view = new PdfDocumentView();
    PdfDocumentModel model = new PdfDocumentModel();
    view.setModel(model);
    model.setTemplate(t);
    // Stores the template on each change, as MainFrame's layersListener does.
    model.addListDataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent e) { PdfTemplate.write(List.of(t)); }
      public void intervalRemoved(ListDataEvent e) { PdfTemplate.write(List.of(t)); }
      public void contentsChanged(ListDataEvent e) { PdfTemplate.write(List.of(t)); }
    });
    try (PDDocument doc = new PDDocument()) {
      doc.addPage(new PDPage(PDRectangle.A6));
      PdfPageRenderer page = new PdfPageRenderer(new PDFRenderer(doc), doc.getPage(0), 0);
      view.addPage(page);

      // Pressing at (10,10) and releasing at (110,60) gives a cut 100 wide and 50 high.
      drag(page, 10, 10, 110, 60);
      assertEquals(1, t.cuts.size());
      PdfCut cut = t.cuts.get(0);
      assertEquals("10 10 100 50", cut.getX() + " " + cut.getY() + " " + cut.getWidth() + " " + cut.getHeight());

      // Moving by (20,10) puts the cut at (30,20); its corner is then (130,70), and dragging that
      // corner to (170,100) gives 170 - 30 = 140 by 100 - 20 = 80.
      drag(page, 60, 35, 80, 45); // the middle moves it
      drag(page, 128, 68, 170, 100); // the bottom-right corner resizes it
      assertEquals("30 20 140 80", cut.getX() + " " + cut.getY() + " " + cut.getWidth() + " " + cut.getHeight());
      // (168,22) lies near the top-right corner (170,20); a click there turns the cut, so width
      // and height swap and are stored as 80 by 140.
      drag(page, 168, 22, 168, 22); // the top-right corner turns it
      PdfCut stored = PdfTemplate.read().get(0).cuts.get(0);
      assertEquals("80 140", stored.getWidth() + " " + stored.getHeight());

      // A delete key release on the view's container must remove the cut.
      KeyEvent delete = new KeyEvent(view.contenedor, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
          KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
      // Sent to the listener itself: key events go to the focus owner, which a test window lacks.
      EventQueue.invokeAndWait(() -> view.contenedor.getKeyListeners()[0].keyReleased(delete));
      assertTrue(t.cuts.isEmpty());
    }
  }
}
