/*
 * Draws each list row with one reused check box. It copies the list's orientation, font and
 * colours, adds 6-pixel padding, and takes the tick state from the list's model. That model must
 * be a CheckableListModel, or the cast fails.
 */
package zaldetra.app.commons;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

class CheckBoxCellRenderer extends JCheckBox
    implements ListCellRenderer<Object> {

  private static final EmptyBorder EMPTY_BORDER = new EmptyBorder(6, 6, 6, 6);

  @Override
  public Component getListCellRendererComponent(JList<?> list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus) {
    this.setBorder(EMPTY_BORDER);
    this.setComponentOrientation(list.getComponentOrientation());
    this.setFont(list.getFont());
    // The list's own background is always used, so a selected row looks the same as an unselected
    // one.
    this.setBackground(list.getBackground());
    this.setForeground(list.getForeground());
    this.setSelected(((CheckableListModel) list.getModel()).isChecked(index));
    // A null value is shown as an empty label.
    this.setText(value == null ? "" : value.toString());
    return this;
  }
  
}
