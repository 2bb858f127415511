package EDU.cmu.softagents.retsina.Communicator.rmi;

import java.rmi.Naming;

/** Allow this program to be executed from the command line and properly
 ** instantiate a commpeer factory and register it in the local registry.
 **/

public class RegCommPeerFactory
{    
  public RegCommPeerFactory()
  {
  }
  
  /**
   * Takes one optional argument, the log config file name. Any other argument count exits with
   * status 1.
   */
  public static void main(String args[])
  {

    String logConfigFileName=null;
    if (args.length ==1)
      {
	logConfigFileName=args[0];
      }
    else if (args.length !=0)
      {
	System.err.println("ERROR: Usage: RegCommPeerFactory [logConfigFileName]");
	System.exit(1);
      }

    try
      {
	// rebind replaces any object already bound under this name in the local registry.
	Naming.rebind("CommPeerFactory",
		      new CommPeerFactoryImpl(logConfigFileName,true, true));
	System.out.println("Registered CommPeerFactory with local registry.");
      } 
    catch (Exception e)
      {
	e.printStackTrace();
      }
  } 
}
