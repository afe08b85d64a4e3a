package zaldetra.app.template;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import juno.io.Files;
import juno.util.Strings;

import zaldetra.api.ZplViewer;
import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.models.PdfImg;
import zaldetra.config.AppConfigs;
import zaldetra.db.JsonMapper;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

/**
 * A template: the cut areas and image layers applied to the pages of a PDF, how the result is
 * exported or printed, and the folder the watch service reads for it. Stored as JSON through its
 * public fields. Equality is identity: templates are map keys and list elements by instance.
 */
public class PdfTemplate implements Comparable<PdfTemplate> {

    private static final TypeReference<List<PdfTemplate>> LIST_TYPE = new TypeReference<List<PdfTemplate>>() {
    };

    public String nombre;
    public List<PdfCut> cuts = new ArrayList<>();
    @JsonDeserialize(using = PdfImg.DeserializerList.class)
    public List<PdfImg> images = new ArrayList<>();

    // 1-based page range; paginaFin below 1 means to the last page.
    public int paginaInicio = 1;
    public int paginaFin = 0;
    public int copias = 1;
    public String impresora;
    public String rutaSalida = System.getProperty("user.home");
    public boolean abrirAlImprimir = true;
    public boolean eliminaAlSalir;
    // 0..3 as stored by the print dialog; -1 until then, so the printer's default page decides.
    public int orientacion = -1;
    public boolean noImpBlanco;
    public int noImpBlancoPorc = 90;
    // Packed ARGB of a blank pixel, white.
    public int noImpBlancoRgb = -1;
    public ZplViewer.Config zplViewerConfig = new ZplViewer.Config();

    // Folder watch
    public String rutaMonitoreo;
    public String extensiones = "pdf,txt,zpl,zip";
    public String filtroNombre;
    public boolean isUnzip;
    // 0 moves the processed file to trash, 1 renames it with extRenombrar.
    public int postProccesingFieAction;
    public String extRenombrar = "done";

    /**
     * The watched folder, or null when none is set.
     */
    public File path() {
        return Strings.isBlank(rutaMonitoreo) ? null : new File(rutaMonitoreo.trim());
    }

    /**
     * Whether ext (no dot) is one of the comma-separated extensiones, ignoring case.
     */
    public boolean validExt(String ext) {
        if (extensiones == null || ext == null) return false;
        for (String e : extensiones.split(",")) {
            if (e.trim().equalsIgnoreCase(ext)) return true;
        }
        return false;
    }

    /**
     * fileName is a full path for a file or a bare entry name inside a zip; only its name is
     * tested. An empty filter takes every name, otherwise the name must contain it (any case).
     */
    public boolean validLookFileName(String fileName) {
        if (Strings.isBlank(filtroNombre)) return true;
        String name = new File(fileName).getName();
        return name.toLowerCase().contains(filtroNombre.trim().toLowerCase());
    }

    /**
     * Renames a processed file by appending extRenombrar ("a.pdf" -> "a.pdf.done", or
     * "a.pdf.1.done" when that exists), so its extension is no longer a watched one. Returns the
     * new file, or f itself when the rename failed.
     */
    public File changeExt(File f) {
        String ext = Strings.isBlank(extRenombrar) ? "done" : extRenombrar.trim();
        File renamed = new File(f.getParentFile(), f.getName() + "." + ext);
        for (int i = 1; renamed.exists(); i++) {
            renamed = new File(f.getParentFile(), f.getName() + "." + i + "." + ext);
        }
        return f.renameTo(renamed) ? renamed : f;
    }

    @Override
    public int compareTo(PdfTemplate o) {
        return Objects.toString(nombre, "").compareTo(Objects.toString(o.nombre, ""));
    }

    @Override
    public String toString() {
        return nombre;
    }

    private static File file() {
        return FileManager.file(AppConfigs.APP_DIRECTORY_PATH, "templates.json");
    }

    /**
     * All stored templates; an empty list when there is no file or it cannot be read.
     */
    public static List<PdfTemplate> read() {
        File file = file();
        if (!file.exists()) return new ArrayList<>();
        try {
            return read(file);
        } catch (Exception e) {
            Log.e("PdfTemplate.read", e);
            return new ArrayList<>();
        }
    }

    public static void write(List<PdfTemplate> templates) {
        try {
            write(file(), templates);
        } catch (Exception e) {
            Log.e("PdfTemplate.write", e);
        }
    }

    public static List<PdfTemplate> read(File file) throws IOException {
        return parse(new String(Files.readByteArray(file), StandardCharsets.UTF_8));
    }

    public static void write(File file, List<PdfTemplate> templates) throws IOException {
        JsonMapper.getInstance().writerWithDefaultPrettyPrinter().writeValue(file, templates);
    }

    /**
     * A JSON list of templates; throws when the text is no such list.
     */
    public static List<PdfTemplate> parse(String json) throws IOException {
        return JsonMapper.getInstance().readValue(json, LIST_TYPE);
    }
}
