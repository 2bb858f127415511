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
 * Agent Name Server and how to open and use connections and so on. This
 * example is about the same as the first client agent, but shows the other
 * methods of input processing.
 *
 * <P>
 * It is the client of a client-server series of examples.
 * <P>
 * This client runs under the control of a user. They are prompted to enter
 * a list of integer numbers to be sent to a server. The server is one of
 * the other example agents that has successfully registered with the Agent
 * Name Server. This client type demonstrates how to send a messages to the
 * server and getting it's reply as the notion of keeping a message conversation
 * separate from each other (no routing).<P>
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
 * This client only runs one connection and sends requests out directly on it.
 * <P>
 * This client shows how to use the Communicator, but skips many details that
 * should be handled in significant agent systems. First, it assumes that there
 * is only one server (an example of what you might call a client assigned 
 * server). Next, it doesn't handle failed sends. Most significantly, it does not
 * show how to use a routing queue for reply msgs. In this case, a routing
 * queue would be preferred to the method used here, since it completely
 * separates the sending of a msg to a reply receipt.
 * <P>
 * The methods used here are all the ways of getting reply msgs using a blocking
 * "wait..." or a polling "get...".
 * <P>
 * This code is pretty straight forward, so separate notes do not accompany
 * the code.
 */
public class AddNumbersClient2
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
		// Always ends with System.exit(1), so a caller never continues past it.
		System.err.println("Usage: java AddNumbersClient2 <server-name> "+
		  "<input-method> <agent-name> <agent-host> [<agent-port>]");
		System.err.println("       First arg is the name of the server the ");
		System.err.println("       client should use for adding the numbers.");
		System.err.println("       Second arg is number to select input method:");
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
		System.exit(1);
	}
	
	/** Our init 'main'. */
	public static void main(String args[])
	throws CommunicatorException, IOException
	{
		InternalKQMLmessage imsg
		= new InternalKQMLmessage();
	
		// The count is checked before any args entry is read. Four args register without a fixed
		// port, and a fifth picks the port.
		if ( args.length != 4 && args.length != 5 )
		{
			System.err.println("AddNumbersClient2.main: Bad arg count.");
			printUsage();
		}
	
		serverName = args[0];
		// A non-numeric method or port throws NumberFormatException out of main before the range
		// check below.
		inputMethod = Integer.parseInt(args[1]);
		clientName = args[2];
		clientHost = args[3];
		if ( args.length > 4 )
			clientPort = Integer.parseInt(args[4]);
		else
			clientPort = 0;
	
		// Only 1 to 4 are valid here. Each value picks one reply routine in the loop below.
		if ( inputMethod < 1 || inputMethod > 4 )
		{
			System.err.println("AddNumbersClient2.main: <input-method> arg of "+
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
			System.err.println("AddNumbersClient2.main: Could not open "+
							   "connection to server agent "+serverName+
							   " - that agent may not "+
							   "be registered with the ANS.");
			clientExit(1);
		}
	
		// Set up a message for them to send to the server
		imsg.setPerformative("ask-one");
		// These fields stay fixed for the run. Only "content" changes on each pass.
		imsg.setField("sender",clientName);
		imsg.setField("receiver",serverName);
		imsg.setField("reply-with", " "); // No routing, so don't care
		imsg.setField("in-reply-to", " "); // No routing, so don't care
	
		// Read input from the user until "Stop" is entered
		while ( true )
		{
			System.out.print(
			   "Enter a list of integer numbers to be\n"+
			   " added or the word \"Stop\" to quit: ");
			
			// trim removes the trailing NULs of the zero-filled buffer as well as the newline. A
			// line longer than 1024 bytes is split across reads.
			byte[] buff = new byte[1024];
			int nRead = System.in.read(buff);
			if ( nRead < 0 )
				clientExit(0);
			if ( nRead > 0 )
			{
				String enteredData =
				  new String(buff).trim();
				// Case-insensitive prefix test: "STOP" and "stopping" both quit.
				if ( enteredData
					.regionMatches(true, 0, "Stop", 0, 4) )
				{
					System.out.println("AddNumbersClient2.main: "+
									   "Received \"Stop\" input, "+
									   "client exiting.");
					clientExit(0);
				}
				imsg.setField("content",
					"("+enteredData+")");
				
				// Sending and waiting are separate steps here, so the reply is collected by
				// whichever routine inputMethod selects.
				if ( !comm.sendMsg(serverCd, imsg) )
				{
					System.err.println("AddNumbersClient2.main: "+
					   "Failed on the IO request to the server "+
					   serverName);
					clientExit(1);
				}

				// Stays null only if the selected routine returns null. Methods 2 and 4 do so when
				// their timeout runs out.
				InternalKQMLmessage ikmsg = null;

				if ( inputMethod == 1 )
					ikmsg = blockForReplyOnMyCd(serverCd);
				else if ( inputMethod == 2 )
					ikmsg = pollForReplyOnMyCd(serverCd);
				else if ( inputMethod == 3 )
					ikmsg = blockForReplyOnAnyCd();
				else if ( inputMethod == 4 )
					ikmsg = pollForReplyOnAnyCd();

				if ( ikmsg == null )
				{
					System.err.println("AddNumbersClient2.main: "+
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
		// The budget is spent in SLEEP_TIME steps: 120000 / 2000 gives at most 60 polls, about two
		// minutes.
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
				// An interrupted sleep ends early, so the step count no longer matches elapsed
				// time. The remaining budget is recomputed from the wall-clock deadline. It is at
				// most 120000, so the int cast fits.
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
		// Longer budget for the shared queue: 300000 / 2000 gives at most 150 polls, about five
		// minutes.
		int currentTimeOutValue = KMSGUI_TIMEOUT_PERIOD;
		long absoluteTimeNow = System.currentTimeMillis();
		long absoluteTimeOutPoint = absoluteTimeNow + currentTimeOutValue;

		while ( currentTimeOutValue > 0 )
		{
			try
			{
				// Takes the next message from any connection, not only the server's, so whatever
				// arrives first is treated as the reply.
				imo = comm.getNextInputMsg();
				if ( imo == null )
				{
					Thread.sleep(SLEEP_TIME);
					currentTimeOutValue = currentTimeOutValue - SLEEP_TIME;
				}
				else
				{
					// The queue holds InputMsgObject wrappers, and the KQML message is unwrapped
					// here.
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
	
	static String clientName = null;
	static String clientHost = null;
	static int clientPort;
	static String serverName = null;
	
	/**
	 * All three are in milliseconds. A poll loop stops early only when a message arrives, so a
	 * timeout costs the full period.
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
