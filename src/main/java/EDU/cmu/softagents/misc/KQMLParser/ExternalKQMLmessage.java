package EDU.cmu.softagents.misc.KQMLParser;

import EDU.cmu.softagents.retsina.Communicator.AgentMsg;
import EDU.cmu.softagents.retsina.Communicator.ExternalMsg;
import EDU.cmu.softagents.retsina.Communicator.InternalMsg;

import java.util.Enumeration;
import java.util.Vector;

/**  
     This class represents a KQMLMessage as a string in communication form.
     This is the class used when communicating with peer agents. 

     */
public class ExternalKQMLmessage 
  extends KQMLmessage
  implements ExternalMsg
{
  /**
   * Public and not final, so any code can change it for all instances.
   */
  public static boolean DEBUG = true;

  /** The fields which must exist in this ACL msg */
  private Vector requiredFields = null;

  /** The optional fields which should be appear in this ACL msg */
  private Vector optionalFields = null;

  /** Internal fields of this ACL msg */
  private Vector internalFields = null;

  /** Filtered fields of this ACL msg */
  private Vector filteredFields = null;


  /**
   * Every constructor must call init, because the four field lists start as null and every list
   * method dereferences them.
   */
  public ExternalKQMLmessage() {
    init();
  }

  public ExternalKQMLmessage(String msg) {
    // The parent parses msg first; init only fills the field lists and leaves the parsed values
    // alone.
    super(msg);
    init();
  }

  /** Build from the external form of an internal msg */
  public ExternalKQMLmessage(InternalMsg msg) {
    // Reparses the external string form of msg.
    super(msg.convertToExternal().toString());
    init();
  }

  /** Fill the field lists with the basic required and optional fields */
  private void init() {
    // The list is filled from AgentMsg.basicRequiredFields, so adding or removing names here
    // leaves that shared array unchanged.
    requiredFields = new Vector();
    for (int i=0; i < AgentMsg.basicRequiredFields.length; i++) {
      requiredFields.addElement(AgentMsg.basicRequiredFields[i]);
    }
    optionalFields = new Vector();
    for (int i=0; i < AgentMsg.basicOptionalFields.length; i++) {
      optionalFields.addElement(AgentMsg.basicOptionalFields[i]);
    }
    // Internal and filtered lists start empty.
    internalFields = new Vector();
    filteredFields = new Vector();
  } // init


  //--------------------------------------------------
  // Required, Optional, Internal, and Filtered Field Methods
  // These methods are public and synchronized
  //--------------------------------------------------
  
  /*
   ** Required Field Methods
   */

  /** Get the required fields in this KQMLmessage */
  public synchronized String[] getRequiredFields() {
    // Returns a copy, so changing the array does not change this message's list.
    String returnArray[] = new String[requiredFields.size()];
    requiredFields.copyInto(returnArray);
    return returnArray;
  } // getRequiredFields

  /** Add required fields to this KQMLmessage */
  public synchronized void addRequiredFields(String fields[]) {
    // Duplicates are not checked, so adding a name twice keeps two entries; a null array throws
    // NullPointerException.
    for (int i=0; i < fields.length; i++) {
      requiredFields.addElement(fields[i]);
    }
  } // addRequiredFields

  /** Remove required fields from this KQMLmessage */
  public synchronized void removeRequiredFields(String fields[]) {
    // removeElement drops only the first match, so a name added twice stays listed after one
    // removal; names not present are ignored.
    for (int i=0; i < fields.length; i++) {
      requiredFields.removeElement(fields[i]);
    }
  } // removeRequiredFields

  /** Clear required fields from this KQMLmessage */
  public synchronized void clearRequiredFields() {
    requiredFields.removeAllElements();
  } // clearRequiredFields

  /*
   ** Optional Field Methods
   */

  /** Get the optional fields in this KQMLmessage */
  public synchronized String[] getOptionalFields() {
    String returnArray[] = new String[optionalFields.size()];
    optionalFields.copyInto(returnArray);
    return returnArray;
  } // getOptionalFields

  /** Add optional fields to this KQMLmessage */
  public synchronized void addOptionalFields(String fields[]) {
    for (int i=0; i < fields.length; i++) {
      optionalFields.addElement(fields[i]);
    }
  } // addOptionalFields

  /** Remove optional fields from this KQMLmessage */
  public synchronized void removeOptionalFields(String fields[]) {
    for (int i=0; i < fields.length; i++) {
      optionalFields.removeElement(fields[i]);
    }
  } // removeOptionalFields

  /** Clear optional fields from this KQMLmessage */
  public synchronized void clearOptionalFields() {
    optionalFields.removeAllElements();
  } // clearOptionalFields

  /*
   ** Internal Field Methods
   */

  /** Get the internal fields in this KQMLmessage */
  public synchronized String[] getInternalFields() {
    String returnArray[] = new String[internalFields.size()];
    internalFields.copyInto(returnArray);
    return returnArray;
  } // getInternalFields

  /** Add internal fields to this KQMLmessage */
  public synchronized void addInternalFields(String fields[]) {
    for (int i=0; i < fields.length; i++) {
      internalFields.addElement(fields[i]);
    }
  } // addInternalFields

  /** Remove internal fields from this KQMLmessage */
  public synchronized void removeInternalFields(String fields[]) {
    for (int i=0; i < fields.length; i++) {
      internalFields.removeElement(fields[i]);
    }
  } // removeInternalFields

  /** Clear internal fields from this KQMLmessage */
  public synchronized void clearInternalFields() {
    internalFields.removeAllElements();
  } // clearInternalFields

  /*
   ** Filtered Field Methods
   */

  /** Get the filtered fields in this KQMLmessage */
  public synchronized String[] getFilteredFields() {
    String returnArray[] = new String[filteredFields.size()];
    filteredFields.copyInto(returnArray);
    return returnArray;
  } // getFilteredFields

  /** Add filtered fields to this KQMLmessage */
  public synchronized void addFilteredFields(String fields[]) {
    for (int i=0; i < fields.length; i++) {
      filteredFields.addElement(fields[i]);
    }
  } // addFilteredFields

  /** Remove filtered fields from this KQMLmessage */
  public synchronized void removeFilteredFields(String fields[]) {
    for (int i=0; i < fields.length; i++) {
      filteredFields.removeElement(fields[i]);
    }
  } // removeFilteredFields

  /** Clear filtered fields from this KQMLmessage */
  public synchronized void clearFilteredFields() {
    filteredFields.removeAllElements();
  } // clearFilteredFields

  //--------------------------------------------------
  // KQML Message Methods
  // These methods are public and synchronized
  //--------------------------------------------------

  /** Get the performative of this KQMLmessage */
  public synchronized String getPerformative() {
    return super.getValue("performative");
  } // getPerformative
    
  /** Set the performative of this KQMLmessage */
  public synchronized String setPerformative(String new_performative) {
    return setField("performative", new_performative);
  } // setPerformative
    
  /** Get field named field_name from this KQMLmessage */
  public synchronized String getField(String field_name) {
    return super.getValue(field_name);
  } // getField

  /** Set field named field_name to value new_value in this KQMLmessage 
   ** return previous value 
   */
  public synchronized String setField(String field_name, String new_value) {  
    // The old value is read before addFieldValuePair overwrites it, so it can be returned.
    String previous_value=super.getValue(field_name);
    super.addFieldValuePair(field_name, new_value);
    return previous_value;
  } // setField
  
  /** Determine if field field_name exists in this KQMLmessage */
  public synchronized boolean existsField(String field_name) {
    return super.existsField(field_name);
  } // existsField 

  /* Check if a non-null field exists with the given name */
  public synchronized boolean existsNonNullField(String field_name) {
    return super.existsNonNullField(field_name);
  } // existsNonNullField

  /** Determine if field field_name exists and has a non-empty value 
      in this KQMLmessage */
  public synchronized boolean existsNonEmptyField(String field_name) {
    return super.existsNonEmptyField(field_name);
  } // existsNonEmptyField 

  /** Remove field field_name from this KQMLmessage. 
      Returns its previous value, if it has one. */
  public synchronized String removeField(String field_name) {
    return super.removeField(field_name);
  } // removeField

  /** Get an enumeration containing the names of fields
      in this KQMLmessage 
  */
  public synchronized Enumeration getFieldNames() {
    return super.getFieldNames();
  } // getFieldNames 

  /* Clear the contents of this KQMLmessage */
  public synchronized void clearMsg() {
    super.clearMsg();
  } // clearMsg

  /* Return a String representation of this KQMLmessage */
  public synchronized String toString() {
    // Builds "(" plus the performative, then " :name value" for every other non-null field, then
    // ")". For example, performative tell and sender A give "(tell :sender A)". Without a
    // performative the text starts with "( :".
    String s_str = "(";

    //get and append the performative
    String val = getField("performative");
    if(null != val)
      s_str=s_str.concat(val);
    
    //append the field/value pairs other than the performative

    Enumeration e = getFieldNames();
    while (e.hasMoreElements()) {
      String k= (String) e.nextElement();
      // The performative is already written first, so it is not repeated as a :field pair.
      if(k.equals("performative"))
	continue;
	
      val = getField(k);
      // Fields whose value is null are left out entirely.
      if(null == val)
	    continue;

      s_str=s_str.concat(
			 " :" +k+" "+val
			 );
    }  //while (e.hasMoreElements())

    s_str=s_str.concat(")");

    return s_str;
  } // toString
  
  /*
   ** isValidMsg Method
   */

  /** Determine if this is a valid ACL msg. By valid, it 
      should have all of its required fields. */
  public synchronized boolean isValidMsg() {
    // Stops at the first missing required field, dumps every field through handleError, and
    // returns false.
    Enumeration e;
    e = requiredFields.elements();
    while (e.hasMoreElements()) {
      String required_field = (String) e.nextElement();
      boolean fieldFound = existsField(required_field);
      if (false == fieldFound) {
	super.handleError("ERROR:Missing field from externalKQMLmessage ="+required_field);
	Enumeration field_names = super.field_value_pairs.keys();
	while (field_names.hasMoreElements()) {
	  String name = (String)field_names.nextElement();
	  // A null name cannot be printed, so it is reported and skipped.
	  if(null==name) {
	    super.handleError("Dumping field, got a null field name so can't dump it.");
	    continue;
	  }
	  super.handleError("ERROR:"+
			    name +"=|"+ field_value_pairs.get(name) +"|"
			    );
	} //while (field_names.hasMoreElements()) 
	return false;
      } //if not found
      
      // The performative only has to exist; only sender and receiver must also be non-empty.
      if(required_field.equals("performative"))
	continue;
      
      //sender and receiver must not be empty
      if( required_field.equals("sender") || required_field.equals("receiver")) {
	boolean bEmptyField = existsNonEmptyField(required_field);
	// An empty sender or receiver makes the message invalid without any error being reported.
	if(false == bEmptyField)
	  return false;
      }

    } //while (e.hasMoreElements()) {
    
    return true;
  } // isValidMsg

  public synchronized Object clone(){
    // The four lists are cloned separately so that changing one message's lists does not affect
    // the other; the names in them are Strings, so copying the Vector alone is enough.
    ExternalKQMLmessage cloned = (ExternalKQMLmessage)super.clone();
    
    //clone the vectors
    Vector cpyRequiredFields=(Vector)requiredFields.clone();
    Vector cpyOptionalFields=(Vector)optionalFields.clone();
    Vector cpyInternalFields=(Vector)internalFields.clone();
    Vector cpyFilteredFields=(Vector)filteredFields.clone();

    cloned.requiredFields = cpyRequiredFields;
    cloned.optionalFields = cpyOptionalFields;
    cloned.internalFields = cpyInternalFields;
    cloned.filteredFields = cpyFilteredFields;
    return cloned;
  }

  public char getEOT(){
    // Every instance returns the same static character.
    return EOTchar;
  }

  public synchronized InternalMsg convertToInternalOld(){
    // Goes through the string form and reparses it, unlike convertToInternal, which copies field
    // by field.
    return new InternalKQMLmessage( this.toString());
  }
 
  /** Convert the agent msg from ExternalMsg to InternalMsg.
      It returns a different type of msg just due to different styles of
      representation of the msg: internally (iterated hashtbl) vs 
      externally.  */
  public synchronized InternalMsg convertToInternal(){
    // Each non-null field, including the performative, is copied directly with setField; the
    // required, optional, internal and filtered lists are not carried over.
    InternalKQMLmessage ret = new InternalKQMLmessage();

    InternalKQMLmessage out = null;
    String s = null;

    Enumeration e = this.getFieldNames();

    while (e.hasMoreElements()) {
      String k= (String) e.nextElement();
      s = getField(k);
      if(null==s)
	continue;
      ret.setField( k , s);
    }
    
    return ret;
  }

  /** Return a newly allocated instance of an External msg (of the extended class) */
  public ExternalMsg createExternalMsg() {
    // Returns a fresh message with the default field lists, not a copy of this one.
    return new ExternalKQMLmessage();
  }
  public ExternalMsg createExternalMsg(String msg) {
    return new ExternalKQMLmessage( msg);
  }
  public ExternalMsg createExternalMsg(Object m) {
    // The Object form always returns null.
    return null;
  }

  private static char EOTchar = (char)4; //ASCII end-of-transmission

} //end of class ExternalKQMLmessage
