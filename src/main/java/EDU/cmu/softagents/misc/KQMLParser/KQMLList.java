package EDU.cmu.softagents.misc.KQMLParser;

import java.util.Enumeration;
import java.util.Vector;

/**
   Supporting methods to act with lists.
   
   <br><br>Contains the
   following methods:
   
   <ul>
   <li>car (getFirstElement)
   <li>cdr (getRest)
   <li>nth (select the nth element form the list)
   <li>isEmpty (test whether the list is empty)
   </ul>
*/
public class KQMLList {
    
    /**
     * A list is encoded as nested KQML messages: (list :element x :rest (list ...)).
     */
    public static final String LIST_KEY = "list";
    public static final String ELEMENT_KEY = "element";
    public static final String REST_KEY = "rest";
    /**
     * This is null, and isEmpty compares against it with ==, which only works because it is null.
     */
    public static final String EMPTY_STRING = null;
    
    
    /**
       Stores this list.
    */
    private String list = null;
    
    public String getList()
    {  return list;  }
    
    /**
       Use this method to construct a new, empty list.
    */
    public KQMLList()
    { }
    /**
       Use this method to construct a new list with all its elements.
       Gets the elements of a list and constructs the string that
       represents that list in Lisp.
       @param eList A Vector enumerator with the list elements.
    */
    public KQMLList(Enumeration eList) {
	list = constructList(eList);
    }
    /**
       Constructs either an empty list (when list is null), or a pre-existing 
       list.
    */
    public KQMLList(String oList)
    { list = oList; }
    
    /**
       This method create a string representing a list of the elements 
       contained in Enumeration eList.
    */
    public static String constructList(Enumeration eList)
    {  
	String newList;
	int numParenthesises;
	
	// One "(" for the outer list and one per element after the first. The closing loop emits the
	// same count. Example: a, b gives "(list :element a :rest (list :element b))". No elements
	// gives "(list)".
	numParenthesises = 1;
	newList = "(" + LIST_KEY;
	
	while (eList.hasMoreElements())
	{  newList = newList + " " + ":" + ELEMENT_KEY + " ";
	newList = newList + eList.nextElement().toString();
	if (eList.hasMoreElements())
	{  numParenthesises++;
	newList = newList + " " + ":" + REST_KEY + " " +
	    "(" + LIST_KEY;   }
	}
	
	while (numParenthesises > 0)
	{  newList = newList + ")";
	numParenthesises--; }
	return newList;
    }
    
    public String getFirstElement()
    { return getFirstElement(getList()); }
    /**
       Gets the first element of the list.
       @param list A Lisp list.
       @return The string representation of the first element of the list.
    */
    public static String getFirstElement(String list)
    {   
	KQMLmessage lList;
	 
	lList = new KQMLmessage(list);
	return lList.getValue(ELEMENT_KEY);
    }
    
    public String getRest()
    {  return getRest(getList());   }
    /**
       Gets the rest of the list.
       @param list A Lisp list.
       @return The list containing the rest of the elements of the list 
               parameter.
    */
    public static String getRest(String list)
    {  KQMLmessage lList;
    lList = new KQMLmessage(list);
    return lList.getValue(REST_KEY);
    }
    
    /**
       Get the nth element of a list.
    */
    public String nth(int n)
    {
	return nth(getList(), n);
    }
    /**
       Get the nth element of a list.
    */
    public static String nth(String theList, int n)
    {
	// Counts from 0 and re-parses the remaining list at every step. A negative n returns null.
	if (n==0) 
	    return getFirstElement(theList);
	else if (n<0)
	    return null;
	else
	    return nth(getRest(theList), n-1);
    }
    
    public boolean isEmpty()
    {  return isEmpty(getList());
    }
    /**
       Test to see if a list received as a string is empty.
       @param oList An string with a Lisp list.
       @return True if the list is empty, false otherwise.
    */
    public static boolean isEmpty(String oList)
    {  return getFirstElement(oList) == EMPTY_STRING;
    }
    
    // Debugging
    public static void main(String[] args) {
	Vector lofElements = new Vector();
	lofElements.addElement( "one");
	lofElements.addElement( "two");
	lofElements.addElement( "three");
	lofElements.addElement( "four");
	lofElements.addElement( "five");
	lofElements.addElement( "sex");
	
	Vector emptyVector = new Vector();
	KQMLList lProc = new KQMLList(lofElements.elements());
	
	System.out.println("The message is: " + lProc.getList());
	System.out.println();
	
	System.out.println("The first element is: " +
			   lProc.getFirstElement());
	
	System.out.println();
	
	System.out.println("The rest of the list is: " +
			   lProc.getRest());
	
	System.out.println();
	
	System.out.println("The third element is: " +
			   lProc.nth(2));
	
	System.out.println();
	
	System.out.println("The 6th element is: " +
			   lProc.nth(6));
	System.out.println();
	
	System.out.println("The 7th element is: " +
			   lProc.nth(7));
	System.out.println();
	
	System.out.println("The 8th element is: " +
			   lProc.nth(8));
	
	System.out.println();
	
	System.out.println("The empty vector is: " +
			   constructList(emptyVector.elements()));
	
	
    }    
}
