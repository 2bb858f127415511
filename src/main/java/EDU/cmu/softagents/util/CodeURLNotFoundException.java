/*
 * Checked exception for a missing or malformed class-loading URL.
 */
package EDU.cmu.softagents.util;

public class CodeURLNotFoundException extends Exception
{
  public 
  CodeURLNotFoundException() {}

  public 
  CodeURLNotFoundException(String msg) { super(msg); }
}
