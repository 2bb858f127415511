import EDU.cmu.softagents.misc.KQMLParser.ExternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.AcceptConnections;
import EDU.cmu.softagents.retsina.Communicator.Communicator;
import EDU.cmu.softagents.retsina.Communicator.CommunicatorException;
import EDU.cmu.softagents.retsina.Communicator.Connection;
import EDU.cmu.softagents.retsina.Communicator.ConnectionDescriptor;
import EDU.cmu.softagents.retsina.Communicator.ConnectionTable;
import EDU.cmu.softagents.retsina.Communicator.DispatchOutputMsgs;
import EDU.cmu.softagents.retsina.Communicator.InputMsgObject;
import EDU.cmu.softagents.retsina.Communicator.InputMsgQueue;
import EDU.cmu.softagents.retsina.Communicator.RouteInputMsgs;

import java.io.IOException;

/**
 * This is one of a simple set of examples that demonstrates how to use the
 * Retsina Agent Communications Utility (rac). The examples show how to do
 * various Communicator functions, such as how to register with the
 * Agent Name Server and how to open and use connections and so on.
 * <P>
 * It is the client of a client-server series of examples.
 * <P>
 * This client runs under the control of a user. They are prompted to enter
 * a list of integer numbers to be sent to a server. The server is one of
 * the other example agents that has successfully registered with the Agent
 * Name Server. This client type demonstrates how to send a message to the
 * server and get it's reply. The reply is ASSUMED to be in KQML format, 
 * and that FACT is exploited in this example.
 * <P>
 * This client shows how to use the Communicator, but skips many details that
 * should be handled in significant agent systems. First, it assumes that there
 * is only one server (an example of what you might call a client assigned 
 * server). Next, it doesn't handle failed sends. Most significantly, it does not
 * show how to use a routing queue for reply msgs. In this case, a routing
 * queue would be preferred to the method used here, since it completely
 * separates the sending of a msg to a reply receipt.
 * <P>
 * The method used here blocks on the connection descriptor "input" until
 * a message appears, ONLY handling ONE connection.
 * <P>
 * This code is pretty straight forward, so separate notes do not accompany
 * the code.
 */
public class AddNumbersClient
{
	/**
	 * Also passed to setCommunicatorDebug, so it turns tracing on or off for every Communicator
	 * class listed there, not only for this client.
	 */
	static final boolean DEBUG = true;

	/** Our init 'main'. */
	public static void main(String args[])
	throws CommunicatorException, IOException
	{
		InternalKQMLmessage imsg
		= new InternalKQMLmessage();
	
		// Three args register without a fixed port. A fourth arg, if present, picks the port.
		if ( args.length != 3 && args.length != 4 )
		{
			System.err.println("Usage: java AddNumbersClient <server-name> <agent-name> <agent-host> [<agent-port>]");
			System.err.println("       First arg is the name of the server the ");
			System.err.println("       client should use for adding the numbers.");
			System.err.println("       Other args are used to register you to ANS:");
			System.err.println("         <server-name> - name of server");
			System.err.println("         <agent-name> - your name");
			System.err.println("         <agent-host> - host you are running on");
			System.err.println("         <agent-port> - port on your host");
			System.err.println("       <agent-port> is optional. If omitted, system");
			System.err.println("       will assign a free port on your host.");
			System.exit(1);
		}
	
		serverName = args[0];
		clientName = args[1];
		clientHost = args[2];
		// Port 0 asks the system to assign a free port, as the usage text says. A non-numeric port
		// throws NumberFormatException out of main.
		if ( args.length > 3 )
			clientPort = Integer.parseInt(args[3]);
		else
			clientPort = 0;
	
		setCommunicatorDebug(DEBUG);
	
		comm =
		  new Communicator(clientName, clientHost, clientPort, 
						   new InternalKQMLmessage(), 
						   new ExternalKQMLmessage(),
						   null, false);
	
		ConnectionDescriptor serverCd =
		  comm.openConnection(serverName);
		// Exits through clientExit rather than System.exit, so the Communicator built above is
		// stopped and unregistered from the ANS.
		if ( serverCd == null )
		{
			System.err.println("AddNumbersClient.main: Could not open "+
							   "connection to server agent "+serverName+
							   " - that agent may not "+
							   "be registered with the ANS.");
			clientExit(1);
		}
	
		// Set up a message for them to send to the server
		imsg.setPerformative("ask-one");
		// These fields stay fixed for the whole run. Each pass of the loop only replaces "content"
		// on this one reused message.
		imsg.setField("sender",clientName);
		imsg.setField("receiver",serverName);
		imsg.setField("reply-with", " "); // No routing, so don't care
		imsg.setField("in-reply-to", " "); // No routing, so don't care
	
		while ( true )
		{
			System.out.print(
			   "Enter a list of integer numbers to be\n"+
			   " added or the word \"Stop\" to quit: ");
			
			// The buffer is zero-filled, and new String keeps all 1024 chars. trim drops the
			// trailing NULs along with the newline, because it strips every char up to space. A
			// line longer than 1024 bytes arrives over several reads, and each read is sent as its
			// own request.
			byte[] buff = new byte[1024];
			int bytesRead = System.in.read(buff);
			if ( bytesRead < 0 )
				clientExit(0);
			if ( bytesRead > 0 )
			{
				String enteredData =
				  new String(buff).trim();
				// Case-insensitive prefix test: "STOP" and "stopping" both quit, and input shorter
				// than four chars never matches.
				if ( enteredData
					.regionMatches(true, 0, "Stop", 0, 4) )
				{
					System.out.println("AddNumbersClient.main: "+
									   "Received \"Stop\" input, "+
									   "client exiting.");
					clientExit(0);
				}
				// Input "1 2 3" is sent as content "(1 2 3)".
				imsg.setField("content",
					"("+enteredData+")");
				
				// Sends and then blocks until the reply on this one connection comes back. A null
				// result means the exchange failed.
				InternalKQMLmessage ikmsg =
				  (InternalKQMLmessage)
				   comm.sendMsgAndGetReply(
					 serverCd, imsg);
	
				if ( ikmsg == null )
				{
					System.err.println("AddNumbersClient.main: "+
									   "Failed on the IO request to "+
									   "the server "+serverName);
					clientExit(1);
				}
	
				// A reply content of "(6)" prints as 6. Content lacking either paren prints as is.
				String contentsOfMsg =
				  ikmsg.getField("content").trim();
				// To keep the main print message head clean,
				// strip off the outer parens we added.
				// This may be overkill, and handled by standard
				// KQML msgs, but this method is used. In this
				// case the reply could be an 'incomprehensible'
				// msg from the Server - and in that case we will 
				// get the "(...)" added to the stuff in the content
				// field.
				if ( contentsOfMsg.startsWith("(") &&
					 contentsOfMsg.endsWith(")") )
					contentsOfMsg =
					  contentsOfMsg.substring(1,
						contentsOfMsg.length()-1);
				System.out.println(contentsOfMsg);
			}
		}
	}
	
	/**
	 * Shuts down as gracefully as possible.
	 */
	private static void clientExit(int stat)
	{
		// New connections are refused first, so none arrive while pending messages are flushed.
		// Unregistering from the ANS comes last, then the process exits with the given status.
		comm.refuseNewConnections();
		comm.flushMsgsAndStop();
		comm.unRegisterWithANS();
		System.exit(stat);
	}
	
	static String clientName = null;
	static String clientHost = null;
	static int clientPort;
	static String serverName = null;
	
	/*
	 * For displays of the total number of successes and
	 * failures over the run of this client.
	 */
	static int clientSuccesses;
	static int clientFailures;
	
	/*
	 * The only Communicator used by the client.
	 */
	static Communicator comm = null;
	
	/**
	 * Sets the debug flag of the Communicator instances
	 * to the user specified value.
	 */
	private static void setCommunicatorDebug(boolean turnDebugOn)
	{
		// The DEBUG fields are static, so each setting covers every instance of its class,
		// including instances created later.
		Communicator.DEBUG              = turnDebugOn;
		DispatchOutputMsgs.DEBUG        = turnDebugOn;
		AcceptConnections.DEBUG         = turnDebugOn;
		RouteInputMsgs.DEBUG            = turnDebugOn;
		ConnectionDescriptor.DEBUG      = turnDebugOn;
		ConnectionTable.DEBUG           = turnDebugOn;
		Connection.DEBUG                = turnDebugOn;
		InputMsgObject.DEBUG            = turnDebugOn;
		InputMsgQueue.DEBUG             = turnDebugOn;
	}
}
