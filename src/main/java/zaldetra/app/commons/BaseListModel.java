/*
 * Adapts a List supplied by the subclass to a Swing list model. Reads go straight to delegate(),
 * and each mutator changes that list and then fires the matching ListDataEvent so attached views
 * update. Changes made to the backing list directly fire no event.
 */
package zaldetra.app.commons;

import java.util.List;

import javax.swing.AbstractListModel;

public abstract class BaseListModel<T> extends AbstractListModel<T> {

  protected abstract List<T> delegate();

  @Override
  public int getSize() {
    return delegate().size();
  }

  @Override
  public T getElementAt(int index) {
    return delegate().get(index);
  }

  public void set(int index, T element) {
    delegate().set(index, element);
    fireContentsChanged(this, index, index);
  }

  public void add(T element) {
    // The size is read before the add so that the new element's index is known for the interval
    // event.
    int index = delegate().size();
    delegate().add(element);
    fireIntervalAdded(this, index, index);
  }

  public void remove(int index) {
    // Out-of-range indexes, including -1 from indexOf, are ignored and fire no event.
    if (index > -1 && index < size()) {
      delegate().remove(index);
      fireIntervalRemoved(this, index, index);
    }
  }

  public void remove(int[] indexs) {
    // Indexes are removed one at a time, so each removal shifts the later elements down. For
    // example, {1, 2} on five elements removes the original items 1 and 3.
    for (int index:indexs) {
      remove(index);
    }
  }

  public void removeAll() {
    // The last index is captured before the list is cleared. On an empty list it is -1, and no
    // event fires.
    int lastIndex = delegate().size() - 1;
    delegate().clear();
    if (lastIndex >= 0) {
      fireIntervalRemoved(this, 0, lastIndex);
    }
  }

  public void removeElement(T element) {
    int i = indexOf(element);
    if (i != -1)
      remove(i);
  }

  public boolean isEmpty() {
    return delegate().isEmpty();
  }

  public int size() {
    return getSize();
  }

  public T get(int index) {
    return getElementAt(index);
  }

  public int indexOf(T element) {
    return delegate().indexOf(element);
  }

  public void copyInto(List<T> list) {
    list.addAll(delegate());
  }

  public void fireContentsChanged(int index) {
    // A non-negative index refreshes rows 0 through index, not just that one row. Any negative
    // index, such as -1 from indexOf for a missing element, sends a change event with -1 bounds.
    if (index >= 0) {
      fireContentsChanged(this, 0, index);
    } else {
      fireContentsChanged(this, -1, -1);
    }
  }

  public void fireContentsChanged(T element) {
    fireContentsChanged(indexOf(element));
  }

  public void fireContentsChanged() {
    fireContentsChanged(delegate().size() - 1);
  }

}
