package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.retsina.TaskStructures.Action;
import EDU.cmu.softagents.retsina.TaskStructures.Provision;

/**
 * <p>Extension of <tt>CommunicationInterface</tt> providing methods
 * specific to Retsina, and should be used with Retsina agents.
 * </p>
 */

public interface RetsinaCommunicationInterface extends
    CommunicationInterface {


    /**
     * Marks <tt>provision</tt> as an actual provision. Actual provisions enforce
     * connections to receive replies and associated processing with the
     * corresponding task. Once the connection drops a failed state message is
     * generated.
     * <br> <br>
     * The purpose of the new class <tt>Provision</tt> is similar to
     * <tt>QueuedMsgsProcessing</tt> with one exception: If an agent wishes to
     * provision the action with another agent it can use a provision object.
     * When the connection attempt to another agent is successful, a
     * <tt>connectToAgent</tt> call will be made. <tt>Provision</tt> leaves
     * responsibility for queued message processing
     * ambiguous. This determination is reflected in the
     * <tt>queueMsgAndConnectProvision()</tt> methods.
     *
     * Also, <tt>queueMsgAndConnectProvision()</tt> built-in methods are used
     * to queue messages on any open connection reengageing execution. This
     * replaces default method <tt>queueMsgAndConnectToAgent()</tt> for messages
     * which are to be not only queued but processed as well.
     *
     * Right before <tt>dispatchAction</tt> completion this method should be
     * called to detach the action from the corresponding <tt>provision</tt>.
     * When <tt>closeConnection</tt> should be called on a task this method
     * should be called as well to avoid sending a failure state message
     * while suppression already here.
     *
     * <p>WARNING: A synchronizing mechanism between transient messages and
     * messages the task is waiting for is expecting to be used firing events.
     * Statements succh as: <br>
     * <i>while (!received)  wait(); msgProcessing(msg, action, provision);</i>
     * <br>
     * is provided. Note that <tt>received</tt> is locked by the state auxiliary
     * message event.
     * <p>
     *
     * @param provision provision object which is to be detached from
     * its action.
     */
    public void disconnectProvision(Provision provision);



    /**
     * Queues <tt>msg</tt> on an open connection which was established from this
     * agent to agent specified by <tt>connDesc.</tt> This message will be
     * processed by agent specific method <tt>msgProcessing().</tt>
     * Processing is handled on its own thread.
     * <br><br>
     * If no connection with this specifications is found then it will be
     * established and its connect method
     * (<tt>connectProvisionToAgent()</tt>) will be invoked on the agent's
     * main thread.
     * <br><br>
     * Also this method treats the action as a provision of task. Until action
     * is complete, if the agent is trying to connect to receive messages aimed
     * for the task, a failure message will be generated. This mechanism is
     * achieved through <tt>Provision</tt> class extension and this method.
     *<br><br>
     * Same replyWith value should be assigned to all replied messages to this
     * task. Doing this will always assure messages from task are received by
     * the corresponding message processing.
     *
     * @param connDesc is the descriptor in which the message should be sent.
     * @param msg is the message to send.
     * @param action the task which this agent acting on.
     * @param provision provision object which is used by corresponding task.
     * @return succeed or fail based on whether connection was already in place
     **/
    public boolean queueMsgAndConnectProvision(ConnectionDescriptor connDesc,
        InternalMsg msg, Action action, Provision provision);


    /**
     * Queues <tt>msg</tt> on an open connection which was established from this
     * agent to agent specified by <tt>connDesc.</tt> This message will be
     * processed by agent specific method <tt>msgProcessing().</tt>
     * Processing is handled on its own thread.
     * <br><br>
     * If no connection with this specifications is found then it will be
     * established and its connect method
     * (<tt>connectProvisionToAgent()</tt>) will be invoked on the agent's
     * main thread. If agent will not set the corresponding connecting
     * flag before <tt>maxWait_sec</tt> this action will be processed as failure
     * for the connecting agent.
     * <br><br>
     * Also this method treats the action as a provision of task. Until action
     * is complete, if the agent is trying to connect to receive messages aimed
     * for the task, a failure message will be generated. This mechanism is
     * achieved through <tt>Provision</tt> class extension and this method.
     *<br><br>
     * Same replyWith value must be assigned to all replied messages to this
     * task. Doing this will always assure messages from task are received by
     * the corresponding message processing.
     *
     * @param connDesc is the descriptor in which the message should be sent.
     * @param msg is the message to send.
     * @param action the task which this agent acting on.
     * @param provision provision object which is used by corresponding task.
     * @param maxWait_sec time to wait on connection before failure.
     * @return succeed or fail based on whether connection was already in place
     **/
    public boolean queueMsgAndConnectProvision(ConnectionDescriptor connDesc,
        InternalMsg msg, Action action, Provision provision, int maxWait_sec);


    /**
     * Sends <tt>msg</tt> on an open connection which was established from this
     * agent to agent specified by <tt>connDesc.</tt> This message will be
     * processed by agent specific method <tt>msgProcessing().</tt>
     * Processing is handled on its own thread.
     * <br><br>
     * If no connection with this specifications is found then it will be
     * established and its connect method
     * (<tt>connectProvisionToAgent()</tt>) will be invoked on the agent's
     * main thread.
     * <br><br>
     * Also this method treats the action as a provision of task. Until action
     * is complete, if the agent is trying to connect to receive messages aimed
     * for the task, a failure message will be generated. This mechanism is
     * achieved through <tt>Provision</tt> class extension and this method.
     *<br><br>
     * Same replyWith value must be assigned to all replied messages to this
     * task. Doing this will always assure messages from task are received by
     * the corresponding message processing.
     *
     * @param connDesc is the descriptor in which the message should be sent.
     * @param msg is the message to send.
     * @param action the task which this agent acting on.
     * @param provision provision object which is used by corresponding task.
     * @return succeed or fail based on whether connection was already in place
     **/
    public boolean sendMsgAndConnectProvision(ConnectionDescriptor connDesc,
        InternalMsg msg, Action action, Provision provision);


    /**
     * Sends <tt>msg</tt> on an open connection which was established from this
     * agent to agent specified by <tt>connDesc.</tt> This message will be
     * processed by agent specific method <tt>msgProcessing().</tt>
     * Processing is handled on its own thread.
     * <br><br>
     * If no connection with this specifications is found then it will be
     * established and its connect method
     * (<tt>connectProvisionToAgent()</tt>) will be invoked on the agent's
     * main thread. If agent will not set the corresponding connecting
     * flag before <tt>maxWait_sec</tt> this message send will fail.
     * <br><br>
     * Also this method treats the action as a provision of task. Until action
     * is complete, if the agent is trying to connect to receive messages aimed
     * for the task, a failure message will be generated. This mechanism is
     * achieved through <tt>Provision</tt> class extension and this method.
     *<br><br>
     * Same replyWith value must be assigned to all replied messages to this
     * task. Doing this will always assure messages from task are received by
     * the corresponding message processing.
     *
     * @param connDesc is the descriptor in which the message should be sent.
     * @param msg is the message to send.
     * @param action the task which this agent acting on.
     * @param provision provision object which is used by corresponding task.
     * @param maxWait_sec time to wait on connection before failure.
     * @return succeed or fail based on whether connection was already in place
     **/
    public boolean sendMsgAndConnectProvision(ConnectionDescriptor connDesc,
        InternalMsg msg, Action action, Provision provision, int maxWait_sec);


}
