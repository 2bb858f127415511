package EDU.cmu.softagents.retsina.Communicator;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements the input message queue.  The class is directly used by
 * the communicator.
 * <Br><Br>
 * This class provides methods which do or do not block waiting for messages to
 * be received. The methods can also return the first message from any connection
 * to the communicator, the first message from any accepted connection and the
 * first message that came in on a particular connection.
 * Some of these methods also pick up or remove the message from the queue,
 * while others only show the message and leave it in the queue.
 */

public class InputMsgQueue {

    /**
     * If we want a lot of debugging printing - set this to true
     */
    public static boolean DEBUG = false;

    /**
     * Every queued object sits in this list in overall arrival order and also in exactly one
     * per-connection Vector, in one of the two tables. Each count equals the total size of its
     * table's Vectors.
     */
    private Vector inputMsgObjectList = null;
    private Hashtable msgsOnOwnedConnections = null;
    private int msgsOnOwnedConnsCnt = 0;
    private Hashtable msgsOnAcceptedConnections = null;
    private int msgsOnAcceptedConnsCnt = 0;


    /**
     * The constructor creates the necessary vector and the hashtables for
     * bookkeeping.  These are needed for holding the list of incoming messages
     * and also to keep track of when a message is removed from the queue so that
     * the hashtables can also be updated.
     */

    protected InputMsgQueue() {
        inputMsgObjectList = new Vector();
        msgsOnOwnedConnections = new Hashtable();
        msgsOnOwnedConnsCnt = 0;
        msgsOnAcceptedConnections = new Hashtable();
        msgsOnAcceptedConnsCnt = 0;
        return;
    }


    /**
     * This adds the specified message as an InputMsgObject to the queue,
     * along with storing the information in the vectors for the hash tables.
     */

    protected synchronized void addInputMsg(InternalMsg msg,
        Connection connection) {

        // All waits in this class use this object's monitor. notifyAll may run before the element
        // is added because woken threads cannot reacquire the monitor until this method returns.
        InputMsgObject msgObject = new InputMsgObject(msg, connection);

        // the queue was empty, wake up any waiting threads
        if (inputMsgObjectList.size() == 0) {
            if (DEBUG)
                System.out.println(
                        "InputMsgQueue.addInputMsg: inputMsgObjectList going from empty->non-empty, " +
                        "doing notifyAll() for any waiting threads.");
            notifyAll();
        }

        inputMsgObjectList.addElement(msgObject);

        // Accepted versus owned is decided by isConnectionToClient. The get and show methods use
        // the same test, so a connection must give the same answer while it has messages queued.
        if (connection.isConnectionToClient()) {
            if (DEBUG)
                System.out.println(
                        "InputMsgQueue.addInputMsg: Msg is from " +
                        msg.getField("sender") + " on accepted connection " +
                        connection.getConnectionName());
            Vector msgsOnAConnection = (Vector) msgsOnAcceptedConnections.get(
                    connection);
            if (msgsOnAConnection == null)
                msgsOnAConnection = new Vector();

            // this list of msgs on a particular connection was empty, wake up any
            // waiting threads.
            if (msgsOnAConnection.size() == 0) {
                if (DEBUG)
                    System.out.println(
                            "InputMsgQueue.addInputMsg: The list of msgs on this connection is going from empty->non-empty, " +
                            "doing notifyAll() for any waiting threads.");
                notifyAll();
            }

            msgsOnAConnection.addElement(msgObject);
            // Needed when the Vector was just created. For an existing one it is a harmless
            // re-put.
            msgsOnAcceptedConnections.put(connection, msgsOnAConnection);
            msgsOnAcceptedConnsCnt++;
        } else {
            if (DEBUG)
                System.out.println("InputMsgQueue.addInputMsg: Msg is from " +
                        msg.getField("sender") + " on owned connection " +
                        connection.getConnectionName());
            Vector msgsOnAConnection = (Vector) msgsOnOwnedConnections.get(
                    connection);
            if (msgsOnAConnection == null) msgsOnAConnection = new Vector();

            // this list of msgs on a particular connection was empty, wake up any
            // waiting threads.
            if (msgsOnAConnection.size() == 0) {
                if (DEBUG)
                    System.out.println(
                            "InputMsgQueue.addInputMsg: The list of msgs on this connection is going from empty->non-empty, " +
                            "doing notifyAll() for any waiting threads.");
                notifyAll();
            }

            msgsOnAConnection.addElement(msgObject);
            msgsOnOwnedConnections.put(connection, msgsOnAConnection);
            msgsOnOwnedConnsCnt++;
        }
        return;
    }


    /**
     * Returns the next available message from the specified connection.  This
     * will be the first message.  This method does not wait until a message is
     * present.  This specific message is also removed from the queue.  If no
     * messages are present (i.e. no messages are queued) this returns a null.
     */

    protected synchronized InputMsgObject getInputMsg(Connection connection) {

        Vector msgsOnAConnection = null;
        InputMsgObject msgObject = null;


        // The head of the per-connection Vector is that connection's oldest message. It is removed
        // from both structures and its count is decremented. An emptied Vector stays in the table.
        if (connection.isConnectionToClient()) {

            msgsOnAConnection = (Vector) msgsOnAcceptedConnections.get(
                    connection);
            if (msgsOnAConnection == null || msgsOnAConnection.size() == 0)
                return null;

            msgObject = (InputMsgObject) msgsOnAConnection.elementAt(0);
            msgsOnAConnection.removeElementAt(0);
            msgsOnAcceptedConnsCnt--;
        } else {

            msgsOnAConnection = (Vector) msgsOnOwnedConnections.get(connection);
            if (msgsOnAConnection == null || msgsOnAConnection.size() == 0) {
                return null;
            }

            msgObject = (InputMsgObject) msgsOnAConnection.elementAt(0);
            msgsOnAConnection.removeElementAt(0);
            msgsOnOwnedConnsCnt--;
        }
        inputMsgObjectList.removeElement(msgObject);
        return msgObject;
    }


    /**
     * Returns the next available message from the specified connection.  This
     * will be the first message.  This method does not wait until a message is
     * present.  This specific message is also not removed from the queue.  If no
     * messages are present (i.e. no messages are queued) this returns a null.
     */

    protected synchronized InputMsgObject showInputMsg(Connection connection) {
        Vector msgsOnAConnection = null;
        InputMsgObject msgObject = null;

        // Read only: neither structure nor count changes.
        if (connection.isConnectionToClient()) {

            msgsOnAConnection = (Vector) msgsOnAcceptedConnections.get(
                    connection);
            if (msgsOnAConnection == null || msgsOnAConnection.size() == 0)
                return null;

            msgObject = (InputMsgObject) msgsOnAConnection.firstElement();
        } else {
            msgsOnAConnection = (Vector) msgsOnOwnedConnections.get(connection);
            if (msgsOnAConnection == null || msgsOnAConnection.size() == 0)
                return null;

            msgObject = (InputMsgObject) msgsOnAConnection.firstElement();
        }
        return msgObject;
    }


    /**
     * Returns the next available message from the specified connection.  This
     * will be the first message.  This method waits indefinitely, until a
     * message arrives.  This specific message is also removed from the queue.
     */

    protected synchronized InputMsgObject waitOnGetInputMsg(
            Connection connection) {

        InputMsgObject inputMsg = null;

        // Retries after every wake and ignores interrupts, so it returns only with a message.
        // wait() releases the monitor so addInputMsg can run.
        while ((inputMsg = getInputMsg(connection)) == null) {
            // no message available, wait for an object
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        return inputMsg;
    }


    /**
     * Returns the next available message from the specified connection.  This
     * will be the first message.  This method waits indefinitely, until a
     * message arrives.  This specific message is not removed from the queue.
     */

    protected synchronized InputMsgObject waitOnShowInputMsg(
            Connection connection) {
        InputMsgObject inputMsg = null;

        // Same retry loop as waitOnGetInputMsg, but the message stays queued.
        while ((inputMsg = showInputMsg(connection)) == null) {
            // no message available, wait for an object
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        return inputMsg;
    }


    /**
     * Returns the next available message from any accepted connection.  This
     * will be the first message.  This method does not wait until a message is
     * present.  This specific message is also removed from the queue. If no
     * messages are present (i.e. no messages are queued) this returns a null.
     */

    protected synchronized InputMsgObject getInputMsg() {
        Connection connection = null;

        // no messages on accepted connections - return
        if (msgsOnAcceptedConnsCnt == 0) {
            return null;
        }

        // The first accepted entry in arrival order is also the head of its connection's Vector,
        // so the message returned is the oldest accepted one.
        for (int i = 0; i < inputMsgObjectList.size(); i++) {
            connection = ((InputMsgObject) inputMsgObjectList.elementAt(i)).
                        getConnection();
            if (connection.isConnectionToClient()) {
                return getInputMsg(connection);
            }
        }
        return null;
    }


    /**
     * Returns the next available message from any accepted connection.  This
     * will be the first message.  This method does not wait until a message is
     * present.  This specific message is not removed from the queue. If no
     * messages are present (i.e. no messages are queued) this returns a null.
     */

    protected synchronized InputMsgObject showInputMsg() {
        Connection connection = null;

        // no messages on accepted connections - return
        if (msgsOnAcceptedConnsCnt == 0) {
            return null;
        }

        for (int i = 0; i < inputMsgObjectList.size(); i++) {
            connection = ((InputMsgObject) inputMsgObjectList.elementAt(i)).
                        getConnection();
            if (connection.isConnectionToClient())
                return showInputMsg(connection);
        }
        return null;
    }


    /**
     * Returns the next available message from any accepted connection.  This
     * will be the first message.  This method waits indefinitely, until a
     * message arrives.  This specific message is also removed from the queue.
     */

    protected synchronized InputMsgObject waitOnGetInputMsg() {

        // no messages, wait for
        while (msgsOnAcceptedConnsCnt == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        return getInputMsg();
    }


    /**
     * Returns the next available message from any accepted connection.  This
     * will be the first message.  This method waits indefinitely, until a
     * message arrives.  This specific message is not removed from the queue.
     */

    protected synchronized InputMsgObject waitOnShowInputMsg() {

        // no messages, wait for
        while (msgsOnAcceptedConnsCnt == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        return showInputMsg();
    }


    /**
     * Returns the next available message from any connection.  This will be the
     * first message.  This method does not wait until a message is present.
     * This specific message is also removed from the queue. If no messages
     * are present (i.e. no messages are queued) this returns a null.
     */

    protected synchronized InputMsgObject getNextInputMsg() {
        // The oldest message overall is also the head of its own connection's Vector, so this
        // returns exactly that message.
        if (inputMsgObjectList.size() == 0)
            return null;

        return getInputMsg(((InputMsgObject) inputMsgObjectList.
                    firstElement()).getConnection());
    }


    /**
     * Returns the next available message from any connection.  This will be the
     * first message.  This method does not wait until a message is present.
     * This specific message is not removed from the queue. If no messages
     * are present (i.e. no messages are queued) this returns a null.
     */

    protected synchronized InputMsgObject showNextInputMsg() {
        if (inputMsgObjectList.size() == 0)
            return null;

        return showInputMsg(((InputMsgObject) inputMsgObjectList.
                    firstElement()).getConnection());
    }


    /**
     * Returns the next available message from from any connection.  This will be
     * the first message.  This method waits indefinitely, until a  message
     * arrives. This specific message is also removed from the queue.
     */

    protected synchronized InputMsgObject waitOnGetNextInputMsg() {
        // Loops until the list is non-empty. Interrupts are ignored.
        while (inputMsgObjectList.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return getNextInputMsg();
    }


    /**
     * Returns the next available message from from any connection.  This will be
     * the first message.  This method waits indefinitely, until a  message
     * arrives. This specific message is also not removed from the queue.
     */

    protected synchronized InputMsgObject waitOnShowNextInputMsg() {
        while (inputMsgObjectList.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return showNextInputMsg();
    }

}
