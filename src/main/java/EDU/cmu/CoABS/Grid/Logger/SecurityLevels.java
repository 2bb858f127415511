package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.util.Debug;
import EDU.cmu.softagents.util.RString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//
// Set of security levels, one per domain.

public class SecurityLevels {

    // contains domains and levels for domains.  Used internally for
    // debugging purposes.
    private String securityLevelList = null;
    // hashmap from domainNameString to integer security level

    // The domains String array is cached in domains, and is reset
    // whenever a level is added.

    private Map levelMap = null;

    private String[] domains = null;

    /**
     * The domain array is built lazily from the map keys and kept until addLevel clears it, so
     * every caller gets the same array. For an empty map this returns a one-element array holding
     * null, because toArray fills the seed array and marks its end with null.
     */
    public String[] getDomains() {
	synchronized (levelMap) {
	    if (domains == null) {
		domains = new String[1];
		domains = (String[]) levelMap.keySet().toArray(domains);
	    }
	    return domains;
	}
    }

    // constructor, parse the string into a map of domains and levels.
    public SecurityLevels(String securityLevelList) {
	// securityLevelList must not be null, since parse calls trim on it.
	this.securityLevelList = securityLevelList;
	this.levelMap = new HashMap();

	// A malformed entry ends parsing, but entries before it stay in the map. A level that is not a
	// decimal integer throws NumberFormatException out of this constructor.
	parse(securityLevelList);
    }

    /**
     * A domain that is already present gets its level replaced, so the last entry for a domain
     * wins.
     */
    public void addLevel(String domainName, String level) 
    {
	Debug.debug("domainName ='" + 
		    domainName + "', level='" + level + "'");

	synchronized (levelMap) {
	    int levelValue = Integer.parseInt(level);

	    Integer levelInteger = new Integer(levelValue);

	    levelMap.put(domainName, levelInteger);
	    // Clearing the cache makes the next getDomains call include this domain.
	    domains = null;
	}
    }

    /**
     * Returns null when the domain has no level.
     */
    public Integer getLevel(String domainName) 
    {
	synchronized (levelMap) {
	    return (Integer) levelMap.get(domainName);
	}
    }

    /**
     * Grants access when our stored level is at or below the given level, and denies an unknown
     * domain. For example, stored 2 with given 3 is true, and given 1 is false. level must not be
     * null.
     */
    public boolean checkAccess(String domainName, Integer level)
    {
	Integer levelInteger = null;

	// Only the lookup needs the lock; the comparison works on the Integer already fetched.
	synchronized (levelMap) {
	    levelInteger = (Integer) levelMap.get(domainName);
	}

	if (levelInteger == null)
	    return false;
	else if (levelInteger.intValue() <= level.intValue())
	    return true;
	else 
	    return false;
    }

    public boolean hasDomain(String domainName)
    {
	synchronized (levelMap) {
	    if (levelMap.get(domainName) != null)
		return true;
	    else
		return false;
	}
    }

    // Compare another set of security levels to our own.  Return true if,
    // for at least one of our domains, the other set has a level at least
    // as high as ours; otherwise return false.
    public boolean checkAccess(SecurityLevels secLevel)
    {
	// Example: ours {A:2, B:3} and other {B:3} gives true, because 3 >= 3. Other {A:1} gives
	// false. An empty set of our own always gives false.
	Map snapshot = null;
	synchronized (levelMap) {
	    snapshot = new HashMap(levelMap);
	}

	for (Iterator it = snapshot.keySet().iterator();
	     it.hasNext();) {
	    String domainName = (String) it.next();
	    Integer level = (Integer) snapshot.get(domainName);

	    Integer checkLevel = secLevel.getLevel(domainName);

	    if (checkLevel != null && checkLevel.intValue() >= level.intValue()) {
		return true;
	    }
	}

	return false;
    }

    // Parse a data string representing a set of security levels.
    // The data string is in the form:
    //
    // ((:domain "domain1" :level "level")
    //  (:domain "domain2" :level "level")
    //  (:domain "domain3" :level "level")
    //  ...)
    private void parse(String dataString)
    {
	// Surrounding whitespace and the outer list parentheses are removed first, so an empty list
	// adds nothing.
	dataString = RString.removeParens(dataString.trim()).trim();

	if (dataString.equals("")) {
	    return;
	}

	char[] c = new char[dataString.length()];
	dataString.getChars(0, dataString.length(), c, 0);
	// pos only moves forward. Every return below leaves in place the entries already added by
	// earlier passes of the loop.
	int pos = 0;

	String domainName = null;
	String level = null;

	int domainValueStartIndex = 0;
	int domainValueEndIndex = 0;

	int levelValueStartIndex = 0;
	int levelValueEndIndex = 0;

	String domainNameString = null;
	String levelValueString = null;

	// parse domain&level pairs surrounded by parens

	for (; pos < c.length; ) {
	    // check first character @ pos = "("
	    if (c[pos] != '(') {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing left paren",
				    pos, c);
		return;
	    }
	    pos++;  // start scanning after (

	    //////////////////////////////////////////////////////////////////////
	    //
	    //   domain group parsing
	    //
	    //////////////////////////////////////////////////////////////////////
	    // parse in form:  ( :domain "domainName" :level "levelName" )

	    // skip past white space to :domain

	    pos = RString.skipWhiteSpace(pos, c, "Missing :domain");
	    if (pos == -1) 
		return;

	    // ":domain" is 7 characters long, so all of them must lie within the array before they are
	    // compared.
	    if ((pos + 7) > c.length) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing ':domain' field",
				    pos, c);
		return;
	    }

	    // Should be at begining of ":domain", if so, skip past it

	    if ((c[pos] != ':') ||
		(c[pos+1] != 'd') ||
		(c[pos+2] != 'o') ||
		(c[pos+3] != 'm') ||
		(c[pos+4] != 'a') ||
		(c[pos+5] != 'i') || 
		(c[pos+6] != 'n')) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing ':domain' tag",
				    pos, c);
		return;
	    }
	    pos += 7;  // skip past :domain
	
	    if (pos >= c.length) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing ':domain' value",
				    pos, c);
		return;
	    }

	    // enforce white space between tag and value
	    if (!RString.isWhiteSpace(c[pos])) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing white space separator after " +	
				    "':domain' tag",
				    pos, c);
		return;
	    }

	    // skip past white space to the opening quote for domain value
	    pos = RString.skipWhiteSpace(pos, c, "Missing :domain value");
	    if (pos == -1) {
		return;
	    }

	    if (c[pos] != '"') {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing opening \" for domain value",
				    pos, c);
		return;
	    }

	    // parse out the domain value
	    domainValueStartIndex = pos;
	    // The extraction below takes pos as one past the closing quote. For "ab" opening at 10,
	    // pos is 14 and the value is characters 11 and 12.
	    domainValueEndIndex = RString.skipQuotedString(c, domainValueStartIndex);
	    pos = domainValueEndIndex;

	    // Text must follow the value because the :level tag is still required.
	    if (pos >= c.length) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing ':domain' value",
				    pos, c);
		return;
	    }	    

	    domainName = (new String(c, 
				     domainValueStartIndex + 1,
				     pos - domainValueStartIndex - 2)).trim().intern();

	    ////////////////////////////////////////
	    //
	    //   Level Parsing
	    //
	    ////////////////////////////////////////
	
	    // skip past white space to :level
	    pos = RString.skipWhiteSpace(pos, c, "Missing :level");
	    if (pos == -1) 
		return;
	
	    // ":level" is 6 characters long, so all of them must lie within the array before they are
	    // compared.
	    if ((pos + 6) > c.length) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing ':level' field",
				    pos, c);
		return;
	    }

	    // Should be at begining of ":level", if so, skip past it
	    if ((c[pos] != ':') ||
		(c[pos+1] != 'l') ||
		(c[pos+2] != 'e') ||
		(c[pos+3] != 'v') ||
		(c[pos+4] != 'e') ||
		(c[pos+5] != 'l')) {

		RString.printErrMsg("SecurityLevels.parse",
				    "Missing ':level' tag",
				    pos, c);
		return;
	    }
	    pos += 6;  // skip :level
	    
	    if (pos >= c.length) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing ':level' value",
				    pos, c);
		return;
	    }

	    // enforce white space between tag and value
	    if (!RString.isWhiteSpace(c[pos])) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing white space separator after ':level' tag",
				    pos, c);
		return;
	    }

	    // skip past white space to first quote
	    pos = RString.skipWhiteSpace(pos, c, "Missing :level value");
	    if (pos == -1) {
		return;
	    }
	    if (c[pos] != '"') {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing opening \" for level value",
				    pos, c);
		return;
	    }

		// parse out the level value
	    levelValueStartIndex = pos;
	    levelValueEndIndex = RString.skipQuotedString(c, levelValueStartIndex);
	    pos = levelValueEndIndex;

	    // Text must follow the value because the entry's closing paren is still required.
	    if (pos >= c.length) {
		RString.printErrMsg("SecurityLevels.parse",
				    "Missing ':level' value",
				    pos, c);
		return;
	    }	    

	    level = (new String(c, levelValueStartIndex + 1,
				pos - levelValueStartIndex - 2)).intern();
	    level = level.trim().intern();

	    // skip past white space to finish off the list's closing paren
	    pos = RString.skipWhiteSpace(pos, c, "Missing :level");
	    if (pos == -1) 
		return;
	    if (c[pos] != ')') {
		RString.printErrMsg("SecurityLevels.parse",
				    "Extra stuff in security level entry",
				    pos, c);
		return;
	    }
	    pos += 1;  // skip closing paren.
	    // Whitespace between entries is skipped, so the next pass starts at the next '('.
	    pos = RString.skipWhiteSpace(pos, c, null);


	    domainNameString = RString.removeDoubleQuotes(domainName).trim().intern();
	    levelValueString = 
		RString.removeDoubleQuotes(level).trim().intern();

	    /* add new entry */
	    this.addLevel(domainNameString, levelValueString);
	
	}
    }

    /*--------------------------------------------------------------------------*/

    public static void main(String args[]) 
    {
	SecurityLevels levels;

	// Every parse call below adds to the same map, so later strings override the levels set by
	// earlier ones. For example, "UK National HQ" ends at 1.
	levels = new SecurityLevels("foo");

	String test = null;

	test = "( (:domain \"JFMC HQ|Task Force COC\" :level \"3\") " + 
	    "(:domain \"UK National HQ\" :level \"2\"))";
	System.err.println("Trying to parse test=" + test);

	levels.parse(test);

	test = "( (:domain \"US National HQ|Marines\" :level \"3\") " + 
	    "(:domain \"UK National HQ\" :level \"2\"))";
	System.err.println("Trying to parse test=" + test);

	levels.parse(test);

	test = "( (:domain \"JFMC HQ|Task Force COC\" :level \"1\") " + 
	    "(:domain \"UK National HQ\" :level \"4\")) ";
	System.err.println("Trying to parse test=" + test);

	levels.parse(test);
	
	test = "( (:domain \"US National HQ|Marines\" :level \"3\") " + 
	    "(:domain \"UK National HQ\" :level \"2\"))";
	System.err.println("Trying to parse test=" + test);

	levels.parse(test);
	
	test = "(  (:domain \"US National HQ|Marines\" :level \"1\") " + 
	    "(:domain \"UK National HQ\" :level \"1\"))";
	System.err.println("Trying to parse test=" + test);

	levels.parse(test);

	test = "(  (:domain \"US National HQ|Marines\" :level \"1\")) ";
	System.err.println("Trying to parse test=" + test);

	levels.parse(test);

	test = "(  (:domain \"UK National HQ\" :level \"1\"))";
	System.err.println("Trying to parse test=" + test);

	levels.parse(test);
    }

    /**
     * Gives "domain:level, " for each entry, trailing separator included, in the map's iteration
     * order. An empty set gives "".
     */
    public String toString()
    {
	String levelStr = "";
	synchronized (levelMap) {
	    for (Iterator it = levelMap.keySet().iterator();
		 it.hasNext();) {
		String domain = (String) it.next();
		Integer level = (Integer) levelMap.get(domain);
		
		levelStr = levelStr + domain + ":" + level + ", ";
	    }
	}
	return levelStr;
    }
}
