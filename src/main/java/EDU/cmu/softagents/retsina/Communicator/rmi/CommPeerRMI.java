package EDU.cmu.softagents.retsina.Communicator.rmi;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.ConnectionDescriptor;
import EDU.cmu.softagents.retsina.Communicator.InternalMsg;
import EDU.cmu.softagents.retsina.Communicator.NoAgentFoundException;

/*
 * The CommPeerRMI object is a wrapper around the CommPeer object, sans the 
 * connection objects. Basically it exposes the APIed behavior of the CommPeer
 * interface but with the advantage of a RemoteObject.
 *
 * In an RMI server setting, you typically get one of these remote connections for
 * each CommPeer. This adds an extra network connection from the server to the client
 * for the duration of your lookup-to-close session.
 */
public interface CommPeerRMI extends java.rmi.Remote {

  public void ANS_Unregister() throws java.rmi.RemoteException;
    
  public String Get_Content_of_Message_From(String receiver_label) throws java.rmi.RemoteException;

  public InternalMsg Get_Message_From(String p_receiver_label) throws java.rmi.RemoteException;

  public String Get_Reply_From(String receiver_label) throws java.rmi.RemoteException;
  
  public InternalKQMLmessage Get_Reply_From(String receiver_label,boolean wait) throws java.rmi.RemoteException;
    
  public void Send_Msg_To(String receiver_label, InternalKQMLmessage msg) throws java.rmi.RemoteException;

  public void Send_Msg_To(String receiver_label, String content) throws java.rmi.RemoteException;

  public void Send_Msg_To(String receiver_label, String performative, String content) throws java.rmi.RemoteException;

  public void Send_Msg_To(
			 String receiver_label,
			 String content,
			 String performative,
			 String ontology,
			 String language,
			 String in_reply_to,
			 String reply_with)
			 throws java.rmi.RemoteException;

  public void Send_Msg_To_Agent(
				 String agentInfo,
				 String content,
				 String performative,
				 String ontology,
				 String language,
				 String in_reply_to,
				 String reply_with)
				 throws java.rmi.RemoteException,NoAgentFoundException;

  public String Wait_Content_Message_From(String receiver_label) throws java.rmi.RemoteException;

  public InternalMsg Wait_For_Message_From(String p_receiver_label) throws java.rmi.RemoteException;

  public String Wait_For_String_Message_From (String p_receiver_label) throws java.rmi.RemoteException;
    
  public void blockUntilActivated() throws java.rmi.RemoteException;

  public void blockUntilActivated(String replyContent) throws java.rmi.RemoteException;
    
  /*
   * Close and drop/undo a connection to a fellow agent
   */
  public void closeConnection(String agentName) throws java.rmi.RemoteException;
    
  /**
    * Search through local interfaces looking for a non-127...'ish address/host name.
    * if none is found, return "localhost" as default.
    */
  public String detectHost() throws java.rmi.RemoteException;
    
  /**
   * Used by performative warpers to respond to the getCD packet
   *
   * @param agentName short name of the agent, used to lookup the 
   *        stored ConenctionDescriptor
   * @return a connection descriptor that has a connection to that agent
   */
  public ConnectionDescriptor getCD (String agentName) throws java.rmi.RemoteException;
    
  /**
   * Used by agents in conjunction with setMailboxKey to register a connection
   * (like waitForConnection does) but to do it keyed on message ID. agents use
   * this to give addresses to requesting agents, then the connection is closed
   * when the subscription expires/no longer needed using setMailboxKey(null)
   */
  public String mailboxKey() throws java.rmi.RemoteException;
    
  /**
   * Given an agent name, a time and random bits, create a new instance/message id.
   *
   * @return a dup safe message ID
   */
  public String makeInstanceID(String agentName, long time, short random) throws java.rmi.RemoteException;
    
  /**
   * Given an agent name, create a new instance/message id
   *
   * @return a dup safe message ID
   */
  public String makeInstanceID(String agentName, short except_list) throws java.rmi.RemoteException;
    
  public String makeQueryKQMLMsg(String Query) throws java.rmi.RemoteException;
    
  public InternalMsg pollConnections() throws java.rmi.RemoteException;
    
  public void putMessageFrom(String agent, InternalMsg msg) throws java.rmi.RemoteException;
    
  /*
   * Calls pollConnections() for you.
   */
  public InternalMsg recordMessageFrom(String theConnection) throws java.rmi.RemoteException;
    
  /**
   * set the internal debug parameters after static flags are 
   * initialized.
   */
  public void setDebugFlags() throws java.rmi.RemoteException;
    
  /*
   * register an agent key as a mail box to which message ids can be sent to
   * cause new connections to be made to the registered key. this is used
   * to implement subscribe messages.
   */
  public void setMailboxKey(String key) throws java.rmi.RemoteException;
    
  public String unwrapValue(String value) throws java.rmi.RemoteException;
  
  public String waitForConnection() throws java.rmi.RemoteException;
  
  /*
   * see other variant for info.
   */
  public String waitForConnection(boolean debug) throws java.rmi.RemoteException;

  /*
   * Similar to waitForConnection() but throws the message contained in the
   * connection right into the return function
   */
  public InternalKQMLmessage waitForIKMConnection() throws java.rmi.RemoteException;
    
  /*
   * see other variant for info
   */
  public InternalKQMLmessage waitForIKMConnection(boolean debug) throws java.rmi.RemoteException;
    
  /*
   * returns NULL if nothing is available and blocking is off
   */
  public String waitForNextMessage() throws java.rmi.RemoteException;
    
}
