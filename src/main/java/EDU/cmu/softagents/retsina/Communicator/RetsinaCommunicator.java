package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.retsina.TaskStructures.AbstractTask;
import EDU.cmu.softagents.retsina.TaskStructures.Action;
import EDU.cmu.softagents.retsina.TaskStructures.Provision;

import java.util.Enumeration;
import java.util.Hashtable;

/**
*  This is an extension of class 'Communicator' which maintains state to remember
* to disconnect a Provision's input if/when it is no longer a Watcher of a local Provision,
* IF the Provision was connected to input through the RetsinaCommunicator.
*/

public class RetsinaCommunicator extends Communicator implements RetsinaCommunicationInterface
{
    public static boolean DEBUG = true;

    /**
     * Maps each connected Provision to its reply-with key. RetsinaRouteInputMsgs shares this same
     * table and removes entries once a counted link has received all its replies. A Provision
     * holds one key at a time, so connecting it again replaces the earlier key here.
     */
    private Hashtable connectedProvisionHash = new Hashtable();

    /**
     *  RetsinaCommunicator constructor
     */

    public RetsinaCommunicator (String agentName, String host, int port, InternalMsg imsg,
        ExternalMsg emsg, String agentFilePath) throws CommunicatorException {
        this (agentName, host, port, imsg, emsg, agentFilePath, null);
    }

    public RetsinaCommunicator (String agentName, String host, int port, InternalMsg imsg,
            ExternalMsg emsg, String agentFilePath, MsgLogInterface[] msgLogs) throws CommunicatorException {
        
        super(agentName, host, port, imsg, emsg, agentFilePath, true, msgLogs);

	// This router shares connectedProvisionHash with this communicator and starts its own thread
	// in its constructor.
	routeInputMsgs = new RetsinaRouteInputMsgs(incomingQueue, inputMsgQueue, replyWithHash,
            connectedProvisionHash, msgLogs, logFacilityHash, this);
	startMsgLogFacilities(msgLogs);
    }

    /**
     *  disconnectProvision attempts to disconnect a Provision from receiving IM inputs,
     * if that Provision was previously connected by a query from this Communicator
     */

    public void disconnectProvision (Provision prov) {
        if (DEBUG) System.out.println("RetsinaCommunicator.disconnectProvision: Terminating a connection.");

        // This is null when the provision was never connected here, or when its counted replies
        // already closed the link. Removing the key from replyWithHash stops the routing, and
        // later replies carrying it go to the agent as ordinary input.
        String rcId = (String) connectedProvisionHash.remove(prov);
        if (rcId != null) replyWithHash.remove(rcId);
        // Keys left by an earlier connection of the same provision stop routing to it as well.
        for (Enumeration e = ((Hashtable) replyWithHash.clone()).keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object store = replyWithHash.get(key);
            if (store instanceof RetsinaReplyWithObject && ((RetsinaReplyWithObject) store).getProvision() == prov)
                replyWithHash.remove(key);
        }

    return;
    }

    /**
     *  queueMsgAndConnectProvision adds the specified message to the communicator's outgoing
     * message queue, and connects the target provision to message inputs received on the
     * connection specified
     *   There are two version of queueMsgAndConnectProvision: one (below) that leaves
     * the provision connected indefinitely and the second (further below) which specifies
     * the number of responses at which the provision should be disconnected
     */

    public boolean queueMsgAndConnectProvision (ConnectionDescriptor connDescriptor, InternalMsg msgToSend, Action targetAction, Provision targetProvision) {
        // -1 leaves the provision connected until disconnectProvision is called.
        return queueMsgAndConnectProvision(connDescriptor, msgToSend, targetAction, targetProvision, -1);
    }

    /**
     *  sendMsgAndConnectProvision sends the message directly on the connection given by
     * the connection descriptor - thus, the msg must already be addressed to the appropriate agent; also,
     * the connection descriptor must identify a connection that is already initialized;
     * thereafter, the target provision is connected to any input arriving on this
     * connection, until either an explicit disconnect or a specified number of responses
     * have been received
     *   Note that unlike transaction messages that are dispatched by the communicator with
     * regard to the info link in the task tree, sendMsgAndConnectProvision directly sends
     * the message to the connected agent; thus there is no guarantee that the information
     * will pass through the local provisions
     */

    public boolean sendMsgAndConnectProvision (ConnectionDescriptor connDescriptor, InternalMsg msgToSend, Action targetAction, Provision targetProvision) {
        return sendMsgAndConnectProvision(connDescriptor, msgToSend, targetAction, targetProvision, -1);
    }

    /**
     *  queueMsgAndConnectProvision and sendMsgAndConnectProvision take an additional parameter
     * numRepliesExpected, which should be set to specify the number of responses that the
     * newly created communication "link" is expected to receive
     */
    
    public boolean queueMsgAndConnectProvision (ConnectionDescriptor connDescriptor, InternalMsg msgToSend, Action targetAction, Provision targetProvision, int numRepliesExpected) {
	ReplyWithObject replyStore;
	String replyWith;

        // Zero is refused because the router only counts down positive values, so a zero link
        // would never close. Any negative value means no limit.
        if (numRepliesExpected == 0) return false;

        if ((msgToSend == null) || (connDescriptor == null)) return false;

        stuffMsgWithConnectionInfo(msgToSend, connDescriptor);
        replyStore = new RetsinaReplyWithObject(targetAction, targetProvision, numRepliesExpected);
        replyWith = replyStore.getValue();
        // The reply-with value comes from the reply store, so a reply's in-reply-to field finds
        // that store in replyWithHash. It is set before validation so the check covers it.
        msgToSend.setField("reply-with", replyWith);

        if (!msgToSend.isValidMsg()) {
            if (DEBUG) System.out.println("RetsinaCommunicator.queueMsgAndConnectProvision: Invalid msg, msgToSend: " + msgToSend.toString());
            return false;
        }

        Connection targetConnection = connDescriptor.getConnection();
        if (targetConnection.isConnectionToClient() && Communicator.NEED_HACK_FOR_FROZEN_FEB_DEMO) {
            // this is a *serious* hack that will need redoing!!!
            ((AgentMsg) ((AbstractTask) targetAction).getClientRequestMsg()).setField("reply-with-special", replyWith);
        }

        // Checked before anything is registered, so every false return up to here leaves both
        // tables unchanged.
        if (!connDescriptor.isConnectionAliveAndWell()) {
            System.out.println("RetsinaCommunicator.queueMsgAndConnectProvision: Found dead Connection " + targetConnection.getConnectionName() + " trying to send msg: " + msgToSend.toString());
            return false;
        }

	// Both tables are filled before the message is queued, so a reply arriving on the router
	// thread already finds its provision. If they were filled later, that reply would go to the
	// agent as ordinary input.
	replyWithHash.put(replyWith, replyStore);
        connectedProvisionHash.put(targetProvision, replyWith);

        InternalMsg toStore = internalMsgInstance.createInternalMsg(msgToSend);
        if (DEBUG) System.out.println("RetsinaCommunicator.queueMsgAndConnectProvision: Queuing to dispatchQueue msg: " + toStore.toString());
        dispatchOutputMsgs.addMsgToDispatchQueue(connDescriptor.getConnection(), toStore);
        return true;
    }

    public boolean sendMsgAndConnectProvision (ConnectionDescriptor connDescriptor, InternalMsg msgToSend, Action targetAction, Provision targetProvision, int numRepliesExpected) {
	ReplyWithObject replyStore;
	String replyWith;

        if (numRepliesExpected == 0) return false;

        if ((msgToSend == null) || (connDescriptor == null)) return false;

        stuffMsgWithConnectionInfo(msgToSend, connDescriptor);
        replyStore = new RetsinaReplyWithObject(targetAction, targetProvision, numRepliesExpected);
        replyWith = replyStore.getValue();
        msgToSend.setField("reply-with", replyWith);

        if (!msgToSend.isValidMsg()) {
            if (DEBUG) System.out.println("RetsinaCommunicator.sendMsgAndConnectProvision: Invalid msg, msgToSend: " + msgToSend.toString());
            return false;
        }

        Connection targetConnection = connDescriptor.getConnection();
        if (targetConnection.isConnectionToClient() && Communicator.NEED_HACK_FOR_FROZEN_FEB_DEMO) {
            // this is a *serious* hack that will need redoing!!!
            ((AgentMsg) ((AbstractTask) targetAction).getClientRequestMsg()).setField("reply-with-special", replyWith);
        }

        if (!connDescriptor.isConnectionAliveAndWell()) {
            System.out.println("RetsinaCommunicator.sendMsgAndConnectProvision: Found dead Connection " + targetConnection.getConnectionName() + " trying to send msg: " + msgToSend.toString());
            return false;
        }

	replyWithHash.put(replyWith, replyStore);
        connectedProvisionHash.put(targetProvision, replyWith);

        if (DEBUG) System.out.println("RetsinaCommunicator.sendMsgAndConnectProvision: Directly sending msg: " + msgToSend.toString());
        // A failed direct send undoes both registrations, so no link stays open for a reply that
        // cannot come.
        if (dispatchOutputMsgs.directSendMsg(targetConnection, msgToSend)) return true;
        else {
            if (DEBUG) System.out.println("RetsinaCommunicator.sendMsgAndConnectProvision: Error on msg send, aborting connection to provision.");
            replyWithHash.remove(replyWith);
            connectedProvisionHash.remove(targetProvision);
            return false;
        }
    }    

}

// End-of-File
