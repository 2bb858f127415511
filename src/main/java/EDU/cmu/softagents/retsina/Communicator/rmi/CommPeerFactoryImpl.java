package EDU.cmu.softagents.retsina.Communicator.rmi;

import EDU.cmu.softagents.misc.MsgLogFacility.ConnectionToLoggingFacilities;
import EDU.cmu.softagents.retsina.Communicator.CommPeer;
import EDU.cmu.softagents.retsina.Communicator.MsgLogInterface;

import java.io.IOException;

/**
 * This is the implementation of the CommPeerFactory. You call the methods on 
 * this factory object to instantiate a CommPeerRMI object.
 *
 * the endgame must be something like: 
 * 	<li>	Lookup the ANS
 *	<li>	Lookup the Local Dodeca Server
 * 	<li>	call createCommPeerRMI on the Local Dodeca Server
 * 	<li>	exceptions on creation get handled differently. ideally, agent isnt even up yet
 */

public class CommPeerFactoryImpl extends java.rmi.server.UnicastRemoteObject implements CommPeerFactory {

  String host =null;
  String logConfigFileName = null;
  boolean defaultLoggingOn = true; 
  boolean defaultDebug = true;

  CommPeerFactoryImpl(String logConfigFileName,boolean defaultLoggingOn, boolean defaultDebug) throws java.rmi.RemoteException {
    super();
    this.host=CommPeer.detectHost();
    this.logConfigFileName = logConfigFileName;
    this.defaultLoggingOn = defaultLoggingOn;
    this.defaultDebug = defaultDebug;
  }

  public CommPeerRMI createCommPeerRMI(String agentName) throws java.rmi.RemoteException {
    return createCommPeerRMI(agentName,host,13002,defaultLoggingOn);
  }
  /**
   * The given host and port are ignored; the factory's own host and the
   * default port are used.
   */
  public CommPeerRMI createCommPeerRMI(String agentName,String host, int port) throws java.rmi.RemoteException {
    return createCommPeerRMI(agentName,this.host,13002,defaultLoggingOn);
  }
  public CommPeerRMI createCommPeerRMI(String agentName,String host, int port,boolean logging) throws java.rmi.RemoteException {

    Integer portI =new Integer(port);

    /*
     * Parse the logging config file and turn it into a logging facility list. 
     */
    MsgLogInterface [] mli = null;

    if (logging ==true && logConfigFileName!=null) {
      ConnectionToLoggingFacilities cts = new ConnectionToLoggingFacilities(logConfigFileName);
      mli = cts.getLogFacilityList();
    }

    String ai = new StringBuffer().append("(AgentInformation :agentType ").append("dodeca").append(" :agent-label ").append(agentName).append(" )").toString();
    CommPeer commPeer = null;
    try {
      commPeer = new CommPeer(agentName,ai,mli,host,portI);
    } catch (IOException e) {
      System.out.println(new StringBuffer().append("CommPeerRMI::createCommPeerRMI -Caught IOException while creating a new CommPeer Object. Error: ").append(e.getMessage()).toString());
      throw new java.rmi.RemoteException("CommPeerRMI::createCommPeerRMI - could not create CommPeer", e);
    }

    CommPeer.DEBUG = defaultDebug;
    commPeer.setDebugFlags();

    return new CommPeerRMIImpl(commPeer);
  }

  public CommPeerRMI createCommPeerRMI(String agentName,boolean logging) throws java.rmi.RemoteException {
    return createCommPeerRMI(agentName,host,13002,logging);
  }

}
