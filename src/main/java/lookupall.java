/*
 * Looks up every agent registered with an ANS server and prints where each one is. It connects to
 * a server picked through the list file named by DEFAULT_ANS_LIST_FILE and prints the server list
 * before and after. In between it prints each name from listAll together with its lookUp result.
 * All later steps use the static ansComm that the first try block sets.
 */
import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;

import java.util.Vector;

public class lookupall 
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
    try{
      ansComm = new DirectCommunicationWithANS (DEFAULT_ANS_LIST_FILE);
      if(ansComm == null){ System.out.println("no ANS Server found\n"); System.exit(1);}
      // An unavailable server only produces a warning line; the connection banner and the rest of
      // the run still go ahead.
      if (!ansComm.isAvailable()) System.out.println("No ANS Discovered Yet");
      System.out.println("=== Connected to ANS: "+ansComm.getANSname()+" on: "+
			 ansComm.getANSlocation().getHostName()+" at port: "+
			 ansComm.getANSlocation().getPort()+" ===");
      // Any argument turns ProcessOnAll on, whatever its value; with no arguments the flag is set
      // false explicitly.
      if(argv.length > 0){
	System.out.println("Setting ProcessOnAll");
	ansComm.setProcessOnAll(true);
      }else ansComm.setProcessOnAll(false);
    }catch(NoANSfoundException e)
      {
	System.out.println ("**Caught NoANSfoundException**\n"+e);
      }
    try
      {
	// The one-second pause runs before the first server listing; an interrupt is ignored and the
	// run goes on.
	Thread.sleep (1000);
      }
    catch (InterruptedException ie) {}

    System.out.println();
    ansComm.showANSlist();
    System.out.println();

    //  Display list of all Agents currently registered with this ANS server
    System.out.println ("about to do listAll");
    
    try{
      Vector return_val = ansComm.listAll();
      // Elements are cast to String, so listAll must return names. With three names the lines read
      // "entry 1 of 3" through "entry 3 of 3", each followed by lookUp's answer for that name.
      for(int i=0; i<return_val.size(); i++){
	System.out.print      ("entry "+(i+1)+" of "+return_val.size()+"\t");
	System.out.print      (" "+((String)return_val.elementAt(i))+" \tat\t");
	System.out.println   (ansComm.lookUp((String)return_val.elementAt(i)));
      }
    }catch (NoANSfoundException e) {
	System.out.println 
	  ("*** caught NoANSfoundException trying to register and unregister agent with ANS\n"+e);
      }
      
    // show new ANS list!
    System.out.println();
    ansComm.showANSlist();
    System.out.println();

    // Exits with status 0 even when a NoANSfoundException was caught and printed above.
    System.exit(0);
  }
}
