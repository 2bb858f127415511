package EDU.cmu.softagents.retsina.Communicator.rmi;

/**
 * This is the remote interface for the CommPeerFactory. You call the methods on 
 * this factory object to instantiate a CommPeerRMI object.
 *
 * the endgame must be something like: 
 * 	<li>	Lookup the ANS
 *	<li>	Lookup the Local Dodeca Server
 * 	<li>	call createCommPeerRMI on the Local Dodeca Server
 * 	<li>	exceptions on creation get handled differently. ideally, agent isnt even up yet
 */

public interface CommPeerFactory extends java.rmi.Remote {
    /**
   * Used to create the RMI CommPeerRMI object. this version sets the default
   * host and agentAddress and portsto the local host.
   *
   * Whether the agent writes logs depends on the factory's default logging setting.
   *
   * @param agentName	Required. Name of Agent to Create and Register.
   * @return CommPeerRMI, which after constructed, is registered with the ANS.
   *
   */
  public CommPeerRMI createCommPeerRMI(String agentName) throws java.rmi.RemoteException;
  /**
   * Variant taking a host and port. The CommPeerFactory only has host:port pairs that have 
   * been registered as able to host CommPeerFactory's in the ANS. this in turn is controlled
   * by the Dodeca servers at the host:port combos.
   *
   * Whether the agent writes logs depends on the factory's default logging setting.
   *
   * @param agentName	Required. Name of Agent to Create and Register.
   * @param host	Required, but ignored. The factory's own host is used.
   * @param port 	Required, but ignored. The default port is used.
   * @return CommPeerRMI, which after constructed, is registered with the ANS.
   *
   */
  public CommPeerRMI createCommPeerRMI(String agentName,String host, int port) throws java.rmi.RemoteException;
  /**
   * This method is similar to the one above but lets you specify which host
   * the new CommPeer uses.
   *
   * @param agentName	Required. Name of Agent to Create and Register.
   * @param host	Required. A host controlled by this CommPeerFactory
   * @param port 	Required.
   * @param usingLoggingFacility	Must be true to send logs to the ANS
   * @return CommPeerRMI, which after constructed, is registered with the ANS.
   *
   */
  public CommPeerRMI createCommPeerRMI(String agentName,String host, int port, boolean usingLoggingFacility) throws java.rmi.RemoteException;
  /**
   * Used to create the RMI CommPeerRMI object. this version sets the default
   * host and port to the local host.
   *
   * Use this method if you want to specify whether or not agent writes logs to the ANS.
   *
   * @param agentName	Required. Name of Agent to Create and Register.
   * @param usingLoggingFacility	Must be true to send logs to the ANS
   * @return CommPeerRMI, which after constructed, is registered with the ANS.
   *
   */
  public CommPeerRMI createCommPeerRMI(String agentName,boolean usingLoggingFacility) throws java.rmi.RemoteException;
}
