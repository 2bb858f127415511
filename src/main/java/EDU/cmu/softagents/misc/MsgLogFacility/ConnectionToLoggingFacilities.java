package EDU.cmu.softagents.misc.MsgLogFacility;

import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;
import EDU.cmu.softagents.retsina.Communicator.Communicator;
import EDU.cmu.softagents.retsina.Communicator.ConnectionDescriptor;
import EDU.cmu.softagents.retsina.Communicator.InternalMsg;
import EDU.cmu.softagents.retsina.Communicator.MsgLogInterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads a logging configuration file and makes one MsgLogInterface for each logging agent that it
 * names. The file holds one agent name per line; blank lines and lines starting with '#' are
 * skipped.
 * <P>
 * Each facility sends the logged agent's events to its logging agent, over the logged agent's own
 * Communicator, as KQML messages of the form
 * <code>(tell :sender agent :receiver logger :ontology message-log :content (event ...))</code>
 * where the event is <code>(sent msg)</code>, <code>(received msg)</code>,
 * <code>(birth agentInfo)</code>, <code>(state name value)</code> or <code>(death)</code>.
 * The logging agent must be registered with the ANS when the logged agent starts. Messages to and
 * from the logging agent itself are not logged: the Communicator skips the names that
 * getLoggingAgentName returns.
 */
public class ConnectionToLoggingFacilities {

    private Vector facilities = new Vector();

    /** A file that cannot be read is reported on stderr and gives an empty list. */
    public ConnectionToLoggingFacilities(String configFile) {
        try {
            BufferedReader in = new BufferedReader(new FileReader(configFile));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#"))
                    facilities.addElement(new LoggingAgentFacility(line));
            }
            in.close();
        } catch (IOException e) {
            System.err.println("ConnectionToLoggingFacilities: cannot read " + configFile + ": " + e.getMessage());
        }
    }

    public MsgLogInterface[] getLogFacilityList() {
        MsgLogInterface[] list = new MsgLogInterface[facilities.size()];
        facilities.copyInto(list);
        return list;
    }

    /** Logs to one logging agent. */
    static class LoggingAgentFacility implements MsgLogInterface {

        private String loggerName;
        private String agentName;
        private String agentInfo;
        private Communicator comm;
        private ConnectionDescriptor loggerCd;

        LoggingAgentFacility(String loggerName) {
            this.loggerName = loggerName;
        }

        /** Opens the connection to the logging agent; false if it cannot be reached. */
        public boolean logInit(String loggingAgentName, String logAgentName, Communicator comm) {
            this.agentName = loggingAgentName;
            this.agentInfo = logAgentName;
            this.comm = comm;
            loggerCd = comm.openConnection(loggerName);
            return loggerCd != null;
        }

        public boolean logMsgSentByAgent(InternalMsg msg) {
            return log("(sent " + msg.convertToExternal() + ")");
        }

        public boolean logMsgRcvdByAgent(InternalMsg msg) {
            return log("(received " + msg.convertToExternal() + ")");
        }

        public boolean logAgentBirth() {
            return log(agentInfo == null ? "(birth)" : "(birth " + agentInfo + ")");
        }

        public boolean logAgentState(String stateName, String stateString) {
            return log("(state " + stateName + " " + stateString + ")");
        }

        public boolean logAgentDeath() {
            return log("(death)");
        }

        public String getLogFacilityName() {
            return loggerName;
        }

        public String getLoggingAgentName() {
            return loggerName;
        }

        private boolean log(String content) {
            return comm.sendMsg(loggerCd, UtilMsgMethods.createInternKQMLMsg("tell", agentName,
                loggerName, content, "", "", "KQML", "message-log"));
        }
    }
}
