package zaldetra.lang;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/** Texts of the bundle zaldetra/lang/string and the images under /zaldetra/img/. */
public class Lang {

  /** The text of key, formatted with String.format only when args are given. */
  public static String get(String key, Object... args) {
    String text = ResourceBundle.getBundle("zaldetra/lang/string").getString(key);
    return args == null || args.length == 0 ? text : String.format(text, args);
  }

  public static ImageIcon getIcon(String fileName) {
    return new ImageIcon(Lang.class.getResource("/zaldetra/img/" + fileName));
  }
}
