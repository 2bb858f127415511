package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.util.GenericQueue;

/**
 *  This is the interface implemented by the communicator subsystem. It is an interface that can be used
 *  by other modules so that they will not be dependent on the implementations.
 */

public interface CommunicationInterface {

    /**
     * No more connections will be opened or accepted by this Communicator.
     */
    public void refuseNewConnections();

    /**
     * Properly dispose of remaining input and output msgs. Doesn't dispose of open connections.
     * No more connections will be opened or accepted by this Communicator.
     */
    public void flushMsgsAndStop();

    /**
     * Open a Connection to an agent <b>agentName</b>. No effect if Connection already exists.
     * @param agentName  This is who I want to connect to (logical name with ANS).
     * @return  null if connection could not be opened successfully, reference to descriptor otherwise.
     */
        public ConnectionDescriptor openConnection(String agentName);
    /**
     * Open an Exclusive Connection to agent <b>agentName</b>. Connection will not
     * be used for any other requests until explicitly closed.
     * @param agentName  This is who I want to connect to (logical name with ANS).
     * @return  null if connection could not be opened successfully, reference to descriptor otherwise.
     */
    public ConnectionDescriptor openExclusiveConnection(String agentName);
    /**
     * Close a ConnectionDescriptor *if* it is not
     * being used by anyone, and make unavailable for reuse.
     * @param conn  A valid ConnectionDescriptor (no-op if null).
     */
    public void closeConnection(ConnectionDescriptor conn);

    /**
     * Given an InputMsgObject, this will lookup the connection descriptor for that msg. It checks
     * to see that an entry does exist and also that the incoming connection number is the same.
     * @param mobject  The InputMsgObject identifying the connection we want to find.
     * @return  null if connection could not be found successfully, reference to descriptor otherwise.
     */
    public ConnectionDescriptor lookupConnection(InputMsgObject mobject);

    /**
     * Remove (or call for later) the next msg that arrived on ConnectionDescriptor <B>sd</B>.
     * @param sd  The incoming connection desired (null means any connection).
     * @returns msg if available, followed by a msg.flush(); otherwise nada.
     */
    public InternalMsg getInputMsg(ConnectionDescriptor sd);

    /**
     * Waits for the next msg that arrived on ConnectionDescriptor <B>sd</B> or any connection if sd is null;.
     * @param sd  The incoming connection desired (null means any connection).
     * @returns msg if available, followed by a msg.flush(); otherwise nada.
     */
    public InternalMsg waitOnGetInputMsg(ConnectionDescriptor sd);

    /**
     * Return (or call for later) the next msg that arrived on ConnectionDescriptor <B>sd</B>.
     * @param sd  The incoming connection desired (null means any connection).
     * @returns msg if available, followed by a msg.flush(); otherwise nada.
     */
    public InternalMsg showInputMsg(ConnectionDescriptor sd);

    /**
     * Waits for the next msg that arrived on ConnectionDescriptor <B>sd</B> or any connection if sd is null;.
     * @param sd  The incoming connection desired (null means any connection).
     * @returns msg if available, followed by a msg.flush(); otherwise nada.
     */
    public InternalMsg waitOnShowInputMsg(ConnectionDescriptor sd);

    /**
     * Remove (or call for later) the next msg arriving on any connection.
     * @returns an InputMsgObject.
     */
    public InputMsgObject getInputMsg();

    /**
     * Return (or call for later) the next msg arriving on any connection.
     * @returns an InputMsgObject.
     */
    public InputMsgObject showInputMsg();

    /**
     * Wait for next incoming msg on any connection, then returns it.
     * @returns an InputMsgObject.
     */
    public InputMsgObject waitOnGetInputMsg();

    /**
     * Wait for next incoming msg on any connection, then returns a reference to it.
     * @returns an InputMsgObject.
     */
    public InputMsgObject waitOnShowInputMsg();

    /**
     * Returns the next InputMsgObject on the subsystem's general update queue.
     * @return An InputMsgObject if available, otherwise null.
     */
    public InputMsgObject getNextInputMsg();

    /**
     * Waits for, and then returns the next InputMsgObject on the subsystem's general update queue.
     * @return An InputMsgObject if available, otherwise null.
     */
    public InputMsgObject waitOnGetNextInputMsg();

    /**
     * Show the next InputMsgObject on the subsystem's general update queue.
     * @return An InputMsgObject if available, otherwise null.
     */
    public InputMsgObject showNextInputMsg();

    /**
     * Waits for, and then shows the next InputMsgObject on the subsystem's general update queue.
     * @return An InputMsgObject if available, otherwise null.
     */
    public InputMsgObject waitOnShowNextInputMsg();

    /**
     * For a particular incoming message queue, all msgs going to any connection will be put here.
     * @param incomingQueue  The queue to route all incoming msgs to.
     * @return A String summary indicating whether this queue has any conflicts.
     */
    public String routeInputMsgs(GenericQueue incomingQueue);

    /**
     * Removes this queue from the routing table. This "unconditionally" removes this queue from the routing
     * table. However if any connections are specified to be sent to this queue, they will not be reassigned.
     * @param incomingQueue  The queue to remove from the routing table.
     * @return true if queue was successfully removed, false otherwise.
     */
    public boolean unRouteInputMsgs(GenericQueue incomingQueue);

    /**
     * Removes this named queue from the routing table. This is done in the following manner:
     * <ol>
     * <li>If this named queue (a) does not exist or (b) has no msgs being routed to it, then return false.</li>
     * <li>If this named queue has only default. This removes it from the routing table.</li>
     * <li>If this named queue has only 1 explict route nothing changes.</li>
     * <li>If this named queue has more than 1, explicit route is removed.</li>
     * </ol>
     * @param queueName  The name of the queue to remove from the routing table.
     * @return true if queue was successfully removed, false otherwise.
     */
    public boolean unRouteInputMsgs(String queueName);

    /**
     * Returns a reference to an InternalMsg that can be used by the caller.
     */
    public InternalMsg createInternalMsg();

    // Routines for sending Msgs.
    /**
     * Immediately send msg on ConnectionDescriptor <B>sd</B>.
     * @param sd  The incoming connection desired (null means any connection).
     * @param msg The msg being sent.
     * @returns boolean true if no problems, false if any.
     */
    public boolean sendMsg(ConnectionDescriptor sd, InternalMsg msg);

    /**
     * Queues msg on ConnectionDescriptor <B>sd</B>.
     * @param sd  The incoming connection desired (null means any connection).
     * @param msg The msg being sent.
     * @returns boolean true if no problems, false if any.
     */
    public boolean queueMsg(ConnectionDescriptor sd, InternalMsg msg);

    /**
     * Send <B>msg</B> on ConnectionDescriptor <B>sd</B>, and wait for the reply.
     * @param sd  The ConnectionDescriptor connection that requests will be sent on.
     * @param msg  The msg being sent.
     * @returns any reply received, null if any problems are detected.
     */
    public InternalMsg sendMsgAndGetReply(ConnectionDescriptor sd, InternalMsg msg);
}
