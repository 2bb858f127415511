/*
 * Checked exception the Communicator throws when opening its listen socket, registering with the
 * ANS, or initialising a log facility fails.
 */
package EDU.cmu.softagents.retsina.Communicator;

public class CommunicatorException
extends Exception
{
  public CommunicatorException()
  {
    super();
  }

  public CommunicatorException(String message)
  {
    super(message);
  }
}
