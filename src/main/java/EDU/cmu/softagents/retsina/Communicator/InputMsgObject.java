package EDU.cmu.softagents.retsina.Communicator;

import java.util.Vector;

/**
 * This stores an InternalMsg which has to be passed up to the agent.  It is used
 * only by the Communicator and its data members are thus private and there is a
 * protected method for access to them
 */

public class InputMsgObject {

    public static boolean DEBUG = false;
    private InternalMsg msg;
    private Connection conn;


    /**
     * The constructor is the one and only method of assigning values to the
     * data members of this object
     */

    protected InputMsgObject(InternalMsg message, Connection con) {
        // These fields are set only here, so the message/connection pairing never changes after
        // construction.
        msg = message;
        conn = con;
    }


    /**
     * Returns the connection on which the message was received
     */

    protected Connection getConnection() {
        return conn;
    }


    /**
     * Returns the message which was stored
     */

    public InternalMsg getMsg() {
        return msg;
    }


    /**
     * This method matches the connection obejct in this entity with the
     * passed ConnectionDescriptor.  If there is a match the same descriptor is
     * returned, otherwise a null is returned
     */

    public ConnectionDescriptor matchMyDescriptor(
            ConnectionDescriptor descriptor) {
        // A shared connection to a server can carry several descriptors, matched with
        // Vector.contains (equals). A null list never matches. Any other connection matches only
        // the very same descriptor object.
        if (conn.isSharedConnectionToServer()) {
            Vector descriptorList = conn.getDescriptorList();
            if (descriptorList != null && descriptorList.contains(descriptor))
                return descriptor;
        } else
        if (conn.getDescriptor() == descriptor)
            return descriptor;

        return null;
    }


    /**
     * This method matches the connection obejct in this entity with one of the
     * passed ConnectionDescriptors.  If there is a match that descriptor is
     * returned, otherwise a null is returned
     */

    public ConnectionDescriptor matchMyDescriptor(
            ConnectionDescriptor[] descriptors) {
        // Returns the first matching entry in array order. An empty array gives null.
        for (int i = 0; i < descriptors.length; i++)
            if (matchMyDescriptor(descriptors[i]) != null)
                return descriptors[i];

        return null;
    }


    /**
     * This returns the name of the connection on which the message arrived
     */

    public String getConnectionName() {
        return conn.getConnectionName();
    }

}
