/*
 * Tests three PdfUtil helpers on PDFBox pages built in memory: the media box normalized for the
 * page's rotation, a cloned page whose boxes are independent of the source, and removal of a range
 * of pages.
 */
package zaldetra.app.pdf.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

class PdfUtilTest {

    @Test
    void normalizedMediaBoxSwapsSidesOnlyForQuarterTurns() {
        PDPage page = new PDPage(new PDRectangle(300, 400));
        for (int rotation : new int[]{0, 90, 180, 270}) {
            page.setRotation(rotation);
            PDRectangle box = PdfUtil.getNormalizedMediaBox(page);
            // For a 300 by 400 page, rotations 90 and 270 must give a 400 by 300 box, while 0 and
            // 180 keep 300 by 400.
            boolean quarter = rotation % 180 == 90;
            assertEquals(quarter ? 400 : 300, box.getWidth(), 0.01);
            assertEquals(quarter ? 300 : 400, box.getHeight(), 0.01);
        }
    }

    @Test
    void cloneLeavesTheSourceBoxesAlone() {
        PDPage page = new PDPage(new PDRectangle(300, 400));
        // An explicit crop box gives the clone a second box that must not be shared with the
        // source either.
        page.setCropBox(new PDRectangle(300, 400));
        PDPage copy = PdfUtil.clone(page);
        copy.setMediaBox(new PDRectangle(10, 20));
        copy.setCropBox(new PDRectangle(10, 20));
        assertEquals(300, page.getMediaBox().getWidth(), 0.01);
        assertEquals(400, page.getCropBox().getHeight(), 0.01);
        assertEquals(10, copy.getMediaBox().getWidth(), 0.01);
    }

    @Test
    void removePagesIsInclusive() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= 5; i++)
                doc.addPage(new PDPage(new PDRectangle(i, i)));
            // Indices are zero-based and both ends are removed: of the pages sized 1 to 5, indices
            // 1 to 3 (sizes 2, 3 and 4) go, leaving the pages of width 1 and 5.
            PdfUtil.removePages(doc, 1, 3);
            assertEquals(2, doc.getNumberOfPages());
            assertEquals(1, doc.getPage(0).getMediaBox().getWidth(), 0.01);
            assertEquals(5, doc.getPage(1).getMediaBox().getWidth(), 0.01);
        }
    }
}
