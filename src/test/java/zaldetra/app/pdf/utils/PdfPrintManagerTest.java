/*
 * Checks that PdfPrintManager carries a template's stored orientation out into a print attribute
 * set through getPrefe and back into the template through guardarPrefe, and that pageFormat still
 * returns a format when the attribute set is empty.
 */
package zaldetra.app.pdf.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Path;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.app.template.PdfTemplate;

class PdfPrintManagerTest {

    @TempDir
    Path tmp;

    @Test
    void storedOrientationRoundTripsThroughThePrintAttributes() throws Exception {
        File pdf = PdfExportManagerTest.pdf(tmp.resolve("in.pdf").toFile(), false);
        PdfTemplate t = new PdfTemplate();
        // The manager is AutoCloseable, so try-with-resources closes it even when an assertion
        // fails.
        try (PdfPrintManager pm = new PdfPrintManager(pdf, t)) {
            for (int orientacion = 0; orientacion <= 3; orientacion++) {
                t.orientacion = orientacion;
                PrintRequestAttributeSet aset = pm.getPrefe(PrinterJob.getPrinterJob());
                // Resetting the field to -1 before guardarPrefe means the assertion only passes if
                // the value was read back from aset, not left over from the loop.
                t.orientacion = -1;
                pm.guardarPrefe(aset);
                assertEquals(orientacion, t.orientacion);
            }
            // A dialog that sets no printable area, as the native one may
            assertNotNull(pm.pageFormat(PrinterJob.getPrinterJob(), new HashPrintRequestAttributeSet()));
        }
    }
}
