package EDU.cmu.softagents.util;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>RString</code> class is a collection of static methods.  The 
 * methods are a collection of useful string manipulation functions.<br>
**/

public class RString {

    /**
     * These flags are shared by every caller in the process. Turning either on sends trace or
     * warning lines to System.err from all methods.
     */
    static public boolean DEBUG = false;             
    static public boolean REPORT_WARNINGS = false;
    static final public String CLASS_ID="RString";

    private static final String ERR_RAN_OUT_BEFORE_LEADING_PAREN = 
        "Invalid KQML message - ran out of message before we found the leading paren.  ";
    private static final String ERR_FIRST_CHAR_NOT_LEADING_PAREN = 
        "Invalid KQML message - first nonwhitespace is not leading paren.  ";
    private static final String ERR_MISSING_MSG = 
        "Invalid KQML message - message is whitespace(whitespace";
    private static final String ERR_MISSING_PERF = 
        "Invalid KQML message - missing performative.  ";
    private static final String ERR_EMPTY_MSG = 
        "Invalid KQML message - no performative, no fields, empty message ";
    private static final String ERR_NONALPHA_IN_PERF = 
        "Invalid KQML message - non alphabetic character in performative.  ";
    private static final String ERR_NO_FIELDS_NO_CLOSING_PAREN = 
        "Invalid KQML message - no fields except performative, and no closing paren.  ";
    private static final String ERR_MISSING_CLOSING_PAREN = 
        "Invalid KQML message - missing closing paren (line 791).  ";
    private static final String ERR_MISSING_LEADING_COLON = 
        "Invalid KQML message - missing leading : for field name.  Discarding.";
    private static final String ERR_MISSING_CLOSING_PAREN2 = 
        "Invalid KQML message - missing closing paren (line 845).  ";
    private static final String ERR_MISSING_CLOSING_PAREN3 = 
        "Invalid KQML message - missing closing paren(line 854).  ";
    private static final String ERR_MISSING_CLOSING_PAREN4 = 
        "Invalid KQML message - missing closing paren(line 898).  ";

    // Constants used for extracting CDATA from an XML String
    public static final String XML_CDATA_START ="<![CDATA[";
    public static final String XML_CDATA_END   ="]]>";


    //-------------------------------------------------------------------------
    public static boolean checkString(String instring) {
    //-------------------------------------------------------------------------
    /**
     * Routine to validate that the passed String argument is 
     * acceptable by the other class methods.<br>
     *
     * @param  instring  Input String to be checked.
     *
     * @return Boolean <code>true</code> if <code>instring</code> is not 
     *         <code>null</code> and not empty(""), and <code>false</code>
     *         otherwise.
     */
    //-------------------------------------------------------------------------
        final String TAG = "RString.checkString()";

        if (DEBUG) {
            System.err.println(TAG+" entered");
        }

        // Make sure the String argument is acceptable
        if (instring == null) {
            // The String is null -> return original
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" passed a \"null\" String argument.");
            }
            return false;
        } 
        // trim() makes whitespace-only strings count as empty, so every caller returns such input
        // unchanged.
        if (instring.trim().equals("")) {
            // The String is empty -> return original
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" passed an empty String argument.");
            }
            return false;
        }

        // If we get here, then the input string is both not-null, and not-empty
        return true;

    } // method checkString()

    
    //-------------------------------------------------------------------------
    public static String capitalizeCharAt(String instring, int position) {
    //-------------------------------------------------------------------------
    /**
     * Validate a String argument, and capitalize a character in it if appropriate.<br>
     *
     * @param instring  input <code>String </code> to manipulate.
     * @param position  zero-initial position of character to capitalize 
     *                  in <code>instring</code>
     *
     * @return <code>String</code> identical to input <code>String</code>, but 
     *         with character at <code>position</code> made uppercase.  If 
     *         <code>position</code> is out-of-bounds, then original <code>String
     *         </code> is returned (identical to <code>instring</code> input argument).
     */
    //-------------------------------------------------------------------------
        final String TAG = "RString.capitalizeCharAt()";

        if (DEBUG) {
            System.err.println(TAG+" entered");
        }

        // Make sure the String argument is acceptable
        if (RString.checkString(instring) == false) {
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" cannot process string argument.");
            }
            return instring;
        }

        // At this point we can accept the String argument

        // Capitalize the n'th character
        String instring_part;
        String instring_char;
        String results_str;
        int    length = instring.length();

        // Positions count UTF-16 chars, as String.substring does. Anything outside 0..length-1
        // returns the input unchanged.
        if (position < 0) {
            // Position is out of range -> return original String
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" position "+position+" is out of "
                                   +"range.  Zero-initial String argument is "+length+" characters long.");
            }
            return instring;
        } // Position is out of range

        if (length <= position) {
            // Position is out of range -> return original String
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" position "+position+" is out of "
                                   +"range.  Zero-initial String argument is "+length+" characters long.");
            }
            return instring;
        } // Position is out of range
            
        // If we get here, the position is at least valid
        // Extract two "halves" of string (without the specified position 
        // character)
        instring_part = instring.substring(0,position);
        instring_char = instring.substring(position,position+1);
        instring      = instring.substring(position+1);

        if (DEBUG) {
            System.err.println(TAG+" instring="+" position="+position);
        }
        // For "hello" and position 1: "h" + "E" + "llo" gives "hEllo".
        results_str = instring_part+ instring_char.toUpperCase()+instring;

        if (DEBUG) {
            System.err.println(TAG+" returning "+results_str);
        }
        return  results_str;

    } // method capitalizeCharAt()


    public static boolean isStringInListP(String target, String liststr) {
        final String TAG = "RString.isStringInListP()";

        String tok = null;

        if (DEBUG) {
            System.err.println(TAG+" entered");
        }

        // Make sure the target String is acceptable
        if (checkString(target) == false) {
            return false;
        }

        // Make sure the String argument is acceptable
        if (checkString(liststr) == false) {
            return false;
        }

        // Tokenize the string into words separated by spaces
        StringTokenizer stok = new StringTokenizer(liststr);

        if (stok.hasMoreTokens() != true) {
            return false;
        }

	    while(stok.hasMoreTokens()) {
    		tok = stok.nextToken();
            if (DEBUG) {
                System.err.println(TAG+" target="+target+" tok="+tok);
            }
            // The match ignores case: "Foo" is found in "bar FOO baz".
            if (target.equalsIgnoreCase(tok)) { 
                return true;
            }
	    }

        // If we get here, there were no matches
        return false;

    } // isStringInListP()

        
    //-------------------------------------------------------------------------
    public static String capitalizeCharsAt(String instring, int[] position) {
    //-------------------------------------------------------------------------
    /**
     * Validate a String argument, and capitalize characters in it if appropriate.<br>
     *
     * @param instring  input <code>String </code> to manipulate.
     * @param position  an array of zero-initial position of characters to capitalize 
     *                  in <code>instring</code>
     *
     * @return <code>String</code> identical to input <code>String</code>, but 
     *         with the characters at <code>position</code> made uppercase.  
     *         Out-of-bounds entries in the <code>position</code> array are
     *         skipped.  If no entry is in bounds, then original <code>String
     *         </code> is returned (identical to <code>instring</code> input argument).
     */
    //-------------------------------------------------------------------------
        final String TAG = "RString.capitalizeCharsAt()";

        if (DEBUG) {
            System.err.println(TAG+" entered");
        }

        // Make sure the String argument is acceptable
        if (RString.checkString(instring) == false) {
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" cannot process string argument.");
            }
            return instring;
        }

        if (position == null) {
            // We cannot process a null array -> return original String
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" passed a \"null\" array of character "
                                   +"positions.");
            }
            return instring;
        } // We cannot process a null array

        // At this point we can accept the String argument

        // Capitalize the n'th character
        String instring_part;
        String instring_char;
        String results_str = null;
        String tmp_str = null;
        boolean changed_str_p = false;
        int    length = instring.length();
        tmp_str = instring;

        // Loop and uppercase all characters in the list
        for(int i=0; i<position.length; i++) {
            if (position[i] < 0) {
                // Position is out of range -> continue
                if (DEBUG || REPORT_WARNINGS) {
                    System.err.println(TAG+" position "+position[i]+" is out of "
                                       +"range.  Zero-initial String argument is "+length+" characters long.");
                }
                continue;
            } // Position is out of range

            if (length <= position[i]) {
                // Position is out of range -> continue
                if (DEBUG || REPORT_WARNINGS) {
                    System.err.println(TAG+" position "+position[i]+" is out of "
                                       +"range.  Zero-initial String argument is "+length+" characters long.");
                }
                continue;
            } // Position is out of range

            // If we get here, the position is at least valid
            // Extract two "halves" of string (without the specified position 
            // character)
            instring_part = tmp_str.substring(0,position[i]);
            instring_char = tmp_str.substring(position[i],position[i]+1);
            instring      = tmp_str.substring(position[i]+1);

            if (DEBUG) {
                System.err.println(TAG+" instring="+" positions[i]="+position[i]);
            }
            // toUpperCase can turn one character into two (ß becomes SS), which shifts every later
            // position by one.
            results_str = instring_part+ instring_char.toUpperCase()+instring;
            tmp_str = results_str;
            changed_str_p = true;

            if (DEBUG) {
                System.err.println(TAG+" left_part="+instring_part
                                   +" target_part="+instring_char
                                   +" right_part="+instring
                                   +" results="+results_str
                                   +" tmp_str="+tmp_str);
            }
        } // for i

        if (DEBUG) {
            System.err.println(TAG+" returning "+results_str);
        }

        // changed_str_p stays false when no entry was in range, including for an empty array, and
        // then the original is returned.
        if (changed_str_p) {
            return  results_str;
        }

        // If we get here, we haven't changed anything -> return original
        return instring;

    } // method capitalizeCharsAt()


    //-------------------------------------------------------------------------
    public static String unCapitalizeCharAt(String instring, int position) {
    //-------------------------------------------------------------------------
    /**
     * Validate a String argument, and uncapitalize a character in it if appropriate.<br>
     *
     * @param instring  input <code>String </code> to manipulate.
     * @param position  zero-initial position of character to uncapitalize 
     *                  in <code>instring</code>
     *
     * @return <code>String</code> identical to input <code>String</code>, but 
     *         with character at <code>position</code> made lowercase.  If 
     *         <code>position</code> is out-of-bounds, then original <code>String
     *         </code> is returned (identical to <code>instring</code> input argument).
     */
    //-------------------------------------------------------------------------
        final String TAG = "RString.unCapitalizeCharAt()";

        if (DEBUG) {
            System.err.println(TAG+" entered");
        }

        // Make sure the String argument is acceptable
        if (RString.checkString(instring) == false) {
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" cannot process string argument.");
            }
            return instring;
        }

        // At this point we can accept the String argument

        // unCapitalize the n'th character
        String instring_part;
        String instring_char;
        String results_str;
        int    length = instring.length();

        if (position < 0) {
            // Position is out of range -> return original String
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" position "+position+" is out of "
                                   +"range.  Zero-initial String argument is "+length+" characters long.");
            }
            return instring;
        } // Position is out of range

        if (length <= position) {
            // Position is out of range -> return original String
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" position "+position+" is out of "
                                   +"range.  Zero-initial String argument is "+length+" characters long.");
            }
            return instring;
        } // Position is out of range
            
        // If we get here, the position is at least valid
        // Extract two "halves" of string (without the specified position 
        // character)
        instring_part = instring.substring(0,position);
        instring_char = instring.substring(position,position+1);
        instring      = instring.substring(position+1);

        if (DEBUG) {
            System.err.println(TAG+" instring="+" position="+position);
        }
        // For "HELLO" and position 0 the result is "hELLO".
        results_str = instring_part+ instring_char.toLowerCase()+instring;

        if (DEBUG) {
            System.err.println(TAG+" returning "+results_str);
        }
        return  results_str;

    } // method unCapitalizeCharAt()

    
    //-------------------------------------------------------------------------
    public static String unCapitalizeCharsAt(String instring, int[] position) {
    //-------------------------------------------------------------------------
    /**
     * Validate a String argument, and uncapitalize characters in it if appropriate.<br>
     *
     * @param instring  input <code>String </code> to manipulate.
     * @param position  an array of zero-initial position of characters to uncapitalize 
     *                  in <code>instring</code>
     *
     * @return <code>String</code> identical to input <code>String</code>, but 
     *         with the characters at <code>position</code> made lowercase.  
     *         Out-of-bounds entries in the <code>position</code> array are
     *         skipped.  If no entry is in bounds, then original <code>String
     *         </code> is returned (identical to <code>instring</code> input argument).
     */
    //-------------------------------------------------------------------------
        final String TAG = "RString.unCapitalizeCharsAt()";

        if (DEBUG) {
            System.err.println(TAG+" entered");
        }
        // Make sure the String argument is acceptable
        if (RString.checkString(instring) == false) {
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" cannot process string argument.");
            }
            return instring;
        }

        if (position == null) {
            // We cannot process a null array -> return original String
            if (DEBUG || REPORT_WARNINGS) {
                System.err.println(TAG+" passed a \"null\" array of character "
                                   +"positions.");
            }
            return instring;
        } // We cannot process a null array

        // At this point we can accept the String argument

        // Uncapitalize the n'th character
        String instring_part;
        String instring_char;
        String results_str = null;
        String tmp_str = null;
        boolean changed_str_p = false;
        int    length = instring.length();
        tmp_str = instring;

        // Loop and lowercase all characters in the list
        for(int i=0; i<position.length; i++) {
            if (position[i] < 0) {
                // Position is out of range -> continue
                if (DEBUG || REPORT_WARNINGS) {
                    System.err.println(TAG+" position "+position[i]+" is out of "
                                       +"range.  Zero-initial String argument is "+length+" characters long.");
                }
                continue;
            } // Position is out of range
            
            if (length <= position[i]) {
                // Position is out of range -> continue
                if (DEBUG || REPORT_WARNINGS) {
                    System.err.println(TAG+" position "+position[i]+" is out of "
                                       +"range.  Zero-initial String argument is "+length+" characters long.");
                }
                continue;
            } // Position is out of range
            
            // If we get here, the position is at least valid
            // Extract two "halves" of string (without the specified position 
            // character)
            instring_part = tmp_str.substring(0,position[i]);
            instring_char = tmp_str.substring(position[i],position[i]+1);
            instring      = tmp_str.substring(position[i]+1);
            
            if (DEBUG) {
                System.err.println(TAG+" instring="+" positions[i]="+position[i]);
            }
            results_str = instring_part+ instring_char.toLowerCase()+instring;
            tmp_str = results_str;
            changed_str_p = true;
            
            if (DEBUG) {
                System.err.println(TAG+" left_part="+instring_part
                                   +" target_part="+instring_char
                                   +" right_part="+instring
                                   +" results="+results_str
                                   +" tmp_str="+tmp_str);
            }
        } // for i
        
        if (DEBUG) {
            System.err.println(TAG+" returning "+results_str);
        }
        
        // With no in-range entry, including an empty array, the original string is returned.
        if (changed_str_p) {
            return  results_str;
        }

        // If we get here, we haven't changed anything -> return original
        return instring;

    } // method unCapitalizeCharsAt()

    
    //-------------------------------------------------------------------------
    public static String trim(String instring, String affix) {
    //-------------------------------------------------------------------------
    /**
     * Validate a String argument, and if it starts and ends with *affix, then
     * return the input String with both ends "trimmed".<br>
     *
     * @param instring  input <code>String </code> to manipulate.
     * @param affix     <code>String</code> to remove as a prefix and
     *                  suffix.  If both the prefix and the suffix are 
     *                  present, then the range between them is returned.
     *                  NOTE:<br>
     *                  If there are no matches, then <code>instring
     *                  </code> is returned.
     *
     * @return <code>String</code> identical to input <code>String</code>, but 
     *         with the leading and trailing <code>affix</code> removed when
     *         both are present.  Otherwise <code>instring</code> is returned.
     */
    //-------------------------------------------------------------------------
        final String TAG = "RString.trim()";

        if (DEBUG) {
            System.err.println(TAG+" entered");
        }

        // Make sure the String arguments are acceptable
        if ((RString.checkString(instring) == false) || 
            (RString.checkString(affix) == false)) {
            // A null, empty or whitespace-only affix leaves instring unchanged, and a null
            // instring comes back as null.
            return instring;
        }

        // Note, we're expecting the instring "matched" so that a simple
        // substring works OK.  If the "stripped" parts don't match whats'
        // left over, then we're going to silently drop stuff off the end
        // or the beginning.  In other words, no error checking is done
        // to make sure that the situation of "instring matches two occurrances 
        // of affix, but they're not matched(in a paren-like sense)" doesn't
        // happen.
        if (instring.startsWith(affix) && instring.endsWith(affix)) {
            int affix_len = affix.length();
            int target_len = instring.length();
            int both_len = affix_len*2;
            int start = affix_len;
            int end = target_len - affix_len;
            String results;

            if (DEBUG) {
                System.err.println(TAG+" affix_len="+affix_len
                                   +" target_len="+target_len
                                   +" both_len="+both_len
                                   +" start="+start
                                   +" end="+end);
             }

            // When the affixes overlap or meet, the result is empty instead of an inverted range.
            // Affix "aa" on "aaa" gives both_len 4 >= 3, so "" comes back rather than
            // substring(2,1) throwing.
            if (both_len >= target_len) {
                results = "";
            } else {
                results = instring.substring(start,end);
            }
            if (DEBUG) {
                System.err.println(TAG+" result = "+results);
            }
            return results;
        } // instring matches/contains affix (at front and end)


        // If we get here, there's nothing (or only one side matches) 
        return instring;
    } // method trim()


    // removeParens()
    //      removes leading and trailing parentheses from String str.
    //      returns resulting string, or original string if no parens
    
    public static String removeParens(String str) {
        
        if (str == null)
            return null;
        
        String removed;
        int start = 0, end = str.length();
        
        removed = str;
        
        // Each end is handled on its own and only one paren is removed per end: "(a" gives "a",
        // "a)" gives "a", "(a b)" gives "a b".
        if (str.startsWith("("))
            ++start;
        if (str.endsWith(")"))
            --end;
        
        if (start > 0 || end < str.length()) {
            try {
                removed = str.substring(start, end);
            } catch (IndexOutOfBoundsException e) {
                // if index is out of bounds, there was some input that
                // was too simple, so don't try to do anything
                removed = str;
            }
        }
        
        return removed;
    }
    
    public static String removeDoubleQuotes(String str) {
        
        if (str == null)
            return null;
        
        String removed;
        int start = 0, end = str.length();
        
        removed = str;
        
        if (str.startsWith("\""))
            ++start;
        if (str.endsWith("\""))
            --end;
        
        // A one-character string holding just a double quote both starts and ends with it, giving
        // start 1 and end 0. substring then throws and the string is returned unchanged.
        if (start > 0 || end < str.length()) {
            try {
                removed = str.substring(start, end);
            } catch (IndexOutOfBoundsException e) {
                // if index is out of bounds, there was some input that
                // was too simple, so don't try to do anything
                removed = str;
            }
        }
        
        return removed;
    }
    
    
    public static String killSpaces(String str, char init_char) {
        
        if (str == null)
            return null;
        
        str = str.trim();
        
        if (str.length() == 0) 
            return str;
        
        StringBuffer buf = new StringBuffer(str);
        String      tmp;
        
        // trim() has removed trailing spaces, so a ' ' is never the last character and charAt(i+1)
        // stays in bounds. --i rechecks the same position after a delete, so each run of spaces
        // shrinks to one.
        for (int i=0; i<buf.length(); ++i) {
            if (buf.charAt(i) == ' ' &&
                buf.charAt(i+1) == ' ') {
                buf.deleteCharAt(i);
                --i;
            }
        }
        
        tmp = buf.toString();
        // Each remaining single space becomes init_char: "a   b c" with '_' gives "a_b_c". Tabs
        // and newlines inside are left as they are.
        tmp = tmp.replace(' ', init_char);
        
        return tmp;
    }
    
    public static String killChars(String str, char kill_char) {
        
        if (str == null)
            return null;
        
        // The input is trimmed first, so leading and trailing whitespace goes even when kill_char
        // is not whitespace.
        str = str.trim();
        
        if (str.length() == 0) 
            return str;
        
        StringBuffer buf = new StringBuffer(str);
        
        for (int i=0; i<buf.length(); ++i) {
            // --i makes the next check look at the character that moved into position i, so
            // adjacent kill_chars are all removed.
            if (buf.charAt(i) == kill_char) {
                buf.deleteCharAt(i);
                --i;
            }
        }
        
        return buf.toString();
    }
    
    
    //
    // parseListString:
    //    Converts a listString of the form:
    //            (item1 item2 item3) ==> {"item1", "item2", "item3"}
    //         or (item1 item2 item3  ==> {"item1", "item2", "item3"}
    //
    //    A new instance of an array of Strings is returned with each
    //    element of the array a single token
    //
    //    The list string is not assumed to have leading and trailing parens,
    //    but they are removed before tokenizing
    //
    public static String[] parseListString(String instring) {
        
        // Returns null, not an empty array, for null input, for "()" and for input with no tokens.
        String[] result = null;
        
        if (instring == null)
            return result;
        
        
        // Kill the leading/trailing parens if any
        instring = removeParens(instring);
        
        // Now see if we've got anything left
        //
        if ((instring != null) &&
            (instring.length() > 0)) {
            
            // Splits on space, newline and tab only. Quotes and nested parens are not grouped, so
            // "(a "b c")" yields three tokens, and "((a b))" gives "(a" and "b)".
            StringTokenizer st    = new StringTokenizer(instring, " \n\t");
            int             count = st.countTokens();
            
            if (count > 0) {
                
                result = new String[count];
                
                int i=0;
                while (st.hasMoreTokens() == true) 
                    result[i++] = st.nextToken();
                
            }
            
        }
        
        return result;
    }
    
    
    /** This routine will parse a KQML string into a hash map of field
      *   name/values.  The string is parsed from front to back.  The
      *   map is not cleared before a parse.  If a parse fails, the map
      *   may already contain the performative and some of the fields.
      *
      *   We do fill in the map with the performative if we find it so
      *   clients can determine that something was parsed.
      *
      * @param inmsg  the kqml string to parse
      * @param map    A Map to put field,values into.
      * @param strict if <code>true</code> then an inmsg with no performative 
      *               will be rejected.
      **/
    public static boolean parseKQML (String inmsg, Map map, boolean strict) {
        final String TAG= "RString.parseString";
        String fname;
        int start, pos;
        
        char[]   msg      = null;
        
        
        
        // if the string is null, then fail
        if (inmsg == null)
            return false;
        
        
        // Copy the message into a character array
        msg = new char[inmsg.length()];
        // The skip helpers work on this char array and return indices into it. Those indices also
        // line up with inmsg when an error caret is printed.
        inmsg.getChars(0, inmsg.length(), msg, 0);
        
        // Start at the beginning of the message and skip whitespace
        // looking for the first non ws character.
        start = skipWhiteSpace(0, msg, ERR_RAN_OUT_BEFORE_LEADING_PAREN); 
        if (start == -1) return false;
        
        // Make sure this character is an open parenthesis
        if ( msg[start] != '(') {
            printErrMsg (TAG, ERR_FIRST_CHAR_NOT_LEADING_PAREN, 
                         start, inmsg);
            return false;
        } 
        
        
        //
        // Move past the character and over any white space
        //
        start = start+1;
        start = skipWhiteSpace(start,msg, ERR_MISSING_MSG);
        if (start == -1) return false;
        
        
        
        // If the first non white charcter is a left quote or left or right paren, 
        // then there is no valid performative.
        if ( msg[start] == '(' ||
             msg[start] == ')' ||
             msg[start] == '"') {
            
            // A '(' or '"' where the performative should be is reported as non-alphabetic; only
            // ')' counts as the empty message. Both cases fail.
            if (msg[start] == ')') {
                // Empty performative (empty message)
                printErrMsg (TAG, ERR_EMPTY_MSG, 
                             start, inmsg);
            } else {
                // Invalid performative (not alpha)
                printErrMsg (TAG, ERR_NONALPHA_IN_PERF, 
                             start, inmsg);
            }
            return false;
        }
        
        
        // A leading ':' means fields with no performative. Only non-strict parsing accepts it, and
        // then no "performative" key is put into the map.
        if (msg[start] == ':') {
            if (strict == true) {
                printErrMsg (TAG, ERR_MISSING_PERF, 
                             start, inmsg);
                return false;
            }
            // No performative: the fields start right here
            pos = start;
        } else {
            // Move past the performative stopping at the next ws, ')' or eoi
            pos = start;
            while (pos < msg.length && !isWhiteSpace(msg[pos]) && msg[pos] != ')') pos++;
            if (pos >= msg.length) {
                printErrMsg (TAG, ERR_NO_FIELDS_NO_CLOSING_PAREN, pos, inmsg);
                return false;
            }
            
            // We now have the performative
            map.put ("performative", new String(msg,start,(pos-start)));
        }
        
        
        // handle the fields
        while(pos < msg.length) {
            
            // Skip the whitespace.  If we've run off the end of the 
            // message, return
            pos = skipWhiteSpace(pos,msg,ERR_MISSING_CLOSING_PAREN);
            if (pos == -1) return false;
            
            // if the next char is ')' then we've hit the end of the 
            // message
            //
            if (msg[pos] == ')') {
                return true;
            }
            
            // If the next char is not a : then we're broken
            if (msg[pos] != ':') {
                // toss this key and move to the next white space
                printErrMsg (TAG, ERR_MISSING_LEADING_COLON, 
                             pos, inmsg);
                pos = skipNonWhiteSpace(pos,msg, ERR_MISSING_CLOSING_PAREN);
                if (pos == -1) return false;
                // Go back up to the top
                continue;
            }
            
            // 
            // Field name has a :, now get the field name and the return value
            //
            // Extract the field name
            
            // Skip the leading colon
            pos=pos+1;
            start = pos;
            pos = skipNonWhiteSpace(pos,msg,ERR_MISSING_CLOSING_PAREN2);
            if (pos == -1) return false;
            // The name excludes the colon and ends only at whitespace, so ":a 1" gives key "a". A
            // later field with the same name overwrites the earlier value in the map.
            fname = new String(msg,start,(pos-start));
            
            // Skip the white space
            pos = skipWhiteSpace(pos,msg,ERR_MISSING_CLOSING_PAREN3);
            if (pos == -1) return false;
            
            // If the next char is a : then there was no value for this field
            // in which case we will add the field with a " " value
            // If the next char is a ) then we've found the end of the message
            if (msg[pos] == ':' ||
                msg[pos] == ')') {
                map.put (fname, " ");
                continue;
            }
            
            
            // The result that we're going to return is the rest of the message.  If we find
            // an opening paren, then we assumed we've found a simple s-expression
            
            start = pos;
            
            // The current character is either a paren or a doublequote for an s-expresion
            // all other expressions must be simple.
            if ( msg[pos] == '(') {
                // Paren and quoted values keep their delimiters: ":x (a (b))" stores "(a (b))",
                // and a quoted value is stored with its quotes.
                pos = skipParenEnclosedString(msg, pos);
            }
            else if (msg[pos] == '"') {
                pos = skipQuotedString(msg, pos);
            } else {
                // We have a character other than a double quote or open paren
                while (pos<msg.length &&
                       !isWhiteSpace(msg[pos]) &&
                       msg[pos] != 4 //  ^D
                       && msg[pos] != ')' 
                       ) pos++;
            }
            
            // Reaching the end means an unbalanced paren, an unclosed quote, or a bare value with
            // no ')' after it, as in "(tell :a 1". The partial value "1" is still stored before
            // the parse fails.
            if (pos >= msg.length) {
                // we found the start of an expression, but no
                // end.  This means the message simply isn't formatted correctly.
                // The partial value is still stored, but the parse fails.
                String last_value = null;
                last_value = new String(msg, start,(pos-start));
                map.put (fname, last_value);
                
                printErrMsg (TAG, ERR_MISSING_CLOSING_PAREN4, 
                             pos, inmsg);
                System.err.println ("ERROR: Last field value= " + last_value);
                return false;
            }
            
            map.put (fname, new String(msg, start,(pos-start)));
            
        }
        return true;
    }
    
    public static void printErrMsg(String tag, String msg, int index, String inmsg) {
        System.err.println("ERROR: " + tag + ": " + msg);
        System.err.println("ERROR: " + tag + ": msg=\\" + inmsg + "\\");
        // The six spaces after the colon match the width of " msg=\" on the line above, so the
        // caret lands under the character at index.
        System.err.print("ERROR: " + tag + ":      ");
        for(int i = 0; i < index; i++)
            System.err.print(" ");
        System.err.println("^");
    }
    
    /**
     * This char[] form is used by the skip helpers and prints the same layout as the String
     * version.
     */
    public static void printErrMsg(String tag, String msg, int index, char[] inmsg) {
        System.err.println("ERROR: " + tag + ": " + msg);
        System.err.print("ERROR: " + tag + ": msg=\\");
        for(int i = 0; i < inmsg.length; i++)
            System.err.print(inmsg[i]);
        System.err.println("\\");
        System.err.print("ERROR: " + tag + ":      ");
        for(int i = 0; i < index; i++)
            System.err.print(" ");
        System.err.println("^");
    }
    
    /**
     * Only space, newline and tab count. A '\r' from CRLF text stays part of tokens, names and
     * values.
     */
    public static boolean isWhiteSpace (char c) {
        if (c == ' ') return true;
        if (c=='\n') return true;
        if (c=='\t') return true;
        return false;
    }
    
    
    //-------------------------------------------------------------------------
    public static int skipWhiteSpace (int index, char[]msg, String msg_if_eof) {
        //-------------------------------------------------------------------------
        while (index < msg.length && 
               (msg[index] == ' ' || msg[index]=='\n' || msg[index] =='\t'))
        {
            index++;
        }
        
        // If we were running through the message and ran
        // out before we exited the white space, then we have
        // an error (for some kinds of messages)
        if (msg_if_eof != null && 
            (index >= msg.length)) 
        {
            // Reaching the end is an error returning -1 only when msg_if_eof is non-null. With
            // null the result can be msg.length, and the caller must check it before indexing.
            printErrMsg ("RString.skipWhiteSpace", msg_if_eof, index, msg);
            return -1;
        }
        
        return index;
    }
    
    
    //-------------------------------------------------------------------------
    public static int skipNonWhiteSpace (int index, char[]msg, String msg_if_eof) {
        //-------------------------------------------------------------------------
        while (index < msg.length && !isWhiteSpace (msg[index])) {
            index++;
        }
        
        // If we were running through the message and ran
        // out before we exited the non white space, then we have
        // an error  (for some kinds of messages)
        if (msg_if_eof != null && (index >= msg.length)) {
            // An unterminated token at the end is an error only when msg_if_eof is given;
            // otherwise msg.length comes back.
            printErrMsg ("RString.skipNonWhiteSpace", msg_if_eof, index, msg);
            return -1;
        }
        
        return index;
    }
    
    
    //-------------------------------------------------------------------------
    public static int skipQuotedString(char[]msg, int index) {
        //-------------------------------------------------------------------------
        /*
         * Example:
         * 
         * (keyword :foo "hello there this is fun to do use  everything :bar 12 )
         *           ^                                        ^ result
         */
        
        for (int found=index+1; found < msg.length; found++) {
            // There is no escape handling: the first '"' after index closes the string, even after
            // a backslash. For msg holding "ab" followed by c, starting at 0, the result is 4.
            if (msg[found] == '"') {
                // We found a matching end quote.  Now we want to move past
                // this quote and return the index after
                return found+1;
            }
        }
        
        // If we get here, we didn't find the end.
        return msg.length;
    }
    
    
    //-------------------------------------------------------------------------
    public static int skipParenEnclosedString(char[]msg, int index) {
        //-------------------------------------------------------------------------
        /* 
         * The idea here is that we know, or have good reason to believe, that
         * we have an "s-expression" for a value to some field.  But we do not
         * know how long it will be.  So we start looking for successive parens,
         * keeping a current parenLvl.  If the paren is closing, we subtract one 
         * from parenLvl.  If the paren is opening, we add one.  When parenLvl 
         * gets to zero, we have found the end of the expression.
         * 
         * Example:
         * 
         * (keyword :foo (this (is a | valid)) is an example) :bar (foo))
         *           ^                       ^ result
         * 
         */
        
        int parenLvl   = 1;
        // index must point at the opening '(', already counted in parenLvl. For "(a (b) c) d" from
        // 0 the level goes 1, 2, 1, 0 and the result is 9, just past the matching ')'.
        int found      = index+1;
        // Running off the end without reaching level zero falls through to return msg.length,
        // which callers take as no closing paren.
        while (found < msg.length) {
            
            if (msg[found] == '(') {
                parenLvl++;
                found++;
                continue;
            }
            if (msg[found] == ')') {
                parenLvl--;
                if (parenLvl == 0) {
                    // We found a matching end paren.  Move past it.
                    return found+1;
                }
                found++;
                continue;
            } // Found an end paren
            if (msg[found] == '"') {
                // Skip strings enclosed in double quotes so we don't get
                // tripped up by a stray ), which isn't really the end of an expression
                found = skipQuotedString(msg, found);
                continue;
            } // Found a double quote
            found++;
        }
        
        // If we get here, we didn't find the end.
        return msg.length;
    }
    
    
    /**
     * Removes one pair of outer parens and the whitespace just inside them, but only if the first
     * non-whitespace '(' is matched by the last non-whitespace ')'. "( a b )" gives "a b", "((a))"
     * gives "(a)", and "(a)(b)" is returned unchanged.
     */
    public static String removeEnclosingParens(String str) {
        
        if (str == null)
            return str;
        
        char[]  msg = new char[str.length()];
        str.getChars(0, str.length(), msg, 0);
        
        // skip on  up to the starting parentheses
        int   start = skipWhiteSpace(0, msg, null);
        
        // Empty or all-whitespace input comes back as it was, not as "".
        if (start >= msg.length)
            return str;
        
        int   end = msg.length-1;
        while (end > start && 
               (msg[end]==' '||msg[end]=='\n'||msg[end]=='\t'))
        {
            end--;
        }
        
        
        // if the first character isn't a starting parenthesis or the last
        // isn't a closing one, then return immediately
        starting_parenthesis:
        {
            if ((msg[start] != '(') ||
                (msg[end] != ')'))
                return str;
            
            // Make sure that the last paren is the one matching the first
            // paren and not just some later paren
            if (skipParenEnclosedString(msg, start) != end+1) {
                // The opening paren is closed before the last paren
                return str;
            }
        }
        
        // we now know the current character is a starting parenthesis, so
        // skip over it and any whitespace
        start++;
        start = skipWhiteSpace(start, msg, null);
        
        // Only whitespace between the parens, as in "( )", gives an empty string.
        if (start == end) {
            // The parens have no contents
            return "";
        }
        
        // locate the location of the last non-whitespace character
        // before the closing parenthesis
        end--;
        while ((end > start) &&
               (msg[end]==' '||msg[end]=='\n'||msg[end]=='\t'))
        {
            end--;
        }
        
        // return the contents without the parentheses
        return (new String(msg, start, (end-start)+1));
        
    }
    
    
    // parseList(String)
    //
    // splits a list into its top-level elements: s-expressions,
    // quoted strings and plain tokens
    //
    public static String[] parseList(String inmsg) {
        
        char   msg[];
        int    start=0;
        String str;
        
        // Returns null for null input and for "()" or "( )". Elements keep their own parens and
        // quotes.
        if (inmsg == null)
            return null;
        
        // first remove the enclosing parentheses
        inmsg = removeEnclosingParens(inmsg);
        
        // if there is nothing left, after removing parentheses, return
        // null;
        if (inmsg.equals(""))
            return null;
        
        // then create our vector of expressions
        Vector exps = new Vector();
        
        // we'll need to grab the expressions one character at a time
        // so convert the input String to a char[]
        msg = new char[inmsg.length()];
        inmsg.getChars(0, inmsg.length(), msg, 0);
        
        
        // Each pass skips whitespace and reads one element, leaving start just past it. " (:foo
        // blah :bar blah)(:foo blah :bar blah) " keeps its outer text, because its first paren
        // closes early, and splits into two s-expressions.
        for (int current = 0; 
             current < msg.length;
             current = start) {
            
            
            start = skipWhiteSpace(current,msg, null);
            if (start >= msg.length) 
                // we scanned too far, the last element being whitespace, so break
                break;
            
            
            // Determine whether the current substring is a quoted string,
            // s-expression, or a regular token
            if (msg[start] == '(') {
                
                int end = skipParenEnclosedString(msg, start);
                
                if (end == -1) {
                    // we didn't encounter end of parens, so take the 
                    // end of the message
                    str = new String(msg, start, msg.length-start);
                    start = msg.length + 1;
                } else {
                    str = new String(msg, start, end-start);
                    start = end;
                }
                
            } else if (msg[start] == '"') {
                
                int end = skipQuotedString(msg, start);
                
                if (start == -1) {
                    // we didn't encounter end of quotes, so take the
                    // end of the message
                    str = new String(msg, start, msg.length-start);
                    start = msg.length + 1;
                } else {
                    str = new String(msg, start, end-start);
                    start = end;
                }
                
            } else {
                
                // Must be a normal string
                
                int   end = start;
                // A plain token ends only at whitespace, so "a(b)" stays one element.
                for(; end<msg.length && !isWhiteSpace(msg[end]); ++end)
                    ;
                
                str = new String(msg, start, end-start);
                start = end;
            }
            
            exps.add(str);
            str = null;
        }
        
        // we now have a sequential list of all of the elements of the original
        // string, so move them to a string array
        return (String[])exps.toArray(new String[0]);
        
    }
    
    
    //-------------------------------------------------------------------------
    public static void main(String[] args) {
        //-------------------------------------------------------------------------
        System.err.println("----------------------------------------------------------------------");
        System.err.println("Testing parseList");
        System.err.println("----------------------------------------------------------------------");
        // These cases print what parseList finds for nested s-expressions, back-to-back lists,
        // adjacent quoted strings, a ')' inside quotes, and mixed tokens.
        String original = " ( (:foo blah :bar blah) (:foo blah :bar blah) ) ";
        String parsedList[] = null;
        
        System.err.println("original = '" + original + "'");
        parsedList = RString.parseList(original);
        System.err.println("parsedList.length = " + parsedList.length);
        for(int x=0; x<parsedList.length; x++)
            System.err.println("\tparsedList["+x+"]="+parsedList[x]);
        
        
        original = " (:foo blah :bar blah)(:foo blah :bar blah) ";
        System.err.println("original = '" + original + "'");
        parsedList = RString.parseList(original);
        System.err.println("parsedList.length = " + parsedList.length);
        for(int x=0; x<parsedList.length; x++)
            System.err.println("\tparsedList["+x+"]="+parsedList[x]);
        
        original = "( \"(:foo blah :bar blah)\"\"(:foo blah :bar blah)\" )";
        System.err.println("original = '" + original + "'");
        parsedList = RString.parseList(original);
        System.err.println("parsedList.length = " + parsedList.length);
        for(int x=0; x<parsedList.length; x++)
            System.err.println("\tparsedList["+x+"]="+parsedList[x]);
        
        original = "((:foo \")blah\" :bar blah)(:foo blah :bar blah))";
        System.err.println("original = '" + original + "'");
        parsedList = RString.parseList(original);
        System.err.println("parsedList.length = " + parsedList.length);
        for(int x=0; x<parsedList.length; x++)
            System.err.println("\tparsedList["+x+"]="+parsedList[x]);
        
        original = " (  fooooooo   baaaar   (this \"is\" a test) \"of the )list thingie\"  ) ";
        System.err.println("original = '" + original + "'");
        parsedList = RString.parseList(original);
        System.err.println("parsedList.length = " + parsedList.length);
        for(int x=0; x<parsedList.length; x++)
            System.err.println("\tparsedList["+x+"]="+parsedList[x]);
    } // main()   

    /** Extract the substring containing the input String after the specified beginTag but before the endTag.
      * The output String is evaluated form the first occurance of beginTag to the first occurance of endTag.
      * If either tag does not occur, then return null.
      *
      * @param input the <code>String</code> from which this method takes the result
      * @param beginIndex where to begin looking for 'beginTag' and 'endTag'.
      * @param beginTag the <code>String</code> that occurs at the front of the output String, but not as part of it.
      * @param endTag the <code>String</code> that occurs after the output String. Not included in 
      *                 the output.
      *                   
      * @return <code>String</code> the substring of input occured between beginTag and endTag.
      */
    public static String extractBetweenTags(String input, int beginIndex, String beginTag,  String endTag) {
        int   indexTag = 0;
        int   endTagIndex =0;
        if (input==null) return null;
        indexTag = input.indexOf(beginTag,beginIndex);
        if (indexTag == -1) return null;

        // The endTag search starts just after the first beginTag, so the end never lies before
        // the start. With
        // "<a>x</a>", tags "<a>" and "</a>" give "x".
        endTagIndex = input.indexOf(endTag,indexTag+beginTag.length());
        if (endTagIndex == -1) return null;

        return  input.substring(indexTag+beginTag.length(), endTagIndex);
    }

    /** Extract the substring occurring at the front of the inputString, before the '<code>tag</code>'.
      * The output String extends from the start of the input to the first occurance of tag
      * at or after beginIndex.  If the tag does not occur, then return null.
      *
      * @param instring the <code>String</code> from which this method takes the result
      * @param tag   the <code>String</code> that occurs after, and not included in, the output String.
      * @param beginIndex where to begin looking for tag
      *                   
      * @return <code>String</code> the value of the substring ending with tag and beginning at the start of the input.
      */
    public static String extractBeforeTag(String instring,int beginIndex, String tag) {
        int  oTag = 0;

        if (instring==null) return null;
        oTag = instring.indexOf(tag, beginIndex);

        if (oTag == -1) return null;
        // The result always starts at index 0, whatever beginIndex is; beginIndex only limits
        // where the tag is searched.
        return instring.substring(0,oTag);
    }

    /** Extract the substring containing the input String after the specified tag.
      * The output String is evaluated after the first occurance of tag, and includes the 
      * remainder of the input.  
      * If the tag does not occur, then return null.
      *
      * @param instring the <code>String</code> from which this method takes the result
      * @param tag   the <code>String</code> that occurs in the front of the output String, and not 
      *              included in the output.
      * @param beginIndex where to begin looking for tag
      *                   
      * @return <code>String</code> the value of the substring beginning with tag, and ending at the end of the input String.
      */
    public static String extractAfterTag(String instring, int beginIndex, String tag) {
        int   oTag =0;

        if (instring==null) return null;
        oTag = instring.indexOf(tag, beginIndex);
        // beginIndex only moves the search; the result runs from just after the tag to the end of
        // instring.
        if (oTag == -1) return null;
        else return instring.substring(oTag+tag.length());
    }
    
    /**
     *  Return the embedded string, if in a CDATA section, if not just return the
     * passed in string after trimming any whitespace at the beginning and the end
     * of the string.
     */
    public static String extractFromCdata(String xml) {
        if (xml == null) return null;
        // Trimming first lets a CDATA section with whitespace around it still match: "
        // <![CDATA[x]]> " gives "x". Whitespace inside the section is kept.
        xml = xml.trim();
        
        if (xml.startsWith(XML_CDATA_START) && xml.endsWith(XML_CDATA_END)) {
            xml = xml.substring(XML_CDATA_START.length(), xml.length() - XML_CDATA_END.length());
        }
        return xml;
    }
    
} // class RString
