package EDU.cmu.softagents.misc.KQMLParser;

import java.util.Enumeration;
import java.util.Vector;

/**
   ListOf Parser which breaks down a string of the form
   <br> (listof element1 element2 elementN)
   <br> into its elements, each kept as a string.

   <br><br> Elements are either forms or athoms.
   Normally, for  (x y z), x,y and z would be atoms;
   on the other hand, in ((x y) z), (x y) is a structure, and
   since the beginning of it is with a parenthesis, then this structure
   is called a form.
*/
public final class ListOfParser{

    private static final char OpenParen = '(';
    private static final char ClosedParen = ')';
    public static final String ListOf = "listof";   /* the Keyword*/


	/** Exception class which is thrown whenever a
malformed listof is loaded into the parser. */
public static class MalformedListException extends RuntimeException {

	public MalformedListException(String msg){
	super(msg);
    }
}


    //_______________________________________________________________

    /** The variable with the elements */
    private Vector elements = new Vector();
    /**
     * Returns the live Vector. Elements accumulate across parseListOf calls on the same parser,
     * since the Vector is never cleared.
     */
    public Vector getElements() {
	return elements;
    }
    public Enumeration elements() {
	 return elements.elements();
    }
    
    /** The variable with the original string that
was parsed */
    private String originalMessage;
    /** The variable with the last parsed error. */
    private String ErrorMessage = "";
   

    /** Parses the given string right away. */
    public ListOfParser(String aString)  
	throws MalformedListException {
	parseListOf(aString);
    }

    public ListOfParser(){ }

    /** Parses a (listof ...) string and adds its elements
to this parser's element list. */
    public Enumeration parseListOf(String aString)
	throws MalformedListException{

	// Set first so that every error message can quote the input.
	originalMessage = aString;


	// 1) Is there an initial parenthesis?
	String initOk = checkFirstOpen(aString);

	String keywordOk = null;
	if(initOk!=null)
	    // 2) Is the keywork ListOf there?
	    keywordOk  = checkKeywork(initOk);

	if(keywordOk!=null){
	    // 3) Collect and detect forms and athoms
	    String lastStep = collectElements(keywordOk);
	    
	    // 4) Makes sure that there is a closed parenthesis
	    if(!checkLastClosed(lastStep))
		{
		    ErrorMessage = "ERROR: The list "+ 
			aString+" does not end with a closed parenthesis";
		    throw new MalformedListException(ErrorMessage);
		}
	}

	// Return the elements - safe elements() ...
	return elements.elements();
    }


    /** Builds a KQMLList from the collected elements. */
    public KQMLList toKQMLList(){
	return new KQMLList(elements());
    }
    
    /** Returns the original string that was parsed. */
    public String toString(){
	return originalMessage;
    }
    
    /**
       The first parenthesis is needed.
       
       @args The KQML that has to hold this class's format
       @return the string after the initial parenthesis;
       throws MalformedListException if there is none.
    */
    private final String checkFirstOpen(String aList)
	throws MalformedListException {
	// The index
	int i = 0;

	// Any characters before the first "(" are skipped. An empty string has no "(" and is
	// rejected with MalformedListException.
	while (i!=aList.length()){
	    // Get the character.
	    char c  = aList.charAt(i);
	    if(c==OpenParen) return aList.substring((i+1));
	    i++;
	}

	// If it was not found, complain...
	ErrorMessage = "ERROR: ListOfParser: the string "+originalMessage+
	    " is not a properly formatted "+	    
	    "(listOf x y z). Initial open parenthesis not found";
	throw new MalformedListException(ErrorMessage);
    }
    
    /**
       Make sure the listof keyword is there
       
       @return the string without the keyword; throws
       MalformedListException if the keyword was not there.
    */
    private String checkKeywork(String aList){
	// The match is case-sensitive, and the keyword must be followed by whitespace or ')', so
	// "(listofx a)" fails. A remainder shorter than the keyword plus one character is
	// rejected with MalformedListException.
	if(aList.length() > ListOf.length() &&
	   aList.substring(0, ListOf.length()).equals(ListOf) &&
	   (isSpace(aList.charAt(ListOf.length()))||
	    aList.charAt(ListOf.length())==ClosedParen))
	    return aList.substring(ListOf.length());
	else 
	    {  ErrorMessage = "ERROR: ListOfParser: keywork \""+ListOf+
	       "\" not found in "+originalMessage;
	    throw new MalformedListException(ErrorMessage); }
    }
    
    /** Determine if the char is a white space
@args the char we get
*/
 private boolean isSpace(char c){
     return (c==' '||c=='\n'||c=='\t');
     }

    /** 3) Collect and detect forms and athoms.
	This is the core method of the parser; it calls itself on the
	rest of the string and returns what is left after the last element. */
    private String collectElements(String aString){
	int i = 0; 
	int finalIndex = 0 ;
	int length = aString.length();
	// Skip the forward white spaces
	while (i!=length && isSpace(aString.charAt(i)))
	    i++;


	// Running out of input returns "", which checkLastClosed rejects.
	if(i==length)	    /* last element */
	    return aString.substring(i, length);
	
	/* We are here in the first non-white space character!*/
	
	

	// Detect a form
	char c = aString.charAt(i);
	// A ')' at this level ends the list. Whatever follows it is ignored, so "(listof a b) junk"
	// yields a and b.
	if(c=='(')
	    // Find the final parenthesis
	    finalIndex = parseForm(i, length, aString);
	else if(c==')')
	    return aString.substring( i, length); // Reached the end!
	else
	    /* It is then an athom. */
	    finalIndex = parseAthom(i, length, aString);

	// Add and continue parsing the rest of the string.
	elements.addElement(aString.substring(i, finalIndex));
	// Each element adds one level of recursion, so very long lists deepen the stack.
	return collectElements(aString.substring(finalIndex, length));
    }


    /** Returns the pointer after the end of the form
@args the starting position (must be right in the first character
of the form)  and the string*/
    private int parseForm(int i, int length, String aString){
	// Example: "(a (b)) c" starting at 0 returns 7, just past the matching ')'.
	int position = i + 1;
	int matching = 1;
	while (matching!=0 && position!=length){
	    if(aString.charAt(position)=='(')
		matching++;
	    else if(aString.charAt(position)==')')
		matching--;
	    position++;
	}
	
	// The input ran out before the depth returned to 0.
	if(matching!=0){
	    ErrorMessage = 
		"ERROR:: ListOfParser.parseForm: Unbalanced parenthesis in "+aString;
	     throw new MalformedListException(ErrorMessage);
	}
	return position;
    }

    /** Returns the final pointer of the athom
@args the starting position and the string*/
    private int parseAthom(int i, int length, String aString){
	int position = i;
	do{
	    // An atom ends at whitespace or ')', so "a)" yields "a" and leaves ")" to close the list.
	    // A '(' inside an atom is kept, so "a(b" is one atom.
	    if(aString.charAt(position)==')'||isSpace(aString.charAt(position)))
		break;
	    position++;
	    }
        while (position!=length);
	
	return position;
    }


    /** Return true if the string starts with a ')' character  */
    private boolean checkLastClosed( String aString){
	// An empty remainder means the list was never closed.
	if(aString.length()>0)
	    return aString.charAt(0)==')';
	return false;
    }

    //____________________________________________________________
    // Test bed.

    public static void main (String[] args){
	ListOfParser lop6 = new ListOfParser(	
					     "(listof (el1) (el2) (el3))"
				     );
	System.out.println("ListOfParser.main: lop6 tot elements="+
			   lop6.getElements().size());

    }
}
