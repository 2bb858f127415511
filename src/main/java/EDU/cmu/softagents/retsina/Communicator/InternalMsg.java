package EDU.cmu.softagents.retsina.Communicator;

/**
 * A message as the agent holds it. The Connection and the Communicator fill its internal fields
 * with the channel it came or goes on; they are dropped when it is converted to external form.
 */
public interface InternalMsg extends AgentMsg {

    public static final String[] basicInternalFields = {
	"client", "server", "localport", "connection-name"
    };

    /** The external form of this message, without its filtered fields. */
    public ExternalMsg convertToExternal();

    public InternalMsg createInternalMsg();
    public InternalMsg createInternalMsg(String msg);
    /** A copy of the given message, or null when it is not of this kind. */
    public InternalMsg createInternalMsg(Object msg);
}
