/*
 * Exercises RString's case-changing, trimming and tag-extraction helpers on fixed inputs and
 * prints each call beside its result, so behaviour is checked by reading the output.
 * Capitalization and trim results go to standard output, while the markup section writes its
 * sources and results to standard error. The cases are independent, except that the last section
 * reuses the two-entry source still held in tmpstr.
 */
import EDU.cmu.softagents.util.RString;

public class Test_RString {

  public static void main(String[] args) {
    // Both static flags are cleared before the first call, so every case below runs with them set
    // to false.
    RString.DEBUG = false;
    RString.REPORT_WARNINGS = false;
    String nullStr = null;
    String lowerStr = "hello world";
    String upperStr = "HELLO WORLD";

    // The capitalizeCharAt cases start with degenerate strings: a null reference and an empty
    // string, where index 0 does not exist.
    System.out.println("capitalizeCharAt(null, 0); --> " + RString.capitalizeCharAt(nullStr, 0));
    System.out.println("capitalizeCharAt(\"\", 0); --> " + RString.capitalizeCharAt("", 0));
    // lowerStr has length 11, so -1 lies before the first index, 11 is one past the last, and 12
    // is further out; these show how out-of-range indices come out.
    System.out.println("capitalizeCharAt("+lowerStr+", -1); --> " + RString.capitalizeCharAt(lowerStr, -1));
    System.out.println("capitalizeCharAt("+lowerStr+", 11); --> " + RString.capitalizeCharAt(lowerStr, 11));
    System.out.println("capitalizeCharAt("+lowerStr+", 12); --> " + RString.capitalizeCharAt(lowerStr, 12));
    // In-range indices: 0 and 10 are the first and last letters, 5 is the space between the words,
    // which has no uppercase form, and 6 is the first letter of the second word.
    System.out.println("capitalizeCharAt("+lowerStr+", 0); --> " + RString.capitalizeCharAt(lowerStr, 0));
    System.out.println("capitalizeCharAt("+lowerStr+", 1); --> " + RString.capitalizeCharAt(lowerStr, 1));
    System.out.println("capitalizeCharAt("+lowerStr+", 5); --> " + RString.capitalizeCharAt(lowerStr, 5));
    System.out.println("capitalizeCharAt("+lowerStr+", 6); --> " + RString.capitalizeCharAt(lowerStr, 6));	
    System.out.println("capitalizeCharAt("+lowerStr+", 10); --> " + RString.capitalizeCharAt(lowerStr, 10));

    // The capitalizeCharsAt cases begin with a null array, an empty array and an array holding
    // only the out-of-range -1.
    System.out.println("capitalizeCharsAt("+lowerStr+", null); --> " + RString.capitalizeCharsAt(lowerStr, null));
    System.out.println("capitalizeCharsAt("+lowerStr+", new int[] {}); --> " + RString.capitalizeCharsAt(lowerStr, new int[] {}));
    System.out.println("capitalizeCharsAt("+lowerStr+", new int[] {-1}); --> " + RString.capitalizeCharsAt(lowerStr, new int[] {-1}));		
    // This array is unordered and mixes the valid indices 0, 10, 1 and 6 with 11, one past the end
    // of the 11-character string, so the output shows how the valid ones fare beside the bad one.
    System.out.println("capitalizeCharsAt("+lowerStr+", new int[] {0, 10, 11, 1, 6}); --> " + RString.capitalizeCharsAt(lowerStr, new int[] {0, 10, 11, 1, 6}));
    System.out.println("capitalizeCharsAt("+lowerStr+", new int[] {0}); --> " + RString.capitalizeCharsAt(lowerStr, new int[] {0}));
    System.out.println("capitalizeCharsAt("+lowerStr+", new int[] {6}); --> " + RString.capitalizeCharsAt(lowerStr, new int[] {6}));
    // Indices 0 and 6 are the two word starts; 5 adds the space between them.
    System.out.println("capitalizeCharsAt("+lowerStr+", new int[] {0, 5, 6}); --> " + RString.capitalizeCharsAt(lowerStr, new int[] {0, 5, 6}));

    // The unCapitalize cases mirror the capitalize ones index for index, using upperStr, which
    // also has 11 characters, so the same positions are first, last, space and second-word start.
    System.out.println("unCapitalizeCharAt(null, 0); --> " + RString.unCapitalizeCharAt(nullStr, 0));
    System.out.println("unCapitalizeCharAt(\"\", 0); --> " + RString.unCapitalizeCharAt("", 0));
    System.out.println("unCapitalizeCharAt("+upperStr+", -1); --> " + RString.unCapitalizeCharAt(upperStr, -1));
    System.out.println("unCapitalizeCharAt("+upperStr+", 11); --> " + RString.unCapitalizeCharAt(upperStr, 11));
    System.out.println("unCapitalizeCharAt("+upperStr+", 12); --> " + RString.unCapitalizeCharAt(upperStr, 12));
    System.out.println("unCapitalizeCharAt("+upperStr+", 0); --> " + RString.unCapitalizeCharAt(upperStr, 0));
    System.out.println("unCapitalizeCharAt("+upperStr+", 1); --> " + RString.unCapitalizeCharAt(upperStr, 1));
    System.out.println("unCapitalizeCharAt("+upperStr+", 5); --> " + RString.unCapitalizeCharAt(upperStr, 5));
    System.out.println("unCapitalizeCharAt("+upperStr+", 6); --> " + RString.unCapitalizeCharAt(upperStr, 6));	
    System.out.println("unCapitalizeCharAt("+upperStr+", 10); --> " + RString.unCapitalizeCharAt(upperStr, 10));

    // Same arrays as the capitalizeCharsAt cases: null, empty, out-of-range only, unordered with
    // 11, then the single and grouped word positions.
    System.out.println("unCapitalizeCharsAt("+upperStr+", null); --> " + RString.unCapitalizeCharsAt(upperStr, null));
    System.out.println("unCapitalizeCharsAt("+upperStr+", " + "new int[] {}); --> " + RString.unCapitalizeCharsAt(upperStr, new int[] {}));
    System.out.println("unCapitalizeCharsAt("+upperStr+", new int[] {-1}); --> " + RString.unCapitalizeCharsAt(upperStr, new int[] {-1}));		
    System.out.println("unCapitalizeCharsAt("+upperStr+", " + "new int[] {0, 10, 11, 1, 6}); --> " + RString.unCapitalizeCharsAt(upperStr, new int[] {0, 10, 11, 1, 6}));
    System.out.println("unCapitalizeCharsAt("+upperStr+", " + "new int[] {0}); --> " + RString.unCapitalizeCharsAt(upperStr, new int[] {0}));
    System.out.println("unCapitalizeCharsAt("+upperStr+", " + "new int[] {6}); --> " + RString.unCapitalizeCharsAt(upperStr, new int[] {6}));
    System.out.println("unCapitalizeCharsAt("+upperStr+", " + "new int[] {0, 5, 6}); --> " + RString.unCapitalizeCharsAt(upperStr, new int[] {0, 5, 6}));

    // trim takes the source string and a second string; the first four calls cover each pairing of
    // null and empty across the two arguments.
    System.out.println("trim(null, null) --> " + RString.trim(null,null));
    System.out.println("trim(null, \"\") --> " + RString.trim(null,""));
    System.out.println("trim(\"\", null) --> " + RString.trim("", null));
    System.out.println("trim(\"\", \"\") --> " + RString.trim("",""));
    // A one-character source with an empty second argument, then with a non-matching space, then
    // with the same single character as both arguments.
    System.out.println("trim(\"a\", \"\") --> " + RString.trim("a",""));
    System.out.println("trim(\"a\", \" \") --> " + RString.trim("a"," "));
    System.out.println("trim(\"a\", \"a\") --> " + RString.trim("a","a"));
    // "aba" has the second argument at both ends, and the quoted source has a quote character at
    // each end around the word air.
    System.out.println("trim(\"aba\", \"a\") --> " + RString.trim("aba","a"));
    System.out.println("trim(\"\"air\"\", \"\"\") --> " + RString.trim("\"air\"","\""));
    // Multi-character second arguments: "abab" is "ab" twice, and "abcabab" starts with one "ab"
    // and ends with two, so the output shows how repeated occurrences at each end come out.
    System.out.println("trim(\"abab\", \"ab\") --> " + RString.trim("abab","ab"));
    System.out.println("trim(\"abcabab\", \"ab\") --> " + RString.trim("abcabab","ab"));

    String tmpstr;

    // single report entry
    tmpstr="<logmessage><extendlog><logentry><loginfo><agent>coabsgrid-logagent</agent><timestamp>Monday, March 18, 2002 7:02:56 PM EST</timestamp><logformat>GLRML v.0.11</logformat></loginfo><client><agent>SampleClient</agent><timestamp>Monday, March 18, 2002 7:02:56 PM EST</timestamp></client><entry><report><agent>AGENTDOMAINS</agent><desc><![CDATA[definition of an agent domain.]]></desc><info><![CDATA[(AGENTDOMAINS :agent \"SampleClient\"  :domainsList ( (:domain \"JFMC HQ|Task Force COC\" :role foo) (:domain \"UK National HQ\" :role bar)) :defaultMsgSecurityList ( (:domain \"JFMC HQ|Task Force COC\" :level \"3\") (:domain \"UK National HQ\" :level \"2\")) )]]></info></report></entry></logentry></extendlog></logmessage>";
    // Every extraction starts searching at index 0 with "<entry>" as the opening tag and
    // "</entry>" as the closing one; this source holds exactly one entry, containing a report.
    String entryString =  RString.extractBetweenTags(tmpstr,0,"<entry>","</entry>");
    System.err.println("Source="+tmpstr);
    System.err.println("Extracted entry="+entryString);

    // single report entry defining a domain
    tmpstr="<logmessage><extendlog><logentry><loginfo><agent>coabsgrid-logagent</agent><timestamp>Monday, March 18, 2002 7:02:56 PM EST</timestamp><logformat>GLRML v.0.11</logformat></loginfo><client><agent>SampleClient</agent><timestamp>Monday, March 18, 2002 7:02:56 PM EST</timestamp></client><entry><report><agent>DEFINEDOMAIN</agent><desc><![CDATA[definition of an agent domain.]]></desc><info><![CDATA[(DEFINEDOMAIN :name \"UK National HQ\" :description (description :community \"UK\" :country \"UK\" :info \"some UK info\"))]]></info></report></entry></logentry></extendlog></logmessage>";
    // Again a single report entry, differing only in its payload.
    entryString =  RString.extractBetweenTags(tmpstr,0,"<entry>","</entry>");
    System.err.println("Source="+tmpstr);
    System.err.println("Extracted entry="+entryString);

    // comm rule with message 
    tmpstr="<logmessage><extendlog><logentry><loginfo><agent>coabsgrid-logagent</agent><timestamp>Wednesday, March 20, 2002 5:04:41 PM EST</timestamp><logformat>GLRML v.0.11</logformat></loginfo><client><agent></agent><timestamp>Wednesday, March 20, 2002 5:04:41 PM EST</timestamp></client><entry><comm><sender></sender><recipient>SampleClient</recipient><language>KQML</language><msgtype></msgtype><msg><![CDATA[(tell :sender SampleClient :receiver SampleClient :msgSecurityList (  (:domain \"US National HQ|Marines\" :level \"3\") (:domain \"UK National HQ\" :level \"2\")) )]]></msg></comm></entry></logentry></extendlog></logmessage>";
    // A single entry once more, this time holding a comm element instead of a report.
    entryString =  RString.extractBetweenTags(tmpstr,0,"<entry>","</entry>");
    System.err.println("Source="+tmpstr);
    System.err.println("Extracted entry="+entryString);

    // report entry followed by a comm entry with message
    tmpstr="<logmessage><extendlog><logentry><loginfo><agent>coabsgrid-logagent</agent><timestamp>Wednesday, March 20, 2002 5:04:41 PM EST</timestamp><logformat>GLRML v.0.11</logformat></loginfo><client><agent></agent><timestamp>Wednesday, March 20, 2002 5:04:41 PM EST</timestamp></client><entry><report><agent>AGENTDOMAINS</agent><desc><![CDATA[definition of an agent domain.]]></desc><info><![CDATA[(AGENTDOMAINS :agent \"SampleClient\"  :domainsList ( (:domain \"JFMC HQ|Task Force COC\" :role foo) (:domain \"UK National HQ\" :role bar)) :defaultMsgSecurityList ( (:domain \"JFMC HQ|Task Force COC\" :level \"3\") (:domain \"UK National HQ\" :level \"2\")) )]]></info></report></entry><entry><comm><sender></sender><recipient>SampleClient</recipient><language>KQML</language><msgtype></msgtype><msg><![CDATA[(tell :sender SampleClient :receiver SampleClient :msgSecurityList (  (:domain \"US National HQ|Marines\" :level \"3\") (:domain \"UK National HQ\" :level \"2\")) )]]></msg></comm></entry></logentry></extendlog></logmessage>";
    // This source holds two consecutive entries, a report then a comm, so one extractBetweenTags
    // call from index 0 shows which span is returned when the tags occur twice.
    entryString =  RString.extractBetweenTags(tmpstr,0,"<entry>","</entry>");
    System.err.println("Source="+tmpstr);
    System.err.println("Extracted entry="+entryString);

    // another unit test
    System.err.println("Same source, only now extracting multiple entries.");
    // Same two-entry source, walked by hand: extractAfterTag on "<entry>" followed by
    // extractBeforeTag on "</entry>" is printed as the first entry.
    String entryString1 = RString.extractAfterTag(tmpstr,0,"<entry>");
    String entryString2 = RString.extractBeforeTag(entryString1,0,"</entry>");
    System.err.println("Extracted first entry="+entryString2);
    // The second pass searches entryString1, the text kept from the first extractAfterTag call,
    // not the cut-down entryString2, and its result is printed as the second entry.
    entryString1 = RString.extractAfterTag(entryString1,0,"<entry>");
    entryString2 = RString.extractBeforeTag(entryString1,0,"</entry>");
    System.err.println("Extracted second entry="+entryString2);
  }
}
