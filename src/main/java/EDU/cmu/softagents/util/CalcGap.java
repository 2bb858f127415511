package EDU.cmu.softagents.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

//-----------------------------------------------------------------------------

/**
<p>  This class does calculations to determine appropriate values for column
     and row gaps.

<p>  This class is helpful for getting around the non-"what you see is what
     you get" part of layout with respect to bounding in the AWT.
*/
public class CalcGap {

  /**
  if (DEBUG) then print debugging messages
  */
  public static boolean DEBUG = true;

  /**
  Static String used for parameter of "calculateGap()" to indicate "horizontal gap"
  mode
  */
  public static final String HGAP = "horizontal gap";

  /**
  Static String used for parameter of "calculateGap()" to indicate "vertical gap"
  mode
  */
  public static final String VGAP = "vertical gap";

//PUBLIC METHODS

  /**
  * Calculates the gap (horizontal or vertical) based on a series of Component's
  * and the Container that houses them.
  * <p>
  * The container's width or height is divided into (number of components + 1)
  * intervals; half of the average component width or height is subtracted
  * from one interval to give the gap, which is never below 0.
  *
  * @param cont The Container into which the Component's have been placed
  * @param comp An array of the Components
  * @param orientation Indicates row or column (i.e. "horizontal gap" or "vertical gap")
  * @return A value which can be used as a "horizontal gap", or as a "vertical gap", values in pixels
  */
  public static int calculateGap(Container cont, Component[] comp, String orientation ){

    // Example: a container 400 wide with widths 60, 80 and 100 has 4 intervals of 100. The average
    // width is 80 and half of it is 40, so the gap is 60. All divisions are integer and truncate.
    int retval = 0;

    Dimension cont_dim = null;
    Dimension cpt_dim = null;
    int tmp_sum = 0;

    if (cont == null) {
      if (DEBUG) System.err.println("CalcGap.calculateGap() passed a NULL \"Container\".  Returning 0 gap.");
      return(0);
    } // if

    // An empty array returns early, so the later division by comp.length never sees zero.
    if (comp == null || comp.length == 0){
      if (DEBUG) System.err.println("CalcGap.calculateGap() passed an empty \"Component\" array.  Returning 0 gap.");
      return(0);
    } // if

    int interval_cnt = comp.length + 1; 

    cont_dim = cont.getSize();
    if (DEBUG) System.err.println("CalcGap.calculateGap() intervals=" + interval_cnt + " cont_dim=" + cont_dim);

    // Orientation is compared with equals on itself, so it must be non-null and must be the HGAP
    // or VGAP constant's exact text.
    if (orientation.equals(HGAP)){

      int cont_distance = cont_dim.width / interval_cnt;

      for (int x = 0; x < comp.length; x++) {tmp_sum += comp[x].getSize().width;}
      if (DEBUG) System.err.println("CalcGap.calculateGap() tmp_sum=" + tmp_sum + " comp.length=" + comp.length);

      int cpt_distance = tmp_sum / comp.length;
      tmp_sum = cpt_distance / 2;

      retval = cont_distance - tmp_sum;
      // Components wider than twice an interval would give a negative gap, so it is clamped to 0.
      if (retval < 0) retval = 0;
      
      if (DEBUG) System.err.println("CalcGap.calculateGap() gap=" + retval + " cpt_dist=" + cont_distance + " tmp_sum=" + tmp_sum);

    } else if (orientation.equals(VGAP)){

      int cont_distance = cont_dim.height / interval_cnt;

      for (int x = 0; x < comp.length; x++) {tmp_sum += comp[x].getSize().height;}
      if (DEBUG) System.err.println("CalcGap.calculateGap() tmp_sum=" + tmp_sum + " comp.length=" + comp.length);

      int cpt_distance = tmp_sum / comp.length;
      tmp_sum = cpt_distance / 2;

      retval = cont_distance - tmp_sum;
      if (retval < 0) retval = 0;

      if (DEBUG) System.err.println("CalcGap.calculateGap() gap=" + retval + " cpt_dist=" + cont_distance + " tmp_sum=" + tmp_sum);

    } else {
      System.err.println("CalcGap.calculateGap() not called with the correct " +
      "\"orientation\".\n" +
      "Expected \"" + HGAP + "\" or \"" + VGAP +"\", received \"" +
      orientation + "\".  " + "Returning 0 gap.");

      return(0);
    } //if (orientation.equals(HGAP)) {
    
    return(retval);
  } // calculateGap() 

} // CalcGap
