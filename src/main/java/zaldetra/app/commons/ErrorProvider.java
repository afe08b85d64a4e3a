/*
 * Marks invalid form controls by swapping in a red line border and an error tooltip, and repeats
 * the message as an error toast. The original border and tooltip of each marked control are kept
 * in a map. clear() restores them all and empties the map, and size() counts the controls
 * currently marked.
 */
package zaldetra.app.commons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class ErrorProvider {

  /**
   * Holds the pre-error border and tooltip of one marked control, so clear() can restore them.
   */
  public static class BorderPart {

    Border border;
    String oldToolTipText;

    public BorderPart(Border border,  String oldToolTipText) {
      this.border = border;
      this.oldToolTipText = oldToolTipText;
    }

  }

  private static final Border BORDER_ERROR = BorderFactory.createLineBorder(Color.RED);
  private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*"
      + "@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

  private final Map<JComponent, BorderPart> controls =
      new HashMap<JComponent, BorderPart>();

  public int size() {
    return controls.size();
  }

  public void clear() {
    for (Map.Entry<JComponent, BorderPart> entry:controls.entrySet()) {
      JComponent control = entry.getKey();
      BorderPart part    = entry.getValue();
      control.setBorder(part.border);
      control.setToolTipText(part.oldToolTipText);
    }
    controls.clear();
  }

  public String getError(JComponent control) {
    BorderPart part = controls.get(control);
    // Only marked controls report an error; the message is read back from the control's tooltip.
    if (part == null)
      return null;
    else
      return control.getToolTipText();
  }

  public void setError(JComponent control, String error) {
    if (control == null) return;

    // These are read on every call but stored only the first time a control is marked. A repeated
    // setError therefore keeps the original border rather than the red one.
    Border oldBorder        = control.getBorder();
    String oldToolTipText  = control.getToolTipText();
    control.setBorder(BORDER_ERROR);
    control.setToolTipText(error);

    if (!controls.containsKey(control))
      controls.put(control, new BorderPart(oldBorder,  oldToolTipText));

    // Focus moves to the control, and a toast shows the message just placed in its tooltip.
    control.requestFocus();
    log(control);
  }

  public boolean notIsEmail(JTextComponent txt, String error) {
    // The field's text is trimmed in place before matching, so the user sees the trimmed value.
    txt.setText(txt.getText().trim());
    // Returns true, after marking the field, when the text does not match the address pattern.
    if (!EMAIL_PATTERN.matcher(txt.getText()).matches()) {
      setError(txt, error);
      return true;
    } else
    return false;
  }

  static void log(JComponent c) {
    Toast t = Toast.makeToast(c, c.getToolTipText(),Toast.LENGTH_SHORT,Toast.Style.ERROR);
    t.show();
  }

}
