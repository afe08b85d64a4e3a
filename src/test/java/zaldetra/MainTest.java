/*
 * Runs the program end to end: saved templates, app state and a user preference are written, Main
 * starts, and the frame must show the saved print action and second template; closing it must
 * write the changed action to app-data.json. The second test checks that DragAndDrop reports a
 * drop whose handler throws as unsuccessful.
 */
package zaldetra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.Test;

import zaldetra.app.MainFrame;
import zaldetra.app.commons.DragAndDrop;
import zaldetra.app.template.PdfTemplate;
import zaldetra.config.AppConfigs;
import zaldetra.db.JsonMapper;
import zaldetra.db.LocalStorage;
import zaldetra.storage.AppData;

class MainTest {

  static PdfTemplate template(String name) {
    PdfTemplate t = new PdfTemplate();
    t.nombre = name;
    return t;
  }

  @Test
  void startRestoresTheSavedActionAndTemplateAndClosingSavesThem() throws Exception {
    PdfTemplate.write(List.of(template("A"), template("B")));
    AppData data = AppData.get();
    data.action = AppData.Action.PRINT;
    data.templateIndex = 1;
    data.recordarAyuda = false;
    data.guardarOrFail();
    LocalStorage.user().put("openTryProVersionDialog", false).commit();

    Main.main(new String[0]);
    EventQueue.invokeAndWait(() -> {}); // the start has made the frame
    MainFrame frame = MainFrame.getInstance();
    // Polls up to 100 times at 100 ms, about ten seconds, until a template is selected.
    for (int i = 0; i < 100 && frame.getTemplateSelected() == null; i++)
      Thread.sleep(100);
    // templateIndex 1 picks the second written template, B.
    assertEquals("B", frame.getTemplateSelected().nombre);
    assertTrue(frame.rbtnImprimir.isSelected());

    EventQueue.invokeAndWait(() -> {
      frame.rbtnExportar.setSelected(true);
      // The frame exits the JVM on close; here only its closing work runs.
      frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    });
    // Read from the file, not through AppData.get(), which returns the cached instance and would
    // not prove anything was written.
    AppData saved = JsonMapper.getInstance().readValue(new File(AppConfigs.APP_DIRECTORY_PATH, "app-data.json"), AppData.class);
    assertEquals(AppData.Action.EXPORT, saved.action);
    assertEquals(1, saved.templateIndex);
    EventQueue.invokeAndWait(frame::dispose);
  }

  @Test
  void aDropThatFailsIsReportedToTheSource() {
    List<Boolean> completed = new ArrayList<>();
    // The event overrides three methods so the drop runs without a real drag session and each
    // success flag is recorded.
    DropTargetDropEvent drop = new DropTargetDropEvent(new DropTarget(new JLabel(), null).getDropTargetContext(),
        new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      public void acceptDrop(int action) {}
      public void dropComplete(boolean success) { completed.add(success); }
      public Transferable getTransferable() { return new StringSelection("/no/such.pdf"); }
    };
    new DragAndDrop() {
      public void dropString(String str) { throw new IllegalStateException("cannot open " + str); }
    }.drop(drop);
    // One completion, false: drop must catch the exception from dropString, or the test would fail
    // before this line.
    assertEquals(List.of(false), completed);
  }
}
