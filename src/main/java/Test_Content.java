/*
 * Round-trips a table of field/value pairs through UtilMsgMethods: makeKQMLMsgContent builds a
 * message from the pairs, makeKQMLMsgContentString renders it as a string, and a fresh KQMLmessage
 * parsed from that string is printed by field and by name. It then calls makeKQMLMsgContentString
 * on messages built from empty, blank-only, null and content-empty inputs and prints each result
 * to standard error.
 */
import EDU.cmu.softagents.misc.KQMLParser.KQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;

import java.util.Enumeration;

public class Test_Content {
  
  public static void main( String[] a ) {

    if (DEBUG) 
      System.err.println("Test_Content.main() entered");

    KQMLmessage kqml_h = null;
    
    // Values mix parentheses, colons with and without surrounding blanks, and leading or trailing
    // spaces, the same characters a KQML string uses for nesting and field markers.
    String field_value_pair_list[][] = {
      {"field_1" , "(Tue Oct 27 13:38:08 1998)"},
      {"field_2" , " :Tue "},
      {"field_3" , " Tue: "},
      {"field_4" , " 13:38:08 "},
      {"field_5" , " Tue:Oct "},
      {"field_6" , "Tue Oct 27 15:52:51 1998"},
    };


    KQMLmessage kqml_msg =null;
    kqml_msg = UtilMsgMethods.makeKQMLMsgContent(field_value_pair_list);
    String k_str = UtilMsgMethods.makeKQMLMsgContentString(kqml_msg);

    System.out.println("Test_Content.main() k_str="+k_str);
    KQMLmessage kqml_h_2 = new KQMLmessage(k_str);
    
    System.out.println(kqml_h_2.toString());

    // Tue is not a key in the table; asking for it shows whether the " :Tue " value of field_2 was
    // split off as a separate field when the string was reparsed.
    System.out.println(
		       "field_1="+ kqml_h_2.getValue("field_1") + "\n" +
		       "field_2="+ kqml_h_2.getValue("field_2") + "\n" +
		       "Tue="+ kqml_h_2.getValue("Tue") + "\n" +
		       "field_3="+ kqml_h_2.getValue("field_3") + "\n" +
		       "field_4="+ kqml_h_2.getValue("field_4") + "\n" +
		       "field_5="+ kqml_h_2.getValue("field_5") + "\n" +
		       "field_6="+ kqml_h_2.getValue("field_6")
		       );
    
    
    Enumeration e = kqml_h_2.getFieldNames();
    String key;
    while (e.hasMoreElements()) {
      key = (String) e.nextElement();
      System.out.println("key="+ key);
    }


    //test makeKQMLMsgContentString when
    //the input parm is null or empty
    KQMLmessage lkh_1 = new KQMLmessage("()");
    System.err.println("returning: "+UtilMsgMethods.makeKQMLMsgContentString(lkh_1));
    KQMLmessage lkh_2 = new KQMLmessage("( )");
    System.err.println("returning: "+UtilMsgMethods.makeKQMLMsgContentString(lkh_2));
    KQMLmessage lkh_3 = new KQMLmessage("(  )");
    System.err.println("returning: "+UtilMsgMethods.makeKQMLMsgContentString(lkh_3));
    KQMLmessage lkh_4 = new KQMLmessage("(    )");
    System.err.println("returning: "+UtilMsgMethods.makeKQMLMsgContentString(lkh_4));


    KQMLmessage lkh_5 = new KQMLmessage("");
    System.err.println("returning: "+UtilMsgMethods.makeKQMLMsgContentString(lkh_5));
    KQMLmessage lkh_6 = new KQMLmessage(null);
    System.err.println("returning: "+UtilMsgMethods.makeKQMLMsgContentString(lkh_6));

    //a full message whose content field is empty
    KQMLmessage lkh_7 = new KQMLmessage("(tell :sender tester_27Oct98 :receiver REC :content () :reply-with KMS643157pleia :in-reply-to  :language default-language :ontology default-ontology)");
    // lkh_7 carries content () and an in-reply-to marker with nothing before the next marker.
    System.err.println("returning: "+UtilMsgMethods.makeKQMLMsgContentString(lkh_7));




    System.exit(0);

  }
  
  static public boolean DEBUG=true;
}
