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
import EDU.cmu.softagents.util.GenericQueue;

import java.io.IOException;

/**
 * This is one of a simple set of examples that demonstrates how to use the
 * Retsina Agent Communications Utility (rac). The examples show how to do
 * various Communicator functions, such as how to register with the
 * Agent Name Server and how to open and use connections and so on. This
 * example is about the same as the first two client agents, but shows a new
 * method of input processing. Our add numbers client will register a stream-id
 * on its messages then wait for message associated to that stream-id to show up
 * in its reply-with routing queue. Note that if KMSGUI option is selected it
 * will block on the KMSGUI waitOnGetNextInputMsg.
 *
 * <P>
 * The example is a client of a previous client-server series of examples.
 * <P>
 * This client runs under the control of a user. They are prompted to enter
 * a list of integer numbers to be sent to a server. The server is one of
 * the other example agents that has successfully registered with the Agent
 * Name Server. This client type demonstrates how to send a messages to the
 * server and get it's reply as on a message routing queue using the
 * Communicator.<P>
 * It must be started on the command line with arguments that dictate what kind
 * of input method is to be used to process the reply the server will send. The
 * are four kinds, two that block and two that poll waiting for replies to show
 * up, the KMSGUI methods of "waitOnGetNextInputMsg" and "getNextInputMsg" and
 * the individual connection methods of "waitOnGetInputMsg" and "getInputMsg".
 * There can be cases where using the first pair is desired, and the
 * Communicator dictates that KMSGUI is the interface to use. On the other hand,
 * it is often easier to program involving individual reply messages as they
 * show up directly on the connection and not just siting in a common queue to
 * be routed or otherwise processed later. The second set show how it is done
 * when the designer has made the decision to check individual connection reply
 * msgs separately, and what might be called catch reply msgs where ever there
 * are when I want to look.
 * <P>
 * In addition, it demonstrates a routing queue method of handling the possibly
 * delayed replies from the server.
 * <P>
 * This client shows how to use the Communicator, but skips many details that
 * should be handled in significant agent systems. First, it assumes that there
 * is only one server (an example of what you might call a client assigned 
 * server). Next, it doesn't handle failed sends.
 * <P>
 * The methods used here are all the ways of getting reply msgs using a blocking
 * "wait..." or a polling "get...".
 * <P>
 * This code is pretty straight forward, so separate notes do not accompany
 * the code.
 */
public class AddNumbersClient3
{
	/**
	 * Also passed to setCommunicatorDebug, so it switches tracing for all the Communicator classes
	 * listed there.
	 */
	static final boolean DEBUG = true;

	/**
     * This generates a usage message for running the code.
     */
	private static void printUsage()
	{
		System.err.println("Usage: java AddNumbersClient3 <server-name> "+
		  "<input-method> <agent-name> <agent-host> [<agent-port>]");
		System.err.println("       First arg is the name of the server the ");
		System.err.println("       client should use for adding the numbers.");
		System.err.println("       Second arg is number to select input method:");
		System.err.println("         0 => block on a msg routing queue waiting for reply");
		System.err.println("         1 => block on cd waiting for reply");
		System.err.println("         2 => poll the cd for reply, give up on timeout");
		System.err.println("         3 => block waiting for reply on any connection");
		System.err.println("         4 => poll for reply on any connection, give up on timeout");
		System.err.println("         3 and 4 are for when KQMLMessageSenderGUI is being used");
		System.err.println("       Other args are used to register you to ANS.");
		System.err.println("         <server-name>  - name of server");
		System.err.println("         <input-method> - selects input method");
		System.err.println("         <agent-name>   - your name");
		System.err.println("         <agent-host>   - host you are running on");
		System.err.println("         <agent-port>   - port on your host");
		System.err.println("       <agent-port> is optional. If omitted, system");
		System.err.println("       will assign a free port on your host.");
		// Always exits, so a caller never continues past printUsage.
		System.exit(1);
	}
	
	/** Our init 'main'. */
	public static void main(String args[])
	throws CommunicatorException, IOException
	{
		InternalKQMLmessage imsg
		= new InternalKQMLmessage();
	
		// The count is checked before any args entry is read. A fifth arg picks the port, and
		// without it port 0 lets the system choose.
		if ( args.length != 4 && args.length != 5 )
		{
			System.err.println("AddNumbersClient3.main: Bad arg count.");
			printUsage();
		}
	
		serverName = args[0];
		// A non-numeric method or port throws NumberFormatException out of main.
		inputMethod = Integer.parseInt(args[1]);
		clientName = args[2];
		clientHost = args[3];
		if ( args.length > 4 )
			clientPort = Integer.parseInt(args[4]);
		else
			clientPort = 0;
	
		// 0 to 4 are valid. 0 adds the routing-queue method to the four methods of the second
		// client.
		if ( inputMethod < 0 || inputMethod > 4 )
		{
			System.err.println("AddNumbersClient3.main: <input-method> arg of "+
			  inputMethod+"is invalid");
			printUsage();
			// can't get here cause printUsage exits
		}
	
		setCommunicatorDebug(DEBUG);
	
		comm =
		  new Communicator(clientName, clientHost, clientPort, 
						   new InternalKQMLmessage(), 
						   new ExternalKQMLmessage(),
						   null, false);
	
		ConnectionDescriptor serverCd =
		  comm.openConnection(serverName);
		// Exits through clientExit so the Communicator is stopped and unregistered from the ANS.
		if ( serverCd == null )
		{
			System.err.println("AddNumbersClient3.main: Could not open "+
							   "connection to server agent "+serverName+
							   " - that agent may not "+
							   "be registered with the ANS.");
			clientExit(1);
		}
	
		// Set up a message for them to send to the server
		imsg.setPerformative("ask-one");
		imsg.setField("sender",clientName);
		imsg.setField("receiver",serverName);
		// Blank placeholders. For method 0, reply-with is overwritten with the routing ID just
		// below, before any send.
		imsg.setField("reply-with", " ");
		imsg.setField("in-reply-to", " ");

		// Setup replies by using a routing queue
		if ( inputMethod == 0 )
		{
			// Created once before the loop, so every request carries the same routing ID and all
			// replies land on this one queue.
			routedInputQueue = new GenericQueue();
			// The returned ID goes in each request's reply-with field. Replies tagged with it are
			// placed on routedInputQueue.
			routingID =
			  comm.routeInputMsgs(routedInputQueue);
			imsg.setField("reply-with", routingID);
		}
	
		// Read input from the user until "Stop" is entered
		while ( true )
		{
			System.out.print(
			   "Enter a list of integer numbers to be\n"+
			   " added or the word \"Stop\" to quit: ");
			
			// trim removes the trailing NULs of the zero-filled buffer as well as the newline. A
			// line longer than 1024 bytes is split across reads.
			byte[] buff = new byte[1024];
			int bytesRead = System.in.read(buff);
			if ( bytesRead < 0 )
			{
				System.out.println("AddNumbersClient3.main: "+
								   "End of input, client exiting.");
				clientExit(0);
			}
			if ( bytesRead > 0 )
			{
				String enteredData =
				  new String(buff).trim();
				// Case-insensitive prefix test: "STOP" and "stopping" both quit.
				if ( enteredData
					.regionMatches(true, 0, "Stop", 0, 4) )
				{
					System.out.println("AddNumbersClient3.main: "+
									   "Received \"Stop\" input, "+
									   "client exiting.");
					clientExit(0);
				}
				// Only "content" changes per pass. Input "1 2 3" is sent as "(1 2 3)".
				imsg.setField("content",
					"("+enteredData+")");
				
				// For method 0, this send carries the routing ID, so its reply is taken from the
				// routing queue rather than from serverCd.
				if ( !comm.sendMsg(serverCd, imsg) )
				{
					System.err.println("AddNumbersClient3.main: "+
					   "Failed on the IO request to the server "+
					   serverName);
					clientExit(1);
				}

				InternalKQMLmessage ikmsg = null;

				// Methods 0, 1 and 3 wait with no timeout. Only methods 2 and 4 can give up and
				// return null.
				if ( inputMethod == 0 )
					ikmsg =
					  blockForReplyOnMyRoutingQueue(
						routedInputQueue);
				else if ( inputMethod == 1 )
					ikmsg = blockForReplyOnMyCd(serverCd);
				else if ( inputMethod == 2 )
					ikmsg = pollForReplyOnMyCd(serverCd);
				else if ( inputMethod == 3 )
					ikmsg = blockForReplyOnAnyCd();
				else if ( inputMethod == 4 )
					ikmsg = pollForReplyOnAnyCd();

				if ( ikmsg == null )
				{
					System.err.println("AddNumbersClient3.main: "+
					  "Failed to get reply msg from the server "+
					  serverName);
					clientExit(1);
				}
	
				// A reply content of "(6)" prints as 6.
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
	 * Get a reply by blocking on my routing queue until a msg moves in.
	 */
	private static InternalKQMLmessage blockForReplyOnMyRoutingQueue(GenericQueue gq)
	{
		// Blocks until a routed object arrives. Entries are InputMsgObject wrappers, not bare
		// messages, hence the unwrap below.
		InputMsgObject imo = (InputMsgObject)gq.removeObject();
		// Look up the connection the reply arrived on
		comm.lookupConnection(imo);
		return (InternalKQMLmessage)imo.getMsg();
	}

	/** Get a reply by blocking on my connection to be available with a msg. */
	private static InternalKQMLmessage blockForReplyOnMyCd(ConnectionDescriptor cd)
	{
		// This ALWAYS blocks until a msg is available on the cd of my connection.
		return (InternalKQMLmessage)comm.waitOnGetInputMsg(cd);
	}

	/** Get a reply by polling the cd input queue for a msg to show up. */
	private static InternalKQMLmessage pollForReplyOnMyCd(ConnectionDescriptor cd)
	{
		InternalKQMLmessage ikmsg = null;
		// 120000 / 2000 gives at most 60 polls, about two minutes, before null is returned.
		int currentTimeOutValue = TIMEOUT_PERIOD;
		long absoluteTimeNow = System.currentTimeMillis();
		long absoluteTimeOutPoint = absoluteTimeNow + currentTimeOutValue;

		while ( currentTimeOutValue > 0 )
		{
			try
			{
				// Used as a poll: null means nothing has arrived on cd yet, so sleep and retry.
				ikmsg = (InternalKQMLmessage)comm.getInputMsg(cd);
				if ( ikmsg == null )
				{
					Thread.sleep(SLEEP_TIME);
					currentTimeOutValue = currentTimeOutValue - SLEEP_TIME;
				}
				else
					break;
			}
			catch ( InterruptedException e )
			{
				System.err.println("AddNumbersClient.pollForReplyOnMyCd: "+
				   "InterruptedException: "+e.getMessage());
				// An interrupted sleep ends early, so the remaining budget is taken from the
				// wall-clock deadline instead of the step count. It is at most 120000, so the int
				// cast fits.
				currentTimeOutValue = (int)(absoluteTimeOutPoint - System.currentTimeMillis());
			}	
		}

		return ikmsg;
	}

	/** Get a reply by blocking on any connection for any msg. */
	private static InternalKQMLmessage blockForReplyOnAnyCd()
	{
		// If using .waitOnGetNextInputMsg ALWAYS use
		// .getMsg().
		return (InternalKQMLmessage)comm.waitOnGetNextInputMsg().getMsg();
	}

	/** Get a reply by polling the KQMLMessageSenderGUI queue for a msg to show up. */
	private static InternalKQMLmessage pollForReplyOnAnyCd()
	{
		InternalKQMLmessage ikmsg = null;
		InputMsgObject imo = null;
		// 300000 / 2000 gives at most 150 polls, about five minutes.
		int currentTimeOutValue = KMSGUI_TIMEOUT_PERIOD;
		long absoluteTimeNow = System.currentTimeMillis();
		long absoluteTimeOutPoint = absoluteTimeNow + currentTimeOutValue;

		while ( currentTimeOutValue > 0 )
		{
			try
			{
				// Takes the next message from any connection, so whatever arrives first is treated
				// as the reply.
				imo = comm.getNextInputMsg();
				if ( imo == null )
				{
					Thread.sleep(SLEEP_TIME);
					currentTimeOutValue = currentTimeOutValue - SLEEP_TIME;
				}
				else
				{
					ikmsg = (InternalKQMLmessage)imo.getMsg();
					break;
				}
			}
			catch ( InterruptedException e )
			{
				System.err.println("AddNumbersClient.pollForReplyOnAnyCd: "+
				   "InterruptedException: "+e.getMessage());
				// Recomputed from the deadline because the interrupted sleep ended early.
				currentTimeOutValue = (int)(absoluteTimeOutPoint - System.currentTimeMillis());
			}	
		}

		return ikmsg;
	}

	private static void clientExit(int stat)
	{
		// New connections are refused before flushing, and unregistering from the ANS comes last.
		comm.refuseNewConnections();
		comm.flushMsgsAndStop();
		comm.unRegisterWithANS();
		System.exit(stat);
	}

	static int inputMethod;
	static GenericQueue routedInputQueue = null;
	static String routingID = null;
	
	static String clientName = null;
	static String clientHost = null;
	static int clientPort;
	static String serverName = null;
	
	/**
	 * All three are in milliseconds. A timeout costs the full period, because the loops stop early
	 * only on arrival.
	 */
	static final int TIMEOUT_PERIOD =
	  120000; // default 2 minutes 
	static final int KMSGUI_TIMEOUT_PERIOD =
	  300000; // 5 minutes
	static final int SLEEP_TIME =
	  2000; /* 2 seconds */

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
		// Static fields, so each setting covers every instance of its class.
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
