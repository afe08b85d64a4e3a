/*
 * Tests the cut-and-export path as the program runs it: a PDF is opened into a design view model,
 * each page view is cut by every template cut through PdfExportManager, and the saved result is
 * loaded back. Checks cover page counts and sizes, stamped images on plain and turned pages, the
 * print script, blank-page skipping, copies, and whether the free-use counter in AppDemo rises.
 */
package zaldetra.app.pdf.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.app.pdf.PdfDocumentView;
import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.models.PdfDocumentModel;
import zaldetra.app.pdf.models.PdfImg;
import zaldetra.app.template.PdfTemplate;
import zaldetra.storage.AppData;
import zaldetra.storage.AppDemo;

public class PdfExportManagerTest {

    @TempDir
    Path tmp;

    /** 300x400 pt pages; a page not blank is filled grey. */
    public static File pdf(File f, boolean... blank) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (boolean b : blank) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // A grey fill over the whole page makes it non-blank; a blank page keeps an
                    // empty content stream.
                    if (!b) {
                        cs.setNonStrokingColor(0.5f);
                        cs.addRect(0, 0, 300, 400);
                        cs.fill();
                    }
                }
            }
            doc.save(f);
        }
        return f;
    }

    PdfTemplate template() {
        PdfTemplate t = new PdfTemplate();
        t.nombre = "t";
        t.rutaSalida = tmp.toString();
        t.cuts.add(new PdfCut(0, 0, 100, 150));
        return t;
    }

    /** Cuts through the design view as the program does and returns the saved result. */
    PDDocument cut(PdfTemplate t, File pdf) throws Exception {
        PdfDocumentView view = new PdfDocumentView();
        PdfDocumentModel model = new PdfDocumentModel();
        view.setModel(model);
        model.setTemplate(t);
        // The file is opened into the model before the page views are built from it.
        model.open(pdf);
        view.initializePageViews();
        File out = tmp.resolve("out.pdf").toFile();
        // The manager closes with the try and the model in finally, so both close even when a cut
        // fails.
        try (PdfExportManager em = new PdfExportManager(pdf, t)) {
            assertTrue(em.cutPages(view.pages()));
            em.saveIn(out, false);
        } finally {
            model.close();
        }
        return PDDocument.load(out);
    }

    @AfterEach
    void unlicense() {
        // AppData.get() is one cached instance for all tests, so the licence set by a test must be
        // cleared; nothing is written to disk.
        AppData.get().license = null;
        AppData.get().endDate = null;
    }

    @Test
    void cutsEveryPageByEveryCutWithTheImageStampedAndCountsAFreeUser() throws Exception {
        PdfTemplate t = template();
        // Two cuts on three grey pages give 3 x 2 = 6 output pages.
        t.cuts.add(new PdfCut(100, 150, 120, 200));
        t.impresora = "PDF";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        t.images.add(new PdfImg(png.toByteArray()));
        AppDemo.get().count = 0;

        try (PDDocument doc = cut(t, pdf(tmp.resolve("in.pdf").toFile(), false, false, false))) {
            assertEquals(6, doc.getNumberOfPages());
            for (int i = 0; i < 6; i++) {
                PDPage page = doc.getPage(i);
                // Output pages alternate between the cuts: page i comes from cut i % 2.
                PdfCut c = t.cuts.get(i % 2);
                assertEquals(c.getWidth(), page.getMediaBox().getWidth(), 0.01);
                assertEquals(c.getHeight(), page.getMediaBox().getHeight(), 0.01);
                boolean image = false;
                for (COSName name : page.getResources().getXObjectNames())
                    image |= page.getResources().isImageXObject(name);
                assertTrue(image, "page " + i);
            }
            // Setting impresora must add an open action script naming that printer.
            String js = ((PDActionJavaScript) doc.getDocumentCatalog().getOpenAction()).getAction();
            assertTrue(js.contains("printerName = \"PDF\""), js);
        }
        // With no licence one export adds 1 to the counter, though six pages came out.
        assertEquals(1, AppDemo.get().count);
    }

    @Test
    void imagesFillTheirCutOnTurnedPagesAndUnreadableOnesAreBlank() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Each turn uses a fresh template and input; the image has its cut's place and 60 by 30
        // size.
        for (int rotation : new int[] {180, 270}) {
            PdfTemplate t = new PdfTemplate();
            t.rutaSalida = tmp.toString();
            t.cuts.add(new PdfCut(10, 20, 60, 30));
            t.images.add(new PdfImg(10, 20, 60, 30, png.toByteArray()));
            File in = pdf(tmp.resolve("in.pdf").toFile(), false);
            try (PDDocument doc = PDDocument.load(in)) {
                // The turn is saved into in.pdf itself before cutting.
                doc.getPage(0).setRotation(rotation);
                doc.save(in);
            }
            try (PDDocument doc = cut(t, in)) {
                // A new RGB image is all black, so every rendered pixel must have zero RGB when
                // the image covers the cut.
                BufferedImage page = new PDFRenderer(doc).renderImage(0);
                for (int x = 0; x < page.getWidth(); x++)
                    for (int y = 0; y < page.getHeight(); y++)
                        assertEquals(0, page.getRGB(x, y) & 0xffffff, rotation + ": the black image covers the cut");
            }
        }

        // Bytes that are no image still give a 4 by 3 image, even with opacity set, rather than
        // failing.
        PdfImg unreadable = new PdfImg(0, 0, 4, 3, "no image".getBytes());
        unreadable.setOpacity(0.5f);
        assertEquals(4, unreadable.bufferedImage().getWidth());
    }

    @Test
    void skipsBlankPagesAndMakesCopiesNotCountingALicensedUser() throws Exception {
        PdfTemplate t = template();
        t.noImpBlanco = true;
        // Three pages with the middle one blank and noImpBlanco set leave two; two copies make 2 x
        // 2 = 4.
        t.copias = 2;
        AppData.get().license = "test";
        // An end date one day (86,400,000 ms) ahead makes the key active, so the counter must stay
        // 0.
        AppData.get().endDate = new Date(System.currentTimeMillis() + 86_400_000L);
        AppDemo.get().count = 0;

        try (PDDocument doc = cut(t, pdf(tmp.resolve("in.pdf").toFile(), false, true, false))) {
            assertEquals(4, doc.getNumberOfPages());
        }
        assertEquals(0, AppDemo.get().count);
    }
}
