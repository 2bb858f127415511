package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.misc.ANS.ANSClient.Status;
import EDU.cmu.softagents.util.GenericQueue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;

public class
Communicator
implements CommunicationInterface
{
  public static boolean DEBUG = false;

  // When set, msgs sent or queued to a client get their reply-with field
  // replaced by the reply-with-special field, if that field is present.
  public static boolean NEED_HACK_FOR_FROZEN_FEB_DEMO = true;

  public static String
  DEFAULT_ANS_LIST_FILE = "ANSlistFile";

  protected ANSClientInterface ansComm;
  private boolean allowDelayedANSRegistration = true;

  public static String endOfTransmission = "\u0004";
  public static char[] endOfTransmissionChars =
    endOfTransmission.toCharArray();

  // Always must have one InternalMsg instance kicking around.
  protected InternalMsg
  internalMsgInstance = null;

  // The argument is ignored; the instance is the one given to the constructor.
  public void
  setInternalMsgInstance(InternalMsg msgCopy)
  { }

  public InternalMsg
  getInternalMsgInstance()
  { return internalMsgInstance;
  }

  // May be null.
  protected ExternalMsg
  externalMsgInstance = null;

  // The argument is ignored; the instance is the one given to the constructor.
  public void
  setExternalMsgInstance(ExternalMsg msgCopy)
  { }

  public ExternalMsg
  getExternalMsgInstance()
  { return externalMsgInstance;
  }

  // one table of connections
  protected ConnectionTable
  connectionTable = null;

  // another table of connections, for connections to a server that are
  // implicitly shared.

  protected ConnectionTable
  sharedConnectionToServerTable = null;

  protected Hashtable
  replyWithHash;		// maps from replyWithID to ReplyWithObject

  protected GenericQueue
  incomingQueue;

  protected InputMsgQueue
  inputMsgQueue;

  // outgoing messages are put into the dispatchQueue, from which the
  // dispatchOutputMsgs object sends them.

  protected GenericQueue
  dispatchQueue;

  protected String
  agentName = null;

  protected String
  agentHost = null;

  protected int
  agentPort = 0;

  protected String
  agentInfo = null;

  protected ServerSocket
  listen_socket = null;

  protected AcceptConnections
  acceptConnections;

  protected RouteInputMsgs
  routeInputMsgs;

  protected DispatchOutputMsgs
  dispatchOutputMsgs;

  protected MsgLogInterface[]
  logFacilityList;

  protected Hashtable
  logFacilityHash;

  public
  Communicator(String agentName, String agentHost, int agentPort,
               InternalMsg internalMsgInstance, ExternalMsg externalMsgInstance,
               String agentInfo, boolean isProxy)
  throws CommunicatorException
  { this(agentName, agentHost, agentPort,
         internalMsgInstance, externalMsgInstance, agentInfo,
         isProxy, null, null, null);
  }


  public
  Communicator(String agentName, String agentHost, int agentPort,
               InternalMsg internalMsgInstance, ExternalMsg externalMsgInstance,
               String agentInfo, boolean isProxy, String ansHost, Integer ansPort)
  throws CommunicatorException
  { this(agentName, agentHost, agentPort,
         internalMsgInstance, externalMsgInstance, agentInfo,
         isProxy, null, ansHost, ansPort);
  }

  public
  Communicator(String agentName, String agentHost, int agentPort,
               InternalMsg internalMsgInstance, ExternalMsg externalMsgInstance,
               String agentInfo, boolean isProxy, MsgLogInterface[] logFacilityList)
  throws CommunicatorException
  { this(agentName, agentHost, agentPort, internalMsgInstance,
         externalMsgInstance, agentInfo, isProxy, logFacilityList, null, null);
  }

  /** Create the Communicator.
      @param agentName The name of the agent.
      @param agentHost The host of the agent.
      @param agentPort The port of the agent; 0 selects an anonymous port.
      @param internalMsgInstance An instance of an object deriving from the InternalMsg abstract class.
      @param externalMsgInstance An instance of an object deriving from the ExternalMsg abstract class.  This parameter can be null.
      @param agentInfo A string describing the agent.
      @param isProxy If true, neither the input msg routing thread nor the msg logging facilities are started.
      @param logFacilityList An array of MsgLogInterface-s callers would like the Communicator to log various state changes to.
      @param ansHost Together with ansPort, the ANS to register with; if either is null the default ANS list file is used.
      @param ansPort The port of the ANS to register with.
      @exception CommunicatorException
  */

  public
  Communicator(String agentName, String agentHost, int agentPort,
               InternalMsg internalMsgInstance, ExternalMsg externalMsgInstance,
               String agentInfo, boolean isProxy, MsgLogInterface[] logFacilityList,
               String ansHost, Integer ansPort)
  throws CommunicatorException
  { this.agentName = agentName;
    this.agentHost = agentHost;
    this.agentPort = agentPort;
    this.internalMsgInstance = internalMsgInstance;
    this.externalMsgInstance = externalMsgInstance;
    this.agentInfo = agentInfo;
    this.logFacilityList = logFacilityList;

    // First, establish a listener port.
    //agentPort of 0 indicates that we should grab an open anonymous port

    try
    { listen_socket = new ServerSocket(agentPort);

      // ... now this agent can receive msgs at agentPort !!!

    } catch(IOException e)
    { System.out.println("Communicator.constructor: " +
                         "IOException while creating ServerSocket: " +
                         e.getMessage());

    throw new
      CommunicatorException("Communicator.constructor: " +
                               "IOException while creating ServerSocket: " +
                               e.getMessage());
    }

    if (agentPort == 0)
    { agentPort = listen_socket.getLocalPort();
      this.agentPort = agentPort;
      if (DEBUG)
        System.out.println("Communicator.constructor: " +
                           "Anonymous port selected for connection requests " +
                           "is port " + agentPort);
    }

    // Second, tell the community that you have a new address on which you
    // can receive msgs.
    try {
    if (ansHost != null && ansPort != null ) {
      registerWithANS(ansHost, ansPort.intValue());
    } else {
      registerWithANS();
    }
    } catch (CommunicatorException ce) {
      try { listen_socket.close(); } catch (IOException ioe) { }
      throw ce;
    }

    // Third, open a connection table and start routing thread.
    if (connectionTable == null)
      connectionTable = new ConnectionTable(agentName, false);

    if (sharedConnectionToServerTable == null)
      sharedConnectionToServerTable = new ConnectionTable(agentName, true);

    replyWithHash = new Hashtable();

    // for logging
    logFacilityHash = new Hashtable();

    // Fourth, instantiate all queues.  The incomingQueue is shared between
    // the AcceptConnections threadedobject and the routeInputMsgs threaded
    // object.  The inputMsgQueue is shared between the routeInputMsgs
    // threaded and the object of InputMsgQueue. The dispatchQueue is handed
    // to the dispatchOutputMsgs threaded object.

    incomingQueue = new GenericQueue();
    inputMsgQueue = new InputMsgQueue();
    dispatchQueue = new GenericQueue();

    // Fifth, start up the threaded instance objects...
    // start the thread for accepting connections...

    acceptConnections =
    new AcceptConnections(incomingQueue, // incoming queue
                          agentName,
                          agentPort,
                          listen_socket,
                          this);

    // start the thread for routing input msgs to the inputMsgQueue...
    if (!isProxy) // for a proxy, don't need this thread.
    { routeInputMsgs = new RouteInputMsgs(incomingQueue,
                                          inputMsgQueue,
                                          replyWithHash,
                                          true,
                                          logFacilityList,
                                          logFacilityHash,
                                          this);
    }

    // start the thread for dispatching output msgs from the dispatchQueue...
    dispatchOutputMsgs = new DispatchOutputMsgs(agentName,
                                                dispatchQueue,
                                                logFacilityList,
                                                logFacilityHash,
                                                this);
    // Sixth, if there are message logging facilities to support, init them
    // (not for a proxy).
    if (!isProxy)
      startMsgLogFacilities(logFacilityList);

  }


  // Takes the list of MsgLogInterface-s, for each, inits it, then stores
  // each interface into a hash for a later access based on the logging
  // agent's name. Throws a CommunicatorException if a log facility fails to init.
  protected void
  startMsgLogFacilities(MsgLogInterface[] logFacilities)
  throws CommunicatorException
  { int i;

    if (logFacilities == null)
      return;			// no logging facilities

    for (i = 0; i < logFacilities.length; i++)
    { if (logFacilities[i] == null)
      { System.out.println("Communicator.startMsgLogFacilities: " +
                           "The list of msg logging facilities " +
                           "had a null entry at list element " + i);

        throw new
        CommunicatorException("Communicator.startMsgLogFacilities: " +
                                 "The list of msg logging facilities " +
                                 "had a null entry at list element " + i);
      }

      // Before we hash this thing, make sure it initializes ok.
      if (logFacilities[i].logInit(this.agentName, this.agentInfo, this)
          != true)
      { System.out.println("Communicator.startMsgLogFacilities: " +
                           "Failed to init the logging facility, " +
                           logFacilities[i].getLogFacilityName());
        throw new
        CommunicatorException("Communicator.startMsgLogFacilities: " +
                                 "Failed to init the logging facility, " +
                                 logFacilities[i].getLogFacilityName());

      }

      // If the logInit succeeded then, put the logger into the hash based
      // on its name and log the agent's birth.
      String loggingAgentName = logFacilities[i].getLoggingAgentName();
      if (loggingAgentName != null)
        logFacilityHash.put(loggingAgentName, logFacilities[i]);
      logFacilities[i].logAgentBirth();
    } // end of for-each-log-entity
  } // end of startMsgLogFacilities()

  // Allow the agent to do arbitrary logging async.
  public void
  logAgentState(String stateName, String stateValue)
  { int i;

    if (logFacilityList == null)
      return;

    for (i = 0; i < logFacilityList.length; i++)
    { logFacilityList[i].logAgentState(stateName, stateValue);
    }

  }

  protected void
  registerWithANS()
  throws CommunicatorException
  { try {
      ansComm = new DirectCommunicationWithANS(DEFAULT_ANS_LIST_FILE);
    } catch (NoANSfoundException nansfe) {
      throw new CommunicatorException("Communicator.registerWithANS: " +
                                          "ANS not found: " +
                                          nansfe.getMessage());
    }
    this.registerWithANSHelper(ansComm);

  } // end of registerWithANS()

  protected void
  registerWithANS(String ansHost, int ansPort)
  throws CommunicatorException
  { try {
      System.out.println("Communicator.registerWithANS: " + agentName +
                         "creating ANSlistFile " +
                         "information internally.");
      ansComm = new DirectCommunicationWithANS(ansHost, ansPort);
    } catch (NoANSfoundException nansfe) {
      throw new CommunicatorException("Communicator.registerWithANS: " +
                                          "ANS not found: " +
                                          nansfe.getMessage());
    }

    this.registerWithANSHelper(ansComm);

  } // end of registerWithANS()

  protected void
  registerWithANSHelper(ANSClientInterface ansClient)
  throws CommunicatorException
  { try{
      int savedTimeOut = 60;
      if (allowDelayedANSRegistration)
      { // Register with no timeout, restoring the old one afterwards
        savedTimeOut = ansClient.getTimeOut();
        ansClient.setTimeOut(0);
      }
			
      try {
      Status s = ansClient.register(agentName, agentHost, agentPort);
      if (DEBUG)
        System.out.println("response from ANS registration was: " + s.get());
      if (s.get().equals("success") == false)
      { if (s.get().equals("sorry") == true ||
            s.get().equals("error") == true)
        { // Delete the current entry and try again...
          ansClient.unRegister(agentName);
          s = ansClient.register(agentName, agentHost, agentPort);
          if (s.get().equals("success") == false)
          {
            throw
            new CommunicatorException("Communicator.registerWithANS: " +
                                          "Tried twice and failed: ");
          }
        } // end of if we tried unregistering and re-registering
        else
        { // Exception Case...
          throw
          new CommunicatorException("Communicator.registerWithANS: " +
                                        "Cannot register with ANS: " +
                                        s.get());
        } // end of  else
      } // end of if we switched on server status after registration
      } finally {
      if (allowDelayedANSRegistration)
        ansClient.setTimeOut(savedTimeOut);
      }
    } catch (NoANSfoundException nansfe) {
      if (DEBUG)
        System.out.println("No ANS found on register attempt");
      if (allowDelayedANSRegistration)
      { // a missing ANS is tolerated
      } // end if (allowDelayedANSRegistration)
      else 
      { throw new CommunicatorException("Communicator.registerWithANS: " +
                                            "ANS not found: " + 
                                            nansfe.getMessage());
      } 
    }
  } // end of registerWithANSHelper()

  public void
  unRegisterWithANS()
  { try {
      if (ansComm.unRegister(agentName).get().equals("success") == false)
      { System.out.println("Communicator.unregisterWithANS: " +
                           "Cannot unregister " + agentName + " from the ANS");

      }
    } catch (NoANSfoundException nansfe) {
      System.out.println("Communicator.unRegisterWithANS: ANS not found.");
    }
  } // unregisterWithANS()

  public String
  getAgentName()
  { return agentName;
  }

  public String
  getAgentHost()
  { return agentHost;
  }

  public int
  getAgentPort()
  { return agentPort;
  }

  protected GenericQueue
  getIncomingQueue()
  { return incomingQueue;
  }
  
  protected ANSClientInterface 
  getANScomm() 
  { return ansComm; } 

  public synchronized void
  refuseNewConnections()
  { if (acceptConnections == null)
      return;
    // No longer allow new connections to be created
    acceptConnections.quit();
    acceptConnections.closeServerSocket();
  }

  public synchronized void
  flushMsgsAndStop()
  {
    // Wait until the outgoing msg queue is empty before stopping to send
    // outgoing msgs
    try
    { while (dispatchQueue.isEmpty() == false)
	{ Thread.currentThread().yield();
          Thread.currentThread().sleep(1000);
	}
    } catch(InterruptedException ie) { }

    if (logFacilityList != null) {
      for (int i = 0; i < logFacilityList.length; i++) {
        System.err.println("Doing agent Death for log facility " + i);
        logFacilityList[i].logAgentDeath();
      } // end for length of log facilities
    } // end if

    // Wait until the outgoing msg queue is empty again before stopping
    try
    { while (dispatchQueue.isEmpty() == false)
	{ Thread.currentThread().yield();
          Thread.currentThread().sleep(1000);
	}
    } catch(InterruptedException ie) { }

    dispatchOutputMsgs.quit();
    // routeInputMsgs is not created for a proxy
    if (routeInputMsgs != null)
      routeInputMsgs.quit();
	
  } // end of flushMsgsAndStop()

  // open a connection using agent-centric trivially shared 
  // sharedConnectionToServerTable.. 
  public ConnectionDescriptor
  openConnection(String serverName)
  {
    return ConnectionDescriptor.openConnectionToServer(this, serverName);
  }

  // if you have to have a connection socket all to yourself.
  public ConnectionDescriptor
  openExclusiveConnection(String serverName)
  {
    return ConnectionDescriptor.openExclusiveConnectionToServer(
        this, serverName);
  }

  public void
  closeConnection(ConnectionDescriptor cd)
  { cd.close(); }

  public ConnectionDescriptor
  lookupConnection(InputMsgObject imo)
  { 
    Connection c = imo.getConnection();
    if (c.isSharedConnectionToServer()) {
      return openConnection(c.getServerName());
    } else {
      return c.getDescriptor(); } }

  public InternalMsg
  getInputMsg(ConnectionDescriptor cd)
  { if (cd == null) {
		  return null;
      }

    InputMsgObject msgObj =	inputMsgQueue.getInputMsg(cd.getConnection());

	  if (msgObj != null) {
		  return msgObj.getMsg();
      }
		
      return null;
  } // end of getInputMsg(ConnectionDescriptor)

  // wait for an input msg associated with a particular connection
  public InternalMsg
  waitOnGetInputMsg(ConnectionDescriptor cd)
  { if (cd == null) {
		  return null;
      }
    InputMsgObject msgObj = inputMsgQueue.waitOnGetInputMsg(cd.getConnection());
    return msgObj.getMsg();
  } // end of waitOnGetInputMsg(ConnectionDescriptor)

  public InternalMsg
  showInputMsg(ConnectionDescriptor cd)
  { if (cd == null) {
		  return null;
      }
    InputMsgObject msgObj =	inputMsgQueue.showInputMsg(cd.getConnection());
    if (msgObj != null)
      return msgObj.getMsg();
    else
      return null;
  } // end of showInputMsg(ConnectionDescriptor)

  // wait for an input msg associated with a particular connection
  public InternalMsg
  waitOnShowInputMsg(ConnectionDescriptor cd)
  { if (cd == null) {
		  return null;
      }
    InputMsgObject msgObj = inputMsgQueue.waitOnShowInputMsg(cd.getConnection());
    return msgObj.getMsg();
  } // end of waitOnShowInputMsg(ConnectionDescriptor)

  public InputMsgObject
  getInputMsg()
  { return inputMsgQueue.getInputMsg(); }

  // wait for an input msg
  public InputMsgObject
  waitOnGetInputMsg()
  { return inputMsgQueue.waitOnGetInputMsg(); }

  public InputMsgObject
  showInputMsg()
  { return inputMsgQueue.showInputMsg(); }

  // wait for an input msg
  public InputMsgObject
  waitOnShowInputMsg()
  { return inputMsgQueue.waitOnShowInputMsg(); }

  public InputMsgObject
  getNextInputMsg()
  { return inputMsgQueue.getNextInputMsg(); }

  // wait for an input msg
  public InputMsgObject
  waitOnGetNextInputMsg()
  { return inputMsgQueue.waitOnGetNextInputMsg(); }

  public InputMsgObject
  showNextInputMsg()
  { return inputMsgQueue.showNextInputMsg(); }

  // wait for an input msg
  public InputMsgObject
  waitOnShowNextInputMsg()
  { return inputMsgQueue.waitOnShowNextInputMsg(); }

  // Registers a GenericQueue to receive the msgs whose reply-with matches
  // the returned replyWithID.

  public String
  routeInputMsgs(GenericQueue gq)
  { ReplyWithObject rwo = new ReplyWithObject(gq);
    String replyWithID = rwo.getValue();
    replyWithHash.put(replyWithID, rwo);
    if (DEBUG)
      System.out.println("Communicator.routeInputMsgs: " +
                         "Setting up routing to a queue for msgs with " +
                         "replyWithID: " + replyWithID);
    return replyWithID;
  } // end of routeInputMsgs(GenericQueue)

  public boolean
  unRouteInputMsgs(GenericQueue gq)
  { Enumeration keyEn = replyWithHash.keys();

    while (keyEn.hasMoreElements())
      { String replyWithID = (String)keyEn.nextElement();
	if (((ReplyWithObject) replyWithHash.get(replyWithID)).getMsgQueue() == gq)
	  { // found the one...
	    replyWithHash.remove(replyWithID);
	    return true;
	  }
      } // end of while we still have stuff to look at
    return false; // didnt find one...
  } // end of unRouteInputMsgs(GenericQueue);

  public boolean
  unRouteInputMsgs(String replyWithID)
  { if (replyWithHash.remove(replyWithID) != null)
      return true;
    return false;
  } // end of unRouteInputMsgs(String);

  public InternalMsg
  createInternalMsg()
  { return internalMsgInstance.createInternalMsg(); }

  // Sends the msg directly in the calling thread.
  public boolean
  sendMsg(ConnectionDescriptor cd, InternalMsg msgToSend)
  { if ((msgToSend == null) || (cd == null))
      return false;

    // Make sure the msg knows things like server name, client name, etc...
    stuffMsgWithConnectionInfo(msgToSend, cd);

    if (msgToSend.isValidMsg() == false)
    { if (DEBUG)
        System.out.println("Communicator.sendMsg: Invalid msg, msgToSend: " +
			   msgToSend.toString());
      return false;
    }

    Connection dest = cd.getConnection();

    // When talking to a client, a reply-with-special field, if present,
    // becomes the reply-with.
    if (dest.isConnectionToClient() && NEED_HACK_FOR_FROZEN_FEB_DEMO)
    { String replyWith = msgToSend.getField("reply-with-special");
      if (replyWith != null)
        msgToSend.setField("reply-with", replyWith);
    }

    if (!cd.isConnectionAliveAndWell())
    { System.out.println("Communicator.sendMsg: Found dead Connection " +
                         dest.getConnectionName() +
                         " trying to send msg: " + msgToSend.toString());
      return false;
    }

    // Send directly (in this thread) and return immediately...
    if (DEBUG)
      System.out.println("Communicator.sendMsg: Directly sending msg: " +
                         msgToSend.toString());
    if (dispatchOutputMsgs.directSendMsg(dest, msgToSend) == true)
      return true;

    return false;}

  // Queues a copy of the msg for the dispatch thread and returns.
  public boolean
  queueMsg(ConnectionDescriptor cd, InternalMsg msgToSend)
  { if ((msgToSend == null) || (cd == null))
      return false;

    // Make sure the msg knows things like server name, client name, etc...
    stuffMsgWithConnectionInfo(msgToSend, cd);

    if (msgToSend.isValidMsg() == false)
    { if (DEBUG)
        System.out.println("Communicator.queueMsg: Invalid msg, msgToSend: " +
			   msgToSend.toString());
      return false;
    }

    Connection dest = cd.getConnection();

    // When talking to a client, a reply-with-special field, if present,
    // becomes the reply-with.
    if (dest.isConnectionToClient() && NEED_HACK_FOR_FROZEN_FEB_DEMO)
    { String replyWith = msgToSend.getField("reply-with-special");
      if (replyWith != null)
        msgToSend.setField("reply-with", replyWith);
    }

    if (!cd.isConnectionAliveAndWell())
{ System.out.println("Communicator.queueMsg: Found dead Connection " +
                             dest.getConnectionName() +
                             " trying to send msg: " + msgToSend.toString());
      return false;
    }

    // Queue a copy to the dispatchQueue and return immediately...
    InternalMsg msg = internalMsgInstance.createInternalMsg(msgToSend);
    
    if (DEBUG)
      System.out.println("Communicator.queueMsg: Queuing to dispatchQueue " +
                         "msg: " + msg.toString());
    dispatchOutputMsgs.addMsgToDispatchQueue(dest, msg);
    return true;
  }

  // Sends the msg directly with a fresh reply-with and blocks until the
  // matching reply arrives. Returns null if the msg could not be sent.

  public InternalMsg
  sendMsgAndGetReply(ConnectionDescriptor cd, InternalMsg msgToSend)
  { if ((msgToSend == null) || (cd == null))
      return null;

    // Make sure the msg knows things like server name, client name, etc...
    stuffMsgWithConnectionInfo(msgToSend, cd);

    // Make sure msg has a :reply-with to answer to...
    ReplyWithObject rwo = new ReplyWithObject();
    String replyWithID = rwo.getValue();
    msgToSend.setField("reply-with", replyWithID);

    if (msgToSend.isValidMsg() == false)
    { if (DEBUG)
        System.out.println("Communicator.sendMsgAndGetReply: Invalid msg, " +
                           "msgToSend: " + msgToSend.toString());
      return null;
    }

    Connection dest = cd.getConnection();

    // The reply-with set above is kept, even when talking to a client.
    if (dest.isConnectionToClient() && NEED_HACK_FOR_FROZEN_FEB_DEMO)
    { }

    if (!cd.isConnectionAliveAndWell())
    { System.out.println("Communicator.sendMsgAndGetReply: Found dead " +
                         "Connection " +
                         dest.getConnectionName() +
                         " trying to send msg: " + msgToSend.toString());
      return null;
    }

    // Contact w/ the other endpoint is good enough to attempt to send.
    replyWithHash.put(replyWithID, rwo);
    if (DEBUG)
      System.out.println("Communicator.sendMsgAndGetReply: Directly sending " +
                         "msg: " + msgToSend.toString());

    if (dispatchOutputMsgs.directSendMsg(dest, msgToSend) == true)
    { // Successfully sent msg to destination.... NOW WAIT ON REPLY
      if (DEBUG)
        System.out.println("Communicator.sendMsgAndGetReply: " +
                           "Waiting on reply....");
      synchronized(rwo)
      { while (rwo.getInternalMsg() == null )
	  { try { rwo.wait(); }
	    catch (Exception e)
	      {
		System.out.println("*** Exception in Communicator " + e);
		System.exit(1);
	      }
	  }
      }
      replyWithHash.remove(replyWithID);
      InternalMsg reply = rwo.getInternalMsg();
      if (DEBUG)
        System.out.println("Communicator.sendMsgAndGetReply: " +
                           "Got reply: " +  reply.toString());
      return reply;
    } else { // Sending msg failed...
      if (DEBUG)
        System.out.println("Communicator.sendMsgAndGetReply: " +
                           "Error on msg send, aborting.");
      replyWithHash.remove(replyWithID);
      return null;
    } // end of else sending msg failed
  }

  protected void
  stuffMsgWithConnectionInfo(InternalMsg msgToSend, ConnectionDescriptor cd)
  {
    // Make sure msg knows some connection specific stuff...
    msgToSend.setField("client", cd.getClientName());
    msgToSend.setField("server", cd.getServerName());
    msgToSend.setField("localport", Integer.toString(cd.getLocalport()));
    msgToSend.setField("connection-name", cd.getConnectionName());
    
  }
  
}
