/*
 * Tests turning ZPL label text into PDF through a local HTTP renderer whose address goes in the
 * system property zaldetra.zpl.url. Before each test the server starts and the property is swapped
 * in; afterwards the server stops and the earlier value returns. Cases cover opening .zpl, .txt
 * and zipped .txt files in the design view, an unreachable service and an error answer.
 */
package zaldetra.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.zpl.ZplRendererServer;
import zaldetra.app.pdf.PdfDocumentView;
import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.models.PdfDocumentModel;
import zaldetra.app.template.PdfTemplate;

class ZplViewerTest {

    /**
     * Two ^XA to ^XZ blocks, one per label, so two pages are expected.
     */
    static final String TWO_LABELS = "^XA^CF0,30^FO50,50^FDFirst label^FS^XZ\n"
            + "^XA^FO80,100^A0N,40,40^FDSecond label^FS^XZ\n";

    @TempDir File dir;
    HttpServer server;
    String savedUrl;

    @BeforeEach
    void startRenderer() throws Exception {
        // Started on port 0; the port actually bound is read back from the server's address.
        server = ZplRendererServer.start(0);
        savedUrl = System.getProperty("zaldetra.zpl.url");
        System.setProperty("zaldetra.zpl.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterEach
    void stopRenderer() {
        server.stop(0);
        // Cleared when there was no earlier value, since setProperty rejects null.
        if (savedUrl == null) System.clearProperty("zaldetra.zpl.url");
        else System.setProperty("zaldetra.zpl.url", savedUrl);
    }

    /** Opening a .zpl, a .txt or a .zip holding the .txt on the design view: 2 label pages, one full-page cut. */
    @Test
    void zplFilesOpenAsLabelPagesWithAFullPageCut() throws Exception {
        File zpl = write("labels.zpl", TWO_LABELS);
        File txt = write("labels.txt", TWO_LABELS);
        File zip = new File(dir, "labels.zip");
        // The zip holds one entry, labels.txt, with the same text, so all three files must give
        // the same result.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("labels.txt"));
            out.write(TWO_LABELS.getBytes(StandardCharsets.UTF_8));
        }
        for (File file : new File[] { zpl, txt, zip }) {
            PdfTemplate template = new PdfTemplate();
            // A fresh template per file; its label size sets the page and cut size checked below.
            template.zplViewerConfig.width = 2;
            template.zplViewerConfig.height = 1.5;
            PdfDocumentView view = new PdfDocumentView();
            PdfDocumentModel model = new PdfDocumentModel(template);
            view.setModel(model);
            view.processFileAsync(file, false);
            // The conversion runs asynchronously, so this waits up to 300 x 100 ms, 30 seconds,
            // for two pages.
            for (int i = 0; i < 300 && view.pages().size() < 2; i++) Thread.sleep(100);

            assertEquals(2, view.pages().size(), file.getName());
            PDDocument document = model.getPdf().document;
            assertEquals(2, document.getNumberOfPages());
            PDPage page = document.getPage(1);
            // 144 = 2 x 72 and 108 = 1.5 x 72, at PDF's 72 points per inch.
            assertEquals(144, page.getMediaBox().getWidth(), 0.5);
            assertEquals(108, page.getMediaBox().getHeight(), 0.5);
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("First label") && text.contains("Second label"), text);
            // One cut covering the whole label page.
            assertEquals(1, model.cutLayers.size());
            PdfCut cut = model.cutLayers.get(0);
            assertEquals(144, cut.getWidth());
            assertEquals(108, cut.getHeight());
            model.getPdf().close();
        }
    }

    @Test
    void stoppedServiceThrows() throws Exception {
        // Overrides the address set before the test with port 9, where no renderer is expected;
        // the after-test step still restores the saved value.
        System.setProperty("zaldetra.zpl.url", "http://127.0.0.1:9");
        File zpl = write("labels.zpl", TWO_LABELS);
        assertThrows(Exception.class, () -> new ZplViewer.Config().create().storeFile(zpl, new File(dir, "out.pdf")));
    }

    @Test
    void errorAnswerCarriesTheServiceMessage() throws Exception {
        File zpl = write("nolabel.zpl", "just text, no label");
        Exception e = assertThrows(Exception.class,
                () -> new ZplViewer.Config().create().storeFile(zpl, new File(dir, "out.pdf")));
        assertTrue(e.getMessage().contains("no label found"), e.getMessage());
    }

    private File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }
}
