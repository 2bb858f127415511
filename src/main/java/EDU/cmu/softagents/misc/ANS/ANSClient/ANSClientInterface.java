/*
 * Declares the operations a client offers against an agent name server: registering and removing
 * agents, looking up and listing names, storing data under keys with putEntry, getEntry and
 * delEntry, and setting connection options and time-outs. Every registry and entry call declares
 * NoANSfoundException; ping, the getters and setters, showANSlist and autoRegisterAtANS do not.
 */
package EDU.cmu.softagents.misc.ANS.ANSClient;

import java.util.Vector;

public interface ANSClientInterface
{
  public Status     register(String agentName, String hostName, int port) throws NoANSfoundException;
  public Status     unRegister(String key) throws NoANSfoundException;
  public Location   lookUp(String key) throws NoANSfoundException;
  public boolean    exists(String key) throws NoANSfoundException; 
  public Vector     listAll() throws NoANSfoundException;
  public void       ping(String destination); 
  public String     count() throws NoANSfoundException; 
  public Location   getANSlocation();
  public String     getANSname();
  public boolean    isAvailable();
  public void       autoRegisterAtANS(String destinationHostName, int destinationPort);
  
  public void       setRequireANS(boolean value);
  public void       setProcessOnAll(boolean value);
  public void       setDoNotMaintainConnection(boolean value);
  public void       setTimeOut(int value);
  public int        getTimeOut();
  public void       showANSlist();
  
  public Status     putEntry(String key, String data) throws NoANSfoundException;
  public String     getEntry(String key) throws NoANSfoundException;
  public Status     delEntry(String key) throws NoANSfoundException;
}
