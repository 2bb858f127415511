/*
 * Wraps an int code that get() maps through options: 0 is success, 1 is fail and 2 is error.
 */
package EDU.cmu.softagents.misc.ANS.ANSClient;

public class Status
{
  static public final String[] options = {"success","fail","error"};
  
  public int value;
  
  public Status( int value )
  {
    this.value = value;
  }
  
  public String get()
  {
    return options[ value ];
  }
}
