package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.util.GenericQueue;

import java.util.Date;
import java.util.Random;

/**

The ReplyWith class provides an interface to objects used in message
passing when a value for replyWith conversation-id or reply-id needs
to be kept.

*/

public class ReplyWithObject {

    /**
     * One generator is shared by all instances.
     */
    private static Random randomGenerator = new Random();

    private String value;

    // the reply, already in internal msg form
    private InternalMsg internalMsg = null;

    private GenericQueue msgQueue = null;

    public ReplyWithObject() {
        // Milliseconds, a dash, then a random int. The int can be negative, e.g. time 1000 and
        // random -42 give "1000--42".
        value = String.valueOf(new Date().getTime());
        int randValue = randomGenerator.nextInt();
        value = value + "-" + Integer.toString(randValue);
    }

    public ReplyWithObject(GenericQueue queue) {
        this();
        msgQueue = queue;
    }

    public String getValue() {
        return value;
    }

    public boolean isEqual(String in) {
        // Case-insensitive. A null argument gives false.
        return value.equalsIgnoreCase(in);
    }

    public GenericQueue getMsgQueue() {
        return msgQueue;
    }

    /**
     * Stores the reply and wakes up any threads waiting on this object
     */
    public synchronized void setInternalMsg(InternalMsg msg) {
        // Any thread waiting on this object wakes, even when msg is null.
        internalMsg = msg;
        this.notifyAll();
    }

    /**
     * Returns the stored reply, or null if none was set yet
     */
    public synchronized InternalMsg getInternalMsg() {
        return internalMsg;
    }

}
