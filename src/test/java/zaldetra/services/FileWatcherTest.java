/*
 * Drives FileWatcher over template folders inside a shared temporary directory: a polling run cuts
 * each matching PDF into the template's output folder and handles the source by the template's
 * post-processing action, a broken file is renamed with a faild marker and reported on the
 * Services.error event, and a zip is unpacked only when the template allows it. Class setup lifts
 * the free print limit, selects the export action and listens on the MyHandler channel, whose
 * listeners run on the Swing thread, so events are queued in ERRORS for the test thread to read.
 */
package zaldetra.services;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import juno.concurrent.EventManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.app.pdf.models.PdfCut;
import zaldetra.app.pdf.utils.PdfExportManagerTest;
import zaldetra.app.template.PdfTemplate;
import zaldetra.config.AppConfigs;
import zaldetra.storage.AppData;

class FileWatcherTest {

  /**
   * Filled on the Swing event thread and read with a timeout on the test thread, hence a blocking
   * queue.
   */
  static final BlockingQueue<Object> ERRORS = new LinkedBlockingQueue<>();
  /**
   * The print limit in force before these tests, put back in restore.
   */
  static int printLimit;

  /**
   * Static so one directory is shared by every test and is known to restore when it looks for
   * viewer processes.
   */
  @TempDir
  static File tmp;

  @BeforeAll
  static void freeCutsEnough() {
    printLimit = AppConfigs.getFreeVersionPrintLimit();
    AppConfigs.setFreeVersionPrintLimit(Integer.MAX_VALUE);
    AppData.get().action = AppData.Action.EXPORT;
    EventManager.get("MyHandler").on("Services.error", evt -> ERRORS.add(evt.getValue()));
  }

  @AfterAll
  static void restore() {
    AppConfigs.setFreeVersionPrintLimit(printLimit);
    // Export opens each PDF in the viewer, which would keep the test run's output open.
    ProcessHandle.allProcesses()
        .filter(p -> p.info().commandLine().orElse("").contains(tmp.getPath()))
        .forEach(ProcessHandle::destroy);
  }

  /**
   * Each template watches tmp/name and writes to tmp/name-out with one 100 by 50 cut; its path()
   * folder is created so input files can be placed before the watcher starts.
   */
  PdfTemplate template(String name, int postAction) {
    PdfTemplate t = new PdfTemplate();
    t.nombre = name;
    t.cuts.add(new PdfCut(0, 0, 100, 50));
    t.rutaMonitoreo = new File(tmp, name).getPath();
    t.rutaSalida = new File(tmp, name + "-out").getPath();
    t.postProccesingFieAction = postAction;
    t.path().mkdirs();
    return t;
  }

  /**
   * The array length sets the page count, with every flag false.
   */
  static File pdf(File file, int pages) throws Exception {
    return PdfExportManagerTest.pdf(file, new boolean[pages]);
  }

  /**
   * Lists every .pdf under the output folder, nested ones included, or an empty list when the
   * folder has not been made yet.
   */
  static List<File> exported(PdfTemplate t) throws Exception {
    File out = new File(t.rutaSalida);
    if (!out.exists())
      return List.of();
    try (var walk = Files.walk(out.toPath())) {
      return walk.map(java.nio.file.Path::toFile).filter(f -> f.getName().endsWith(".pdf")).toList();
    }
  }

  /**
   * Polls every 100 ms for up to 200 tries, about 20 seconds, then asserts once more so a timeout
   * fails on the last state.
   */
  static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 200 && !done.call(); i++)
      Thread.sleep(100);
    assertTrue(done.call());
  }

  @Test
  void startCutsEachTemplatesFilesUntilStopped() throws Exception {
    // Action 0 is expected to remove the source, since a.pdf must vanish, and action 1 to rename
    // it with a .done suffix.
    PdfTemplate trash = template("trash", 0), rename = template("rename", 1);
    rename.filtroNombre = "label";
    File a = pdf(new File(trash.path(), "a.pdf"), 2);
    File b = pdf(new File(rename.path(), "my-label.pdf"), 1);
    File otherName = pdf(new File(rename.path(), "other.pdf"), 1);
    File otherExt = Files.writeString(new File(trash.path(), "notes.doc").toPath(), "x").toFile();

    FileWatcher watcher = new FileWatcher();
    watcher.setTemplates(List.of(trash, rename));
    watcher.start();
    try {
      // Waits until a.pdf is gone and each template has produced exactly one output file.
      waitFor(() -> !a.exists() && exported(trash).size() == 1 && exported(rename).size() == 1);
      waitFor(() -> new File(rename.path(), "my-label.pdf.done").exists());
    } finally {
      watcher.stop();
    }
    try (PDDocument out = PDDocument.load(exported(trash).get(0))) {
      assertEquals(2, out.getNumberOfPages(), "one page per cut per page");
      // The output page is as wide as the cut, 100 points.
      assertEquals(100, out.getPage(0).getMediaBox().getWidth(), 0.5);
    }
    assertFalse(b.exists());
    assertTrue(otherName.exists(), "the name filter leaves it alone");
    assertTrue(otherExt.exists(), "an extension the template does not take is left alone");

    // Written after stop; the 1.5 second pause gives a poll time to pick it up if one were still
    // running.
    File late = pdf(new File(trash.path(), "late.pdf"), 1);
    Thread.sleep(1500);
    assertTrue(late.exists(), "stopped: the folder is no longer read");
    assertEquals(1, exported(trash).size());
  }

  @Test
  void aBrokenFileIsRenamedAsFailedAndReported() throws Exception {
    PdfTemplate t = template("broken", 0);
    File bad = Files.writeString(new File(t.path(), "bad.pdf").toPath(), "no pdf").toFile();
    ERRORS.clear();
    // fileEvent is called directly, without start, so this one file is processed before the call
    // returns.
    new FileWatcher().fileEvent(bad, t);
    assertFalse(bad.exists());
    assertTrue(new File(t.path(), "bad.pdf.faild").exists());
    // The error travels through EventManager on the Swing thread, so it is awaited instead of read
    // at once.
    assertNotNull(ERRORS.poll(10, TimeUnit.SECONDS), "the error reaches the main window's channel");

    t.cuts.clear(); // the cut fails after the PDF is open
    File good = pdf(new File(t.path(), "good.pdf"), 1);
    new FileWatcher().fileEvent(good, t);
    assertTrue(new File(t.path(), "good.pdf.faild").exists());
    // /proc/self/fd holds one symbolic link per open descriptor of this process, so this step
    // relies on Linux; links that cannot be read count as no match.
    try (var fds = Files.list(java.nio.file.Path.of("/proc/self/fd"))) {
      assertTrue(fds.noneMatch(fd -> {
        try { return Files.readSymbolicLink(fd).toString().contains("good.pdf"); } catch (Exception e) { return false; }
      }), "the failed file is closed");
    }
  }

  @Test
  void aZipIsUnzippedOnlyWhenTheTemplateSaysSo() throws Exception {
    PdfTemplate t = template("zip", 1);
    File zip = new File(t.path(), "labels.zip");
    // The zip holds one PDF and one Markdown file, covering an extension the template takes and
    // one it does not.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("inside.pdf"));
      out.write(Files.readAllBytes(pdf(new File(tmp, "inside.pdf"), 1).toPath()));
      out.putNextEntry(new ZipEntry("notes.md"));
      out.write("x".getBytes());
    }
    FileWatcher watcher = new FileWatcher();
    // fileAction with the zip extension returns false while isUnzip is off.
    assertFalse(watcher.fileAction(zip, "zip", t), "unzip off: left alone");
    t.isUnzip = true;
    // With isUnzip on, fileEvent unpacks the zip, and action 1 then marks the archive with a .done
    // suffix.
    watcher.fileEvent(zip, t);
    assertTrue(new File(t.path(), "labels.zip.done").exists());
    assertTrue(new File(t.path(), "inside.pdf").exists(), "left for the next poll to cut");
    assertFalse(new File(t.path(), "notes.md").exists(), "a file the template does not take goes to the trash");
  }
}
