/*
 * Builds KQMLmessage objects from a sequence of strings and prints each toString result, numbered
 * so outputs match inputs, then exits. Inputs cover the no-argument constructor, empty and blank
 * parentheses, a field with no value, and strings missing the opening or closing parenthesis or
 * both.
 */
import EDU.cmu.softagents.misc.KQMLParser.KQMLmessage;

public class Test_parseString {
  
  public static void main( String[] a ) {

    if (DEBUG) 
      System.err.println("Test_parseString.main() entered");

    
    KQMLmessage kqml_h = null;
    
    // The record field has no value, so the getValue call below prints what the parser stores for
    // it.
    kqml_h = new KQMLmessage("(reply :record )");
    
    System.out.println("Test_parseString.main():  " +kqml_h.toString()); 
    
    Object o = null;
    
    o = kqml_h.getValue("record");
    
    System.out.println("Kcontent.getValue(record) --> " + o);
    
    kqml_h = new KQMLmessage();
    System.out.println("1. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage("");
    System.out.println("2. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage("()");
    System.out.println("3. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage("( )");
    System.out.println("4. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage("(perf )");
    System.out.println("5. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage("(:field )");
    System.out.println("6. "+kqml_h.toString()); 

    // Cases 7 and 8 drop the closing and opening parenthesis respectively.
    kqml_h = new KQMLmessage("(perf :field ");
    System.out.println("7. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage("perf :field )");
    System.out.println("8. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage("(:field value)");
    System.out.println("9. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage(":field value");
    System.out.println("10. "+kqml_h.toString()); 

    kqml_h = new KQMLmessage("perf :field value");
    System.out.println("11. "+kqml_h.toString()); 

    System.exit(0);

  }
  
  static public boolean DEBUG=true;
}
