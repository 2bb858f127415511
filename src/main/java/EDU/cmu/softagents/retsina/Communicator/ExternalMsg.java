package EDU.cmu.softagents.retsina.Communicator;

/**
 * A message in the form it travels between agents.
 */
public interface ExternalMsg extends AgentMsg {

    public InternalMsg convertToInternal();

    public ExternalMsg createExternalMsg();
    public ExternalMsg createExternalMsg(String msg);
    public ExternalMsg createExternalMsg(Object msg);

    /** The character that ends each message on the wire. */
    public char getEOT();
}
