package EDU.cmu.softagents.util;

import java.util.StringTokenizer;

//-----------------------------------------------------------------------------

/**
<p>  This class holds the info needed to guess a
     Reference PHRASE from a String[].  It also contains
     a scoring method.

<p>  THIS IMPLEMENTATION IS SUBJECT TO CHANGE -- TEMPORARY HACK ON THE
     WAY TO SOMETHING ELSE

*/
public class ArrayStringScore {

  /**
    if (DEBUG) then print debugging messages
  */
  public static boolean DEBUG = false;
  private static final String DEBUG_PROPERTY = "debug";  // 'true', 'yes' or 'on' enable debugging

  /**
    Current class' "class id" (a/k/a "class name") 
  */
  private static final String CLASS_ID = "ArrayStringScore";

  /**
  * An instance of RString; never assigned in this class.
  */
protected static RString rstr = null;

  /**
  Characters to use as the default delimeters for "arrayTokenize" 
  */
  public static final String DELIMITERS = " !@#$%^&*()-_=+\\|`~[{]};:'\",<.>/?\b\f\n\r\t";

  /**
  The character position of a String which has not yet been "Found" by
  a String search. 
  */
  public static final int POS_NOT_FOUND = -1;

  /**
  Default item delimiter, header and trailer used by "toString()"
  */
  public static final String ToStrDelim = ", ";
  public static final String ToStrHeader = "<String[]=";
  public static final String ToStrTrailer = ">";


//PUBLIC CONSTRUCTORS

  /**
  The "empty" of "default" constructor
  */
  public  ArrayStringScore(){
    // DEBUG is static, so each new instance rereads the "debug" property and changes debugging for
    // every user of the class.
    selectDebug();
  } //ArrayStringScore() 

//PUBLIC METHODS

  /**
   * @param str The String to "tokenize"
   * @param delims the delimeters to be used when "tokenizing" 
   * @param returnDelims if (true) then return delimeters as part of result
   * @return a String[] comprised of tokens present in "str", delimited by
   *                    "delims".  If "delims" parameter is NULL then a default
   *                    set (DELIMITERS) is used.  If (returnDelims) then each
   *                    "delim" is also returned as a String, if not, the deli-
   *                    meters are not returned.  An empty "str" gives NULL.
  */
  public static String[] arrayStringTokenize(String str, String delims, boolean returnDelims){

    final String METHOD_ID = CLASS_ID + ".arrayStringTokenize()";
    String[] result = null;
    StringTokenizer st = null;

    if( DEBUG ) System.err.println( METHOD_ID + " entered" );

    // can't "tokenize" a NULL String
    if (!RString.checkString(str)){
      System.err.println(METHOD_ID + " called " +
      "with empty \"source\"; returning " +
      "\"null\".");

      return(null);
    } // if

    if (delims == null) delims = DELIMITERS;

    // create the StringTokenizer
    st = new StringTokenizer(str, delims, returnDelims);

    // create the String[]
    result = new String[st.countTokens()];

    // countTokens() is read before any nextToken() call, so the array length equals the number of
    // tokens the loop takes.
    int i = 0;
    while (st.hasMoreTokens()) { 
      result[i] = st.nextToken();
      i++;
    } // while

    if( DEBUG ) System.err.println( METHOD_ID + " returning " + ArrayStringScore.toString(result));

    return(result);
  } // arrayStringTokenize()

  /**
   * Returns null for a null array, and a null item prints as "null". For example {"a","b"} with
   * headers gives "<String[]=a, b>".
   */
  public static String toString(String[] ss_arr, boolean showHdrTail, String item_delim){
    final String METHOD_ID = CLASS_ID + ".toString()";
    String str = "";

    boolean need_delim = false;

    if( DEBUG ) System.err.println( METHOD_ID + " entered" );

    if(ss_arr == null) return(null);

    if(item_delim == null) item_delim = ToStrDelim;

    if (showHdrTail) str = ToStrHeader;

    for(int i = 0, limit = ss_arr.length; i < limit; i++){
      if (need_delim) str += item_delim;
      str += ss_arr[i];
      need_delim = true;
    } // for

    if (showHdrTail) str += ToStrTrailer;

    return(str);
  } // toString()

  public static String toString(String[] ss_arr){

    return(ArrayStringScore.toString(ss_arr, true, ", "));
  } // toString()

  /**
  * Provides a metric to score a "target" String[] against a
  * "reference" String[].  A score is returned, with 0.0 indicating
  * no match (or empty arguments) and a score of 1.0 indicting a
  * perfect match.
  */
  public static float scoreTarget2Reference(String[] target, String[] reference){
    // Matching ignores case. A null target token never matches, but a null reference token throws
    // NullPointerException.
    final String METHOD_ID = CLASS_ID + ".scoreTarget2Reference()";
    float result = 0.0F;

    int reflen = 0;

    int targetAtAfterRefCount = 0;
    int allRefPresCnt = 0;
    int relOrderCnt = 0;

    int lastTargMatchPos = 0;
    int[] refLoc;

    float part1 = 0.0F;
    float part2 = 0.0F;
    float part3 = 0.0F;

    if( DEBUG ) System.err.println( METHOD_ID + " entered" );

    if (target == null) return(0.0F);
    if (reference == null) return(0.0F);

    reflen = reference.length;

    refLoc = new int[reflen];

    targetAtAfterRefCount = 0;

    for (int refTokNum = 0; refTokNum < reflen; refTokNum++){
      refLoc[refTokNum] = POS_NOT_FOUND;
      // Every matching target position is counted, not one per reference token, so a token
      // repeated in the target adds to allRefPresCnt more than once.
      for(int tarTokNum = 0, tarlen = target.length; tarTokNum < tarlen; tarTokNum++){
        if (reference[refTokNum].equalsIgnoreCase(target[tarTokNum])){
          lastTargMatchPos = tarTokNum;
          allRefPresCnt++;
          refLoc[refTokNum] = tarTokNum;

          // A match earlier than the reference index tries to move to a later repeat at or after
          // that index. Only that later position counts toward targetAtAfterRefCount.
          if (refTokNum > tarTokNum){
            // FUTUREWORK:  should early break if score is 
            //              high enough (i.e. saves time instead
            //              of searching whole list looking for
            //              best match)
            for (int futureTarTokNum = tarTokNum + 1; futureTarTokNum < tarlen; futureTarTokNum++){
              if ((reference[refTokNum].equalsIgnoreCase(target[futureTarTokNum])) && (refTokNum <= futureTarTokNum)){
                targetAtAfterRefCount++;
                refLoc[refTokNum] = futureTarTokNum;
                lastTargMatchPos = futureTarTokNum;
                break;
              } // if
            } // for futureTarTokNum

          }else{ // if (refTokNum <= tarTokNum)
           targetAtAfterRefCount++;
          } // if (refTokNum <= tarTokNum)
        } // if (reference[i]...
      } // for j
      
      if (refTokNum == 0){
        if (refLoc[0] != POS_NOT_FOUND) relOrderCnt++;
      } else {
        // lastTargMatchPos is not reset for each reference token. When this token is absent, the
        // test compares against the latest match of an earlier token.
        if ((refLoc[refTokNum-1] != POS_NOT_FOUND) && (refLoc[refTokNum-1] < lastTargMatchPos)) relOrderCnt++;
      } // (i == 0)
    } // for i

    // With an empty reference these divisions are 0/0 and give NaN.
    part1  = (1.0F * allRefPresCnt) / reflen;
    part2  = (1.0F * targetAtAfterRefCount) / reflen;
    part3  = (1.0F * relOrderCnt) / reflen;

    // Example: target [There,may,be,antitank,mines] against [no,antitank,mines] gives parts 2/3,
    // 2/3 and 1/3, so the score is 5/9, about 0.556. Against [antitank,mines] all parts are 1, so
    // the score is 1.0.
    result = (part1 + part2 + part3) / 3.0F;

    if( DEBUG ){
      System.err.println(METHOD_ID + " target=" + ArrayStringScore.toString(target) +
                                     " reference=" + ArrayStringScore.toString(reference) +
                                     " scores:");
      System.err.println("metric 1:  num_ref_tok_in_targ / reflen = all_ref_tok_present\t" +
                         allRefPresCnt + " / " + reflen + " = " + part1);
      System.err.println("metric 2:  num_targ_tok_atafter_ref / reflen = target_at_after_ref\t" +
                         targetAtAfterRefCount + " / " + reflen + " = " + part2);
      System.err.println("metric 3:  num_targ_tok_after_pred / reflen = target_rel_order\t" +
                         relOrderCnt + " / " + reflen + " = " + part3);
      System.err.println("total_score = (all_ref_tok_present +" +
                        "target_at_after_ref + target_rel_order) / 3 ==> " + result);
    } // if

    return(result);
  } // scoreTarget2Reference()


  /**
  * Provides a metric to score a "target" String[] against "reference" String[]s
  * and return the "best" match.  Among equal scores the longest phrase wins.
  * The method "fails" (a/k/a "returns -1") if no match has at least the
  * particular "threshold" value.
  */
  public static int posFirstLongestBestMatch(String[] incoming_phrase_pieces, String[][] phrases, float threshold){
    final String METHOD_ID = CLASS_ID + ".posFirstLongestBestMatch()";
    int result = POS_NOT_FOUND;
    int num_phrases = 0;
    float winner_score = 0.0F;
    float test_ary_score = 0.0F;
    float no_score = 0.0F;

    if( DEBUG ) System.err.println( METHOD_ID + " entered" );

    if (incoming_phrase_pieces == null) return(POS_NOT_FOUND);
    if (phrases == null) return(POS_NOT_FOUND);

    num_phrases = phrases.length;
    winner_score = no_score;

    for(int i = 0; i < num_phrases; i++){
      // A null phrase scores 0.0 and is skipped by the first test below.
      test_ary_score = ArrayStringScore.scoreTarget2Reference(incoming_phrase_pieces, phrases[i]);

      // A zero score is skipped even when the threshold is 0.0. Equal float scores reach the last
      // branch, where a longer phrase takes over and one of equal length leaves the earlier index.
      if ((test_ary_score == no_score) || Float.isNaN(test_ary_score)){
        // a zero score is not a match
        continue;
      } else if (test_ary_score < threshold) {
        // below the threshold is not a match
        continue;
      } else if (test_ary_score < winner_score){
        // new score is worse
        continue;
      } else if (test_ary_score > winner_score){
        // new score is better
        winner_score = test_ary_score;
        result = i;
      } else {
        // new score matches the "winner"
        if (phrases[result].length < phrases[i].length){
          // new phrase is longer
          result = i;
        } // if
      } // (test_ary_score == winner_score){
    } // for
    return(result);
  } // posFirstLongestBestMatch()

  /**
   Select debugging output based on value in "debug" variable
  */
  public static void selectDebug(){
    String use_debug = null;

    // determine if we need to display debugging information
    use_debug = System.getProperty(DEBUG_PROPERTY); 

    if (! RString.checkString(use_debug)) return;

    // Whitespace and case are ignored. Any other non-empty value turns DEBUG off.
    if ((use_debug.trim().equalsIgnoreCase("true")) ||
        (use_debug.trim().equalsIgnoreCase("yes")) ||
        (use_debug.trim().equalsIgnoreCase("on"))){
      DEBUG = true;
    } else {
      DEBUG = false;
    }
    return; 
  } // selectDebug()

  // SAMPLE TEST OF THIS CLASS
public static void main(String argv[]) {

  final int num_phrases = 3;

  String[][] reference_arr = new String[num_phrases][];

  String[] target1 = null;
  String[] target2 = null;

  final String tar1 = "There may be antitank mines.";
  final String tar2 = "This does not match any input.";

  final String ref_str_0 = "antitank+mines";
  final String ref_str_1 = "no+antitank+mines";

  selectDebug();

  // create the String[] of test case string tokens
  target1 = ArrayStringScore.arrayStringTokenize(tar1, DELIMITERS, false);
  System.out.println("main() tar1="  + ArrayStringScore.toString(target1));

  target2 = ArrayStringScore.arrayStringTokenize(tar2, DELIMITERS, false);
  System.out.println("main() tar2="  + ArrayStringScore.toString(target2));

  // create the REFERENCE String[]s; reference_arr[2] stays null
  reference_arr[0] = ArrayStringScore.arrayStringTokenize(ref_str_0, DELIMITERS, false);
  System.out.println("main() ref[0]="  + ArrayStringScore.toString(reference_arr[0]));

  reference_arr[1] = ArrayStringScore.arrayStringTokenize(ref_str_1, DELIMITERS, false);
  System.out.println("main() ref[1]="  + ArrayStringScore.toString(reference_arr[1]));

  // compare the targets to reference_arr
  System.out.println( "main() pos(target,reference_arr,0.0)= " + ArrayStringScore.posFirstLongestBestMatch(target1, reference_arr, 0.0F));
  System.out.println( "main() pos(target,reference_arr,1.0)= " + ArrayStringScore.posFirstLongestBestMatch(target1, reference_arr, 1.0F));
  System.out.println( "main() pos(target,reference_arr,0.0)= " + ArrayStringScore.posFirstLongestBestMatch(target2, reference_arr, 0.0F));
  System.out.println( "main() pos(target,reference_arr,1.0)= " + ArrayStringScore.posFirstLongestBestMatch(target2, reference_arr, 1.0F));

  System.exit(0);
} // main()

} // ArrayStringScore
