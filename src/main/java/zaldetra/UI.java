package zaldetra;

import java.awt.Color;

/** Colours of the licence label. */
public class UI {

  public static final Color PRO_COLOR = new Color(33, 150, 83);
  public static final Color FREE_COLOR = new Color(227, 124, 33);
}
