/*
 * Holds optional start/end bounds for five value kinds: Date, double, float, int and long. Each
 * kind is set on its own through its setRange, which throws RangeException when the end comes
 * before the start. Only the int bounds are used by intInRange and toString. Unset numbers are 0
 * and unset dates null, so isOfType and getTypes treat a kind as set when either bound differs
 * from that default; a range from 0 to 0 therefore reads as unset.
 */
package EDU.cmu.softagents.util;

import java.util.Date;

public class Range
  {
  public static boolean DEBUG = false;

  // *** VARIABLES ***
  private Date   start_D;
  private Date   end_D;
  private double start_d;
  private double end_d;
  private float  start_f;
  private float  end_f;
  private int    start_i;
  private int    end_i;
  private long   start_l;
  private long   end_l;

  public static final String DATE_TYPE        = "Date_Range";   
  public static final String DOUBLE_TYPE      = "Double_Range";
  public static final String FLOAT_TYPE       = "Float_Range";   
  public static final String INT_TYPE         = "Int_Range";   
  public static final String LONG_TYPE        = "Long_Range";   

  
  // *** CONSTRUCTORS ***
  public Range  (Range r) { this();  // 'this' is Java's "self-reference"...
			    // Copies all ten fields. Date bounds are shared references, so changing one Date
			    // object changes both ranges.
			    start_D = r.start_D;
			    end_D   = r.end_D;
			    start_d = r.start_d;
  			    end_d   = r.end_d;
			    start_f = r.start_f;
  			    end_f   = r.end_f;
			    start_i = r.start_i;
  			    end_i   = r.end_i;
			    start_l = r.start_l;
  			    end_l   = r.end_l;
			   }
  
  // Default constructor ... trivial.
  public Range  () { }
  
  public Range  (Date s, Date e)  { this(); setRange (s, e); }
  public Range   (double s, double e) { this(); setRange (s, e); }
  public  Range (float s, float e)     { this(); setRange (s, e); }
  public  Range  (int s, int e)     { this(); setRange (s, e); }
  public  Range   (long s, long e)   { this(); setRange (s, e); }

  
// *** METHODS ***
public void setRange  (Date s, Date e)
  {
  // Equal dates pass, since before is strict. A null end is accepted with any start; a non-null
  // end needs a non-null start that is not after it.
  if ( (e != null) && ( (s == null) || e.before(s) ) )
    throw new RangeException ("Range.setRange() ERROR:  <end date> cannot precede <start date>!");
  start_D = s;   end_D = e;
  }


public void setRange (double s, double e)
  {
  // Equal bounds are allowed, so a one-value range such as (3, 3) is valid.
  if (s > e)
    throw new RangeException ("Range.setRange(s="+s+", e="+e+") constructor ERROR:  s > e!");
  start_d = s;   end_d = e;
  }


public void setRange (float s, float e)
  {
  if (s > e)
    throw new RangeException ("Range.setRange(s="+s+", e="+e+") constructor ERROR:  s > e!");
  start_f = s;   end_f = e;
  }


public void setRange  (int s, int e)
  {
  if (s > e)
    throw new RangeException ("Range.setRange(s="+s+", e="+e+") constructor ERROR:  s > e!");
  start_i = s;   end_i = e;
  }


public void setRange  (long s, long e)
  {
  if (s > e)
    throw new RangeException ("Range.setRange(s="+s+", e="+e+") constructor ERROR:  s > e!");
  start_l = s;   end_l = e;
  }


/**
 * sInclusive picks >= or > at the start and eInclusive picks <= or < at the end. With start 1 and
 * end 5, i=5 passes only when eInclusive is true.
 */
public boolean intInRange (int i, boolean sInclusive, boolean eInclusive)
  {
  boolean inRange = false;

  if (sInclusive && (i >= start_i) )
    inRange = true;
  else if (!sInclusive && (i > start_i) )
    inRange = true;

  if (inRange && eInclusive && (i <= end_i) )
    inRange = true;
  else if (inRange && !eInclusive && (i < end_i) )
    inRange = true;
  else
    inRange = false;

  return (inRange);
  }
  
  
public boolean intInRange (int i)
  { return (intInRange (i, true, true)); }
  
  
/**
 * Shows only the int bounds, whatever kind was set.
 */
public String  toString()
  { return ("[Range:  start="+start_i+", end="+end_i+"]"); }


public boolean isOfType(String checkType) {
  boolean rtnBool = false;
  // A null checkType throws NullPointerException here; an unknown name is printed to stderr and
  // gives false.
  if(checkType.equals(this.DATE_TYPE)) {
  	if((start_D==null) && (end_D==null))
	  rtnBool=false;
	else
	 rtnBool=true;
  } else if(checkType.equals(this.DOUBLE_TYPE)) {
  	if((start_d==0) && (end_d==0))
	  rtnBool=false;
	else
	  rtnBool=true;
  } else if(checkType.equals(this.FLOAT_TYPE)) {
  	if((start_f==0) && (end_f==0))
	  rtnBool=false;
	else
	  rtnBool=true;
  } else if(checkType.equals(this.INT_TYPE)) {
  	if((start_i==0) && (end_i==0))
	  rtnBool=false;
	else
	  rtnBool=true;
  } else if(checkType.equals(this.LONG_TYPE)) {
  	if((start_l==0) && (end_l==0))
	  rtnBool=false;
	else
	  rtnBool=true;
  } else {
    System.err.println("Range.isOfType ("+checkType+") not passed a valid type.  Returning 'false'.");
	rtnBool = false;
  }

 return(rtnBool); 
}

/**
 * Names come out space-separated in the fixed order Date, Double, Float, Int, Long, or "" when
 * none is set; Range(1, 5) gives "Int_Range".
 */
public String getTypes() {

  String result = "";
  if (isOfType(this.DATE_TYPE))
    result = result + this.DATE_TYPE+" ";

  if (isOfType(this.DOUBLE_TYPE))
    result = result + this.DOUBLE_TYPE+" ";

  if (isOfType(this.FLOAT_TYPE))
    result = result + this.FLOAT_TYPE+" ";

  if (isOfType(this.INT_TYPE))
    result = result + this.INT_TYPE+" ";

  if (isOfType(this.LONG_TYPE))
    result = result + this.LONG_TYPE+" ";

  return (result.trim()); 
}

  
} // Range
