/*
 * An agent-side KQML message that adds four lists of field names to the parsed message it extends:
 * required, optional, internal and filtered. Each constructor parses text through the superclass,
 * then init seeds the lists from the shared basic arrays. Field reads and writes go to the
 * superclass while holding this object's lock. isValidMsg checks the message against the required
 * and internal lists, and buildReplyMsg calls it before cloning. Both external conversions copy
 * the fields and then remove every name in the filtered list, so the internal-only data stays out
 * of the result.
 */
package EDU.cmu.softagents.misc.KQMLParser;

import EDU.cmu.softagents.retsina.Communicator.AgentMsg;
import EDU.cmu.softagents.retsina.Communicator.ExternalMsg;
import EDU.cmu.softagents.retsina.Communicator.InternalMsg;
import EDU.cmu.softagents.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

public class InternalKQMLmessage
    extends KQMLmessage
    implements InternalMsg
{

    /**
     * Shared by all instances; it gates the console output in createInternalMsg(Object) and
     * buildReplyMsg.
     */
    static public boolean DEBUG = true;

    /**
     * Names that isValidMsg demands be present; sender and receiver must also be non-empty.
     */
    private Vector requiredFields = null;

    private Vector optionalFields = null;

    private Vector internalFields = null;

    /**
     * Names removed from the result of convertToExternal and convertToExternalOld.
     */
    private Vector filteredFields = null;

    // CONSTRUCTORS.
    public InternalKQMLmessage() {
	super();
	init();
    }
    public InternalKQMLmessage(String m) {
	super(m);
	init();
    }
    public InternalKQMLmessage(ExternalMsg m) {
	// The external message is first converted to internal form, then its text is parsed again, so
	// the new object holds no reference to m.
	super(m.convertToInternal().toString());
	init();
    }
     
    // Initialization of internal params.
    private void init() {
	int i;
	
	// Required fields.
	requiredFields = new Vector();
	for (i=0; i<AgentMsg.basicRequiredFields.length; i++) {
	    requiredFields.addElement(AgentMsg.basicRequiredFields[i]);
	}

	// Optional fields.
	optionalFields = new Vector();
	for (i=0; i<AgentMsg.basicOptionalFields.length; i++) {
	    optionalFields.addElement(AgentMsg.basicOptionalFields[i]);
	}

	// Internal fields
	internalFields = new Vector();
	for (i=0; i<InternalMsg.basicInternalFields.length; i++) {
	    internalFields.addElement(InternalMsg.basicInternalFields[i]);
	}
	
	// Filtered fields.
	filteredFields = new Vector();
	// Filtered starts as a copy of internal, but the two are separate vectors, so later edits to
	// one do not change the other.
	Enumeration e = internalFields.elements();
	while (e.hasMoreElements()) {
	    filteredFields.addElement(e.nextElement());
	}
    }

    // InternalMsg functions:
    public synchronized String[] getRequiredFields() {
	// Every method that changes these vectors is synchronized on this object, so the size read
	// here equals the number of elements the loop enumerates.
	String[] fieldArray = new String[requiredFields.size()];
	Enumeration fl = requiredFields.elements();
	int i=0;
	while (fl.hasMoreElements()) {
	    fieldArray[i++] = (String) fl.nextElement();
	}
	return fieldArray;
    }
    public synchronized void addRequiredFields(String[] fields) {
	// No duplicate check is made, and Vector.removeElement drops only the first match, so a name
	// added twice must be removed twice.
	for (int i=0; i<fields.length; i++) {
	    requiredFields.addElement(fields[i]);
	}
    }
    public synchronized void removeRequiredFields(String[] fields) {
	for (int i=0; i<fields.length; i++) {
	    requiredFields.removeElement(fields[i]);
	}
    }
    public synchronized void clearRequiredFields() {
	requiredFields.removeAllElements();
    }

    public synchronized String[] getOptionalFields() {
	String[] fieldArray = new String[optionalFields.size()];
	Enumeration fl = optionalFields.elements();
	int i=0;
	while (fl.hasMoreElements()) {
	    fieldArray[i++] = (String)fl.nextElement();
	}
	return fieldArray;
    }
    public synchronized void addOptionalFields(String[] fields) {
	for (int i=0; i<fields.length; i++) {
	    optionalFields.addElement(fields[i]);
	}
    }
    public synchronized void removeOptionalFields(String[] fields) {
	for (int i=0; i<fields.length; i++)
	    optionalFields.removeElement(fields[i]);
    }
    public synchronized void clearOptionalFields() {
	optionalFields.removeAllElements();
    }

    public synchronized String[] getInternalFields() {
	String[] fieldArray = new String[internalFields.size()];
	Enumeration fl = internalFields.elements();
	int i = 0;
	while (fl.hasMoreElements()) {
	    fieldArray[i++] = (String) fl.nextElement();
	}
	return fieldArray;
    }
    public synchronized void addInternalFields(String[] fields) {
	for (int i=0; i<fields.length; i++)
	    internalFields.addElement(fields[i]);
    }
    public synchronized void removeInternalFields(String[] fields) {
	for (int i=0; i<fields.length; i++)
	    internalFields.removeElement(fields[i]);
    }
    public synchronized void clearInternalFields() {
	internalFields.removeAllElements();
    }

    public synchronized String[] getFilteredFields() {
	String[] fieldArray = new String[filteredFields.size()];
	Enumeration fl = filteredFields.elements();
	int i=0;
	while (fl.hasMoreElements()) {
	    fieldArray[i++] = (String) fl.nextElement();
	}
	return fieldArray;
    }
    public synchronized void addFilteredFields(String[] fields) {
	for (int i=0; i<fields.length; i++)
	    filteredFields.addElement(fields[i]);
    }
    public synchronized void removeFilteredFields(String[] fields) {
	for (int i=0; i<fields.length; i++)
	    filteredFields.removeElement(fields[i]);
    }
    public synchronized void clearFilteredFields() {
	filteredFields.removeAllElements();
    }

    public synchronized String getPerformative() {
	return super.getValue("performative");
    }
    public synchronized String setPerformative(String p) {
	return setField("performative", p);
    }
    public synchronized String getField(String name) {
	return super.getValue(name);
    }
    /**
     * The old value is read before it is overwritten, so the caller gets back the value that was
     * replaced.
     */
    public synchronized String setField(String name, String newVal) {
	String oldVal = super.getValue(name);
	super.addFieldValuePair(name, newVal);
	return oldVal;
    }
    public synchronized boolean existsField(String name) {
	return super.existsField(name);
    }    
    public synchronized boolean existsNonNullField(String name) {
	return super.existsNonNullField(name);
    }
    public synchronized boolean existsNonEmptyField(String name) {
	return super.existsNonEmptyField(name);
    }
    public synchronized String removeField(String f) {
	return super.removeField(f);
    }    
    public synchronized Enumeration getFieldNames() {
	return super.getFieldNames();
    }
    public synchronized void clearMsg() {
	super.clearMsg();
    }

    // Performative first, then every non-null field as " :name value".
    public synchronized String toString() {
	// Example: performative "tell" plus sender "a" and content "x" gives "(tell :sender a :content
	// x)", with the fields in getFieldNames order; with no performative it starts "( :sender a".
	String s = "(";
	String pf = getField("performative");
	if (pf!=null)
	    s = s.concat(pf);
	// for the rest of the fields:
	Enumeration enumF = getFieldNames();
	String fl, val;
	while (enumF.hasMoreElements()) {
	    fl = (String)enumF.nextElement();
	    // Skipped because the performative was already written right after the opening
	    // parenthesis.
	    if (fl.equals("performative"))
		continue;
	    val = getField(fl);
	    // Fields with a null value are left out of the text entirely.
	    if (val==null)
		continue;
	    s = s.concat(" :"+fl+" "+val);
	}
	return s.concat(")");
    }


    public synchronized boolean isValidMsg() {

	// the required fields
	Enumeration e = requiredFields.elements();
	String f;
	while (e.hasMoreElements()) {
	    f = (String)e.nextElement();
	    // For a required field, being present is usually enough; only sender and receiver must
	    // also hold a non-empty value.
	    if (!existsField(f)) {
		Debug.warn("Missing requiredField, fieldName="+f);
		return false;
	    } else if ((f.equals("sender")||f.equals("receiver"))
		       && !existsNonEmptyField(f)) {
		Debug.warn("Missing or empty requiredField, fieldName="+f);
		return false;
	    }
	}

	// the internal fields
	Enumeration ei = internalFields.elements();
	while (ei.hasMoreElements()) {
	    f = (String)ei.nextElement();
	    // Every internal field must be present and non-empty. The first failure logs a warning and
	    // returns false.
	    if (!existsField(f)) {
		Debug.warn("Missing internalField, fieldName="+f);
		return false;
	    } else if (!existsNonEmptyField(f)) {
		Debug.warn("Empty internalField, fieldName="+f);
		return false;
	    }
	}
	// no error so far.
	return true;
    }
    
    /**
       Overridden clone (need a deep clone of the Vectors).
    */
    public synchronized Object clone() {
	// first clone this level.
	InternalKQMLmessage cl = 
	    (InternalKQMLmessage) super.clone();
	// clone the vectors.
	Vector rF = (Vector) requiredFields.clone();
	Vector oF = (Vector) optionalFields.clone();
	Vector iF = (Vector) internalFields.clone();
	Vector fF = (Vector) filteredFields.clone();
	// set the vectors in the clone object.
	cl.requiredFields = rF;
	cl.optionalFields = oF;
	cl.internalFields = iF;
	cl.filteredFields = fF;
	return cl;
    }

    /**
       Does the conversion from internal to external message format.
       Basically removes from the new message the fields listed under
       "filteredFields" vector.
    */
    public synchronized ExternalMsg convertToExternalOld() {

	// pass through the text string.
	ExternalKQMLmessage em = new ExternalKQMLmessage(toString());

	// remove the filtered fields (internal to this kqml message).
	Enumeration ef = filteredFields.elements();
	String f;
	while (ef.hasMoreElements()) {
	    f = (String)ef.nextElement();
	    // Fields are removed from the new external message only; this message keeps its internal
	    // fields.
	    em.removeField(f);
	}
	return em;
    }

    /**
       Does the conversion from internal to external message format.
       Basically removes from the new message the fields listed under
       "filteredFields" vector.
    */
    public synchronized ExternalMsg convertToExternal() {

	// traverse this object's fields.
	ExternalKQMLmessage em = new ExternalKQMLmessage();

	Enumeration e;
	Object f1 = null, f2 = null;

	// put all non-null fields of this message in the new one.
	e = this.getFieldNames();
	// Fields are copied one by one rather than by parsing toString(); fields whose value is null
	// are skipped.
	while (e.hasMoreElements()) {
	    f1 = e.nextElement();
	    f2 = this.getField((String)f1);
	    if (f2 == null)
		continue;
	    else
		em.setField((String)f1,(String)f2);
	}
	// remove the filtered fields (internal to this kqml message).
	Enumeration ef = filteredFields.elements();
	String f;
	while (ef.hasMoreElements()) {
	    f = (String)ef.nextElement();
	    // This runs after the copy, so a filtered name never reaches the external message,
	    // whatever its value.
	    em.removeField(f);
	}
	return em;
    }

    /**
       Create an instance of an InternalMsg.
    */
    public InternalMsg createInternalMsg() {
	return new InternalKQMLmessage();
    }
    public InternalMsg createInternalMsg(String m) {
	return new InternalKQMLmessage(m);
    }
    public InternalMsg createInternalMsg(Object o) {
	// Any KQMLmessage is parsed again from its text. Any other type, including null, returns null.
	if (o instanceof KQMLmessage)
	    return new InternalKQMLmessage(o.toString());
	if (DEBUG)
	    System.out.println("InternalKQMLmessage.createInternalMsg: "+
			       "Argument must be a KQMLmessage object.");
	return null;
    }

    /**
       Special function; implements all that is necessary to build a reply
       to this message.
    */
    public synchronized InternalMsg 
	buildReplyMsg(String perf, String cont, String replyWith)
    {
	// An invalid message yields null instead of a reply, so callers must check the result.
	if (!isValidMsg()) {
	    if (DEBUG)
		System.out.println("InternalKQMLmessage.buildReplyMsg:"+
				   " Invalid msg, this: "+toString());
	    return null;
	}
	// The clone keeps every other field and all four name lists; only the routing and content
	// fields below are overwritten.
	InternalKQMLmessage msg = (InternalKQMLmessage)clone();
	// Values are read from this message, not from msg, so the swap is correct in either order.
	// Example: sender a, receiver b, reply-with r1 gives a reply with sender b, receiver a,
	// in-reply-to r1.
	msg.setField("sender", getField("receiver"));
	msg.setField("receiver", getField("sender"));
	msg.setField("performative", perf);
	msg.setField("content", cont);
	msg.setField("in-reply-to", getField("reply-with"));
	msg.setField("reply-with", replyWith);
	return msg;
    }
    /**
       Special function; implements all that is necessary to build a reply
       to this message. The reply-with field of the reply is set to a
       single space.
    */
    public synchronized InternalMsg buildReplyMsg(String perf, String cont) {
	// A single space is passed instead of null, so the reply always has a reply-with value.
	return buildReplyMsg(perf, cont, " ");
    }
}
