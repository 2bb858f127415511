/*
 * Makes one CommPeer usable over RMI by forwarding each remote call to the wrapped peer with the
 * same arguments. detectHost and both makeInstanceID overloads are the exceptions: they call
 * CommPeer's static methods and never touch the wrapped peer. The object is exported when it is
 * built, so remote calls can arrive as soon as the constructor returns. A client session ends with
 * ANS_Unregister, which CommPeerGet.closeCommPeerRMI calls.
 */
package EDU.cmu.softagents.retsina.Communicator.rmi;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.CommPeer;
import EDU.cmu.softagents.retsina.Communicator.ConnectionDescriptor;
import EDU.cmu.softagents.retsina.Communicator.InternalMsg;
import EDU.cmu.softagents.retsina.Communicator.NoAgentFoundException;

/*
 * The CommPeerRMI object is a wrapper around the CommPeer object, sans the 
 * connection objects. Basically it exposes the published behavior of the CommPeer
 * interface but with the advantage of a RMI remote object.
 */
public class CommPeerRMIImpl extends java.rmi.server.UnicastRemoteObject implements CommPeerRMI {

  /**
   * The peer that every forwarding method acts on. It is set once in the constructor and shared by
   * all clients holding a stub to this object. It is not null-checked: a null here shows up as a
   * NullPointerException on the first forwarded call.
   */
  CommPeer commPeer;

  /**
   * UnicastRemoteObject's no-argument constructor exports this object on an anonymous port before
   * the field is assigned. If the export fails, a RemoteException is thrown and no wrapper exists.
   */
  public CommPeerRMIImpl(CommPeer commPeer) throws java.rmi.RemoteException {
    super();
    this.commPeer=commPeer;
  }

  /**
   * Removes this agent's registration from the ANS. Other calls still forward to the same peer
   * afterwards.
   */
  public void ANS_Unregister() throws java.rmi.RemoteException {
    commPeer.ANS_Unregister();
  }
  public String Get_Content_of_Message_From(String receiver_label) throws java.rmi.RemoteException {
    return commPeer.Get_Content_of_Message_From(receiver_label);
  }
  public InternalMsg Get_Message_From(String p_receiver_label) throws java.rmi.RemoteException {
    return commPeer.Get_Message_From(p_receiver_label);
  }
  public String Get_Reply_From(String receiver_label) throws java.rmi.RemoteException {
    return commPeer.Get_Reply_From(receiver_label);
  }
  public InternalKQMLmessage Get_Reply_From(String receiver_label,boolean wait) throws java.rmi.RemoteException {
    return commPeer.Get_Reply_From(receiver_label,wait);
  }
  public void Send_Msg_To(String receiver_label, InternalKQMLmessage msg) throws java.rmi.RemoteException {
    commPeer.Send_Msg_To(receiver_label,msg);
  }
  public void Send_Msg_To(String receiver_label, String content) throws java.rmi.RemoteException {
    commPeer.Send_Msg_To(receiver_label,content);
  }
  /**
   * The remote signature takes performative before content, but CommPeer's three-argument overload
   * is called with content first. For example, Send_Msg_To("a", "ask-one", "(x)") forwards ("a",
   * "(x)", "ask-one"). Keep this swap if either signature changes.
   */
  public void Send_Msg_To(String receiver_label, String performative, String content) throws java.rmi.RemoteException {
    commPeer.Send_Msg_To(receiver_label,content,performative);
  }
  public void Send_Msg_To(        String receiver_label,
                                  String content,
                                  String performative,
                                  String ontology,
                                  String language,
                                  String in_reply_to,
                                  String reply_with)
    throws java.rmi.RemoteException {

    commPeer.Send_Msg_To(
                        receiver_label,
                        content,
                        performative,
                        ontology,
                        language, 
                        in_reply_to,
                        reply_with);
  }

  /**
   * NoAgentFoundException raised by the peer passes straight through to the remote caller as a
   * checked exception, separate from RemoteException.
   */
  public void Send_Msg_To_Agent(
                                 String agentContact,
                                 String content,
                                 String performative,
                                 String ontology,
                                 String language,
                                 String in_reply_to,
                                 String reply_with)
                                 throws java.rmi.RemoteException,NoAgentFoundException {

    commPeer.Send_Msg_To_Agent(agentContact,
                               content,
                               performative,
                               ontology,
                               language, 
                               in_reply_to,
                               reply_with);
  }
  public String Wait_Content_Message_From(String receiver_label) throws java.rmi.RemoteException {
    return commPeer.Wait_Content_Message_From(receiver_label);
  }
  public InternalMsg Wait_For_Message_From(String p_receiver_label) throws java.rmi.RemoteException {
    return commPeer.Wait_For_Message_From(p_receiver_label);
  }
  public String Wait_For_String_Message_From(String p_receiver_label) throws java.rmi.RemoteException {
    return commPeer.Wait_For_String_Message_From(p_receiver_label);
  }
  public void blockUntilActivated()  throws java.rmi.RemoteException {
    commPeer.blockUntilActivated();
  }
  public void blockUntilActivated(String replyContent)  throws java.rmi.RemoteException {
    commPeer.blockUntilActivated(replyContent);
  }
  public void closeConnection(String agentName)  throws java.rmi.RemoteException {
    commPeer.closeConnection(agentName);
  }
  /**
   * Runs as a static call on the server JVM, so it reports the host where this object lives, not
   * the remote caller's host.
   */
  public String detectHost() throws java.rmi.RemoteException {
    return CommPeer.detectHost();
  }
  public ConnectionDescriptor getCD (String agentName) throws java.rmi.RemoteException {
    return commPeer.getCD(agentName);
  }
  public String mailboxKey()  throws java.rmi.RemoteException {
    return commPeer.mailboxKey();
  }
  /**
   * Static and independent of the wrapped peer, so any instance returns the same ID for the same
   * arguments, if CommPeer's method is deterministic.
   */
  public String makeInstanceID(String agentName, long time, short randomBits)  throws java.rmi.RemoteException {
    return CommPeer.makeInstanceID(agentName,time, randomBits);
  }
  /**
   * Also static. The short argument is passed unchanged to CommPeer's two-argument makeInstanceID.
   */
  public String makeInstanceID(String agentName, short except_list)  throws java.rmi.RemoteException {
    return CommPeer.makeInstanceID(agentName, except_list);
  }
  public String makeQueryKQMLMsg(String Query)  throws java.rmi.RemoteException {
    return commPeer.makeQueryKQMLMsg(Query);
  }
  public InternalMsg pollConnections()  throws java.rmi.RemoteException {
    return commPeer.pollConnections();
  }
  public void putMessageFrom(String agent, InternalMsg msg)  throws java.rmi.RemoteException {
    commPeer.putMessageFrom(agent,msg);
  }
  public InternalMsg recordMessageFrom(String theConnection)  throws java.rmi.RemoteException {
    return commPeer.recordMessageFrom(theConnection);
  }
  public void setDebugFlags()  throws java.rmi.RemoteException {
    commPeer.setDebugFlags();
  }
  public void setMailboxKey(String key)  throws java.rmi.RemoteException {
    commPeer.setMailboxKey(key);
  }
  public String unwrapValue(String value) throws java.rmi.RemoteException {
    return commPeer.unwrapValue(value);
  }
  public String waitForConnection() throws java.rmi.RemoteException {
    return commPeer.waitForConnection();
  }
  /**
   * The parameter is named notDebug here but debug in the interface. It is passed through
   * unchanged, so its meaning is whatever CommPeer.waitForConnection(boolean) gives it.
   */
  public String waitForConnection(boolean notDebug) throws java.rmi.RemoteException {
    return commPeer.waitForConnection(notDebug);
  }
  public InternalKQMLmessage waitForIKMConnection() throws java.rmi.RemoteException {
    return commPeer.waitForIKMConnection();
  }
  /**
   * Same pass-through of the flag as the String variant, but CommPeer returns the received message
   * as an InternalKQMLmessage rather than a String.
   */
  public InternalKQMLmessage waitForIKMConnection(boolean notDebug) throws java.rmi.RemoteException {
    return commPeer.waitForIKMConnection(notDebug);
  }
  public String waitForNextMessage() throws java.rmi.RemoteException {
    return commPeer.waitForNextMessage();
  }

}
