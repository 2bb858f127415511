/*
 * Prints a default Range and one built from -1 and 10, then builds Range(1,0), printing a message
 * only if that constructor throws RangeException.
 */
import EDU.cmu.softagents.util.Range;
import EDU.cmu.softagents.util.RangeException;

public class Test_Range {
  public static void main(String [] args) {
    Range r = new Range();
    System.out.println(r.toString());
    r = new Range(-1,10);
    System.out.println(r.toString());
    try {
      r = new Range(1,0);
    }
    catch (RangeException re) {
      System.out.println("RangeException caught!");
    }
  }
}
