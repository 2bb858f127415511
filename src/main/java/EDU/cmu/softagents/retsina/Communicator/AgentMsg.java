package EDU.cmu.softagents.retsina.Communicator;

/**
 * A message that agents exchange, in whatever form the agent chose (the Communicator is given one
 * InternalMsg and one ExternalMsg instance and makes every other message from them).
 */
public interface AgentMsg {

    /** Fields every valid message holds; sender and receiver must also be non-empty. */
    public static final String[] basicRequiredFields = {
	"performative", "sender", "receiver", "content", "reply-with", "in-reply-to"
    };

    /** Fields a message may hold; they are not checked. */
    public static final String[] basicOptionalFields = {
	"language", "ontology"
    };

    public String getField(String name);

    /** Sets the field and returns the value it held before. */
    public String setField(String name, String value);

    public boolean isValidMsg();

    public String[] getRequiredFields();
    public void addRequiredFields(String[] fields);
    public void removeRequiredFields(String[] fields);
    public void clearRequiredFields();

    public String[] getOptionalFields();
    public void addOptionalFields(String[] fields);
    public void removeOptionalFields(String[] fields);
    public void clearOptionalFields();

    public String[] getInternalFields();
    public void addInternalFields(String[] fields);
    public void removeInternalFields(String[] fields);
    public void clearInternalFields();

    public String[] getFilteredFields();
    public void addFilteredFields(String[] fields);
    public void removeFilteredFields(String[] fields);
    public void clearFilteredFields();
}
