package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.misc.KQMLParser.KQMLmessage;
import EDU.cmu.softagents.util.DebugLocal;
import EDU.cmu.softagents.util.GenericQueue;
import EDU.cmu.softagents.util.RString;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

//==========================================================================
//ConnectionRetsina class
//==========================================================================
public class ConnectionRetsina implements Runnable, Connection{


    private Server server = null;

    private Socket sock = null;


    private LogMsgHandler logMsgHandler = null;

    String loggerName = null;


    private DebugLocal debug = null;

    private BufferedInputStream sockIn;
    private PrintWriter sockOut = null;
    private Thread myThread = null;

    private boolean stopping = false;
    

    SecurityLevels securityLevels = null;

    GenericQueue visLogQ = null;
    VisLogReceiver visLogReceiver = null;

    String receiverName = null;

    private int delay = 0;

    /**
     * Constructor.  Setup input/output streams for the
     * socket.  Then start a thread to process t incoming message.
     * Login is done first, then taken over by VisLogReceptor.
     */
    public ConnectionRetsina(Server server, Socket sock,
                             LogMsgHandler logMsgHandler,
                             String loggerName)
        throws IOException
    {
        this.server = server;
        this.sock = sock;
        this.logMsgHandler = logMsgHandler;
        this.loggerName = loggerName;


        // Including the peer address in the tag tells concurrent connections apart in the debug
        // output.
        debug = new DebugLocal("ConnectionRetsina("+sock.getInetAddress()+")");


        //get the input stream and output stream from the sock
        //buffer the input stream, use a PrintWriter for output
        try {
            // Both streams must exist before the thread starts, because run() sends HELLO at once.
            this.sockIn = new BufferedInputStream(sock.getInputStream());
            this.sockOut = new PrintWriter(sock.getOutputStream(), true);
        } catch (IOException ioException) {
            debug.error("ConnectionRetsina:Exception:" + ioException);
            ioException.printStackTrace();
            // Rethrown so the caller never gets a connection that has no reader thread.
            throw ioException;
        }

        //start the thread for doing input ...
        myThread = new Thread(this);
        // Started last, after every field the reader uses has been set.
        myThread.start();        
    }


    /**
     * Send the string.
     */
    public synchronized void sendString(String msg)
    {
        StringBuffer outBuffer = new StringBuffer();
        // Frame example: before login receiverName is null, so HELLO goes out as "(tell :ontology
        // Coax :language RETSINA-KQML :sender L :receiver null :content (HELLO))\n" followed by
        // EOT.
        outBuffer.append("(tell "
                         + ":ontology Coax "
                         + ":language RETSINA-KQML "
                         + ":sender " + loggerName
                         + " :receiver " + receiverName
                         + " :content " + msg
                         + ")"
                         + '\n'
                         + ConnectionRetsina.EOT_CHAR);

        debug.debug("Sending to socket:" + outBuffer);

		//optional delay requested at login
		if (delay > 0) {
			// This sleep runs inside the synchronized method, so every caller waits delay ms for
			// each message.
			try { Thread.sleep(delay); } catch (java.lang.InterruptedException ie) {}
		}
       
        try {
            sockOut.print(outBuffer.toString());
            sockOut.flush();
            if (sockOut.checkError()) stop();
        } catch (Exception e) {
            // A failed write stops only the reader thread; the cleanup is done when run() exits.
            stop();
        }

    }



    /**
     * Process a message received on this socket connection.
     * The msg should be a KQML-string 
     * like:
     *
     * (tell :sender foo :receiver bar :ontology Logger
     *       :content (tell :performative "login" :username foo :password bar))
     */
    private void processIncoming(String rawMsg)
    {

        debug.debug("Got msg='" + rawMsg + "'");
                   
        //drop empty string - happens when come in subsequent
        //calls after a LOGIN/LOGOUT msg ...
        if (rawMsg.equals("")) return;

        // The outer message is only an envelope; the action is read from its content.
        KQMLmessage msg = new KQMLmessage(rawMsg);

        String content = msg.getValue("content");
                   
        String sender = msg.getValue("sender");

        String receiver = msg.getValue("receiver");
                   
        String replyTo = msg.getValue("reply-with");
        if (replyTo == null) replyTo = "";

        if (content == null) {
            debug.error("No content in login message.");
            debug.error("msg = " + rawMsg);
            sendString("(LOGIN :result failed :reason (missing content))");
            return;
        }
                   
        //
        //figure out action, sender, from msg, then
        //do action
        //
        KQMLmessage contentMsg = new KQMLmessage(content);
        String performative = contentMsg.getValue("performative");
        if (performative == null) {
            debug.error("Login content msg missing performative, dropping msg.");
            debug.error("msg = " + rawMsg);
            sendString("(LOGIN :result failed :reason (No performative in content))");
            return;
        }
        // Case-insensitive, so LOGIN, Login and login are all accepted.
        if (performative.equalsIgnoreCase(Protocol.LOGIN_PERF)) {
                            
            String username = contentMsg.getValue(Protocol.LOGIN_USERNAME_KEY);
            String password = contentMsg.getValue(Protocol.LOGIN_PASSWORD_KEY);
            String tmpDelayStr =  contentMsg.getValue(Protocol.LOGIN_DELAY_KEY);
            // context is optional; authentication takes only the username and password.
            String context = RString.removeDoubleQuotes((contentMsg.getValue(Protocol.LOGIN_CONTEXT_KEY)));
			// The delay is set before the username and password checks, so it stays in effect even
			// if this login fails; a non-numeric value keeps the previous delay.
			if (tmpDelayStr != null) {
				try  { 
					this.delay = Integer.parseInt(tmpDelayStr); 
				} catch (NumberFormatException nfe) {}
			}
            if (username == null) {
                debug.error("Login content msg missing username");
                debug.error("sender = " + sender);
                sendString("(LOGIN :result failed :reason (No username in content))");
                return;
            }
            if (password == null) {
                debug.error("Login content msg missing password");
                debug.error("msg = " + rawMsg);
                sendString("(LOGIN :result failed :reason (No password in content))");
                return;
            }

            // A non-null receiver means a login is active; logout() clears it, so the same
            // connection can log in again after logging out.
            if (visLogReceiver != null) {
                debug.error("Error, got a login message, and already logged in.");
                debug.error("sender = " + sender);
                sendString("(LOGIN :result failed :reason (Can't login again - you are already logged in))");
                return;
            }

            //strip double quotes
            username = RString.removeDoubleQuotes(username);
            password = RString.removeDoubleQuotes(password);

            //strip parens
            username = RString.removeParens(username);
            password = RString.removeParens(password);

            //authenticate the user
            String securities = logMsgHandler.authenticateUser(this, username, password);
            if (securities == null) {
                debug.error("User authentication for user='"+username+"' failed.");
                debug.error("sender = " + sender);
                sendString("(LOGIN :result failed :reason (user/password Authentication failed.))");
                return;
            }
                   
            debug.debug("Security list string returned by authentication="+securities);
            SecurityLevels tmpSecLevels = new SecurityLevels(securities);
            debug.debug("Security list after parsing="+tmpSecLevels.toString());

            //
            //setup for a successful new user login ...
            //
            this.receiverName = receiver;

            // The success reply goes out before the subscription, so it comes before any forwarded
            // log message.
            sendString("(LOGIN :result success)");

            //setup a q and visLogReceiver
            visLogQ = new GenericQueue();
            visLogReceiver = new VisLogReceiver(username, visLogQ,
                                                this, tmpSecLevels);
            // Subscribed last, so the receiver is in place before the queue can get messages.
            logMsgHandler.subscribe(visLogQ);
                            
            debug.debug("Created VisLogReceiver for login");
                           
        } else if (performative.equalsIgnoreCase(Protocol.LOGOUT_PERF)) {
            // The socket stays open after logout; only the log forwarding is torn down.
            logout("Have a nice day!");
        } else {
            debug.error("Unknown performative in msg content, dropping msg.");
            debug.error("msg = " + rawMsg);
            sendString("(LOGIN :result failed :reason (content performative was not LOGIN))");
            return;
        }
    }



    /**
     * Wait on the incoming socket until a valid KQML
     * message combination is received.
     * Once some input is received, determine if it is
     * the end of the current msg, if so, process msg,
     * then go back to waiting.
     */
    public void run()
    {
		// Holds bytes after the last terminator until the next read finishes the message.
		String partialMsg = null;
        final int BUF_SIZE = 10000;
        byte[] tmpBuf = new byte[BUF_SIZE];

        String record = null;
        
        //send a hello msg to start things off
        sendString("(HELLO)");
        
        try {
            // stopping is checked only between reads; a blocked socket read does not return
            // because of the interrupt from stop().
            for(;!stopping;)  {
                readInput : {
                    int numBytesRead = this.sockIn.read(tmpBuf, 0, BUF_SIZE);
                    
                    if (numBytesRead < 0) {
                        //read returns -1 when the connection is closed.
                        //Whenever socket closes, we should shutdown this instance
                        debug.debug("Socket has closed on us - shutting down this connection.");
                        stop();
                        // Leaves the block; the loop then sees stopping and ends.
                        break readInput;
                    }
                    
                    if (numBytesRead > 0) {
						int firstEOT = 0;
						int nextEOT = 0;
                       
                       //tmpBuf contains data ...
                       //look at each char to see if we have a complete message
                       debug.debug("read msg=" + (new String(tmpBuf)));;

						for (int index=0; index<numBytesRead; index++)  {
							//a message ends at EOT or \r
							if ((tmpBuf[index] == Connection.EOT_CHAR) 
							   || (tmpBuf[index] == Connection.EOT_CHAR2)) 
								{

								nextEOT = index;
							
								// The record leaves out its terminator. Example: bytes "(a)" EOT
								// NUL "(b)" CR give records "(a)" and "(b)"; firstEOT moves to 4,
								// then 5 after the NUL, then 9.
								record = new String(tmpBuf,firstEOT,nextEOT-firstEOT);
                                
								firstEOT = index + 1;
								if (index+1 < numBytesRead) {
									//skip a null byte following the EOT
									if (tmpBuf[index+1] == (byte)0) {
										firstEOT++;
									} 
								}

								// Only the first record of a read can get the carried-over bytes.
								if (partialMsg != null) {
									record = partialMsg + record;
									partialMsg = null;
								}
								
								this.processIncoming(record);
							}
						}
						//keep the remaining bytes as a partial message
						if (numBytesRead-firstEOT > 0)  {
							// Text after the last terminator is kept and joined with the next
							// read.
							String rest = new String(tmpBuf,firstEOT,numBytesRead-firstEOT);
							partialMsg = (partialMsg != null) ? partialMsg + rest : rest;
						}
                    
                    } else {
                        //no data read, try again
                        break readInput;
                    }
                  
                }
            }
        }
        catch(IOException e) {
            debug.error("IOException in ConnectionRetsina - socket closed?");
            stop();
        } catch (Exception e2) {
            debug.error("Weird exception (not IOException) in ConnectionRetsina from socket code.");
            debug.error("Exception e=" + e2);
            e2.printStackTrace();
            debug.error("Stopping this connection.");
            stop();
        }
        
        //some kind of exit was received ...
        //Release this thread, and release connection from Server connection vector
        
        //first, this removeConnection
        server.removeConnection(this);
        
        //next, null out the associated thread
        this.myThread = null;

        //Next, remove VisLogReceiver thread and q
        if (visLogQ != null) logMsgHandler.unsubscribe(visLogQ);
        // Unsubscribed before the receiver stops, so nothing new is queued for it.
        if (visLogReceiver != null) visLogReceiver.stop();

        //finally, close the socket and its streams
        try {
            sock.close();
        } catch (IOException closeException) {
            debug.error("Exception closing socket:" + closeException);
        }
    }


    /**
     * Shutdown this connection ...
     */
    public void stop ()
    {
        // The guard makes repeated calls harmless, and every exit from run() sets stopping before
        // myThread is nulled, so the interrupt never sees a null thread.
        if (!stopping) {
            stopping = true;
            myThread.interrupt();
        }
    }

    /**
     * Handle a logout ...
     */
    public void logout(String reason)
    {
        // Sent first, while the session is still active.
        sendString("(LOGOUT :reason (" + reason + "))");

        //remove subscription
        if (visLogQ != null) {
            logMsgHandler.unsubscribe(visLogQ);
            // Cleared so that a later login on this connection is accepted.
            visLogQ = null;
        }
        
        //stop visLogReceiver thread
        if (visLogReceiver != null) visLogReceiver.stop();
        // Nulling this lets the next login get past the already-logged-in check.
        visLogReceiver = null;        
    }
}
