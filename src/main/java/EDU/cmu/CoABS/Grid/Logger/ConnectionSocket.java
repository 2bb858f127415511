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
//ConnectionSocket class
//==========================================================================
public class ConnectionSocket implements Runnable, Connection{

    /**
     * The NULL character.
     */
    private final static char NULL_CHAR = '\0';




    //
    //-------------------- login message specific fields ---------------------
    //              -----------------------------------------          


    /**
     * The performative to use for a login message
     */
    public static final String LOGIN_PERF = "login";
    
    /**
     * Key for getting username from a KQMLmessage.
     */
    public static final String LOGIN_USERNAME_KEY = "username";


    /**
     * Key for getting password from a KQMLmessage.
     */
    public static final String LOGIN_PASSWORD_KEY = "password";


    /**
     * Key for getting optional "delay" from a KQMLmessage.
     */
    public static final String LOGIN_DELAY_KEY = "delay";


    //
    //-------------------- logout message specific fields ---------------------
    //              ----------------------------------------          


    /**
     * The performative to use for a LOGOUT message.
     */
    public static final String LOGOUT_PERF = "logout";





    //
    //-------------------- setSecurity specific fields ---------------------
    //              ---------------------------------------          


    /**
     * The performative to use for setting agent permissions,
     * that is, the security list
     */
    public final static String SET_SECURITY_PERF = "setSecurity";


    /**
     * The key used for getting the security list from a KQMLmessage.
     */
    public final static String SECURITY_LIST_KEY = "securityList";






    /**
     * Used to remove this connection when the reader thread ends.
     */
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
    public ConnectionSocket(Server server, Socket sock,
                             LogMsgHandler logMsgHandler,
                             String loggerName)
        throws IOException
    {
        this.server = server;
        this.sock = sock;
        this.logMsgHandler = logMsgHandler;
        this.loggerName = loggerName;


        // The peer address in the tag tells concurrent connections apart in the debug output.
        debug = new DebugLocal("ConnectionSocket("+sock.getInetAddress()+")");


        //get the input stream and output stream from the sock
        //buffer the input stream, use a PrintWriter for output
        try {
            // Both streams are set before the reader thread starts, because run() writes HELLO
            // first.
            this.sockIn = new BufferedInputStream(sock.getInputStream());
            this.sockOut = new PrintWriter(sock.getOutputStream(), true);
        } catch (IOException ioException) {
            debug.error("ConnectionSocket:Exception:" + ioException);
            ioException.printStackTrace();
            // Rethrown so the caller never keeps a connection without a running reader.
            throw ioException;
        }

        //start the thread for doing input ...
        myThread = new Thread(this);
        // Started only after every field that run() uses is set.
        myThread.start();        
    }


    /**
     * Send the string.
     */
    public synchronized void sendString(String msg)
    {
        // Synchronized, so two callers' frames never interleave on the socket.
        StringBuffer outBuffer = new StringBuffer();
        // Before login receiverName is null, so early replies carry ":receiver null"; the frame
        // ends with a newline and then EOT.
        outBuffer.append("(tell "
                         + ":ontology Coax "
                         + ":language RETSINA-KQML "
                         + ":sender " + loggerName
                         + " :receiver " + receiverName
                         + " :content " + msg
                         + ")"
                         + '\n'
                         + ConnectionSocket.EOT_CHAR);

        debug.debug("Sending to socket:" + outBuffer);

		//optional delay requested at login
		if (delay > 0) {
			// The sleep holds this object's lock, so each send by any caller is delayed by delay
			// ms.
			try { Thread.sleep(delay); } catch (java.lang.InterruptedException ie) {}
		}
       
        try {
            sockOut.print(outBuffer.toString());
            sockOut.flush();
            if (sockOut.checkError()) stop();
        } catch (Exception e) {
            // Only the loop is stopped here; run() does the cleanup when it exits.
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

        // The outer message is an envelope; the action is read from the nested content.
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
        // Matched without regard to case against LOGIN_PERF.
        if (performative.equalsIgnoreCase(LOGIN_PERF)) {
                            
            String username = contentMsg.getValue(LOGIN_USERNAME_KEY);
            String password = contentMsg.getValue(LOGIN_PASSWORD_KEY);
            String tmpDelayStr =  contentMsg.getValue(LOGIN_DELAY_KEY);
			// Parsed before the username and password checks, so a delay applies even when this
			// login fails; an unparsable value keeps the old delay.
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

            // A non-null receiver means a login is active; logout() nulls it, so a new login is
            // possible afterwards.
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

            // Sent before subscribing, so the client sees success before any log traffic.
            sendString("(LOGIN :result success)");

            //setup a q and visLogReceiver
            visLogQ = new GenericQueue();
            visLogReceiver = new VisLogReceiver(username, visLogQ,
                                                this, tmpSecLevels);
            // Subscribed only after the receiver exists to drain the queue.
            logMsgHandler.subscribe(visLogQ);
                            
            debug.debug("Created VisLogReceiver for login");
                           
        } else if (performative.equalsIgnoreCase(LOGOUT_PERF)) {
            // The socket stays open; only forwarding stops, and a new login is allowed.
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
		// Carries an unterminated tail from one read into the next.
		String partialMsg = null;
        final int BUF_SIZE = 10000;
        byte[] tmpBuf = new byte[BUF_SIZE];

        String record = null;
        
        //send a hello msg to start things off
        sendString("(HELLO)");
        
        try {
            // stop() interrupts the thread, but a blocked socket read keeps waiting; the loop ends
            // on the next read result or exception.
            for(;!stopping;)  {
                readInput : {
                    int numBytesRead = this.sockIn.read(tmpBuf, 0, BUF_SIZE);
                    
                    // -1 is end of stream: the peer closed the socket.
                    if (numBytesRead < 0) {
                        //read returns -1 when the connection is closed.
                        //Whenever socket closes, we should shutdown this instance
                        debug.debug("Socket has closed on us - shutting down this connection.");
                        stop();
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
							
								// The terminator is not part of the record. Example: "(a)" EOT NUL
								// "(b)" CR give "(a)" and "(b)", with firstEOT going 4, 5, 9.
								record = new String(tmpBuf,firstEOT,nextEOT-firstEOT);
                                
								firstEOT = index + 1;
								// A NUL right after a terminator is skipped only when it is in the
								// same read.
								if (index+1 < numBytesRead) {
									//skip a null byte following the EOT
									if (tmpBuf[index+1] == (byte)0) {
										firstEOT++;
									} 
								}

								// The carried tail joins only the first complete record of this
								// read.
								if (partialMsg != null) {
									record = partialMsg + record;
									partialMsg = null;
								}
								
								this.processIncoming(record);
							}
						}
						//keep the remaining bytes as a partial message
						if (numBytesRead-firstEOT > 0)  {
							// Bytes after the last terminator wait for the rest of their message.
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
            debug.error("IOException in ConnectionSocket - socket closed?");
            stop();
        } catch (Exception e2) {
            debug.error("Weird exception (not IOException) in ConnectionSocket from socket code.");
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
        // The queue is unsubscribed first, so the stopping receiver gets nothing new.
        if (visLogReceiver != null) visLogReceiver.stop();

        //finally, close the socket and its streams
        try {
            sock.close();
        } catch (IOException e) {
            debug.error("Failed to close socket: " + e);
        }
    }



    /**
     * Shutdown this connection ...
     */
    public void stop ()
    {
        // The guard makes repeated stops harmless; stopping is always set before myThread is
        // cleared, so the interrupt never sees null.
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
        // The reason goes inside parens, e.g. "(LOGOUT :reason (Have a nice day!))".
        sendString("(LOGOUT :reason (" + reason + "))");

        //remove subscription
        if (visLogQ != null) {
            logMsgHandler.unsubscribe(visLogQ);
            // Cleared so that a later login on this connection can subscribe a fresh queue.
            visLogQ = null;
        }
        
        //stop visLogReceiver thread
        if (visLogReceiver != null) visLogReceiver.stop();
        // Nulled so the next login is not refused as a duplicate.
        visLogReceiver = null;        
    }
}
