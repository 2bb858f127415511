package EDU.cmu.softagents.misc.KQMLParser;

//======================  class UtilMsgMethods  ======================
/**
 * <P> <H1> class UtilMsgMethods </H1>
 * Provides utility methods for building KQML messages and content.
 *
 *  Contains versions of createInternKQMLMsg(..) which can be called
 * with many combinations of arguments.  Each only accepts strings
 * for arguments.
 *
 *      If a null value is supplied for an optional string parameter,
 * then a default value is used instead (rather than allowing "null"
 * to occur for the value).<BR>
 * <BR>
 */
public class UtilMsgMethods {
  /**
   * DEBUG starts false and changes only through selectDebug(), which the constructor calls, or by
   * direct assignment. Static calls print no extra output unless one of those has run.
   */
  public static boolean DEBUG = false;
  private static final String DEBUG_PROPERTY = "debug";
  private static final String CLASS_ID = "UtilMsgMethods";
  //----------<  KQML keywords  >----------
  public static final String ASK = "ask";
  public static final String ASK_ALL = "ask-all";
  public static final String ASK_IF = "ask-if";
  public static final String ASK_ONE = "ask-one";
  public static final String CONTENT = "content";
  public static final String ERROR = "error";
  public static final String INSERT = "insert";
  public static final String OBJECTIVE = "objective";
  public static final String REGISTER = "register";
  public static final String REPLY = "reply";
  public static final String SORRY = "sorry";
  public static final String TELL = "tell";
  public static final String UNINSERT = "uninsert";
  public static final String UNREGISTER = "unregister";
  //----------<  DataDispatcher keywords  >----------
  public static final String DD_FIELD_MODE = "mode";
  public static final String DD_FIELD_TO = "to";
  public static final String DD_FIELD_VISUALIZE = "agent-visualization-cmd";
  public static final String DD_PERF_CREATE = "CREATE";
  public static final String DD_PERF_DESTROY = "DESTROY";
  public static final String DD_VALUE_AGENT = "agent";
  public static final String DD_VALUE_COMM = "communication";
  //----------<  Other keywords, numbers and constants.  >----------
  public static final String CONTENT_PERFORMATIVE = "content";
  public static final String INFOAGENT_CONT_PERF = OBJECTIVE;
  public static final String PERFORMATIVE_KEY = "performative";
  /**
   * Indexes into each {field, value} row given to makeKQMLMsgContent, so every row needs at least
   * VALUE_POSITION + 1 elements.
   */
  public static final int FIELD_POSITION = 0;
  public static final int VALUE_POSITION = 1;
  private static final String WHO_I_AM = CLASS_ID + "_default_name";
  private static final String MY_HOST = "localhost";
  /**
   * Default performative used by every shorter createInternKQMLMsg overload and whenever a blank
   * performative is passed.
   */
  private static final String PERF_STR = ASK_ONE;
  private static final String NULL_MSG = "";
  private static final String RPLY_MSG = "";
  private static final String REPLY_TO = "";
  private static final String LANG_STR = "gin_v" + "0.01";
  private static final String ONTO_STR = "default-ontology";


  //====================  public CONSTRUCTORS  ====================

  /**
   * Selects the debug mode from the system property.
   */
  public UtilMsgMethods() {
    //======  Handle Debug property.
    selectDebug();
  }

  //====================  public methods  ====================

  //----------  Methods to create the InternKQMLmessage object.  ------------

  public static InternalKQMLmessage createInternKQMLMsg(String performative,
      String from, String to, String content,
      String reply_with, String reply_to,
      String language, String ontology) {
    //======  Validate parameters.
    if ((to == null) || (to.trim().equals(""))) {
      // The receiver is the only required argument. A null or whitespace-only "to" yields null
      // instead of a message, so every caller, including the shorter overloads, gets null back.
      System.err.println(CLASS_ID +
          ".createInternKQMLMsg() INVALID PARAMETER!\n\t" +
          "\"agentName\" must be supplied.  Returning \"null\".");
      return null;
    }

    //======  Supply default values.
    if (performative == null || performative.trim().equals("")) {
      // performative and from fall back to defaults when null or blank. The five fields below are
      // replaced only when null, so a blank value from the caller is stored as given.
      performative = PERF_STR;
    }
    if (from == null || from.trim().equals("")) {
      from = WHO_I_AM;
    }
    if (content == null) {
      content = NULL_MSG;
    }
    if (reply_with == null) {
      reply_with = RPLY_MSG;
    }
    if (reply_to == null) {
      reply_to = REPLY_TO;
    }
    if (language == null) {
      language = LANG_STR;
    }
    if (ontology == null) {
      ontology = ONTO_STR;
    }

    //======  Create the message.
    InternalKQMLmessage ikm = new InternalKQMLmessage();

    //------  Place well formatted content into the message.
    ikm.setField(PERFORMATIVE_KEY, performative);
    // All eight fields are set on every message, defaults included.
    ikm.setField("sender", from);
    ikm.setField("receiver", to);
    ikm.setField("content", content);
    ikm.setField("reply-with", reply_with);
    ikm.setField("in-reply-to", reply_to);
    ikm.setField("language", language);
    ikm.setField("ontology", ontology);

    return ikm;
  }  // end of createInternKQMLMsg(<several args>)


  /**
   * Reply, language and ontology always take the defaults. A null or blank performative or sender
   * is still defaulted by the full form.
   */
  public static InternalKQMLmessage createInternKQMLMsg(String performative,
      String from, String to, String content) {
    return createInternKQMLMsg(performative, from, to, content, RPLY_MSG,
        REPLY_TO, LANG_STR, ONTO_STR);
  }  // end of createInternKQMLMsg(<four args>)


  /**
   * The performative is always "ask-one" in this form.
   */
  public static InternalKQMLmessage createInternKQMLMsg(String from, String to,
      String content) {
    return createInternKQMLMsg(PERF_STR, from, to, content, RPLY_MSG, REPLY_TO,
        LANG_STR, ONTO_STR);
  }  // end of createInternKQMLMsg(<three args>)


  /**
   * The sender is always the class default name.
   */
  public static InternalKQMLmessage createInternKQMLMsg(String to,
      String content) {
    return createInternKQMLMsg(PERF_STR, WHO_I_AM, to, content, RPLY_MSG,
        REPLY_TO, LANG_STR, ONTO_STR);
  }  // end of createInternKQMLMsg(<two args>)


  /**
   * The content is always the NULL_MSG default.
   */
  public static InternalKQMLmessage createInternKQMLMsg(String to) {
    return createInternKQMLMsg(PERF_STR, WHO_I_AM, to,
        NULL_MSG, RPLY_MSG, REPLY_TO, LANG_STR, ONTO_STR);
  }  // end of createInternKQMLMsg(<one args>)


  /**
   * Verify that input string is a NULL KQMLmessage message:
   * <PRE>
   *   1. A NULL string.
   *   2. An empty string.
   *   3. A string which is empty when treated as a KQMLmessage.
   * </PRE>
   * @return  If the input String object represents an empty
   * KQMLmessage object.
   */
  public static boolean isEmptyKQMLmessageP(String kqml_str) {
    final String METHOD = CLASS_ID + ".isEmptyKQMLmessageP()";

    if (DEBUG) {
      System.err.println(METHOD + " entered");
    }

    KQMLmessage kqml_msg = null;
    String kms = null;

    if (kqml_str == null) {
      return true;
    }
    String trim_str = kqml_str.trim();
    if (trim_str.equals("")) {
      return true;
    }

    //------  Prevent exceptions for known empty messages.
    if (trim_str.equals("()")) {
      return true;
    }

    //----  Validate second string.
    kqml_msg = new KQMLmessage(trim_str);
    // Any other input is judged by its re-serialized form. A message whose toString() prints "()"
    // counts as empty even when its input text differed.
    kms = kqml_msg.toString();
    if (DEBUG) {
      System.err.println(METHOD + " kms=" + kms);
    }
    if (kms.equals("()")) {
      return true;
    }

    return false;
  }  /* end isEmptyKQMLmessageP(). */

  /**
   * This method creates a KQML content String object form a supplied
   * KQML object.
   * @param   cont_kqml   KQMLmessage object used to create the String
   * object.
   * @return  String created from the supplied KQML content object.
   */
  public static String makeKQMLMsgContentString(KQMLmessage cont_kqml) {
    final String METHOD = CLASS_ID + ".makeKQMLMsgContentString()";
    if (DEBUG) {
      System.err.println(METHOD);
    }

    //======  Validate input parameters.
    if (cont_kqml == null) {
      // Null input is reported and returns null instead of throwing.
      System.err.println(METHOD + " passed a" +
          " NULL <content> object!  Returning \"null\".");
      return null;
    }

    //======   Create and return the String.
    return cont_kqml.getSendString();
  }  /* end makeKQMLMsgContentString(). */

  /**
   * Creates a well formed KQMLmessage object which has the
   * "content" performative and the named fields.<BR>
   *      Each name/value pair in a string array with two elements,
   * and the performative must always be the first field.<BR>
   * @param   field_value_pairs   The two dimension array of field
   * values used as content.
   *      {{field, value}, {field, value}, ... }
   * @return  KQMLmessage object created from the parameter array.
   */
  public static KQMLmessage makeKQMLMsgContent(String[][] field_value_pairs) {
    final String METHOD = CLASS_ID + ".makeKQMLMsgContent(<String[][]>)";
    if (DEBUG) {
      System.err.println(METHOD);
    }

    //======  Create and return the KQMLmessage.
    return makeKQMLMsgContent(CONTENT_PERFORMATIVE, field_value_pairs);
  }  /* end makeKQMLMsgContent(<one parm>). */

  /**
   * Creates a well formed KQMLmessage object which has the
   * requested performative and the named fields.<BR>
   *      Each name/value pair in a string array with two elements,
   * and the performative must always be the first field.<BR>
   * @param   performative_name   String used for the value of the
   * performative field of the returned KQMLmessage object.
   * @param   field_value_pairs   The two dimension array of field
   * values used as content.
   *      {{field, value}, {field, value}, ... }
   * @return  KQMLmessage object created from the parameter array.
   */
  public static KQMLmessage makeKQMLMsgContent(String performative_name,
      String[][] field_value_pairs) {
    final String METHOD = CLASS_ID + ".makeKQMLMsgContent(" +
        performative_name + "<String[][]>)";
    if (DEBUG) {
      System.err.println(METHOD + " entered.");
    }

    //======  Validate input parameters.
    if (performative_name == null || performative_name.trim().equals("")) {
      // Both checks return null instead of throwing. Callers that call toString() on the result
      // must pass a non-blank performative and a non-null array.
      System.err.println(CLASS_ID + ".makeKQMLMsgContent() passed" +
          " an empty \"performative_name\".  Returning \"null\".");
      return null;
    }
    if (field_value_pairs == null) {
      System.err.println(CLASS_ID + ".makeKQMLMsgContent() passed a" +
          " NULL <field_value_pairs> object!  Returning \"null\".");
      return null;
    }

    //----------  Build content string.
    //-----  Create the object.
    KQMLmessage kqml_msg = new KQMLmessage();
    //-----  Populate data.
    //----  Always place the performative value into the KQL object.
    kqml_msg.addFieldValuePair(PERFORMATIVE_KEY, performative_name);
    //----  Populate the data contained in the parameter array.
    for (int i = 0; i < field_value_pairs.length; i++) {
      // The performative is added before this loop, so it is always the first field. Each row
      // needs at least two elements or an ArrayIndexOutOfBoundsException is thrown. Extra elements
      // are ignored, a null row throws NullPointerException, and an empty array yields a message
      // holding only the performative.
      kqml_msg.addFieldValuePair(field_value_pairs[i][FIELD_POSITION],
          field_value_pairs[i][VALUE_POSITION]);
    }  /* end for(i). */

    //======  Create and return the KQMLmessage.
    if (DEBUG) {
      System.err.println(CLASS_ID + ".makeKQMLMsgContent() returning.");
    }
    return kqml_msg;
  }  /* end makeKQMLMsgContent(<two parm>). */

  /**
   * Creates String which represents the KQML content
   * for an InfoAgent query.
   * @param   file_name   Value placed in the "primary-keys" parameter
   * of the query.
   * @return  String for the desired query.
   */
  public static String makeInfoAgentQueryContent(String file_name) {
    final String NAME_KEY = "name";
    // The value carries its own double quotes inside the string.
    final String NAME_VALUE = "\"getInformation\"";
    final String PARAM_KEY = "parameters";

    //----------  Create the sub-content (parameter) list.
    String param_list = "(listof (pval \"primary-keys\" \"(" +
        file_name + ")\"))";

    //----------  Create and return the InfoAgent query.
    KQMLmessage kqml_msg = new KQMLmessage();
    // For example, file_name "a b" gives the parameters value (listof (pval "primary-keys" "(a
    // b)")). A null file_name is concatenated as "(null)".
    kqml_msg.addFieldValuePair(PERFORMATIVE_KEY, INFOAGENT_CONT_PERF);
    kqml_msg.addFieldValuePair(NAME_KEY, NAME_VALUE);
    kqml_msg.addFieldValuePair(PARAM_KEY, param_list);

    // Returns the send string, not the KQMLmessage object.
    return kqml_msg.getSendString();
  }  /* end makeInfoAgentQueryContent(). */

  //----------  Visualization Methods  ------------

  /**
   * Formulates the registration message for DataDispatcher visualization.
   */
  public static String visRegContent() {
    // makeKQMLMsgContent cannot return null here, because the performative is a non-blank constant
    // and the array is non-null, so toString() is called directly. visRegContent and
    // visUnregContent send the same mode/agent pair and differ only in CREATE versus DESTROY.
    String METHOD = CLASS_ID + ".visRegContent()";
    if (DEBUG) {
      System.err.println(METHOD + " entered");
    }

    //======  Compose parameter array for CREATE content.
    String[][] pair_array =
        {
        {DD_FIELD_MODE, DD_VALUE_AGENT}
    };

    //======  Generate the KQML CREATE content.
    return makeKQMLMsgContent(DD_PERF_CREATE, pair_array).toString();
  }  /* end visRegContent(<no args>). */

  /**
   * Formulates the comm message for DataDispatcher visualization.
   */
  public static String visCommContent(String comm_to) {
    String METHOD = CLASS_ID + ".visCommContent()";
    if (DEBUG) {
      System.err.println(METHOD + " entered");
    }
    if ((comm_to == null) || (comm_to.trim().equals(""))) {
      // A null or blank comm_to only produces this warning. The content is still built with that
      // value in the "to" field.
      System.err.println(METHOD + " WARNING:" +
          "  called with an empty agent name.");
    }

    //======  Compose parameter array for CREATE content.
    String[][] pair_array =
        {
        {DD_FIELD_MODE, DD_VALUE_COMM},
        {DD_FIELD_TO, comm_to}
    };

    //======  Generate the KQML CREATE content.
    return makeKQMLMsgContent(DD_PERF_CREATE, pair_array).toString();
  }  /* end visCommContent(<String>). */

  /**
   * Formulates the unregistration message for DataDispatcher
   * visualization.
   */
  public static String visUnregContent() {
    String METHOD = CLASS_ID + ".visUnregContent()";
    if (DEBUG) {
      System.err.println(METHOD + " entered");
    }

    //======  Compose parameter array for DESTROY content.
    String[][] pair_array =
        {
        {DD_FIELD_MODE, DD_VALUE_AGENT}
    };

    //======  Generate the KQML DESTROY content.
    return makeKQMLMsgContent(DD_PERF_DESTROY, pair_array).toString();
  }  /* end visUnregContent(<no args>). */

  /**
   * Formulates the registration message for DataDispatcher visualization.
   */
  public static InternalKQMLmessage visRegMesg(String to_who,
      String from_who) {
    String METHOD = CLASS_ID + ".visRegMesg()";
    if (DEBUG) {
      System.err.println(METHOD + " entered");
    }

    //======  Formulate the internal message for the other agent.
    InternalKQMLmessage ikqml = null;
    // createInternKQMLMsg takes (from, to, content), the reverse of this method's parameter order.
    // to_who must be non-blank, since a null result would make setPerformative throw
    // NullPointerException. The single-space content is kept because only null content is
    // replaced.
    ikqml = createInternKQMLMsg(from_who, to_who, " ");
    // Replaces the "ask-one" default. The visualization command goes in its own field, not in
    // content.
    ikqml.setPerformative(TELL);
    ikqml.setField(DD_FIELD_VISUALIZE, visRegContent());

    return ikqml;
  }  /* end visRegMesg(<String,String> registration). */

  /**
   * Formulates the communication message for DataDispatcher
   * visualization.
   */
  public static InternalKQMLmessage visCommMesg(String format_to,
      String format_from, String comm_to) {
    String METHOD = CLASS_ID + ".visCommMesg()";
    if (DEBUG) {
      System.err.println(METHOD + " entered");
    }

    //======  Formulate the internal message for the other agent.
    InternalKQMLmessage ikqml = null;
    // Same rules as visRegMesg: format_to must be non-blank, and the sender and receiver are
    // passed in (from, to) order.
    ikqml = createInternKQMLMsg(format_from, format_to, " ");
    ikqml.setPerformative(TELL);
    ikqml.setField(DD_FIELD_VISUALIZE, visCommContent(comm_to));

    return ikqml;
  }  /* end visCommMesg(<String,String,String>). */

  /**
   * Formulates the unregistration message for DataDispatcher
   * visualization.
   */
  public static InternalKQMLmessage visUnregMesg(String to_who,
      String from_who) {
    String METHOD = CLASS_ID + ".visUnregMesg()";
    if (DEBUG) {
      System.err.println(METHOD + " entered");
    }

    //======  Formulate the internal message for the other agent.
    InternalKQMLmessage ikqml = null;
    // Same rules as visRegMesg: to_who must be non-blank.
    ikqml = createInternKQMLMsg(from_who, to_who, " ");
    ikqml.setPerformative(TELL);
    ikqml.setField(DD_FIELD_VISUALIZE, visUnregContent());

    return ikqml;
  }  /* end visUnregMesg(<String,String> unregistration). */

  /**
   * Removes the parentheses around the parameter which is assumed
   * to be a KQML message value.
   */
  public static String unwrapValue(String src) {
    // src must be non-null. Building METHOD accepts null, but the trim below throws
    // NullPointerException.
    final String METHOD = CLASS_ID + ".unwrapValue(" + src + ")";
    if (DEBUG) {
      System.err.println(METHOD + " entered.");
    }

    //======  Trim the input.
    String tmp = src.trim();
    // dest stays as the trimmed input when neither end has a parenthesis.
    String dest = tmp;

    //======  Remove the parentheses on the ends.
    if (tmp.startsWith("(") && tmp.endsWith(")")) {
      // Only one parenthesis is removed from each end, and the two ends are not checked as a
      // matching pair. For example, " ((a)) " gives "(a)", "(a" gives "a", "a)" gives "a", and
      // "(a) (b)" gives "a) (b".
      dest = tmp.substring(1, tmp.length() - 1);
    } else if (tmp.startsWith("(")) {
      dest = tmp.substring(1);
    } else if (tmp.endsWith(")")) {
      dest = tmp.substring(0, tmp.length() - 1);
    }  /* end if(). */

    //======  Trim the parsed value.
    dest = dest.trim();

    //======  Provide a debug message and return.
    if (DEBUG) {
      System.err.println(METHOD + " will return:  " +
          dest + ".");
    }
    return dest;
  }  /* end unwrapValue(). */

  /**
   * Adds parentheses around the parameter which are assumed to be
   * a KQML message value.
   */
  public static String wrapValue(String src) {
    //======  Verify the input parameters.
    if (src == null) {
      // A null src becomes "", so wrapValue(null) returns "()", which isEmptyKQMLmessageP treats
      // as empty. Existing parentheses are not checked, so wrapValue("(a)") gives "((a))".
      // unwrapValue(wrapValue(x)) returns x trimmed.
      src = "";
    }

    //======  Add the parentheses on the ends.
    return "(" + src + ")";
  }  /* end wrapValue(). */

  //--------------------  quasiprivate methods  --------------------

  /**
   * Enable the Debug flag if set via system property.
   * <PRE>
   *   Values which enable Debug:  "true", "yes", "on".
   *      equalsIgnoreCase() is used to compare strings, after
   * surrounding whitespace is trimmed.
   *   If the Debug flag is on,  then it will
   * print out additional information in many if its methods.
   * </PRE>
   */
  public static void selectDebug() {
    // The property is read fresh on every call, so calling this again picks up a changed value.
    String tmp_str = System.getProperty(DEBUG_PROPERTY);
    // An unset or blank property leaves DEBUG unchanged, so a true set earlier stays true. Any
    // unrecognized value, such as "1", forces DEBUG to false.
    if (tmp_str == null || tmp_str.trim().equals("")) {
      //======  Retain default Debug value.
    } else if (tmp_str.trim().equalsIgnoreCase("true") ||
        tmp_str.trim().equalsIgnoreCase("yes") ||
        tmp_str.trim().equalsIgnoreCase("on")) {
      //======  Alter Debug value from default.
      DEBUG = true;
    } else {
      //======  Safe Default.
      DEBUG = false;
    }  /* end if(). */
  }  /* end selectDebug(). */

}  // end class UtilMsgMethods
