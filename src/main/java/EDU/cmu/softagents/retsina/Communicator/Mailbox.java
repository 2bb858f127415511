package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**

The Mailbox class provides a simple interface to the message
and message-key request model for communicating agents.

Users of this class should use the putMessageFrom() method to enter
messages from the agent specified by key and should use the getMessageFrom()
method to get the next message according to the order in which it was received
*/

public class Mailbox {

    /**
       creates an empty mailbox (a hashtable with Vectors of Messages) and an
       empty message queue
    */

    //keys:: senderName - >entries:: vector of messages from that sender

    private Hashtable Mailbox = new Hashtable();

    /**
     * Holds every stored message in the order it was put. The Mailbox table indexes the same
     * objects by the value of the Key field.
     */
    private Vector MessagesQueue = new Vector();

    /**
     * Field used to index messages. The default groups them by sender.
     */
    private String Key = "sender";

    public String getKey() {
        return Key;
    }

    /**
     * Changing the field rebuilds the index from the message queue in arrival order. Setting the
     * same field keeps the index as it is.
     */
    public synchronized void setKey(String key) {
        Debug.message(1, "Mailbox.setKey: key= " + key);
        if (key.equals(Key)) {
            return;
        }
        Key = key;
        Mailbox.clear();
        // Re-adding each message also wakes any requester registered under its new key.
        for (Enumeration e = MessagesQueue.elements(); e.hasMoreElements();) {
            InternalMsg message = (InternalMsg) e.nextElement();
            String k = message.getField(key);
            addToMailbox(k, message);
        }
    }

    public Mailbox() {}

    public Mailbox(String key) {
        Key = key;
    }

    /**
       inserts the message in the mailbox for the agent given by key and in the global message queue
    */

    public synchronized void putMessageFrom(String sender, InternalMsg message) {
        // The sender argument is used as the index key as given, even if it differs from the
        // message's Key field.
        addToMailbox(sender, message);
        addMessage(message, MessagesQueue);
        Debug.message(0, "Mailbox.recordMessageFrom:: mailbox size= " + Mailbox.size());
    }

    /**
       inserts the message in the mailbox for the agent given by key and in the global message queue
    */

    public synchronized void putMessage(InternalMsg message) {
        // Indexes by the message's own value of the current Key field.
        putMessageFrom(message.getField(Key), message);
    }

    /**
       returns the earliest (according to order of recording) message from
       an agent with the given key or null of no such message exists;
       also removes that message from both the message vector for the given
       agent and the global message vector
    */

    public synchronized InternalMsg getMessageFrom(String key) {

        // A message taken here leaves both the per-key Vector and the global queue.
        Vector mailFromKey = getMessagesFrom(key);

        if (mailFromKey == null || mailFromKey.size() == 0) {
            Debug.message(2, "Mailbox.getNextMessageFrom:: no messages from " + key);
            return null;
        } else {
            Debug.message(1,
                "Mailbox.getNextMessageFrom:: tot messages from " + key + " == "
                  + mailFromKey.size());
        }

        InternalMsg message = getFirstMessage(mailFromKey);

        MessagesQueue.removeElement(message);

        return message;
    }

    /**
       returns the earliest (according to order of recording) message or null
       if the Mailbox is empty;
       also removes that message from both the message vector for the given
       agent and the global message vector
    */

    public synchronized InternalMsg getMessage() {
        if (MessagesQueue == null || MessagesQueue.size() == 0) {
            return null;
        }

        InternalMsg firstMsg = getFirstMessage();

        MessagesQueue.removeElement(firstMsg);

        // The message is removed from whichever Vector it was filed under.
        // getFirstMessage() does not remove, so both removals happen here.
        for (Enumeration e = Mailbox.elements(); e.hasMoreElements();) {
            ((Vector) e.nextElement()).removeElement(firstMsg);
        }

        return firstMsg;

    }

    public synchronized String getContentMessageFrom(String key) {
        // The message is consumed even if it has no content field.
        AgentMsg message = getMessageFrom(key);
        if (message == null) {
            return null;
        }
        return message.getField("content");
    }

    public synchronized String getContentMessage() {
        AgentMsg message = getMessage();
        if (message == null) {
            return null;
        }
        return message.getField("content");
    }

    /**
       returns a Vector with all the massages for the given key or null if
       no such Vector exists in the Mailbox
    */

    private Vector getMessagesFrom(String key) {
        return (Vector) Mailbox.get(key);
    }

    /**
       returns the first message from the message queue
    */

    private InternalMsg getFirstMessage() {
        return ((InternalMsg) MessagesQueue.firstElement());
    }

    /**
       adds the Message to the end of the Vector
    */

    private void addMessage(InternalMsg message, Vector vector) {
        // Inserting at size() appends, which keeps the per-key Vector in arrival order.
        vector.insertElementAt(message, vector.size());
        return;
    }

    /**
       takes the message and inserts it in the Vector for the given key
       (the vector is created first if it does not exist yet)

       if there is a thread that requested a message for that key it will be signaled
    */

    private void addToMailbox(String key, InternalMsg message) {
        Debug.message(0, "Mailbox.addToMailbox:: key= " + key);
        Vector mailFromKey = getMessagesFrom(key);

        //create Vector if it has not been created yet
        if (mailFromKey == null) {
            mailFromKey = new Vector();
            Mailbox.put(key, mailFromKey);
        }

        addMessage(message, mailFromKey);

        Debug.message(0,
            "Mailbox.addToMailbox:: - tot messages from " + key + " == "
              + mailFromKey.size());

        // Wakes the requester object registered for this key, and the threads in waitMessageFrom.
        this.wakeupThread(key);
        synchronized (this) {
            notifyAll();
        }

    }

    /**
       returns first message in the vector and also removes that message from the vecotr
       if message vector is empty an null is returned
    */

    private InternalMsg getFirstMessage(Vector vector) {
        if (vector == null || vector.size() == 0) {
            return null;
        }

        InternalMsg msg = (InternalMsg) vector.elementAt(0);
        // A null element is left in place and reported as no message.
        if (msg == null) {
            return null;
        }

        vector.removeElementAt(0);

        return msg;
    }

    /**
     * Waits on this mailbox's monitor and checks again after each wake. Interrupts are ignored.
     */
    public synchronized InternalMsg waitMessageFrom(String senderKey) {
        InternalMsg msg = getMessageFrom(senderKey);
        while (msg == null) {
            try {
                wait();
            } catch (InterruptedException e) {}
            msg = getMessageFrom(senderKey);
        }
        return msg;
    }

    /** EXCEPTION INVOLVED IN THE LOCKING MECHANISM.
     */
    public static class LockedMessageException extends Exception {
        private Object LockingObject;
        private final Mailbox mailbox;

        public LockedMessageException(Mailbox mailbox, String msg,
            Object lockingObject) {
            super(msg);
            this.mailbox = mailbox;
            LockingObject = lockingObject;
        }

        /**
         * Compares by identity, not equals.
         */
        public boolean isLockingObject(Object obj) {
            return LockingObject == obj;
        }
    }

    private Hashtable RequestsTable = new Hashtable();

    /**
       registers a request for messages from the given sender.
       @param senderKey the sender whose messages are requested.
       @param requester the object notified when a message from the sender arrives.
       @throws LockedMessageException if another request for that sender is already registered.
    */

    public synchronized void addRequest(String senderKey, Object requester) throws
        LockedMessageException {
        System.err.println("Mailbox.addRequest: going to  lock by " + senderKey);
        // Only one requester per sender key is accepted. A second one is refused with an exception
        // that carries the requester already holding the key.
        Object request = RequestsTable.get(senderKey);
        if (request != null && request != requester) {
            System.err.println(
                "Mailbox.addRequest: going to throw an exception  on lock by "
                  + senderKey);
            throw new LockedMessageException(this,
                "Mailbox: Another thread is holding waiting for a message from this agent.  Request of hold refused!",
                request);
        }
        RequestsTable.put(senderKey, requester);
        return;
    }

    public void wakeupThread(String senderKey) {
        Object request = RequestsTable.get(senderKey);
        System.out.println("Mailbox.wakeupThread: request!=null: " + (request
              != null));
        if (request != null) {
            System.out.println("Mailbox.wakeupThread: Waking up the thread");
            // notifyAll needs the requester's own monitor, otherwise Java throws
            // IllegalMonitorStateException.
            synchronized (request) {
                request.notifyAll();
            }
            RequestsTable.remove(senderKey);
            System.out.println("Mailbox.wakeupThread: done notifyAll");
        }

    }

    public InternalMsg requestMessageFrom(String senderKey, Object requester,
        boolean force) throws LockedMessageException {
        // Returns any waiting message at once. A request is registered only when none was found or
        // force is set.
        InternalMsg msg = getMessageFrom(senderKey);
        if (msg == null || force) {
            System.out.println(
                "Mailbox.requestMessageFrom:: added request for message from "
                  + senderKey);
            addRequest(senderKey, requester);
        }
        return msg;
    }

}
