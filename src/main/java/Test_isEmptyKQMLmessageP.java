/*
 * Prints UtilMsgMethods.isEmptyKQMLmessageP for a series of candidate strings, each result
 * appended to a label that repeats the input, then exits. The cases run from null and empty,
 * through parentheses holding only blanks or nested empty parentheses, to strings with a
 * performative alone, a field name with no value, and a field with a value with or without a
 * performative.
 */
import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;

public class Test_isEmptyKQMLmessageP {
  
  public static void main( String[] a ) {

    if (DEBUG) 
      System.err.println("Test_isEmptyKQMLmessageP.main() entered");
    Object kqml_h = null;
    
    System.out.println("null "+UtilMsgMethods.isEmptyKQMLmessageP(null));
    // The label here is the empty input itself, so the line shows only the result.
    System.out.println(""+UtilMsgMethods.isEmptyKQMLmessageP(""));
    System.out.println("()"+UtilMsgMethods.isEmptyKQMLmessageP("()"));
    System.out.println("( )"+UtilMsgMethods.isEmptyKQMLmessageP("( )"));
    System.out.println("(  )"+UtilMsgMethods.isEmptyKQMLmessageP("(  )"));
    System.out.println("(foo)"+UtilMsgMethods.isEmptyKQMLmessageP("(foo)"));
    System.out.println("( foo )"+UtilMsgMethods.isEmptyKQMLmessageP("( foo )"));
    System.out.println("(foo )"+UtilMsgMethods.isEmptyKQMLmessageP("(foo )"));
    System.out.println("( foo)"+UtilMsgMethods.isEmptyKQMLmessageP("( foo)"));

    // Nested cases check whether inner () groups surrounded by blanks still count as empty.
    System.out.println("(())"+UtilMsgMethods.isEmptyKQMLmessageP("(())"));
    System.out.println("(( ))"+UtilMsgMethods.isEmptyKQMLmessageP("(( ))"));
    System.out.println("((  ))"+UtilMsgMethods.isEmptyKQMLmessageP("((  ))"));
    System.out.println("((()  ))"+UtilMsgMethods.isEmptyKQMLmessageP("((()  ))"));
    System.out.println("(( ()  ))"+UtilMsgMethods.isEmptyKQMLmessageP("(( ()  ))"));
    System.out.println("(( ()))"+UtilMsgMethods.isEmptyKQMLmessageP("(( ()))"));

    System.out.println("(perf)"+UtilMsgMethods.isEmptyKQMLmessageP("(perf)"));
    System.out.println("(perf :field )"+UtilMsgMethods.isEmptyKQMLmessageP("(perf :field )"));
    System.out.println("(perf :field)"+UtilMsgMethods.isEmptyKQMLmessageP("(perf :field)"));

    System.out.println("(perf :field value)"+
		       UtilMsgMethods.isEmptyKQMLmessageP("(perf :field value)"));

    // No performative precedes the field; the next case adds a leading blank before it.
    System.out.println("(:field value)"+
		       UtilMsgMethods.isEmptyKQMLmessageP("(:field value)"));
    
    System.out.println("( :field value)"+
		       UtilMsgMethods.isEmptyKQMLmessageP("( :field value)"));

    System.exit(0);

  }
  
  static public boolean DEBUG=true;
}
