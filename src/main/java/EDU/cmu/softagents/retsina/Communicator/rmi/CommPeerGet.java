package EDU.cmu.softagents.retsina.Communicator.rmi;

import java.rmi.Naming;

public class CommPeerGet {

  /**
   * First get a handle to the comm peer factory for this agent. log flag defaults to true;
   *
   * The usage of this method should be:
   *
   * <code>
   * CommPeerRMI commPeer = CommPeerGet.getCommPeer("rmi://localhost:9999/dodecaServer",agentName,ansHost,ansPort);
   * ...
   * ...
   * ...
   * CommPeerGet.closeCommPeerRMI(commPeer);
   * </code>
   *
   * @return null on inability to find a CommPeerFactory at rmiURL and on inability to register 
   *	the created CommPeer with the specified ANS (ansHost, ansPort)
   */
  public static CommPeerRMI getCommPeer(String rmiURL, String agentName, String ansHost, int ansPort) {
    return getCommPeer(rmiURL,agentName,ansHost,ansPort,true);
  }
  /**
   * First get a handle to the comm peer factory for this agent.
   *
   * The usage of this method should be:
   *
   * <code>
   * CommPeerRMI commPeer = CommPeerGet.getCommPeer("rmi://localhost:9999/dodecaServer",agentName,ansHost,ansPort,useLog);
   * ...
   * ...
   * ...
   * CommPeerGet.closeCommPeerRMI(commPeer);
   * </code>
   *
   * @return null on inability to find a CommPeerFactory at rmiURL and on inability to register 
   *	the created CommPeer with the specified ANS (ansHost, ansPort)
   */
  public static CommPeerRMI getCommPeer(String rmiURL, String agentName, String ansHost, int ansPort, boolean useLog) {

    CommPeerRMI cpRMI = null;
    CommPeerFactory cpFactory = null;

    try {   
      cpFactory = (CommPeerFactory) Naming.lookup(rmiURL);
    } catch (Exception e) {
      System.err.println(new StringBuffer().append("ERROR:getCommPeer: Exception looking up CommPeerFactory at ").append(rmiURL).toString());
      System.err.println(" Is rmiregistry running?");
      System.err.println(new StringBuffer().append("ERROR:getCommPeer: Exception is:").append(e).toString());
      System.err.println("ERROR:getCommPeer: Printing stacktrace.");
      e.printStackTrace();
      System.err.println("ERROR:getCommPeer: returning null.");
      return null;
    }
    
    try {
      cpRMI = cpFactory.createCommPeerRMI(agentName,ansHost,ansPort,useLog);
    } catch (Exception e) {
      System.err.println("ERROR:getCommPeer: CommPeerFactory failed to create CommPeer.");
      System.err.println(new StringBuffer().append("ERROR:getCommPeer: Are ANS host and port correct? (").append(ansHost).append(":").append(ansPort).append(")").toString());
      System.err.println(new StringBuffer().append("ERROR:getCommPeer: Is agentName (").append(agentName).append(") already registered?").toString());
      System.err.println(new StringBuffer().append("ERROR:getCommPeer: Exception is:").append(e).toString());
      System.err.println("ERROR:getCommPeer: Printing stacktrace.");
      e.printStackTrace();
      System.err.println("ERROR:getCommPeer: returning null.");
    }
    return cpRMI;
  }

  public static void closeCommPeerRMI(CommPeerRMI cpRMI) {
    try {
      cpRMI.ANS_Unregister();
    } catch (Exception e ) {
      System.err.println("ERROR:closeCommPeer: Exception calling ANS_Unregister on CommPeerRMI.");
      System.err.println(new StringBuffer().append("ERROR:closeCommPeer: Exception is:").append(e).toString());
      System.err.println("ERROR:closeCommPeer: Printing stacktrace.");
      e.printStackTrace();
    }
  }

}
