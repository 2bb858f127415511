package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.util.GenericQueue;

import java.util.Hashtable;

/**
 * This class is used by the communicator to dispatch outgoing messages.  These
 * messages are stored in a queue but are regularly taken off this queue
 * by this class and subsequently sent.
 */

public class DispatchOutputMsgs extends Thread {

    /**
     * If we want a lot of debugging printing - set this to true
     */
    public static boolean DEBUG = false;

    /**
     * Shared by every dispatcher in the process, and bumped by run() before each send, so the
     * number printed in log lines counts messages across all instances.
     */
    protected static int dispatchCount = 0;

    private String agentName;
    private GenericQueue dispatchQueue;
    private MsgLogInterface[] logFacilityList;
    private Hashtable logFacilityHash;
    private Communicator comm;
    private volatile boolean OKtoRun = false;

    /**
     * The constructor is called with most of the data structures which it will
     * need in order to do its job
     */

    public DispatchOutputMsgs(String agentName, GenericQueue dispatchQueue,
        MsgLogInterface[] logFacilityList, Hashtable logFacilityHash,
        Communicator comm) {
        this.agentName = agentName;
        this.dispatchQueue = dispatchQueue;
        this.logFacilityList = logFacilityList;
        this.logFacilityHash = logFacilityHash;
        this.comm = comm;
        // All fields are assigned before start(), because the new thread reads them as soon as it
        // runs.
        OKtoRun = true;
        // Must come before start(), since Java rejects setDaemon on a started thread. As a daemon,
        // this thread does not keep the JVM alive.
        this.setDaemon(true);
        start();
    }


    /**
     * This method handles the actual dispatch after the message has been taken
     * off the queue
     */

    private void sendMessage(InternalMsg msg) {
        // Messages with no connection name or an unknown connection are dropped after a printout.
        // Otherwise the connection is always told the message was dispatched, even when the send
        // failed, which pairs with the queued signal from addMsgToDispatchQueue. Only successful
        // sends are logged.
        if (DEBUG)
            System.out.println("DispatchOutputMsgs.sendMessage: Sending msg " +
                    dispatchCount + ": " + msg.toString());

        String connectionName = msg.getField("connection-name");
        if (connectionName == null) {
            System.out.println(
                    "DispatchOutputMsgs.sendMessage: Connection name missing from outgoing msg " +
                    dispatchCount + ": " + msg.toString());
            return;
        }

        Connection conn = comm.connectionTable.lookupConnection(connectionName);
        if (conn == null) {
            System.out.println(
                    "DispatchOutputMsgs.sendMessage: Lookup of Connection " +
                    connectionName + " failed for " + "outgoing msg " +
                    dispatchCount + ": " + msg.toString());
            return;
        }

        // convert the internal msg to an external msg before sending it out
        boolean msg_sent = conn.sendMsg(msg.convertToExternal().toString());

        // signal that the msg has been dispatched
        conn.signalMsgDispatched();

        // log the msg
        if (msg_sent)
            logMsg(msg);
        return;
    }


    /**
     * This method immediately sends the message without putting it in a queue
     * first.
     */

    protected boolean directSendMsg(Connection conn, InternalMsg msg) {

        // convert the internal msg to an external msg before sending it out
        boolean msg_sent = conn.sendMsg(msg.convertToExternal().toString());

        // log the msg
        if (msg_sent)
            logMsg(msg);
        // Bypasses the queue, so no dispatched signal is sent to the connection. The send result
        // goes back to the caller.
        return msg_sent;
    }


    /**
     * This logs messages which have been sent.
     *
     */

    private void logMsg(InternalMsg msg) {

        // A null list turns logging off. Otherwise logFacilityHash must be non-null and the
        // message must carry a receiver field, because Hashtable rejects null keys.
        if (logFacilityList == null) {
            return;
        }

        // receivers listed in logFacilityHash are ignored
        if (!logFacilityHash.containsKey(msg.getField("receiver"))) {
            // then, the receiver is not in the ignore list, so, log the msg
            for (int i = 0; i < logFacilityList.length; i++) {
                logFacilityList[i].logMsgSentByAgent(msg);
            }
        }

        return;
    }


    /**
     * This method is used to add the message to the dispatch queue and signal
     * the connection appropriately
     */

    protected void addMsgToDispatchQueue(Connection conn, InternalMsg msg) {
        // Queued before the signal, so the connection is never told about a message that is not
        // yet on the queue.
        dispatchQueue.addObject(msg);
        conn.signalMsgQueuedToDispatch();
        return;
    }


    /**
     * Implements the runnable interface of the class.  This is responsible for
     * sending messages which arrive on the dispatch queue.
     */

    public void run() {
        InternalMsg msg;

        while (OKtoRun) {
            msg = (InternalMsg) dispatchQueue.removeObject();
            synchronized (DispatchOutputMsgs.class) {
                dispatchCount++;
            }
            sendMessage(msg);
        }

        return;
    }

    /**
     * Stops the dispatch loop
     */

    public void quit() {
        // The loop checks this flag only before taking the next message, so a message already
        // taken is still sent.
        OKtoRun = false;
        return;
    }

}
