/*
 * Checked exception, with or without a message, declared by the client interface's calls.
 */
package EDU.cmu.softagents.misc.ANS.ANSClient;

public class NoANSfoundException extends Exception
{
  public NoANSfoundException()
  {
    super();
    }

  public NoANSfoundException( String s )
  {
    super( s );
  }
}
