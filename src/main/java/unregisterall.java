/*
 * Sends one unRegister for a single agent name with ProcessOnAll enabled, using a server chosen
 * from the list file. Before the call, after a one-second pause, it prints every known ANS server.
 * The name is ANStestClient unless the first argument gives a non-empty replacement.
 */
import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;

public class unregisterall 
{
  static String agentName = "ANStestClient";
  static String agentHost = "localhost";
  static int    agentPort = 1234;
  
  static String serverName = "ANStestServer";
  static String ANSHost = "ans-server.example";
  static int    ANSPort = 1234;
     
  protected static ANSClientInterface ansComm;
  
  public static String DEFAULT_ANS_LIST_FILE = "ANSlistFile";
  
  public static void main(String argv[])
  {
    
    System.out.println ("*** In Client, calling ANSClient Routines ***\n\n");
    try
      {
	ansComm = new DirectCommunicationWithANS (DEFAULT_ANS_LIST_FILE);
	if(ansComm == null){ System.out.println("no ANS Server found\n"); System.exit(1);}
	if (!ansComm.isAvailable()) System.out.println("No ANS Discovered Yet");
	System.out.println("=== Connected to ANS: "+ansComm.getANSname()+" on: "+
			   ansComm.getANSlocation().getHostName()+" at port: "+
			   ansComm.getANSlocation().getPort()+" ===");
	System.out.println("Setting ProcessOnAll");
	ansComm.setProcessOnAll(true);	// turn ProcessOnAll feature ON
	// the agent name to unregister may be specified on the command line
	if(argv.length > 0 && argv[0]!=null && !argv[0].equals("")) agentName = argv[0];
      }
    catch(NoANSfoundException e)
      {
	System.out.println ("**Caught NoANSfoundException**\n"+e);
      }
    try
      {
	// A fixed one-second delay runs between connecting and listing; an interrupt is swallowed.
	Thread.sleep (1000);
      }
    catch (InterruptedException ie) {}

  
    // show list of ANS servers
    System.out.println ("Listing All known ANS Servers:");
    ansComm.showANSlist();
    System.out.println();
    
    System.out.println ("about to do unregister on all ANS servers");
    
    try
      {
	// A single call; whatever Status it returns is not printed or checked.
	ansComm.unRegister(agentName);
      }
    catch (NoANSfoundException e)
      {
	System.out.println 
	  ("*** caught NoANSfoundException trying to register and unregister agent with ANS\n"+e);
      }
    // Exits with status 0 whether or not the unregister call threw.
    System.exit(0);
  }
}
