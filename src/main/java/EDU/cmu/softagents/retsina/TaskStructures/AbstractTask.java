package EDU.cmu.softagents.retsina.TaskStructures;

/**
 * An Action with a name, done on behalf of a client whose request message it keeps.
 */
public abstract class AbstractTask implements Action {

    private String name;

    /** The message by which the client asked for this task; may be null. */
    private Object clientRequestMsg;

    protected AbstractTask(String name, Object clientRequestMsg) {
        this.name = name;
        this.clientRequestMsg = clientRequestMsg;
    }

    public String getName() {
        return name;
    }

    public Object getClientRequestMsg() {
        return clientRequestMsg;
    }
}
