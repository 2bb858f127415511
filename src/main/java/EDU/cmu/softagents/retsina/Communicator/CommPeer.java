package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.misc.KQMLParser.ExternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;
import EDU.cmu.softagents.util.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  This is the interface class.
 *  It handles the registration process with the ANS
 *  for the caller and applications, and supplies the connection
 *  descriptors.
 */
public class CommPeer {


  /**
   * On by default, so all instances write trace output to stderr unless this is cleared before
   * construction.
   */
  public static boolean DEBUG = true;
  public static boolean DEBUG_MAILBOX = false;
  /**
   * On by default, so each call to a deprecated wrapper prints a warning.
   */
  public static boolean DEPRECATED = true;	// prints messages for use of deprecated methods

  private static final String  HOST_PROPERTY = "host";
  private static final String  HOST_DEFAULT = "localhost";
  private static String        HOST = null;
  private static final int     DEFAULT_PORT = 0;
  private static int           HOST_PORT = 0;

  private Communicator     comm = null;
  public Communicator getCommunicator() {return comm;}

  private int              port = 0;
  private String           who_I_am = "CommPeer_default_name";
  private String           my_host = HOST_DEFAULT;

  private InternalKQMLmessage     msg = null;

  private static final int       CDT_Size = 8;
  private Hashtable              CD_Table = new Hashtable(CDT_Size);

  private UtilMsgMethods umm = null;

  public void setDebugFlags() {

    // Copies the current static DEBUG into the other classes' static flags. A later change to
    // DEBUG reaches them only when this runs again, which every constructor does.
    AcceptConnections.DEBUG = DEBUG;
    Communicator.DEBUG = DEBUG;
    Connection.DEBUG = DEBUG;
    ConnectionDescriptor.DEBUG = DEBUG;
    Debug.DEBUG = DEBUG;
    Debug.INFO = DEBUG; 
    ExternalKQMLmessage.DEBUG = DEBUG;
    InputMsgQueue.DEBUG = DEBUG;
    InternalKQMLmessage.DEBUG = DEBUG;
    UtilMsgMethods.DEBUG = DEBUG;

  }

/**
   Sets the variable HOST to the current machine name.
   The "host" system property is used if set.

   @return the machine name
*/
  public static String detectHost() {

        String              localhost = null;
        InetAddress         thisHost = null;

        // The "host" system property wins. Otherwise the resolved local name is used, and
        // "localhost" if resolution fails. The result is stored in the static HOST shared by all
        // instances.
        localhost = System.getProperty(HOST_PROPERTY);

        if (localhost != null) {
            HOST = localhost;
        }
        else {
          try {
           thisHost = InetAddress.getLocalHost();
           HOST =  thisHost.getHostName();
          }
          catch (UnknownHostException e) {
               HOST =  HOST_DEFAULT;
          }
       }
       return HOST;
  }

  /**
   * Returns a unique and "human readable" instance name of the form
   * agentName-user@host-startTime_daemon_port.
   *
   * @param    agentName name of the agent.
   * @param    startTime the start time of the agent.
   * @param    daemon_port the numerical port the daemon is listening on.
   */
  public static String makeInstanceID(String agentName, long startTime,
				      short daemon_port)
  {
	// Example: agent "agent", user "u", host "h", startTime 1000, port 7000 give
	// "agent-u@h-1000_7000". An unset user.name is appended as the text "null". The call to
	// detectHost also updates HOST.
	String user_host = System.getProperty("user.name");
	StringBuffer sb = new StringBuffer().append(agentName);
        sb.append("-");
        sb.append(user_host);
        sb.append("@");
        sb.append(detectHost());
        sb.append("-");
        sb.append(startTime);
        sb.append("_");
        sb.append(daemon_port);
	return sb.toString();
  }
 /**
   * Returns a unique instance name, using the current system time
   * as start time.
   *
   * @param    agentName name of the user, our process/Agent name.
   * @param    daemon_port the numerical port the daemon is listening on.
   */
  public static String makeInstanceID(String agentName,
				      short daemon_port)
  {
    // Two calls for the same agent and port give different IDs only if the millisecond clock has
    // moved between them.
    return makeInstanceID(agentName, System.currentTimeMillis(), daemon_port);
  }

  /**
   *  A CommPeer constructor for setting the 'caller' <hostname,class,port>.
   *  A port value of 0 (DEFAULT_PORT) provokes an
   *  automatic allocation by the socket library.
   *  An empty host name or agent name, or a negative port, is replaced
   *  by the default value.
   *
   *  @param             hostName the name of the local machine.
   *  @param             agentName  the name of the caller ("who I am").
   *  @param             preferredPort (if the port is already in use, a new available port will be used).
   *  @param             nameHint passed to the Communicator when log targets are given.
   *  @param             log_targets the message logs, or null.
   *  @param             ANS_hostName the name of the alternate ANS server, or null.
   *  @param             ANS_port the port number of the alternate ANS server, or null.
   */
  public CommPeer(String hostName, String agentName, int preferredPort,
		  String nameHint, MsgLogInterface[] log_targets,
		  String ANS_hostName, Integer ANS_port)
				 throws IOException
  {
    CD_Table.clear();
    umm = null;
    // Incoming messages are sorted by their "sender" field until setMailboxKey changes it. Key and
    // Mailbox are set before anything here can throw.
    Key = "sender";
    Mailbox = new Mailbox(Key);

    if(DEBUG)  System.err.println("\n\n");

    // Every construction sets this static Communicator flag to false, affecting all instances.
    Communicator.NEED_HACK_FOR_FROZEN_FEB_DEMO = false;

    // Allows debug flags to be changed easily.
    setDebugFlags();

    // hostName and agentName are dereferenced below, so they must not be null. Only empty strings
    // fall back to the defaults.
    umm = new UtilMsgMethods();


    // ***  Verify preferred_host and preferred_port before going on.
    if (hostName.equals("")) {
      System.err.println("\n\nCommPeer:CommPeer(" + hostName + ", " +
			 agentName + ", " + preferredPort + "):  No " +
			 "<caller_host> specified.");
      System.err.println("\tUsing default <caller_host>:  \"" +
			 this.my_host + "\"");
    }
    else {
      // Save the preferred host
      this.my_host = hostName;
    }

    if (agentName.equals("")) {
      System.err.println("\n\nCommPeer:CommPeer(" + hostName + ", " +
			 agentName + ", " + preferredPort + "):  No " +
			 "<caller_ID> specified.");
      System.err.println("\tUsing default <caller_ID>:  \"" + this.who_I_am + "\"");
    }
    else {
      // Save the preferred caller ID
      this.who_I_am = agentName;
    }

    // Zero is kept and asks for an automatically allocated port. A negative value is replaced by
    // the default, which is also 0.
    if (preferredPort < 0) {
      System.err.println("\n\nCommPeer:CommPeer(" + hostName + ", " +
			 agentName + ", " + preferredPort + "):  Invalid " +
			 "<preferred_port>.");
      System.err.println("\tUsing default <preferred_port>:  " + this.port);
    }
    else {
      // Save the preferred port.  We want it, if available.
      this.port = preferredPort;
    }
    
    
    try {
	// Initialize comm.
      if (ANS_hostName != null && ANS_port != null) {
	// Values for an alternate ANS have been provided.

	if (log_targets == null) {
	  // The alternate ANS is used only when both its name and port are given; either one alone
	  // falls back to the default ANS. nameHint reaches the Communicator only together with log
	  // targets; otherwise null is passed.
	  comm =
	    new Communicator(this.who_I_am,this.my_host,this.port,
			     new InternalKQMLmessage(),
			     new ExternalKQMLmessage(), null, false,
			     ANS_hostName, ANS_port.intValue());
	}
	else {
	  comm =
	    new Communicator(this.who_I_am,this.my_host,this.port,
			     new InternalKQMLmessage(),
			     new ExternalKQMLmessage(), nameHint, false,
			     log_targets,
			     ANS_hostName, ANS_port.intValue());
	}
      }
      else {
	// No alternate ANS has been specified.  We'll use the default ANS.

      if (log_targets == null) {
        comm =
          new Communicator(this.who_I_am,this.my_host,this.port,
		       new InternalKQMLmessage(),
		       new ExternalKQMLmessage(), null, false);
      }
      else {
        comm =
        new Communicator(this.who_I_am,this.my_host,this.port,
		       new InternalKQMLmessage(),
		       new ExternalKQMLmessage(), nameHint, false,
	               log_targets);
      }
      }

      if (comm == null) {
        throw new CommunicatorException("CommPeer could not create a " +
				     "Communicator Object");
      }
    }
    catch (CommunicatorException e) {
      System.err.println("\n\nCommPeer:CommPeer(" + hostName + ", " +
			 agentName + ", " + preferredPort + "):");
      System.err.println("\tCommunicatorException thrown by " +
                         "CommPeer call: \n\tnew Communicator(" + this.who_I_am +
                         ", " + this.my_host + ", " + this.port + ");");
      System.err.println(e.getMessage());
      // The CommunicatorException is reported first, then rethrown as IOException, the only
      // checked exception the constructors declare.
      throw new IOException("CommPeer failed to initialize " + e);
    }
  }

  /**
    * This is a CommPeer constructor without an alternate ANS.
    *
    *  @param	     hostName the name of the local machine.
    *  @param	     agentName  the name of the caller ("who I am").	
    *  @param	     preferredPort (if the port is already in use, a new
    *      available port will be used).
    *  @param        nameHint passed to the Communicator.
    *  @param        log_targets the message logs.
    */
  public CommPeer(String hostName, String agentName, int preferredPort,
		    String nameHint, MsgLogInterface[] log_targets) throws IOException 
  {
        this(hostName, agentName, preferredPort, nameHint, log_targets,
	     null, null);	// no alternate ANS defined
  }

    /**
    * this is a CommPeer constructor.
   *
    *  @param        hostName the name of the local machine.
    *  @param        agentName the name the peer.
    *  @param        preferredPort the port of the peer.
    *  @param        ANS_hostName the name of the alternate ANS server.
    *  @param        ANS_port the port number of the alternate ANS server.
    */
  public CommPeer(String hostName, String agentName, int preferredPort,
		     String ANS_hostName, Integer ANS_port)
       throws IOException
  {
    this(hostName, agentName, preferredPort, null, null, ANS_hostName,
	 ANS_port);
  }

  /**
   *  this is a CommPeer constructor.
   *
   *  @param        hostName the name of the local machine.
   *  @param        agentName the name the peer.
   *  @param        preferredPort the port of the peer.
   */
  public CommPeer(String hostName, String agentName, int preferredPort)
       throws IOException
  {
    this(hostName, agentName, preferredPort, null, null, null, null);
    // no alternate ANS defined
  }


  /*
   *  Construct a Peer using the system derived host name, the passed
   * agent name, and an alternate ANS host name and port.
   * The passed host name is ignored.
   *
   *  @param                agentName the name the peer.
   */
  public CommPeer(String hostName, String agentName,
		  String ANS_hostName, Integer ANS_port)
    throws IOException
  {
      // The passed hostName is ignored. detectHost runs before delegation and also updates the
      // static HOST.
      this(detectHost(), agentName, DEFAULT_PORT, null, null, ANS_hostName,
	   ANS_port);
  }

  /*
   *  Construct a Peer using the system derived host name, the passed
   * agent name, and no alternate ANS host name and port.
   * The passed host name is ignored.
   *
   *  @param                agentName the name the peer.
   */
  public CommPeer(String hostName, String agentName)
    throws IOException
  {
      this(detectHost(), agentName, DEFAULT_PORT, null, null, null,
	   null);
  }

  /*
   *  Construct a Peer using the system derived host name, the passed
   * agent name, and an alternate ANS host name and port.
   *
   *  @param                agentName the name the peer.
   */
  public CommPeer(String agentName,
		  String ANS_hostName, Integer ANS_port)
    throws IOException
  {
      this(detectHost(), agentName, DEFAULT_PORT, null, null, ANS_hostName,
	   ANS_port);
  }

  /*
   *  Construct a Peer using the system derived host name, the passed
   * agent name, and no alternate ANS host name and port.
   *
   *  @param                agentName the name the peer.
   */
  public CommPeer(String agentName)
    throws IOException
  {
      this(detectHost(), agentName, DEFAULT_PORT, null, null, null, null);
  }

    /**
    * CommPeer constructor with message logs and an alternate ANS,
    * using the default port.
   *
    *  @param        hostName the name of the local machine.
    *  @param        agentName the name the peer.
    *  @param        nameHint passed to the Communicator.
    *  @param        targets the message logs.
    *  @param        ANS_hostName the name of the alternate ANS server.
    *  @param        ANS_port the port number of the alternate ANS server.
    */
  public CommPeer(String hostName, String agentName,
		     String nameHint, MsgLogInterface[] targets,
		     String ANS_hostName, Integer ANS_port)
       throws IOException
  {
     this(hostName, agentName, DEFAULT_PORT, nameHint, targets,
	  ANS_hostName, ANS_port);
  }

  /**
    *  CommPeer constructor with message logs, using the default port.
    *
    *  @param        hostName the name of the local machine.
    *  @param        agentName the name the peer.
    *  @param        nameHint passed to the Communicator.
    *  @param        targets the message logs.
    */
  public CommPeer(String hostName, String agentName,
		     String nameHint, MsgLogInterface[] targets)
       throws IOException
  {
     this(hostName, agentName, DEFAULT_PORT, nameHint, targets,
	  null, null);
  }

    /*
     *  Construct a CommPeer using the system derived host name, message
     * logs and an alternate ANS.
     *
     *  @param        agentName  the caller name.
     */
  public CommPeer(String agentName, String nameHint, MsgLogInterface[] targets,
		     String ANS_hostName, Integer ANS_port)
    throws IOException
  {
      this(detectHost(), agentName, DEFAULT_PORT, nameHint, targets,
	   ANS_hostName, ANS_port);
  }

    /*
     *  Construct a CommPeer using the system derived host name and message
     * logs, without an alternate ANS.
     *
     *  @param        agentName  the caller name.
     */
  public CommPeer(String agentName, String nameHint, MsgLogInterface[] targets)
    throws IOException
  {
      this(detectHost(), agentName, DEFAULT_PORT, nameHint, targets,
	   null, null);
  }

  /**
    *  This is a CommPeer constructor for an existing Communicator.
    *
    *  @param        comm the Communicator Object which the CommPeer will
    *                     use.
    */
  public CommPeer(Communicator comm) throws IOException
  {
    CD_Table.clear();
    umm = null;
    Key = "sender";
    Mailbox = new Mailbox(Key);

    // Checked after the Mailbox is set up. Name, host and port are then taken from comm, not from
    // arguments.
    if (comm == null) throw new IOException("CommPeer was given a " +
					    "null Communicator Object");
    Communicator.NEED_HACK_FOR_FROZEN_FEB_DEMO = false;

    // Allows debug flags to be changed easily.
    setDebugFlags();

    umm = new UtilMsgMethods();

    // Initialize local variables
    this.comm = comm;
    who_I_am  = comm.getAgentName();
    my_host   = comm.getAgentHost();
    port      = comm.getAgentPort();
  }

  /** 
   *  This returns the connection descriptor of the given agent,
   *  opening a new connection if none is stored in the table.
   *
   * @param agentName the agent to connect to.
   *
   *  @return the connection descriptor, or null on error.
   */

  public ConnectionDescriptor getCD(String agentName)
  {
        ConnectionDescriptor        tempCD = null;

        if(DEBUG) System.err.println("\n\nCommPeer.getCD (" + agentName + ") entered.");

        // 1) First check if there is an error (i.e., "null" or an empty name).
        if (agentName == null || agentName.equals("")) {
	    // Null and empty names are rejected before the table is used, since Hashtable.get throws
	    // NullPointerException on a null key.
	    System.err.println("\n\nCommPeer:getCD(" + agentName +
			       ") ERROR!  No <agentName> specified.");
	    return null;
        }

        // 2) Next, make sure a valid descriptor is obtained.
        //    Re-use if available, else make a new CD.
        if((tempCD = (ConnectionDescriptor) CD_Table.get
           (agentName)) == null)
        {
           if(DEBUG) System.err.println("CommPeer:tempCD being created.");
	    if (comm == null) {
	      System.err.println("CommPeer:comm is null");
	    }
	    else {
	      // Only successful connections are cached. A null result is not stored, so every call for
	      // an unreachable agent tries openConnection again.
	      tempCD = comm.openConnection(agentName);
	    }

	    // If can't get a valid CD, print error and return.
	    if (tempCD == null) {
              System.err.println("\n\nCommPeer:getCD(" + agentName + ") ERROR!  " +
				 "Unable to connect to agent.");
	      return null;
	    }

	    // have a valid descriptor object, so associate agent to it.
            CD_Table.put(agentName, tempCD);
            if(DEBUG) System.err.println("CommPeer:tempCD added to hash table.");
        }
        else if(DEBUG) System.err.println("CommPeer:tempCD being reused.");

	return tempCD;
  }

  /** 
   *  This method allows the caller to send a content to agentName.
   *
   *  This method has a side-effect of establishing a connection
   *  descriptor in the CD-localTable.
   *
   *  @param agentName the name of the receiving destination.
   *  @param content a string which contains the message.
    */

  public void Send_Msg_To(String agentName, String content)
  {        
           ConnectionDescriptor        tempCD = null;

           if(DEBUG)
             System.err.println("\n\nCommPeer.Send_Msg_To (" + agentName +
				", " +  content +  ") entered.");


	   // ***  Make sure a valid ConnectionDescriptor can be created/retrieved.
	   tempCD = getCD(agentName);

	   // If can't retrieve a valid CD ...
	   if (tempCD == null) {
	     // ... no need to print error b/c getCD() does that.
	     return;
	   }

	   // ***  Have a valid CD -- so, send.
	   Send_Msg_To(agentName, content, tempCD);
  }
  /** 
   *  This method allows the caller to send a content to agentName
   *  over the given connection descriptor.
   *
   *  @param agentName the name of the receiving destination.
   *  @param content a string which contains the message.
   *  @param tempCD the connection descriptor to send over.
    */

  public void Send_Msg_To(String agentName, 
			  String content, 
			  ConnectionDescriptor tempCD)
  {
        // CD_Table is never touched here. The given descriptor is used as is, not looked up or
        // stored.
        ConnectionDescriptor CD_to_use = tempCD;

        if(DEBUG) {
            ConnectionDescriptor CDCopy = CD_to_use;  // for debugging
            System.err.println("SendResults.run:  server: "+CDCopy.getServerName() + 
                               " client: "+CDCopy.getClientName() +
                               " Localport: "+CDCopy.getLocalport() +
                               " ConnectionName: "+CDCopy.getConnectionName() + 
                               " isConnectionAliveAndWell: "+CDCopy.isConnectionAliveAndWell());
             }

           InternalKQMLmessage lmessage =
	     UtilMsgMethods.createInternKQMLMsg(this.who_I_am, agentName, content);

           // A failed send is only reported on stderr; the caller gets no result.
           if (comm.sendMsg(CD_to_use, lmessage))
           {
              if(DEBUG) System.err.println("CommPeer:Send_Msg_To: Message sent.");
           }
           else
              System.err.println("CommPeer:Send_Msg_To: Unable to " +
                                 "send message: " + lmessage);
  }

  /** 
   *  This method allows the caller to send a KQML performative message to agentName.
   *  The performative actual parameter (argument) is the performative!
   *
   *  This method has a side-effect of establishing a connection
   *  descriptor in the CD-localTable.
   *
   *  @param agentName the name of the receiving destination.
   *  @param content a string which contains the message.
   *  @param performative the special KQML performative
    */

  public void Send_Msg_To(String agentName, 
			  String content, 
			  String performative)
  {
           ConnectionDescriptor        tempCD = null;

           if(DEBUG)
             System.err.println("\n\nCommPeer.Send_Msg_To (" + agentName +
				", " +  content +  ") entered.");


	   // ***  Make sure a valid ConnectionDescriptor can be created/retrieved.
	   tempCD = getCD(agentName);

	   // If can't retrieve a valid CD ...
	   if (tempCD == null) {
	     // ... no need to print error b/c getCD() does that.
	     return;
	   }
    
           ConnectionDescriptor CD_to_use = tempCD;

           if (DEBUG) {
	     ConnectionDescriptor CDCopy = CD_to_use;  // for debugging

	     System.err.println("SendResults.run:  server: " +
				CDCopy.getServerName() +
				" client: " + CDCopy.getClientName() +
				" Localport: " + CDCopy.getLocalport() +
				" ConnectionName: " +
				CDCopy.getConnectionName() +
				" isConnectionAliveAndWell: " +
				CDCopy.isConnectionAliveAndWell()
				);
	   }


           InternalKQMLmessage lmessage =
	     UtilMsgMethods.createInternKQMLMsg(this.who_I_am, agentName,
                                                content);

           // A null or whitespace-only performative is replaced, and the message is still sent.
           if (performative == null || performative.trim().equals("")) {
               System.err.println("CommPeer.Send_Msg_To() passed a " +
                                  "\"null\" or empty performative string.  " +
                                  "Using " + "performative_undef" +
                                  " to indicate error.");
               lmessage.setPerformative("performative_undef");
           }
           else {
               // Set the "performative" slot of the KQML message to the
               // value passed as the third argument of the method.
               lmessage.setPerformative(performative);
           }

           if (comm.sendMsg(CD_to_use,lmessage)) {
              if(DEBUG) System.err.println("CommPeer:Send_Msg_To: Message sent.");
           }
           else
              System.err.println("CommPeer:Send_Msg_To: Unable to " +
                                 "send message: " + lmessage);
  }

  /** 
   *  This method allows the caller to send a KQML performative message to agentName.
   *  The performative actual parameter (argument) is the performative!
   *
   *  This method has a side-effect of establishing a connection
   *  descriptor in the CD-localTable.
   *
   *  @param agentName the name of the receiving destination.
   *  @param content a string which contains the message.
   *  @param performative the special KQML performative
   *  @param ontology the ontology of the message.
   *  @param language the language of the message.
   *  @param inReplyTo the in-reply-to value.
   *  @param replyWith the reply-with value.
    */

  public void Send_Msg_To(String agentName,  
			  String content,
			  String performative,
			  String ontology,
			  String language,
			  String inReplyTo,
			  String replyWith)
  {
           InternalKQMLmessage lmessage;
           ConnectionDescriptor        tempCD = null;

           if(DEBUG)
             System.err.println("\n\nCommPeer.Send_Msg_To (" + agentName +
				", " +  content +  ") entered.");


	   // ***  Make sure a valid ConnectionDescriptor can be created/retrieved.
	   tempCD = getCD(agentName);

	   // If can't retrieve a valid CD ...
	   if (tempCD == null) {
	     // ... no need to print error b/c getCD() does that.
	     return;
	   }
    
           ConnectionDescriptor CD_to_use = tempCD;

           if (DEBUG) {
	     ConnectionDescriptor CDCopy = CD_to_use;  // for debugging

	     System.err.println("CommPeer.Send_Msg_To:  server: " +
				CDCopy.getServerName() +
				" client: " + CDCopy.getClientName() +
				" Localport: " + CDCopy.getLocalport() +
				" ConnectionName: " +
				CDCopy.getConnectionName() +
				" isConnectionAliveAndWell: " +
				CDCopy.isConnectionAliveAndWell()
				);
	   }

          lmessage = 
	     UtilMsgMethods.createInternKQMLMsg(performative, this.who_I_am, 
                                agentName, content, replyWith, inReplyTo, language, ontology);

          // A blank performative does not stop the send. The message goes out marked
          // "performative_undef".
          if (performative == null || performative.trim().equals("")) {
            System.err.println("CommPeer.Send_Msg_To() passed a " +
			       "\"null\" or empty performative string.  " +
			       "Using " + "performative_undef" +
			       " to indicate error.");
            lmessage.setPerformative("performative_undef");
          }
          else {
            // Set the "performative" slot of the KQML message to the
            // value passed as the third argument of the method.
            lmessage.setPerformative(performative);
          }

           if (comm.sendMsg(tempCD,lmessage)) {
              if(DEBUG) System.err.println("CommPeer:Send_Msg_To: Message sent.");
           }
           else
              System.err.println("CommPeer:Send_Msg_To: Unable to " +
                                 "send message: " + lmessage);

  }

  /** 
   *  This method allows the caller to send a message to agentName.
   *
   *  This method has a side-effect of establishing a connection
   *  descriptor in the CD-localTable.
   *
   *  @param agentName the name of the receiving destination.
   *  @param lmessage the outgoing message.
    */

  public void Send_Msg_To(String agentName, InternalKQMLmessage lmessage)
  {

        ConnectionDescriptor        tempCD = null;

        if(DEBUG)
           System.err.println("\n\nCommPeer.Send_Msg_To (" + agentName + ") entered.");

	// ***  Make sure a valid ConnectionDescriptor can be created/retrieved.
	tempCD = getCD(agentName);

	// If can't retrieve a valid CD ...
	if (tempCD == null) {
	  // ... no need to print error b/c getCD() does that.
	  return;
	}

        ConnectionDescriptor CD_to_use = tempCD;

        if (DEBUG) {
	  ConnectionDescriptor CDCopy = CD_to_use;  // for debugging

	  System.err.println("SendResults.run:  server: " +
			     CDCopy.getServerName() +
			     " client: " + CDCopy.getClientName() +
			     " Localport: " + CDCopy.getLocalport() +
			     " ConnectionName: " + CDCopy.getConnectionName() +
			     " isConnectionAliveAndWell: " +
			     CDCopy.isConnectionAliveAndWell()
			     );
	}


           if (comm.sendMsg(tempCD,lmessage))
           {
              if(DEBUG)
                System.err.println("CommPeer:Send_Msg_To: Message sent.");
           }
           else
              System.err.println("CommPeer:Send_Msg_To: Unable to send message: " + lmessage);
  }

    /**
     *  This method is similar to the previous with one exception. It 
     *  throws an exception if no connection to the agent can be obtained.
     *
     *  @param     agentName is the name of the receiving agent (the agent we are talking to).
     * @param     content is the text we are sending.
     * @param     performative of the KQML message.
     * @param     ontology for the message.
     * @param     language is the message communicated in.
     * @param     inReplyTo  - the message we are responding to.
     * @param     replyWith the reply-with value.
     */
  public void 
  Send_Msg_To_Agent(String agentName, 
		    String content, 
		    String performative,
		    String ontology, 
		    String language, 
		    String inReplyTo, 
		    String replyWith)
       throws NoAgentFoundException
  {
        InternalKQMLmessage lmessage;
	ConnectionDescriptor        tempCD = null;

        if(DEBUG) {
	  System.err.println("\n\nCommPeer.Send_Msg_To_Agent (" +
			     agentName + ", " +  content + ") entered.");
	}

	// ***  Make sure a valid ConnectionDescriptor can be created/retrieved.
	tempCD = getCD(agentName); //either finds an existing copy or establishes one

	// If can't retrieve a valid CD ...
	if (tempCD == null) {
	  // .. throw an exception
	  throw new NoAgentFoundException("Agent " + agentName + " not found");
	}

        ConnectionDescriptor CD_to_use = tempCD;

        if (DEBUG) {
	    ConnectionDescriptor CDCopy = CD_to_use;  // for debugging

	    System.err.println("CommPeer.Send_Msg_To:  server: " +
			       CDCopy.getServerName() +
			       " client: " + CDCopy.getClientName() +
			       " Localport: " + CDCopy.getLocalport() +
			       " ConnectionName: " +
			       CDCopy.getConnectionName() +
			       " isConnectionAliveAndWell: " +
                               CDCopy.isConnectionAliveAndWell()
			       );
	}

	lmessage = UtilMsgMethods.createInternKQMLMsg(performative, 
					this.who_I_am, agentName, content,
					replyWith, inReplyTo, language, ontology);

          if (performative == null || performative.trim().equals("")) {
            System.err.println("CommPeer.Send_Msg_To_Agent() passed a " +
			       "\"null\" or empty performative string.  " +
			       "Using " + "performative_undef" +
			       " to indicate error.");
            lmessage.setPerformative("performative_undef");
          }
          else {
            // Set the "performative" slot of the KQML message to the
            // value passed as the third argument of the method.
            lmessage.setPerformative(performative);
          }

           // Only a missing connection throws. A failed send is just logged, as in the Send_Msg_To
           // overloads.
           if (comm.sendMsg(tempCD,lmessage))
           {
              if(DEBUG) {
		  System.err.println("CommPeer:Send_Msg_To_Agent: " +
					   "Message sent.");
	      }
           }
           else {
	      System.err.println("CommPeer:Send_Msg_To_Agent: Unable to " +
                                 "send message: " + lmessage);
	   }
  }
  
  /** 
   *  This method allows the caller to request an answer from
   *  the receiving agent. It does not pass control to another
   *  process until the requested data are retrieved.
   *
   *  @param agentName the name of the receiving parent agent.
   *  @param blocking only reported in the debug output.
   *
   *  @return the reply message, or null if no connection descriptor is stored.
    */
  public InternalKQMLmessage
  Get_Reply_From(String agentName, boolean blocking)
  {
       String                        who = "CommPeer.Get_Reply_From(" +
                                           agentName + ", " + blocking + ")";

       if(DEBUG) {
	   System.err.println("\n" + who + " entered.");
       }
        InternalKQMLmessage         answered_message = null;
        ConnectionDescriptor        internalCD = null;

        // Only the table is consulted and no connection is opened here. A Send_Msg_To, getCD or
        // waitForConnection for the same name must have stored a descriptor first. The blocking
        // flag only changes the debug text.
        internalCD = (ConnectionDescriptor) CD_Table.get(agentName);

        if(DEBUG && internalCD != null) {
	   ConnectionDescriptor internalCDCopy = internalCD;
	   System.err.println("SendResults.run:  server: " +
			      internalCDCopy.getServerName() +
			      " client: " + internalCDCopy.getClientName() +
			      " Localport: " + internalCDCopy.getLocalport() +
			      " ConnectionName: " +
			      internalCDCopy.getConnectionName() +
			      " isConnectionAliveAndWell: " +
			      internalCDCopy.isConnectionAliveAndWell()
			      );
	}
	  
	if (internalCD == null) {
	  System.err.println("\n\nCommPeer:Get_Reply_From ERROR");
	  System.err.println("\tUnable to find ConnectionDescriptor " +
			     "for agent [" + agentName + "]");

	  // Did not get answer from agent.
	  return null;
	}

        if(DEBUG) {
	   System.err.println("CommPeer.Get_Reply_From: start waiting " +
			      "for an answer");
	}

         // Wait for response from agent.
	answered_message = (InternalKQMLmessage)
          comm.waitOnGetInputMsg(internalCD);

        if(DEBUG) {
	   System.err.println("CommPeer.Get_Reply_From: " +
			      "got an answer");
	}


	return answered_message;
  }

  /**
     * This method allows the caller to request an answer from
     * the receiving agent. It does not pass control to another
     * process until the requested data is retrieved.
   *
   *  @param agentName the name of the receiving parent agent.
   *
   *  @return A string containing the content of the answer.
   */
    public String Get_Reply_From(String agentName)
    {
       
       if(DEBUG) {
	   System.err.println("\n\nCommPeer.Get_Reply_From(" +
			      agentName + ")");
       }
        InternalKQMLmessage answered_message = null;
	// Attempt to get reply from agent using default method.
	answered_message = Get_Reply_From(agentName, true);
	if (answered_message == null) {
	  return null;
	} else {
	  // Only the "content" field is returned. Null covers both a missing descriptor and a missing
	  // field.
	  return answered_message.getField("content");
	}
    }
	
   /**
     *  This method allows the caller to receive a message from the next available agent.
     */
    public String waitForNextMessage()
    {

     InputMsgObject nextInputMsg;
     
     // Blocks until any message arrives. Returns its text form, and neither the table nor the
     // Mailbox records it.
     nextInputMsg = comm.waitOnGetNextInputMsg();
     return nextInputMsg.getMsg().toString();
    }

  /**
    *  Used for "blocking" until receive an arbitrary activation message.
    * Note: no reply is sent.
    */
  public void blockUntilActivated()
  {
    if(DEBUG) {
      System.err.println("CommPeer.blockUntilActivated() entered.");
    }
    
    // The received message is taken from the queue and discarded.
    comm.waitOnGetInputMsg();

    if(DEBUG) {
      System.err.println("Leaving CommPeer.blockUntilActivated()");
    }
  }

  /**
    *  Used for "blocking" until receive an arbitrary activation message.
    * A reply with the given content is sent to the server of the
    * connection the message arrived on.
    */
  public void blockUntilActivated(String replyContent)
  {
    if(DEBUG) {
      System.err.println("CommPeer.blockUntilActivated(" + replyContent +
			 ") entered.");
    }
    
    InputMsgObject inMsgObj = comm.waitOnGetInputMsg();
    Connection conn = inMsgObj.getConnection();
    ConnectionDescriptor sourceCD = conn.getDescriptor();
    // The reply is addressed to the connection's server name. The table methods key entries by the
    // client name.
    String sourceAgent = conn.getServerName();    
    // The argument becomes the content of the reply, not its address.
    InternalKQMLmessage       contentMsg = UtilMsgMethods.createInternKQMLMsg
        (this.who_I_am, sourceAgent, replyContent);

    if (sourceCD == null || contentMsg == null) {
      System.err.println("CommPeer.blockUntilActivated(" + replyContent +
			 ") could not send reply message.");
    }
    else {
      comm.sendMsg(sourceCD,contentMsg);
    }
    if(DEBUG) {
      System.err.println("Leaving CommPeer.blockUntilActivated(" + replyContent + ")");
    }
  }

    /**
     *  Used for "blocking" until receive an arbitrary connection message.
     * Note: no reply is sent.  The connection descriptor of the sender
     * is stored in the table.
     *
   * @param replaceExisting if true, an existing table entry for the sender is kept.
   *
   * @return the name of the sender, or null on error.
   */

  public String waitForConnection(boolean replaceExisting)
  {
    if(DEBUG) {
      System.err.print("CommPeer.waitForConnection(");
      if (replaceExisting) {
	System.err.print("true");
      }
      else {
	System.err.print("false");
      }
      System.err.println(") entered.");
    }
    
    // Return Object (unlocked) ***
    InputMsgObject         inMsgObj = null;
    // Sending Agent (conn) ***
    Connection conn = null;
    // Connection Descriptor of the Sending Agent ***
    ConnectionDescriptor   imoCD = null;
    // Reference on Existing CD ***
    ConnectionDescriptor   prevCD = null;
    // Name of the Sending Agent ***
    String                 senderAgent = null;

    inMsgObj = comm.waitOnGetInputMsg(); // unlocked
    conn = inMsgObj.getConnection();
    imoCD = conn.getDescriptor();

    // The sender is identified by the connection's client name. That name becomes the table key
    // used by later getCD, Send_Msg_To and Get_Reply_From calls.
    senderAgent = conn.getClientName();
    if (imoCD == null) {
      System.err.println("CommPeer.waitForConnection() cannot find the " +
			 "ConnectionDescriptor for the incoming message.  " +
			 "Returning \"null\".");
      return null;
    }
    else if (senderAgent == null || senderAgent.trim().equals("")) {
      System.err.println("CommPeer.waitForConnection() cannot identify " +
			 "the owner of the connection.  Returning \"null\".");

      return null;
    }

    // Get reference to current CD (if there is one).
    prevCD = (ConnectionDescriptor) CD_Table.get(senderAgent);

    // ***  COMPARE CONNECTION DESCRIPTOR TO PREVIOUS ONES.  ***

    if(DEBUG) {
      // Compare the imoCD to the prevCD, if prevCD exists.
      if (prevCD != null && inMsgObj.matchMyDescriptor(prevCD) != null)
	System.err.println("\tInformation Message: " +
			   "imoCD and prevCD match");
      else
	System.err.println("\tInformation Message: " +
			   "imoCD and prevCD do not match");
    }

    // If no CD exists for agent or not replacing ...
    if (prevCD == null || !replaceExisting) {
      // then add table entry for the agent's name.
      CD_Table.put(senderAgent, imoCD);
    }

    // The table now holds the incoming descriptor unless replaceExisting was true and a descriptor
    // was already stored under this name. The received message itself is dropped; callers get only
    // the sender name.
    return senderAgent;
  }

  /**
   *  Used for "blocking" until receive an arbitrary connection message.
   * Note: no reply is sent.
   */
  public String waitForConnection()
  {
    return waitForConnection(false);
  }

  /**
   *  Used for "blocking" until receive an arbitrary connection message.
     * Note: no reply is sent.  The connection descriptor of the sender
     * is stored in the table.
     *
   *  @param replaceExisting if true, an existing table entry for the sender is kept.
   *
   *  @return the received message, or null on error.
     */
  public InternalKQMLmessage waitForIKMConnection(boolean replaceExisting)
  {
    if(DEBUG) {
      System.err.print("CommPeer.waitForIKMConnection(");
      if (replaceExisting) {
	System.err.print("true");
      }
      else {
	System.err.print("false");
      }
      System.err.println(") entered.");
    }
    
    // Return Object (unlocked) ***
    InputMsgObject         inMsgObj = null;
    // Connection (for incoming message) ***
    Connection conn = null;
    // Connection Descriptor of the Sending Agent ***
    ConnectionDescriptor   imoCD = null;
    // Reference on Existing CD ***
    ConnectionDescriptor   prevCD = null;
    // Name of the Sending Agent ***
    String                 senderAgent = "noname";

    inMsgObj = comm.waitOnGetInputMsg(); // unlocked
    if (inMsgObj == null) {
      System.err.println("CommPeer.waitForIKMConnection() " +
			 "unexpectedly retrieved a null \"InputMsgObject\"." +
			 "  Returning \"null\".");
      return null;
    }
    conn = inMsgObj.getConnection();
    imoCD = conn.getDescriptor();

    // The "noname" initial value is always overwritten here. The same client-name key and
    // replaceExisting rule as in waitForConnection apply.
    senderAgent = conn.getClientName();  // unlocked

    if (imoCD == null) {
      System.err.println("CommPeer.waitForIKMConnection() cannot find the" +
			 " ConnectionDescriptor for the incoming message.  " +
			 "Returning \"null\".");
      return null;
    }
    else if (senderAgent == null || senderAgent.trim().equals("")) {
      System.err.println("CommPeer.waitForIKMConnection() cannot identify " +
			 "the client of the connection.  Returning \"null\".");

      return null;
    }

    // Get reference to current CD (if there is one).
    prevCD = (ConnectionDescriptor) CD_Table.get(senderAgent);

    // ***  COMPARE CONNECTION DESCRIPTOR TO PREVIOUS ONES.  ***

    if(DEBUG) {
      // Compare the imoCD to the prevCD, if prevCD exists.
      if (prevCD != null && inMsgObj.matchMyDescriptor(prevCD) != null)
	System.err.println("\tInformation Message: " +
			   "imoCD and prevCD match");
      else
	System.err.println("\tInformation Message: " +
			   "imoCD and prevCD do not match");
    }

    // If no CD exists for agent or not replacing ...
    if (prevCD == null || !replaceExisting) {
      // then add table entry for the agent's name.
      CD_Table.put(senderAgent, imoCD);
    }

    // Unlike waitForConnection, the received message is handed back to the caller.
    return (InternalKQMLmessage)inMsgObj.getMsg();
  }
  /**
   *  Less surprising call than blockUntilActivated, returning the
   * received message.  Note: no reply is sent.
     */
  public InternalKQMLmessage waitForIKMConnection()
  {
    return waitForIKMConnection(false);
  }

    /**
   *  Less surprising call than blockUntilActivated.  Yields
   * activation messages which arrive on a particular connection descriptor.
     */
  public InternalKQMLmessage
  waitOnConnection(ConnectionDescriptor internalCD)
  {
     // Blocks on this one descriptor; the table is not updated.
     return (InternalKQMLmessage) comm.waitOnGetInputMsg(internalCD);
  }

  /*
   *  Message non-blocking read from any connection (good for a server!)
   *
   * The connection descriptor of the sender is stored in the table if
   * none is stored yet.
   *
   * NB:  added Thread.yield() just to give other threads a shot!
     */
  public
  InternalMsg pollConnections()
  {
      // Never blocks; the yield runs even when nothing is waiting. A known sender's existing table
      // entry is never replaced here, so the first descriptor stored for a name stays.
      Thread.yield();
      InputMsgObject         inMsgObj = comm.getNextInputMsg();
      Connection conn;
      String		     senderAgent;
      ConnectionDescriptor   imoCD;
      Object		     prevCD;

      if(inMsgObj == null) {
	  return null;		// no message waiting
      }

      if(DEBUG)
	  System.err.println("CommPeer.pollConnections() entered.");

      // Need to makes sure CD kept up to date for future replies.
      conn = inMsgObj.getConnection();	// get the connection.
      if (conn == null) {
	System.err.println("CommPeer.pollConnections() connection " +
			   "for incoming message is null, returning " +
			   "imo.getMsg().");
	// The message is returned, but the table is not updated for its sender.
	return inMsgObj.getMsg();
      }
      
      // Otherwise, get the ConnectionDescriptor ...
      imoCD = conn.getDescriptor();
      
      // (1), and make sure we got it,
      if (imoCD == null) {
	  System.err.println("CommPeer.pollConnections() cannot find the" +
			     " ConnectionDescriptor for the incoming" +
			     " message.  Returning imo.getMsg().");
	  return inMsgObj.getMsg();
      }

      // ... and the sender's identity.
      senderAgent = conn.getClientName();
      
      if (senderAgent == null || senderAgent.trim().equals("")) {
	  System.err.println("CommPeer.pollConnections() cannot identify " +
			     "the client of the connection.  " +
			     "Returning imo.getMsg().");
	  // The message is returned, but the table is not updated for its sender.
	  return inMsgObj.getMsg();
      }
      
      // (2) Get reference to current CD (if there is one).
      prevCD = CD_Table.get(senderAgent);

      // If no CD exists for agent ...
      // (who just this moment sent a message)
      if (prevCD == null) {
	  // then add table entry for the agent's name.
	  CD_Table.put(senderAgent, imoCD);
      }

      // (3) Return the oldest input msg received (unlocked).
      return inMsgObj.getMsg();
  }

      /**
       * Closes all connections stored in the table.
       */
  private void Close_CD_Connections() 
  {
      ConnectionDescriptor        tempCD = null;
      Enumeration         en_cd = CD_Table.elements();
      
      
      if(DEBUG) System.err.println("\n\n");
      
      while (en_cd.hasMoreElements())    {
	  tempCD = (ConnectionDescriptor) en_cd.nextElement();

	  if(DEBUG)
	      if (tempCD == null) {
		  System.err.println("CommPeer:Close_CD_Connections: " +
				     "empty CD entry");
	      }
	      else {
		  System.err.println("CommPeer:Close_CD_Connections: " +
				     "closing connection ...");
	      }

	  // Each stored descriptor is closed, but the table itself is not cleared.
	  comm.closeConnection(tempCD);
      }

      if(DEBUG) System.err.println("\n\n");
  }


  /**
     * Closes the connection to the desired agent, if such a
     * connection exists.
   */
  public void closeConnection(String agentName)
  {
    String who = "CommPeer.closeConnection(" + agentName + ")";
    ConnectionDescriptor        tempCD = null;

    if (DEBUG) {
      System.err.println(who + " entered");
    }

    // Test to make sure agentName is valid.
    if (agentName == null) {
      System.err.println(who + "ERROR:  passed a \"null\" agent name.");

      return;
    }
    
    // The name is trimmed here. getCD and the waitFor/poll methods use names untrimmed, so " A"
    // and "A" are different keys there.
    agentName = agentName.trim();

    if (agentName.equals("")) {
      System.err.println(who + "ERROR:  passed an empty agent name string.");

      return;
    }
 
    // Attempt to get ConnectionDescriptor for agent.
    tempCD = (ConnectionDescriptor) CD_Table.get(agentName);
    
    // If the conn is not null, close it.
    if (tempCD != null) {
	    // The entry is removed from CD_Table, so a later getCD for this name opens a new
	    // connection.
	    comm.closeConnection(tempCD);
	    CD_Table.remove(agentName);
    }
    
    // Return.
    return;
  }

  /**
    * Tells Communicator to unregister with the ANS and
    * shut down.
    */
  public void ANS_Unregister()
  {
        if(DEBUG) System.err.println("\n\n");
	if (comm == null) {
	    if(DEBUG) System.err.println("CommPeer:ANS_Unregister called with no connection defined.  Exiting anyway.");

	}
	else {
	    // New connections are refused first, so nothing is added while the stored connections are
	    // closed. Pending messages are flushed before the ANS registration is dropped.
	    comm.refuseNewConnections(); 
	    Close_CD_Connections();
	    comm.flushMsgsAndStop();
	    comm.unRegisterWithANS();
	    if(DEBUG) System.err.println("DEBUG:CommPeer:ANS_Unregister - unregistered.\n\n");
	}
  }


    /**
     * Poll interval in milliseconds for Wait_For_Message_From.
     */
    public static final long DefaultWaitTicks = 4L; // millisecs


    /** The mailbox stores incoming KQML messages.
     */
     private String Key;  //specifies the key field of a KQML message
     /**
      * Key and Mailbox must stay in step, which setMailboxKey does by updating both.
      */
     private Mailbox Mailbox;

    /** Return a key field of a KQML message used by the mailbox for
     *  sorting messages.
     */
     public String mailboxKey() {return Key;}

    /** Sets a new key for the message queuing.
     */
     public void setMailboxKey(String key) {Key = key; Mailbox.setKey(key);}

    /** Return the mailbox.
     */
     public Mailbox getMailbox() {return Mailbox;}

    /**
     * This method retrieves the content from the message.
     *
     * @param msg InternalMsg
     */
     private String getContent(InternalMsg msg) {
       if (msg == null) {return null;}
       return msg.getField("content");
     }

    /**
     * This method allows the caller to request the content of a message from 
     * the given sender.
     *
     * NB: blocks ...
     *
     * @param senderName the sender of the message (and parameter of the request).
     *
     * @return  the content of the message.
     */
     synchronized public String
     Get_Content_of_Message_From(String senderName)
     {
       // Synchronized, and it may block in the queue read while holding the lock.
       return getContent(Get_Message_From(senderName));
     }

    /**
     * This method allows the caller to retrieve a message from 
     * the given sender.
     *
     * The Mailbox is checked first; otherwise the next queued messages
     * are read, which blocks until a message arrives.
     *
     * @param senderName the sender of the message (and parameter of the request)
     */
     synchronized public InternalMsg
     Get_Message_From(String senderName)
     {
       // This method and getNextQueuedMessage are synchronized on this CommPeer. While one thread
       // is blocked here on the queue, every other synchronized call on the same instance waits
       // too.
       InternalMsg msg;
       if (CommPeer.DEBUG_MAILBOX) {
	 System.err.println("CommPeer.Get_Message_From" + ":  looking for a cashed message from: " + senderName);
       }       
       // The Mailbox is checked before the queue. A message stored during an earlier search for
       // another sender is returned without a new queue read.
       msg = Mailbox.getMessageFrom(senderName);
       if (CommPeer.DEBUG_MAILBOX) {
	 System.out.println("CommPeer.Get_Message_From" + ":  check for cashed message with: " + senderName);
       }
       if (msg != null) { // if there is a cashed message from sender
	 if (CommPeer.DEBUG_MAILBOX) {
	   System.err.println("CommPeer.Get_Message_From" + ": cashed message is not null");
	 }
	 return msg;
       }
       if (CommPeer.DEBUG_MAILBOX) {
	    System.err.println("CommPeer.Get_Message_From" + ": cashed message is null");
	    System.err.println("CommPeer.Get_Message_From" + ":  looking for an uncashed message with: " + senderName);
       }
       return getNextQueuedMessage(senderName);
     }

    /**
     * This method looks for a message from a particular agent (named senderName).
     * It is similar to waitOnGetInputMsg() but it checks a queue for that particular agent.
     *
     * @param senderName the name of the sender
     */
     public 
     InternalMsg
       Wait_For_Message_From(String senderName) 
     {
       if (CommPeer.DEBUG_MAILBOX) {
         System.err.println("CommPeer.Wait_For_Message_From" + ": Key= " + senderName);
       }
       InternalMsg msg = null;
       // Get_Message_From returns null only after getNextQueuedMessage has read a message with no
       // key field. So this loop sleeps DefaultWaitTicks (4 ms) only between such messages, and
       // otherwise waits blocked in the queue read. Interrupts are swallowed and the wait goes on.
       while (msg == null) {
         msg = Get_Message_From(senderName);
	 if (msg == null) {
	   Thread.yield();
	   try { Thread.sleep(DefaultWaitTicks); } // in milliseconds
	   catch (InterruptedException e) {;};
         }
       }
       return msg;
     }

    /**
     *  Waits for a message from the given sender and returns it as a string.
     */
        public 
        String 
        Wait_For_String_Message_From(String senderName) 
     {
       // Returns the whole message as text, not just its content field.
       return(Wait_For_Message_From(senderName)).toString();
     }

    /**
     * This method allows the caller to get a message from the given sender. It blocks
     * until that message will be received.
     * @param senderName the sender of the message (and the parameter of the request)
     */
     synchronized public String
     Wait_Content_Message_From(String senderName)
     {
       // The lock is held for the whole wait, including the sleep loop in Wait_For_Message_From.
       return getContent(Wait_For_Message_From(senderName));
     }

    /**
     *  This method allows the caller to lock(or free) a message from the Mailbox waiting queue.
     *     
     * @param senderName the sender of the message (and the parameter of the request)
     * @param requester name of the message requester.
     * @param locked - locked set to true means the requesting query is a special query (the message 
     *              remains in Mailbox).
     */
     public InternalMsg
     requestMessageFrom(String senderName, Object requester, boolean locked)
       throws Mailbox.LockedMessageException
     {
       return Mailbox.requestMessageFrom(senderName, requester, locked);
     }

    /**
     * The method reads the message from the queue, polls the key field from the
     * message and stores the message in the Mailbox according to the key field. 
     * If the key value is the same as the required sender name, the message is 
     * returned directly to the requester.
     * 
     * @param senderName the required value of the key field
     */
     synchronized private
     InternalMsg
       getNextQueuedMessage(String senderName)
     {
       // Blocks until the next message arrives. waitForNextMessage and the waitFor/poll methods
       // read the same queue, so messages they take never reach the Mailbox.
       InputMsgObject inMsgObj = getCommunicator().waitOnGetNextInputMsg();
       InternalMsg msg = inMsgObj.getMsg(); // poll the message
       // As in pollConnections, a client's connection is kept for the replies to that client
       // unless a descriptor is stored for its name already.
       Connection conn = inMsgObj.getConnection();
       if (conn.isConnectionToClient() && conn.getDescriptor() != null
           && CD_Table.get(conn.getClientName()) == null)
         CD_Table.put(conn.getClientName(), conn.getDescriptor());
       if (CommPeer.DEBUG_MAILBOX) {
         System.err.println(  "CommPeer.getNextQueuedMessage" + ":  polled message");
       }       
       // The message is routed by the mailbox key field, which is "sender" unless setMailboxKey
       // changed it. A message without that field ends the search with null and is stored nowhere,
       // so later Get_Message_From calls never see it.
       String key = msg.getField(Key); // get the key value
       if (CommPeer.DEBUG_MAILBOX) {
	 System.err.println(  "CommPeer.getNextQueuedMessage" + ": polled message is from " + key);
       }
       if (key == null) { // there is no key field in the message
	 return null;
       }
       if (key.equals(senderName)) { // return the message if it has the sender's name
         return msg;
       }
       // store the message in the Mailbox
       Mailbox.putMessageFrom(key, msg);
       if (CommPeer.DEBUG_MAILBOX) {
	 System.err.println(  "CommPeer.getNextQueuedMessage" + ": polled message recorded in the Mailbox");
       }
       // Recurses once for each message from another sender. Example: looking for "C" when the
       // queue holds messages from "A", then "B", then "C" stores A and B in the Mailbox and
       // returns C at depth three. Each unrelated message adds one stack frame.
       return getNextQueuedMessage(senderName);	// look at the next queued message
     }

    /**
     * This method allows the caller to store the message from the given sender.
     *
     * @param senderName the name of the message sender
     * @param msg the message for storing in the Mailbox
     */
     public void putMessageFrom(String senderName, InternalMsg msg)
     {
       Mailbox.putMessageFrom(senderName, msg);
     }

    /**
     * This method returns the stored message from the given sender
     *
     * @param senderName the name of the message sender
     */
     public InternalMsg recordMessageFrom(String senderName)
     {
       return Mailbox.getMessageFrom(senderName);
     }


    /*
     * Wrapping/Unwrapping Utility methods.
     *
     * These methods simply delegate to UtilMsgMethods.
     */

  /**
   *   Deprecated; delegates to UtilMsgMethods.unwrapValue().
   */
  public String unwrapValue(String codeFragment)
    {
      // Prints on every call while DEPRECATED is true.
      if(DEPRECATED) {
	  System.err.println("CommPeer.unwrapValue(" + codeFragment +
			     ") is DEPRECATED.  See code for alternative " +
			     "method.");
      }

      return UtilMsgMethods.unwrapValue(codeFragment);
    }

  /**
   *   Deprecated; delegates to UtilMsgMethods.makeInfoAgentQueryContent().
   */
  public String makeQueryKQMLMsg(String msg_body) {
    if(DEPRECATED) {
      System.err.println("CommPeer.makeQueryKQMLMsg(" + msg_body +
			 ") is DEPRECATED.  See code for alternative " +
			 "method.");
    }
    
    // Make the info agent query message
    return UtilMsgMethods.makeInfoAgentQueryContent(msg_body);
  }

}
