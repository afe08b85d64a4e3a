/*
 * Accepts drops whose action is move, copy or link, then dispatches their data. A file list goes
 * to dropFiles, which calls dropFile once per file; otherwise plain text goes to dropString. Both
 * per-item hooks do nothing unless overridden.
 */
package zaldetra.app.commons;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import zaldetra.utils.Log;

public class DragAndDrop extends DropTargetAdapter {

  @Override
  @SuppressWarnings("unchecked")
  public void drop(DropTargetDropEvent evento) {
    try {
      // For any other action the drop is neither accepted nor rejected; the method just returns.
      if (evento.getDropAction() == DnDConstants.ACTION_MOVE ||
          evento.getDropAction() == DnDConstants.ACTION_COPY ||
          evento.getDropAction() == DnDConstants.ACTION_REFERENCE) {
        evento.acceptDrop(evento.getDropAction());

        Transferable transferible = evento.getTransferable();
        // A file list wins when both flavors are offered. When neither is offered, the drop still
        // completes as successful.
        if (transferible.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
          dropFiles((List<File>) transferible.getTransferData(DataFlavor.javaFileListFlavor));
        else if (transferible.isDataFlavorSupported(DataFlavor.stringFlavor))
          dropString((String) transferible.getTransferData(DataFlavor.stringFlavor));

        evento.dropComplete(true);
      }
    } catch (Exception e) {
      // Any exception, including one thrown by an overridden hook, is logged and reported as a
      // failed drop.
      Log.e(e);
      evento.dropComplete(false);
    }
  }

  public void dropFiles(List<File> list) {
    for (File file:list)
      dropFile(file);
  }

  public void dropFile(File file) {}

  public void dropString(String str) {}

}
