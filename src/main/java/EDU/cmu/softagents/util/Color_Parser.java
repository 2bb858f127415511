package EDU.cmu.softagents.util;

import java.awt.Color;
import java.util.Hashtable;

/**
** Tries to convert a string into a Color.
*/
public class Color_Parser {
  /**
  ** Prints the failed parse attempts when set.
  */
  public static boolean DEBUG = false;

  /**
  ** Default color to return if we can't find it
  */
  public static Color Default_Color = Color.red;

  /**
  ** maps String to Color.
  */
  private static Hashtable Color_Table = new Hashtable(13);

  static {
    Color_Table.clear();
    Color_Table.put("Color.black", Color.black);
    Color_Table.put("Color.blue", Color.blue);
    Color_Table.put("Color.cyan", Color.cyan);
    Color_Table.put("Color.darkGray", Color.darkGray);
    Color_Table.put("Color.gray", Color.gray);
    Color_Table.put("Color.green", Color.green);
    Color_Table.put("Color.lightGray", Color.lightGray);
    Color_Table.put("Color.magenta", Color.magenta);
    Color_Table.put("Color.orange", Color.orange);
    Color_Table.put("Color.pink", Color.pink);
    Color_Table.put("Color.red", Color.red);
    Color_Table.put("Color.white", Color.white);
    Color_Table.put("Color.yellow", Color.yellow);
  };

  /**
  ** Looks up a named color; the name must include the "Color." prefix.
  */
  private static Color 
  Get_Color(String name) {
    return (Color)Color_Table.get(name);
  }


  /**
  ** Attempts to parse a Color out of String.  We try decode, then Integer.parse, and
  ** finally match text against known colors.
  **
  ** @Return null if you set useDefault to false and wasn't passed a good color
  ** @Return a default red color if useDefault is true and wasn't passed a good color
  **
  */
  public static Color 
  parseColor(String str, boolean useDefault) {
    Color  fillColor = null;
    int	   i = 0;
    String tempStr = null;

    try {
	 return Color.decode(str);
    }  catch (NumberFormatException nfexcep) {
	 if (DEBUG) System.err.println("Color_Parser.parseColor:  Color.decode failed ["+str+"]");
    }

    try {
      if (str.startsWith("0x") || str.startsWith("0X")) {
	fillColor = new Color(Integer.decode(str.toLowerCase()).intValue());
      } else {
	fillColor = new Color(Integer.parseInt(str.toLowerCase(), 16));
      }
    }  catch (NumberFormatException nfexcep) {
	 if (DEBUG) System.err.println("Color_Parser.parseColor:  Integer.parseInt failed ["+str+"]");
      /**
      ** check to see if it is a familiar color.
      */
      fillColor = Get_Color(str);
      if (fillColor != null) return fillColor;
      if (DEBUG) System.err.println("Color_Parser.parseColor: Color hash failed ["+str+"] --> "+fillColor);
      if (useDefault) return Default_Color;
      else return null;
    }
    return fillColor;
  }

  public static Color 
  parseColor(String str) {
    return parseColor(str, true);
  }

}
