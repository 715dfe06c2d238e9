// Stand-in for the host framework's class MColor: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.Color;

/** Colour names. */
public class MColor {
  private static final String[] NAMES = { "BLACK", "WHITE", "RED", "GREEN", "BLUE", "CYAN", "MAGENTA", "YELLOW", "ORANGE", "PINK",
    "GRAY", "BRIGHTRED", "BRIGHTGREEN", "BRIGHTBLUE", "BRIGHTMAGENTA", "BRIGHTYELLOW", "LIGHTTEAL", "TEAL" };
  private static final int[] RGB = { 0x000000, 0xFFFFFF, 0xC00000, 0x00C000, 0x0000C0, 0x00FFFF, 0xC000C0, 0xC0C000, 0xFFA500, 0xFFAFAF,
    0x808080, 0xFF0000, 0x00FF00, 0x0000FF, 0xFF00FF, 0xFFFF00, 0x66CCCC, 0x008080 };

  /** The colour of a name above or of "#RRGGBB"; null if unknown. */
  public static Color getColor(String name) {
    if (name == null) return null;
    String n = name.trim().toUpperCase();
    if (n.startsWith("#")) {
      try { return new Color(Integer.parseInt(n.substring(1), 16)); } catch (NumberFormatException e) { return null; }
    }
    for (int i = 0; i < NAMES.length; i++) if (NAMES[i].equals(n)) return new Color(RGB[i]);
    return null;
  }

  public static String toString(Color c) { throw new UnsupportedOperationException(); }
  public static Color[] reverseColorMap(Color[] map) { throw new UnsupportedOperationException(); }
  public static double colorDifference(Color a, Color b) { throw new UnsupportedOperationException(); }
}
