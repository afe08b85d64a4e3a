package zaldetra.app.commons;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Minimalist implementation that supports the list check behaviour.
 *
 * To initialize a list: <pre>
 * CheckableListModel model = new CheckableListModel();
 * for (int i=0; i < 20; i++) {
 *   model.addElement(("Elemento de lista " + i));
 * }
 * model.configureList(checkableList);
 * </pre>
 *
 * To check a list item: <pre>
 * if (checkableList.getSelectedValue() != null) {
 *   int selectedIndex = checkableList.getSelectedIndex();
 *   model.setChecked(selectedIndex, !model.isChecked(selectedIndex));
 * }
 * </pre>
 *
 * To retrieve all checked items:
 * <pre>List&lt;File&gt; files = model.getCheckedItems(); </pre>
 *
 * For each selected file, check it to be of certain extension type, in this
 * sample, check if the file is of extension "pdf".
 * <pre>
 * for (File file : files) {
 *   if (!file.getAbsolutePath().toLowerCase().endsWith(".pdf")) {
 *     log.error("Invalid extension");
 *   }
 * }
 * </pre>
 *
 * To remove all the selected files, store your indexes in a data structure
 * "deque" and then, remove in descending order and:
 * <pre>
 * model.remove(index);
 * </pre>
 *
 *
 * @param <T> El tipo de elementos que almacena el modelo.
 */
public class CheckableListModel<T> extends DefaultListModel<T> {

  /**
   * Check state is keyed by element, not index. Equal elements share one flag, and a flag follows
   * its element when rows move.
   */
  private final Map<T, Boolean> checkStatusMap = new HashMap<>();

  public CheckableListModel() {
    super();
    // A flag goes with the last equal element that is removed or replaced.
    addListDataListener(new ListDataListener() {
      @Override public void intervalAdded(ListDataEvent e) {}
      @Override public void intervalRemoved(ListDataEvent e) { checkStatusMap.keySet().removeIf(element -> !contains(element)); }
      @Override public void contentsChanged(ListDataEvent e) { intervalRemoved(e); }
    });
  }

  public void setChecked(int index, boolean  isChecked) {
    T element = get(index);
    checkStatusMap.put(element, isChecked);
    fireContentsChanged(this, index, index);
  }

  public boolean isChecked(int index) {
    T element = get(index);
    return checkStatusMap.getOrDefault(element, false);
  }

  public void clearChecks() {
    checkStatusMap.clear();
    fireContentsChanged(this, 0, getSize() - 1);
  }
  
  public void checkAll(boolean check) {
    for (int i = 0; i < getSize(); i++) {
      setChecked(i, check);
    }
  }

  /**
   * Order follows HashMap iteration, not the order of the list.
   */
  public List<T> getCheckedItems() {
    List<T> checkedItems = new ArrayList<>();
    for (Map.Entry<T, Boolean> entry : checkStatusMap.entrySet()) {
      if (entry.getValue()) {
        checkedItems.add(entry.getKey());
      }
    }
    return checkedItems;
  }

  /**
   * Every mouse listener already on the list is removed before the toggle listener is added. A
   * click then only flips the check state of the cell under it.
   */
  public void configureList(JList<T> list) {
    list.setCellRenderer(new CheckBoxCellRenderer());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    removeAllMouseListener(list);
    attachClickListener(list);
    list.setModel(this);
  }

  private void attachClickListener(JList<T> list) {
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // locationToIndex returns the nearest cell even for clicks below the last row. It returns
        // -1 only when the list is empty.
        int index = list.locationToIndex(e.getPoint());
        if (index >= 0) {
          setChecked(index, !isChecked(index));
        }
      }
    });
  }

  private static void removeAllMouseListener(JList<?> list) {
    for (MouseListener ml:list.getMouseListeners()) {
      list.removeMouseListener(ml);
    }
  }

}
