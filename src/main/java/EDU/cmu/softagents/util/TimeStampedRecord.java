package EDU.cmu.softagents.util;

/*
  The TimeStampedRecord class allows any data record/object
  to have an associated date/time stamp (long containing milliseconds
  since Unix Epoch, Jan 1, 1970).
  
*/

public class TimeStampedRecord {
    
    
  private Object data;
  private long time;
  
  /**
   * Null data and a time stamp of zero.
   */
  public TimeStampedRecord() { 
    data=null; 
    time=0;
  }
  
  /**
   * The given time is stored unchecked.
   */
  public TimeStampedRecord(Object data,long time) { 
    this.data=data; 
    this.time=time;
  }

  /**
   * Stamped with the current time at construction.
   */
  public TimeStampedRecord(Object data) { 
    this.data=data; 
    time=System.currentTimeMillis();
  }
  
  public Object getData() { 
    return data;
  }
  
  public long getTimeStamp() { 
    return(time); 
  }
  
  public String toString() {
    return("Record Data: "+data+" TimeStamp: "+time);
  }
  
}
