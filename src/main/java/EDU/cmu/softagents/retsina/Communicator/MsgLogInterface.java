package EDU.cmu.softagents.retsina.Communicator;

/**
 * Each agent can send/receive msgs, and any other agent that implements this
 * interface can log the msgs that are sent/received by the agent.  Agents
 * interested in logging the msgs that an agent under observation can either
 * implement the MsgLogInterface themselves, or create a class that will read
 * this info from some file and implement the MsgLogInterface as wrapper class
 * around the file reading program.
 */

public interface MsgLogInterface {

    /**
     * Initialize the MsgLogInterface.  Returns true if okay, false otherwise.
     */

    public boolean logInit(String loggingAgentName, String logAgentName,
        Communicator comm);


    /**
     * Take a copy of the msg sent and then log it (or do whatever you want with
     * it)
     */

    public boolean logMsgSentByAgent(InternalMsg msg);


    /**
     * Take a copy of the msg received and then log it (or do whatever you want
     * with it)
     */

    public boolean logMsgRcvdByAgent(InternalMsg msg);


    /**
     * Log something called birth
     */

    public boolean logAgentBirth();


    /**
     * Log something called some state
     */

    public boolean logAgentState(String stateName, String stateString);


    /**
     * Log something called death
     */

    public boolean logAgentDeath();


    /**
     * Gets the name of the logging facility
     */

    public String getLogFacilityName();


    /**
     * Gets the name of the Agent that is doing the logging based on the
     * <tt>logInit()</tt> method
     */

    public String getLoggingAgentName();

}
