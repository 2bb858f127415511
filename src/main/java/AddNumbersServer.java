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

import java.util.StringTokenizer;

/**
 *  AddNumbersServer is a program illustrating a Communicator, and provides a server that
 *  returns the sum of an input list of numbers. The input msg to this server is one that
 *  conforms to the AddNumbersClient program.
 *
 *  Current implementation forces the Communicator to run in debug mode.
 *  It can be immediately terminated by an non-ignorable error in ANS registration.
 *
 *  Can be terminated by sending a "stop" msg.
 */
public class AddNumbersServer {
    static final boolean DEBUG = true;
    static String serverName = null;    // This server's name (registers to ANS)
    static String serverHost = null;    // The host this server can be reached on.
    static int serverPort;              // The port this server listens on.
    static Communicator comm = null;    // This agent's Communicator
    static int serverSuccesses;         // Counter for number of successes.
    static int serverFailures;          // Counter for number of failures.

    /**
     *  Main method for starting a AddNumbersServer.
     *  @param args Command-line args used to register you to the ANS.
     *  @exception CommunicatorException is thrown if Communicator can't initialize.
     */
    public static void main (String[] args)
      throws CommunicatorException {

        // Process the command-line arguments.
        if (args.length != 2 && args.length != 3) {
            System.err.println
             ("Usage: java AddNumbersServer <agent-name> <agent-host> [<agent-port>]");
            System.err.println
             ("       Args are used to register you to the ANS:");
            System.err.println
             ("         <agent-name> - your name");
            System.err.println
             ("         <agent-host> - host you are running on");
            System.err.println
             ("         <agent-port> - port on your host");
            System.err.println
             ("       <agent-port> is optional. If omitted, system");
            System.err.println
             ("       will assign a free port on your host.");
            System.exit(1);
        } else {
            serverName = args[0];
            serverHost = args[1];
            if (args.length > 2)
                serverPort = Integer.parseInt(args[2]);
            else
                serverPort = 0;             // Tells Communicator to assign a port
        }

        setCommunicatorDebug(DEBUG);    // As appropriate, set Communicator facilities in debug mode.

        // Create Communicator with this server's definition!
        comm = new Communicator(serverName,             //  Used to register string with ANS
                                serverHost, serverPort, //  For receiveing messages.
                                new InternalKQMLmessage(), // Specifies intern. msg class
                                new ExternalKQMLmessage(), // specifies extern. msg class
                                null,                   // Specifies ANS
                                false);                 // Register myself to ANS.

        // Setup is completed, so start loop that handles incoming msgs.
        // This process waits on the one incoming msg queue for a msg, and gets the
        // connection a msg is received on. If this msg is not a "stop" msg, a reply
        // is looked up and the sum of the list of ints in the query is sent back
        // to the client. If the list of numbers has some bad values an error msg is
        // sent back.
        // This loop is exited only by a "stop" msg or a non-ignorable error.
        for (;;) {
            InputMsgObject mobject = comm.waitOnGetInputMsg();      // Get the incoming msg.
            ConnectionDescriptor conn = comm.lookupConnection(mobject);     // Get its connection.
            InternalKQMLmessage m1 =                                // Get its msg.
              (InternalKQMLmessage)mobject.getMsg();
            if (m1.getPerformative().equalsIgnoreCase("stop")) {    // Check for the "stop" msg.
                System.out.println
                  ("AddNumbersServer.main: Received \"Stop\" performative, server exiting.");
                comm.refuseNewConnections(); // Will refuse new connections.
                comm.flushMsgsAndStop();     // Will flush any msgs received and stop comm.
                comm.unRegisterWithANS();    // Will unregister.
                System.exit(0);              // Exit server with 0 return code (OK).
            } else if (handleRequest(conn, m1))
                serverSuccesses++;
            else
                serverFailures++;
        }
    }

    private static boolean handleRequest(ConnectionDescriptor conn, InternalKQMLmessage m1) {
        InternalKQMLmessage reply = null;   // reply msg sent to client
        int sum = 0;                        // Used to accumulate list of user numbers.

        // Now process msg: Get :content and use a StringTokenizer on the (list)
        String content = m1.getField("content");
        StringTokenizer st = new StringTokenizer(content, "() ");
        boolean goodInput = true;
        while (st.hasMoreTokens()) {
            try {
                sum += Integer.parseInt(st.nextToken());
            } catch (NumberFormatException nfe) {
                goodInput = false;
                break;
            }
        }
        // Build a reply in all circumstances. No point to running
        // without one ready! :content will be a list: either 1) Sum of ... or 2)
        // ERROR .....
        if (goodInput)
            reply = (InternalKQMLmessage)m1.buildReplyMsg
              ("Reply", "(Sum of "+content+" is "+sum+")", "nothing");
        else
            reply = (InternalKQMLmessage)m1.buildReplyMsg
              ("Error", "(ERROR: The list "+content+" is not a valid list of integer numbers.)", "nothing");
        if (!comm.sendMsg(conn, reply)) {
            goodInput = false;
            System.err.println
            ("AddNumbersServer. handleRequest: Failed on msg send to client "+reply.getField("receiver"));
        }
        return(goodInput);
    }

    // Set all of the debug mode flags for those Communicator facilities that have them.
    private static void setCommunicatorDebug(boolean debugFlag) {
        Communicator.DEBUG = debugFlag;
        DispatchOutputMsgs.DEBUG = debugFlag;
        AcceptConnections.DEBUG = debugFlag;
        RouteInputMsgs.DEBUG = debugFlag;
        ConnectionDescriptor.DEBUG = debugFlag;
        ConnectionTable.DEBUG = debugFlag;
        Connection.DEBUG = debugFlag;
        InputMsgObject.DEBUG = debugFlag;
        InputMsgQueue.DEBUG = debugFlag;
    }

}
