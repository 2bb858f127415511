package EDU.cmu.softagents.retsina.TaskStructures;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A task with a fixed set of provisions (inputs). Information set on a provision is kept until it
 * is replaced; a thread may wait for it with waitForProvision.
 */
public class Task extends AbstractTask {

    /** Thrown when information is set on a provision that this task does not have. */
    public static class TaskException extends Exception {
        public TaskException(String message) {
            super(message);
        }
    }

    private Vector provisions = new Vector();

    /** Maps each provision that has been set to its latest InfoObject. */
    private Hashtable values = new Hashtable();

    public Task(String name, Object clientRequestMsg, Provision[] provisions) {
        super(name, clientRequestMsg);
        for (int i = 0; i < provisions.length; i++)
            this.provisions.addElement(provisions[i]);
    }

    public synchronized void setProvision(Provision provision, InfoObject info) throws TaskException {
        if (provision == null || info == null || !provisions.contains(provision))
            throw new TaskException("Task " + getName() + " has no provision "
                + (provision == null ? null : provision.getName()) + " to set to " + info);
        values.put(provision, info);
        notifyAll();
    }

    /**
     * Returns the information set on the provision, waiting up to timeoutMillis for it; null if
     * none came in that time.
     */
    public synchronized InfoObject waitForProvision(Provision provision, long timeoutMillis)
        throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (!values.containsKey(provision) && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
        return (InfoObject) values.get(provision);
    }
}
