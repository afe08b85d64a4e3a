/*
 * Exercises the template store and the dialogs around it: templates written by PdfTemplate.write
 * come back from read, a file made by ExportPlantillaDialog is appended by ImportPlantillaDialog
 * or fetched over HTTP by ImportPlantillaWebDialog, unreadable text is refused, and the
 * free-version template limit blocks new templates and imports. It also checks a template's
 * watch-folder rules (extension, name filter, renaming after processing) and ErrorProvider. The
 * tests share one template store, so each writes the list it needs before reading.
 */
package zaldetra.app.template;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.app.commons.ErrorProvider;
import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.models.PdfImg;
import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;

class PdfTemplateTest {

    @TempDir
    Path tmp;

    /**
     * Builds a template holding one cut and one image whose bytes are a 3 by 2 PNG, so
     * assertSameTemplates has a cut and an image to compare.
     */
    static PdfTemplate template(String nombre) throws Exception {
        PdfTemplate t = new PdfTemplate();
        t.nombre = nombre;
        t.cuts.add(new PdfCut(10, 20, 30, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        t.images.add(new PdfImg(5, 6, 7, 8, png.toByteArray()));
        return t;
    }

    /**
     * Compares templates pairwise by position and only by name, the first cut's y and height, and
     * the first image's x and bytes; order matters, and each template needs at least one cut and
     * one image or get(0) throws.
     */
    static void assertSameTemplates(List<PdfTemplate> expected, List<PdfTemplate> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            PdfTemplate e = expected.get(i), a = actual.get(i);
            assertEquals(e.nombre, a.nombre);
            assertEquals(e.cuts.get(0).getY(), a.cuts.get(0).getY());
            assertEquals(e.cuts.get(0).getHeight(), a.cuts.get(0).getHeight());
            assertEquals(e.images.get(0).getX(), a.images.get(0).getX());
            assertArrayEquals(e.images.get(0).getData(), a.images.get(0).getData());
        }
    }

    @Test
    void templatesAreKeptAcrossRestarts() throws Exception {
        List<PdfTemplate> list = List.of(template("A"), template("B"));
        PdfTemplate.write(list);
        assertSameTemplates(list, PdfTemplate.read());
    }

    @Test
    void exportedFileIsImportedAndAppended() throws Exception {
        PdfTemplate.write(List.of(template("A"), template("B")));
        ExportPlantillaDialog export = new ExportPlantillaDialog(null, true);
        // Only row 1, template B, is checked, so the export holds B alone.
        export.listModel.setChecked(1, true);
        File file = tmp.resolve("export.json").toFile();
        export.exportTo(file);

        // The store is replaced by C before importing, so the expected C then B shows the import
        // appends after existing templates instead of replacing them.
        PdfTemplate.write(List.of(template("C")));
        assertTrue(ImportPlantillaDialog.importText(new ImportPlantillaDialog(null, true), Files.readString(file.toPath())));
        List<PdfTemplate> stored = PdfTemplate.read();
        assertSameTemplates(List.of(template("C"), template("B")), stored);

        // Check state belongs to the row, not the template object: removing the row empties the
        // checked list.
        PdfTemplate b = export.listModel.get(1);
        export.listModel.removeElement(b);
        assertEquals(List.of(), export.listModel.getCheckedItems());
        export.listModel.addElement(b);
        assertFalse(export.listModel.isChecked(1), "a removed row's check does not come back with it");
    }

    @Test
    void webImportFetchesAnExportFile() throws Exception {
        File file = tmp.resolve("web.json").toFile();
        PdfTemplate.write(file, List.of(template("W")));
        byte[] body = Files.readAllBytes(file.toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t.json", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // Empties the store so the read afterwards holds only what the web import added.
            PdfTemplate.write(new ArrayList<>());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/t.json";
            assertTrue(new ImportPlantillaWebDialog(null, true).importFrom(url));
            assertSameTemplates(List.of(template("W")), PdfTemplate.read());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void unreadableFileIsIncompatible() throws Exception {
        // Plain text, a lone object instead of a list, and a list of objects without template
        // fields all give null, while a file written by PdfTemplate.write parses back to its
        // templates.
        assertNull(ImportPlantillaDialog.parseExport("just some text"));
        assertNull(ImportPlantillaDialog.parseExport("{\"nombre\":\"A\"}"));
        assertNull(ImportPlantillaDialog.parseExport("[{\"name\":\"other program\"}]"));
        File file = tmp.resolve("ok.json").toFile();
        PdfTemplate.write(file, List.of(template("A")));
        assertEquals("A", ImportPlantillaDialog.parseExport(Files.readString(file.toPath())).get(0).nombre);
    }

    @Test
    void watchRules() throws Exception {
        PdfTemplate t = new PdfTemplate();
        // The upper-case PDF is accepted, so the extension need not match in case.
        assertTrue(t.validExt("PDF"));
        assertFalse(t.validExt("doc"));

        // With no name filter set, any path passes.
        assertTrue(t.validLookFileName("/any/where/x.pdf"));
        t.filtroNombre = "Label";
        // With a filter, the match ignores case and looks at the file name, not the folders: label
        // appears in /labels/ but not in other.pdf, so that path fails.
        assertTrue(t.validLookFileName("/in/my_LABEL_1.pdf"));
        assertTrue(t.validLookFileName("label2.zpl"));
        assertFalse(t.validLookFileName("/labels/other.pdf"));

        // With action 1, changeExt moves the file to a new name whose extension the template no
        // longer takes.
        t.postProccesingFieAction = 1;
        File a = Files.createFile(tmp.resolve("label.pdf")).toFile();
        File first = t.changeExt(a);
        assertFalse(a.exists());
        assertTrue(first.exists());
        assertFalse(t.validExt(zaldetra.utils.FileManager.ext(first)));

        // A second file of the same name gets a different target, so the file renamed earlier is
        // not overwritten.
        Files.createFile(a.toPath());
        File second = t.changeExt(a);
        assertTrue(second.exists() && first.exists());
        assertNotEquals(first, second);

        File missing = tmp.resolve("missing.pdf").toFile();
        // A file that does not exist comes back unchanged.
        assertEquals(missing, t.changeExt(missing));
    }

    @Test
    void errorProviderGivesTheErrorItSet() {
        JTextField name = new JTextField();
        name.setToolTipText("Name");
        ErrorProvider errors = new ErrorProvider();
        errors.setError(name, "Required");
        assertEquals("Required", errors.getError(name));
    }

    @Test
    void freeVersionRefusesTemplatesPastLimit() throws Exception {
        // The limit is global, so the old value is saved here and restored in finally for the
        // other tests.
        int limit = AppConfigs.getFreeVersionTemplateLimit();
        AppConfigs.setFreeVersionTemplateLimit(2);
        Timer closer = null;
        try {
            PdfTemplate.write(List.of(template("A")));
            // With the limit at 2, one stored template leaves room and two fill it.
            assertFalse(new TemplateDialog(null, true).limitReached());
            List<PdfTemplate> two = List.of(template("A"), template("B"));
            PdfTemplate.write(two);
            assertTrue(new TemplateDialog(null, true).limitReached());
            TemplateDialog edit = new TemplateDialog(null, true);
            // Editing an existing template is not refused even when the store is full.
            edit.setTemplateModel(two.get(0));
            assertFalse(edit.limitReached());

            File file = tmp.resolve("one.json").toFile();
            PdfTemplate.write(file, List.of(template("C")));
            ImportPlantillaDialog parent = new ImportPlantillaDialog(null, true);
            List<String> shown = new ArrayList<>();
            // The refusal is shown in a modal option pane that would block importText; this timer
            // runs on the Swing thread, records the message of each showing pane owned by the
            // parent and disposes it so the call can return.
            closer = new Timer(100, e -> {
                for (Window w : parent.getOwnedWindows()) {
                    if (w.isShowing() && w instanceof JDialog d
                            && d.getContentPane().getComponent(0) instanceof JOptionPane pane) {
                        shown.add(String.valueOf(pane.getMessage()));
                        d.dispose();
                    }
                }
            });
            closer.start();
            assertFalse(ImportPlantillaDialog.importText(parent, Files.readString(file.toPath())));
            assertEquals(List.of(Lang.get("TemplateDialog.limite", 2)), shown);
            // The refused import leaves the store exactly as it was.
            assertSameTemplates(two, PdfTemplate.read());
        } finally {
            if (closer != null) closer.stop();
            AppConfigs.setFreeVersionTemplateLimit(limit);
        }
    }
}
