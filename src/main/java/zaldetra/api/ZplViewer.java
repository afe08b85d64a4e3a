package zaldetra.api;

import java.io.File;
import java.nio.charset.StandardCharsets;

import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConverter;
import juno.io.Files;

import zaldetra.config.AppConfigs;

/**
 * Renders ZPL labels to PDF through the ZPL rendering service at the renderer address setting.
 */
public class ZplViewer {

    /**
     * Label size (inches) and print density (dots per mm). Kept in the template's JSON, so its
     * fields are public and it has a no-arg constructor.
     */
    public static class Config {
        public int dpmm = 8;
        public double width = 4;
        public double height = 6;

        public ZplViewer create() {
            return new ZplViewer(this);
        }
    }

    private final Config config;

    public ZplViewer(Config config) {
        this.config = config;
    }

    /** storeText with the ZPL file's text. */
    public void storeFile(File zpl, File pdf) throws Exception {
        storeText(new String(Files.readByteArray(zpl), StandardCharsets.UTF_8), pdf);
    }

    /**
     * Posts the ZPL text to the service and writes the PDF it answers (one page per label) into
     * pdf. An error answer throws with the service's message.
     */
    public void storeText(String text, File pdf) throws Exception {
        String url = AppConfigs.zplRendererUrl() + "/v1/printers/" + config.dpmm + "dpmm/labels/"
                + inches(config.width) + "x" + inches(config.height) + "/";
        new HttpRequest("POST", url)
                .addHeader("Accept", "application/pdf")
                .setBody(text, "application/x-www-form-urlencoded")
                .execute(new FileResponseBodyConverter().setDir(pdf.getParent()).setName(pdf.getName()));
    }

    /** 4.0 -> "4", 2.25 -> "2.25". */
    private static String inches(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
