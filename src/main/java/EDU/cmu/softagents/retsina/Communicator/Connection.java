package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.misc.ANS.ANSClient.Location;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.util.GenericQueue;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/************************************************************************

Class Connection
This is used by the comm instance for managing connections to clients and
servers.

Shared Connections to servers are also stored in a 'Shared' comm table.
If more than one agent wants to talk to a server, they share references 
to the Connection object for the same server.  The Connection object
itself just deals with the agent's communication to the server.

************************************************************************/
public class Connection extends Thread {
  
  public static boolean DEBUG = false;
  public static int SLEEPTICKS = 4;
  
  public static class ConnectionException extends Exception {
    /**
    * Constructs a new exception with the specified detail message. 
    *
    * @param s the detail message
    *
    */
    ConnectionException(String s) { super(s); }
  }
  
  private static final String CONNECTION_TO_CLIENT="connects agent to a client";
  private static final String CONNECTION_TO_SERVER="connects agent to a server";
  
  private String connectionName;
  private String clientName;
  private String serverName;
  private int localport;
  private long acceptCount;
  private String connectionType = CONNECTION_TO_CLIENT; 
  private boolean connectionOpen;
  private int referenceCount = -1;
  public static int INITIAL_REF_COUNT = 1;
  private static final int UNUSED_REF_COUNT = -1;
  private int numMsgsInDispatchQueue = 0;
  private boolean closeWhenMsgsDrainFromDispatchQueue = false;

  private String agentName;
  private Socket agentSocket;
  private String targetName;
  public String targetHost;
  public int    targetPort;
  private Location targetLocation;
  private BufferedInputStream socketInput;
  private PrintWriter socketOutput;

  private static final int UNDEFINED_CONNECTION = 0;
  private static final int SHARED_CONNECTION = 1;
  private static final int EXCLUSIVE_CONNECTION = 2;
  private static final int ACCEPTED_CONNECTION = 3;
  private int usage = UNDEFINED_CONNECTION;
  private ConnectionDescriptor connectionDescriptor = null;
  private Vector	connectionDescriptorList = null;

  private boolean isAliveAndWell;
  private GenericQueue incomingQueue;
  
  //(** INSTANCE **)
  private Communicator comm;

  /************************************************************************
  Connection()
  Sibling to the below declaration, for a Connection accepted from a client.
  ************************************************************************/
  protected Connection(String client, Socket socket, long accepts, 
               GenericQueue queue, Communicator instance) 
               throws ConnectionException {
    
    // (** INSTANCE **) store reference to creating instance
    comm = instance;
    
    agentName = client;	// 'this' is this server's name
    agentSocket = socket;
    acceptCount = accepts;
    targetName = null;	// haven't found out this client's name yet
    clientName = null;
    serverName = client;
    localport = agentSocket.getLocalPort();
    connectionName = null; // set this when the client name is established
    connectionDescriptor = null;
    targetHost = agentSocket.getInetAddress().getHostName();
    targetPort = agentSocket.getPort();
    
    incomingQueue=queue;//for incoming connection
  
    if (comm.ansComm == null) System.out.println("Connection: The communicator's ANS pointer is null");

    //set up socket streams...
    try {
      socketInput =new BufferedInputStream(agentSocket.getInputStream());
      socketOutput= new PrintWriter(agentSocket.getOutputStream(),true);
    } catch (IOException e) {
      // some bad happened, error out
      try { agentSocket.close(); } catch (IOException e2) {}	    
      throw new ConnectionException("Connection.constructor: "  +
	  "IOException while opening socket streams: " + e.getMessage());
    }

    //start processing
    isAliveAndWell=true;
    connectionOpen = true;
    this.setDaemon(true);
    this.start();
    
  } 
  
  /************************************************************************
  Connection()
  Constructor for a Connection to a server; called from
  newSharedConnectionToServer() and newExclusiveConnectionToServer().
  ************************************************************************/
  protected Connection(String client, String server, int usageType, 
               GenericQueue queue, Communicator instance)
               throws ConnectionException {

    connectionType = CONNECTION_TO_SERVER;
    referenceCount = INITIAL_REF_COUNT;

    // (** INSTANCE **) store reference to creating instance
    comm = instance;

    agentName = client;
    clientName = agentName;
    serverName = server;
    targetName = server;
    usage = usageType;
    incomingQueue=queue;
	
    //try grabing a socket to the target.. 
    try {
      Location loc = comm.getANScomm().lookUp(server);  
      if (loc == null || !loc.isValid()) {
	throw new ConnectionException("Connection.constructor: " +
	  "ANS lookup of target " + server + " failed.");
      }
      targetHost = loc.getHostName();
      targetPort = loc.getPort();

      agentSocket = new Socket(targetHost, targetPort); 
	  
      agentSocket.setTcpNoDelay(true);//true, if true deactivates Nagle's algorithm
      if (DEBUG) System.out.println("Connection.constructor: " +
	"Connecting to target " + server + " on host " +
      targetHost + " at port " + targetPort);
    } catch (NoANSfoundException e1) {
      throw new ConnectionException("Connection.constructor: " +
	"ANS not found. NoANSfoundException: " + e1.getMessage());
    } catch (UnknownHostException e2) {
      throw new ConnectionException("Connection.constructor: " +
	"Host " + targetHost +
	" unknown when creating socket for connection " + connectionName + ". " +
	"UnknownHostException: " + e2.getMessage());
    } catch (IOException e3) {
      throw new ConnectionException("Connection.constructor: " +
	"Could not create socket to host " + targetHost +
	" port " + targetPort + " for agent " + agentName +
	" for connection " + connectionName + ". " +
	"IOException: " + e3.getMessage());
    }

    // Open a stream on the socket, so that the agent can read
    // from the socket.
    try {
      socketInput =
	new BufferedInputStream(agentSocket.getInputStream());
      socketOutput= new PrintWriter(agentSocket.getOutputStream(),true);
    } catch (IOException e) {
      // some bad happened, error out
      try { agentSocket.close(); } catch (IOException e2) {}
      throw new ConnectionException("Connection.constructor: "  +
	"IOException while opening socket streams: " + e.getMessage());
    }

    //add information to connection...
    localport = agentSocket.getLocalPort();
    connectionName =
      buildConnectionName(clientName, serverName, Integer.toString(localport));
    comm.connectionTable.addConnection(this);
    if (usageType == SHARED_CONNECTION) {
      comm.sharedConnectionToServerTable.addConnection(this);
      connectionDescriptorList = new Vector();	// List is initially empty
    } else {
      connectionDescriptor = null; 
    }

    //start processing
    isAliveAndWell=true;	
    connectionOpen = true;
    numMsgsInDispatchQueue = 0;
    closeWhenMsgsDrainFromDispatchQueue = false;
    this.setDaemon(true);
    this.start();

  }
  
  /************************************************************************
  buildConnectionName()
  This may create connection names for the Communicator ConnectionTables.
  ************************************************************************/
  protected static String buildConnectionName(String a, String b, String c) {
    return (a + "**" + b + "**" + c);
  }
  
  protected static String buildConnectionName(String a, String b, String c, String d) {
    return (a + "**" + b + "**" + c+"**"+d);
  }

  /************************************************************************
  newSharedConnectionToServer()
  Allocate and begin execution of a Connection to this server.  Intended to 
  be called by openConnectionToServer().
  ************************************************************************/
  protected static Connection newSharedConnectionToServer(Communicator ci,
							  String server)
  {
    Connection c = null;	// the new Connection object to be returned

    // Try to create a new Connection.
    try {
      c = new Connection(ci.getAgentName(), server, SHARED_CONNECTION,
			 ci.getIncomingQueue(), ci);
    } catch (Connection.ConnectionException e) {
      System.out.println("Connection.newSharedConnectionToServer: " +
	"Could not geta shared Connection: " + e.getMessage());
      return null;
    }
    return c;
  }

  /************************************************************************
  newExclusiveConnectionToServer()
  Allocate and begin execution of an exclusive Connection to this server.  
  Intended to be called by openExclusiveConnectionToServer().
  ************************************************************************/
  protected static Connection newExclusiveConnectionToServer(Communicator ci,
							  String server)
  {
    Connection c = null;	// the new Connection object to be returned

    // Try to create a new Connection.
    try {
      c = new Connection(ci.getAgentName(), server, EXCLUSIVE_CONNECTION,
			 ci.getIncomingQueue(),  ci);
    } catch (Connection.ConnectionException e) {
      System.out.println("Connection.newExclusiveConnectionToServer: " +
	"Could not get an exclusive Connection: " + e.getMessage());
      return null;
    }
    return c;
  }

  /************************************************************************
  associateDescriptor()
  Associates a ConnectionDescriptor with this Connection.  The Connection
  has a reference to the ConnectionDescriptor and vice-versa.
  ************************************************************************/
  protected void associateDescriptor(ConnectionDescriptor cd) {
    if (usage == SHARED_CONNECTION) {
      connectionDescriptorList.addElement(cd);
    } else {
      connectionDescriptor = cd;
    }
  }

  protected ConnectionDescriptor getDescriptor() {
    return connectionDescriptor;
  }

  protected Vector getDescriptorList() {
    return connectionDescriptorList;
  }
  
  protected String getConnectionName() {
    return connectionName;
  }
  
  protected String getClientName() {
    return clientName;
  }

  protected String getServerName() {
    return serverName;
  }

  protected int getLocalport() {
    return localport;
  }

  protected boolean isConnectionToServer() {
    return connectionType.equals(CONNECTION_TO_SERVER);
  }

  protected boolean isConnectionToClient() {
    return connectionType.equals(CONNECTION_TO_CLIENT);
  }

  protected boolean isSharedConnectionToServer() {
    if (connectionType.equals(CONNECTION_TO_SERVER) &&
	usage == SHARED_CONNECTION) {
      return true;
    } else {
      return false;
    }
  }

  /************************************************************************
  isConnectionOpen()
  Connection may be either open or closed, determined by this value set
  whenever the Connection object is opened or closed.
  ************************************************************************/
  protected synchronized boolean isConnectionOpen() {
    return connectionOpen;
  }
  
  /************************************************************************
  isAliveAndWell()
  Connection may be operating normally or may experience a communication 
  error, determined by this value set whenever a communication error occurs.
  ************************************************************************/
  protected synchronized boolean isAliveAndWell() {
    return isAliveAndWell;
  }

  /************************************************************************
  setIsAliveAndWell()
  Sets whether this Connection is operating normally.
  ************************************************************************/
  protected synchronized void setIsAliveAndWell(boolean isAliveAndWellValue) {
    isAliveAndWell = isAliveAndWellValue;
  }

  /************************************************************************
  endsInEOT()
  returns true if the string ends in one of the characters specified 
  at the top of the Communicator class or false otherwise
  ************************************************************************/    
  private boolean endsInEOT(String inStr) {
    for(int i=0;i<Communicator.endOfTransmissionChars.length;i++){
      if(inStr.endsWith(String.valueOf
			(Communicator.endOfTransmissionChars[i]))){
	if(DEBUG) System.out.println("Connection.endsInEOT: TRUE");
	return true;
      }
    }
    if(DEBUG) System.out.println("Connection.endsInEOT: FALSE");
    return false;
  }
  
  /************************************************************************
  completeConnectionToClient()
  The server side of connection has to complete connection establishment
  when it receives a message from the client. The server only "accept"ed
  the socket and managed to get the client name after receiving the
  request from the client.
  ************************************************************************/
  private void completeConnectionToClient(ExternalMsg msg) {
    
    String mySocket = new String("Incoming msg on my port " +
      agentSocket.getLocalPort() + " from client at " +
      agentSocket.getInetAddress().getHostName() + " and port " +
      agentSocket.getPort());

    // obtain client name
    clientName = msg.getField("sender");
    if (clientName == null || (! hasNonWhiteSpace(clientName))) {
      if (DEBUG) System.out.println("Connection.completeConnectionToClient: " +
	"Missing sender name. " + mySocket + " is: " + msg.toString());
      return;
    }

    // now connection name is available
    connectionName = buildConnectionName(clientName, serverName,
			 Integer.toString(localport), Long.toString(acceptCount));
    targetName = clientName;
      
    //put in connection table
    comm.connectionTable.addConnection(this);

    //create ConnectionDescriptor for this connection...
    connectionDescriptor = new ConnectionDescriptor(this,ACCEPTED_CONNECTION);
      
    if (DEBUG) {
      System.out.println("Connection.completeConnectionToClient: " + mySocket +
	" is: " + msg.toString());
    }
  }
  
  /************************************************************************
  open_again()
  This gets called by the ConnectionDescriptor whenever it is associated
  with a shared Connection to a server so that we keep track of how
  many references to the Connection exist at this time.
  ************************************************************************/
  protected synchronized void open_again() {
    if (connectionType.equals(CONNECTION_TO_SERVER)) {
      referenceCount++;
    }
  }
  
  /************************************************************************
  signalMsgQueuedToDispatch()
  ************************************************************************/
  protected synchronized void signalMsgQueuedToDispatch() {
    System.out.println("Connection.signalMsgQueuedToDispatch():: start method, numMsgsInDispatchQueue = " + numMsgsInDispatchQueue);
    if (connectionType.equals(CONNECTION_TO_SERVER)) {

      System.out.println("Connection.signalMsgQueuedToDispatch():: in the if");

      numMsgsInDispatchQueue++;
    }
    System.out.println("Connection.signalMsgQueuedToDispatch():: end method, numMsgsInDispatchQueue = " + numMsgsInDispatchQueue);
  }
  
  /************************************************************************
  signalMsgDispatched()
  ************************************************************************/
  protected synchronized void signalMsgDispatched() {
    if (connectionType.equals(CONNECTION_TO_SERVER)) {
      numMsgsInDispatchQueue--;
      if (closeWhenMsgsDrainFromDispatchQueue && numMsgsInDispatchQueue == 0){
	close_final();
      }
    }
  }

  /************************************************************************
  close()
  This gets called by ConnectionDescriptor.close().  If we are a shared
  Connection to a server, we only really close the Connection when the
  last user exits.
  ************************************************************************/
  protected synchronized void close() {
    if (connectionType.equals(CONNECTION_TO_SERVER)) {
      referenceCount--;
      if (referenceCount > 0) {
	return;
      }
      // else we are the last reference to the Connection to the server.
      if (numMsgsInDispatchQueue > 0) {
	closeWhenMsgsDrainFromDispatchQueue = true;
      } else {
	close_final();
      }
    } else {
      close_final();	
    }
  }
  
  /************************************************************************
  error_close()
  ************************************************************************/
  protected synchronized void error_close() {
    isAliveAndWell = false;			// communication on the socket failed
    if (connectionType.equals(CONNECTION_TO_SERVER)) {
      // try to close socket; ignore failure
      try { agentSocket.close(); } catch (IOException e) { }
      if (usage == SHARED_CONNECTION) {
	comm.sharedConnectionToServerTable.deleteConnection(this);
      }
    } else {
      close_final();
    }
  }

  /************************************************************************
  close_final()
  ************************************************************************/
   private synchronized void close_final() { // close socket and clean up
    try { agentSocket.close(); } catch (IOException e) { }
    isAliveAndWell = false;
    connectionOpen = false;
    comm.connectionTable.deleteConnection(this);
    if (isSharedConnectionToServer()) {
      comm.sharedConnectionToServerTable.deleteConnection(this);
    }
  }
  
  /************************************************************************
  sendMsg()
  Send a message using this Connection's socket to the other end of the
  socket.
  ************************************************************************/
  protected synchronized boolean sendMsg(String msgString) {
   
    // If the communication for this socket failed in the past,
    // simply report an error back to the caller.
    if (! isAliveAndWell()) {
      error_close();
      return false;
    }

    // First append the message terminating character sequence to 
    // every msg sent.
    msgString += Communicator.endOfTransmission;

    // Send the message
    
    socketOutput.print(msgString);
    if(DEBUG)
      System.out.println("Connection.sendMsg: Writing socket output stream for connection " + connectionName + ". Msg is: " + msgString);

    if (socketOutput.checkError()) {
      System.out.println("Connection.sendMsg: ERROR: Failed writing socket output stream for connection " +
	connectionName + ". Closing Connection. Msg was: " + msgString);
      error_close();
      return false;	// failed to write to socket
    }

    return true;	// success
  }

  /************************************************************************
  sendErrorMsg()
  Helper proc for code at end of run() proc.
  ************************************************************************/
  private synchronized void sendErrorMsg(String msgStr,ExternalMsg imsg,String c) {
    
    String content = new StringBuffer("(Error: ").append(c).append(
      " Msg sent was: ").append(msgStr).append(")").toString();
    // report back the same msg with its content replaced by the error
    if (imsg != null) {
      imsg.setField("content", content);
      sendMsg(imsg.toString()); // this should go back to sender
    } else {
      sendMsg(new StringBuffer("(ERROR :sender ").append(agentName).append(
	" :").append("content").append(" (").append(
	  content).append("))").toString());
    }	  
  }
  
  /************************************************************************
  setInternalFields()
  Helper proc for code at end of run() proc.
  ************************************************************************/
  private void setInternalFields(InternalMsg msg) {
    msg.setField("client",clientName);
    msg.setField("server",serverName);
    msg.setField("localport",Integer.toString(localport));
    msg.setField("connection-name",connectionName);
  }
  
  /************************************************************************
  insertInfoField()
  FROZEN HACK for Feb demo, see Communicator.NEED_HACK_FOR_FROZEN_FEB_DEMO.
  Helper proc for code at end of run() proc.
  ************************************************************************/
  private void insertInfoField(InternalMsg msg) {
    String s = msg.getField("content");
    if (s == null) s = " ";
    msg.setField("info", s);
  }

  
  /************************************************************************
  run()   
  ************************************************************************/
  public void run(){
    
  
    String msgListString=null;

    int BUFSIZE=10000;
    byte[] dataMsg= new byte[BUFSIZE];
    int totalIterations=0;

    // Loop until reading from the socket fails
    while(true){
      totalIterations++;
      try {
	int bytes_read = socketInput.read(dataMsg,0,BUFSIZE);
	if (bytes_read <= 0) {
	  throw new IOException("bytes_read from socket were <= 0 bytes.");
	}
	
	String readString= new String(dataMsg,0,bytes_read);

	if(msgListString == null){
	  msgListString = readString;
	}else{
	  msgListString = msgListString.concat(readString);
	}
	
	if(DEBUG){
	  System.out.println("Connection.run." + totalIterations +
			     ": readString=\"" + readString + "\"");
	  System.out.println("Connection.run." + totalIterations +
			     ": saveString=\"" + msgListString + "\"");	  
	  System.out.println("Connection.run." + totalIterations +
			     ": readString len = " + readString.length());
	  System.out.println("Connection.run." + totalIterations +
			     ": saveString len = " + msgListString.length());
	}	
	
	// Split the buffered input on the end-of-transmission delimiter
	// defined in the Communicator class.
	StringTokenizer st= new StringTokenizer(msgListString, Communicator.endOfTransmission);
	int tot_tokens = st.countTokens();
	
	String token=null;
	ExternalMsg imsg=null;
	InternalMsg omsg=null;
	InputMsgObject msgo=null;
	
	// every token but the last is a complete message
	int i=0;
	for(i=0;i<tot_tokens-1;i++){
	  token = st.nextToken();
	  if(DEBUG) System.out.println("Connection.run." + totalIterations +
				       ": token=\"" + token + "\"");
	  
	  // now, we generate an <external msg> based on the formated string
	  // token...
	  imsg = comm.externalMsgInstance.createExternalMsg(token);
	  if(imsg!= null && imsg.isValidMsg()){  
	    // We need to confirm the connection with a client	when we 
	    // get the 1st msg from a client
	    if ( connectionType.equals(CONNECTION_TO_CLIENT) && 
		targetName == null) {
	      completeConnectionToClient(imsg);
	    }
	    
	    //convert imsg into internal msg
	    omsg = imsg.convertToInternal();
	    
	    // Now we need to add some information about the channel
	    setInternalFields(omsg);
		  
            if (Communicator.NEED_HACK_FOR_FROZEN_FEB_DEMO) {
              insertInfoField(omsg);
            }
	    
            //add to the incoming queue
            msgo= new InputMsgObject(omsg,this);
            incomingQueue.addObject(msgo);
          } else {
            if(DEBUG) System.out.println("Connection.run." + totalIterations +
					 ": Invalid input msg: " + token);
            //invalid msg
            sendErrorMsg(token,imsg,"Msg sent was invalid.");
          }
	}
        if(tot_tokens == 0){
	  msgListString = null;
	}else{
	  token = st.nextToken();
	  // the last token is complete only if the input ended with a delimiter
	  if(endsInEOT(msgListString)){
	    if(DEBUG) System.out.println("Connection.run." + totalIterations +
					 ": token=\"" + token + "\"");
	    
	    // now, we generate an <external msg> based on the formated string token...
	    imsg = comm.externalMsgInstance.createExternalMsg(token);
	    if(imsg!= null && imsg.isValidMsg()){ 
	      // We need to confirm the connection with a client	when we get the 1st msg from a client
	      if(connectionType.equals(CONNECTION_TO_CLIENT) && targetName == null){
		completeConnectionToClient(imsg);
	      }
	      if(DEBUG)System.out.println("Connection.run." + totalIterations +
					  ": completed Conn.");
	      
	      //convert imsg into internal msg
	      omsg = imsg.convertToInternal();
	      // Now we need to add some information about the channel
	      setInternalFields(omsg);
	      if(Communicator.NEED_HACK_FOR_FROZEN_FEB_DEMO){
		insertInfoField(omsg);
	      }
	      
	      if(DEBUG) System.out.println("Connection.run." + totalIterations +
					   ": add to incoming queue.");
	      //add to the incoming queue
	      msgo = new InputMsgObject(omsg,this);
	      incomingQueue.addObject(msgo);
	      msgListString = null;
	    } else {
	      if(DEBUG) System.out.println("Connection.run." + totalIterations +
					   ": Invalid input msg: " + token);
	      //invalid msg
	      sendErrorMsg(token,imsg,"Msg sent was invalid.");
	      msgListString = null;
	    }
	  }else{
	    // keep the incomplete last token for the next read
	    msgListString = token;
	    
	    if(msgListString.equals("\0")){
	      msgListString = "";
	    }
	    if(DEBUG)
	      System.out.println("Connection.run." + totalIterations +
				 ": final saveString=\"" + msgListString + "\"");
	  }
	}
      } catch (IOException ioe) {
	// Something bad happened while reading from socket
	if(DEBUG) {
	  System.out.println("Connection.run: IOException: " + ioe.getMessage());
	  System.err.println("Connection.run: IOException: " + ioe.getMessage());
	}
	error_close();
	break;	// the run() method ends...
      }
    }			
  }




  // Utility functions

  /**
  * A String has non-white-space if it is neither null nor composed
  * entirely of white-space characters (space, tab, newline).
  *
  * @param aString the String to be tested for non-null non-white-space
  * @return boolean <code>true</code> iff the String has non-white-space
  */
  private static boolean hasNonWhiteSpace(String aString) {
    if (aString == null) return false;
    char[] contents = aString.toCharArray();
    for (int i = 0; i < contents.length; i++) {
      if ((contents[i] != ' ') &&
	  (contents[i] != '\t') &&
	  (contents[i] != '\n'))
	return true;
    }
    return false;
  }
  
}
