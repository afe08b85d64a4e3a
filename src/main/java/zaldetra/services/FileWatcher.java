package zaldetra.services;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import juno.concurrent.EventManager;

import zaldetra.api.ZplViewer;
import zaldetra.app.pdf.PdfDocumentView;
import zaldetra.app.pdf.models.PdfDocumentModel;
import zaldetra.app.pdf.utils.PdfHandler;
import zaldetra.app.template.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.ZipUtil;

/**
 * Polls every template directory about every 500 ms on a daemon thread, then prints, unzips,
 * deletes or renames matching files. It is a Comparator only so templates sort by their own
 * compareTo.
 */
public class FileWatcher implements Runnable, Comparator<PdfTemplate> {

  private Thread thread;
  final EventManager sender = EventManager.get("MyHandler");

  // Synchronized: the Services panel changes the list while the polling thread reads it.
  private final List<PdfTemplate> templates = Collections.synchronizedList(new ArrayList<>());

  public void start() {
    // Stopping first keeps at most one polling thread per instance.
    this.stop();

    thread = new Thread(this);
    // The lowest thread priority, so scanning yields to the UI.
    thread.setPriority(Thread.MIN_PRIORITY);
    // Daemon, so this thread never keeps the JVM running at exit.
    thread.setDaemon(true);
    thread.start();
  }

  public void stop() {
    if (thread != null) {
      thread.stop();
      thread = null;
    }
  }

  @Override
  public int compare(PdfTemplate first, PdfTemplate second) {
    return first.compareTo(second);
  }

  @Override
  public void run() {
    while (true) {
      // Ordena las plantillas, in a copy: other threads change the list meanwhile
      List<PdfTemplate> templates = templates();
      Collections.sort(templates, this);
      
      // Se recorre cada plantilla viedo si existen nuevos archivos a imprimir
      for (int i = 0; i < templates.size(); i++) {
        PdfTemplate t = templates.get(i);
        File dir = t.path();

        // Existe el directorio
        if (dir == null || !dir.exists()) {
          continue;
        }

        // Either permission is enough to go on. A directory that still can't be listed is caught
        // below when listFiles returns null.
        boolean canAccess = dir.canRead() || dir.canWrite();

        // No hay permisos para leer el directorio
        if (!canAccess) {
          FileWatcherError error = new FileWatcherError("SecurityException", "Access denied by the system", true);
          sender.send("Services.error", error);
          continue;
        }

        File[] list = dir.listFiles();

        // Error en archivos
        if (list == null) {
          FileWatcherError error = new FileWatcherError("SecurityException", "Access denied by the system", true);
          sender.send("Services.error", error);
          continue;
        }

        // Procesa cada archivo del directorio
        for (File f : list) {
          if (f.isFile()) {
            fileEvent(f, t);
          }
        }
      }

      // An interrupt during the sleep ends the loop and the thread.
      try {
        Thread.sleep(500);
      } catch (Exception e) {
        break;
      }
    }
  }

  /**
   * A processing failure is reported and the file renamed with a "faild" marker. A failure in the
   * post action is only reported.
   */
  public void fileEvent(File f, final PdfTemplate t) {
    final String fileExt = FileManager.ext(f).toLowerCase();

    try {
      boolean wasProcessed = fileAction(f, fileExt, t);

      // Acción posterior sobre los archivos procesados
      if (wasProcessed) {
        try {
          postFileAction(f, t);
        } catch (Exception ex) {
          FileWatcherError error = new FileWatcherError(ex, true);
          sender.send("Services.error", error);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();

      FileWatcherError error = FileWatcherError.of(e);
      sender.send("Services.error", error);

      // rename as fail
      File faild = FileManager.createUniqueFileWithName(f.getParent(), f.getName(), "faild");
      if(!f.renameTo(faild)) {
        FileWatcherError renameError = new FileWatcherError("Permission denied", "Failed to rename '" + faild + "' file", true);
        sender.send("Services.error", renameError);
      }
    }
  }

  /**
   * Returns false and leaves the file untouched when the template rejects it, so it is examined
   * again on every pass.
   */
  public boolean fileAction(File f, String fileExt, PdfTemplate t) throws Exception {
    if (fileExt.equals("zip")) {
      if(validZip(f, t)) {
        processZip(f, fileExt, t);
        return true;
      }
    } else {
      String file = f.getPath();
      if(validFile(file, fileExt, t)) {
        printFile(f, fileExt, t);
        return true;
      }
    }

    return false;
  }

  public boolean validFile(String file, String fileExt, PdfTemplate t) {
    // Filtrar si la extención está admitida por la plantilla
    if (!t.validExt(fileExt)) 
      return false;

    // Filtrar si el nombre existe en la p;antilla
    if(!t.validLookFileName(file)) 
      return false;

    return true;
  }

  /**
   * True as soon as one top-level entry passes validFile. Entries inside subfolders never count.
   */
  private boolean validZip(File zip, PdfTemplate t) throws Exception {
    // Plantill no activada para desempaquetar zips
    if(!t.isUnzip) return false;
    
    // Filtramos directamente en el zip aquellos archivos que estén permitidos en la plantilla
    List<String> names = ZipUtil.unzipNames(zip);
    for (String name : names) {
      
      // Filtramos archivos que esten en una subcarpeta
      if(name.contains("\\") || name.contains("/")) 
        continue;

      System.out.println(name);
      // Filtrar si la extención está admitida por la plantilla
      if (validFile(name, FileManager.ext(name), t)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Extracts next to the zip, where the next poll prints the top-level files the template takes;
   * every other extracted file goes to trash. The zip itself is handled by postFileAction.
   */
  public void processZip(File f, String fileExt, PdfTemplate t) throws Exception {
    sender.send("Services.log", "Unzipping file " + f);
    List<File> files = ZipUtil.unzip(f, f.getParentFile());
    
    for (File file : files) {
      boolean toPrint = f.getParentFile().equals(file.getParentFile())
          && validFile(file.getPath(), FileManager.ext(file).toLowerCase(), t);
      if (file.isFile() && !toPrint) {
        FileManager.moveToTrash(file);
      }
    }
  }

  public void printFile(File f, String fileExt, PdfTemplate t) throws Exception {
    String nombre = t.nombre;
    log("Processing the file '" + f + "'");

    // Crear las variables necesarias
    PdfDocumentView documentView = new PdfDocumentView();
    PdfDocumentModel documentModel = new PdfDocumentModel(t);
    documentView.setModel(documentModel);
    File pdf = f;

    // Procesar el archivo antes de hacer el corte, ZPL u otros archivos antes de imprimir en la plantilla
    if (fileExt.equals("txt") || fileExt.equals("zpl")) {
      log("Processing the file '" + f + "' in server");
      // TXT and ZPL input is first converted into a temporary PDF, which is removed only when the
      // JVM exits.
      pdf = File.createTempFile("zpl", ".pdf");
      pdf.deleteOnExit();
      ZplViewer viewer = t.zplViewerConfig.create();
      viewer.storeFile(f, pdf);
      documentView.crearCutDefault = true;
    }

    try {
      documentModel.open(pdf);

      documentView.initializePageViews();
      log("Printing '" + pdf.getName() + "' to '" + nombre + "'");

      // Establece el foco en la ventana principal
      sender.send("MainFrame.focus", null);

      // Imprime el pdf segun una plantilla
      PdfHandler pdfHandler = new PdfHandler();
      String msg = pdfHandler.procesarCorte(pdf, t, documentView);
      log(msg);
    } finally {
      // Cerrar el modelo del documento, also on failure, so the file can be renamed
      documentModel.close();
    }
  }

  void postFileAction(File f, final PdfTemplate t) throws Exception {
    // 0 moves the file to trash and 1 renames it through changeExt. Any other value leaves the
    // file where it is.
    if (t.postProccesingFieAction == 0) {
      // Elimina el archivo
      if (!FileManager.moveToTrash(f))
        throw new Exception("Could not delete '" + f + "' file");

      log("'" + f.getName()  + "' file deleted\n");

    } else if (t.postProccesingFieAction == 1) {
      // Renombra el archivo, con la misma extención por defecto o por asignado
      File renamefile = t.changeExt(f);
      // changeExt returning the same file counts as a failed rename.
      if (f.equals(renamefile)) {
        throw new Exception("Failed to rename '" + f + "' file");
      }

      log("'" + f.getName() + "' file rename for '" + renamefile.getName() + "'\n");

    }
  }

  /**
   * Returns a copy, so callers can't change the watched list through it.
   */
  public ArrayList<PdfTemplate> templates() {
    return new ArrayList<>(templates);
  }

  public void add(PdfTemplate t) {
    templates.add(t);
  }

  public void addAll(List<PdfTemplate> ts) {
    for (PdfTemplate t : ts) {
      this.add(t);
    }
  }

  public void remove(PdfTemplate t) {
    templates.remove(t);
  }

  public void setTemplates(List<PdfTemplate> list) {
    synchronized (templates) {
      templates.clear();
      templates.addAll(list);
    }
  }

  public void faild(FileWatcherError e) {
    sender.send("Services.error", e);
  }

  public void log(final String message) throws Exception {
    sender.send("Services.log", message);
  }

  public static class Cut {
    public final PdfTemplate template;
    public final PdfDocumentView view;

    public Cut(PdfTemplate template, PdfDocumentView view) {
      this.template = template;
      this.view = view;
    }
  }
}
