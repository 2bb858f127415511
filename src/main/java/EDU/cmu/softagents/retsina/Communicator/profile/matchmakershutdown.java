/*
 * Sends a single shutdown request to the agent named AMatchMatchmaker through a CommPeer. The
 * order is fixed by main: the constructor registers under agentName with the ANS at ansHost and
 * ansPort, then send_shutdown sends the tell message, and close unregisters. Any failure in the
 * constructor is rethrown unchanged, so close runs only after a successful setup.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import EDU.cmu.softagents.retsina.Communicator.CommPeer;

/**
 * matchmakershutdown shuts down matchmaker
 */

public class matchmakershutdown {
    
    // instance variables
    String host;
    CommPeer comm;

    // ANS info
    String ansHost = "ans.lab.example";
    int ansPort = 13000;
    /**
     * Field initializers run in textual order, so ansPort already holds 13000 when it is boxed
     * here and passed to CommPeer.
     */
    Integer integerAnsPort = new Integer(ansPort);
    String agentName = "matchmakershutdown";
    
    matchmakershutdown() {
	try {
	    host = CommPeer.detectHost();

	    // Register agent's communication parameters
	    comm = new CommPeer(agentName, ansHost, integerAnsPort);
	    comm.DEBUG = true;
	    comm.setDebugFlags();
	} catch (Throwable thrown) {
	    // Because sneakyThrow's return type is RuntimeException, writing throw here lets the
	    // compiler see that the constructor ends, even though the rethrown throwable may be a
	    // checked exception.
	    throw sneakyThrow(thrown);
	}
    }
    
    void close() {
	comm.ANS_Unregister();
    }

    public static void main(String[] args) {
	matchmakershutdown shutdown = new matchmakershutdown();
	shutdown.send_shutdown();
	shutdown.close();
    }

    void send_shutdown() {
	String reply = ":operation shutdown";
	String toAgent = "AMatchMatchmaker";
	String performative = "tell";
	String language = "simple-query";
	String body = "(tell :operation shutdown)";
	String ontology = "stocks";
	String inReplyTo = "";
	String replyWith = "";
	comm.Send_Msg_To(toAgent, body, performative, ontology, language, 
	   inReplyTo, replyWith);
	// pause for half a second before reporting
	try {
	    // sleep is static and pauses the current thread for 500 ms. An interruption is swallowed,
	    // and the report still prints.
	    Thread.currentThread().sleep(500L);
	} catch (Exception e) {}
	// This prints the fixed string held in reply, which nothing in this method assigns from the
	// matchmaker's message.
	System.err.println("DEBUG:matchmakershutdown - reply from matchmaker= " + reply);
	return;
    }

    // rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// The cast to T is unchecked and erased at run time, so the original throwable is thrown as
	// is, without being wrapped.
	throw (T) thrown;
    }
}
