/*
 * Measures round-trip latency to a peer at HOSTNAME over three TCP connections, one for each
 * stream style. The constructor opens all three connections first. Then, for each connection in
 * turn, it runs two timed passes of ITERATIONS round trips and closes that socket before moving
 * on. Each pass method sends message and blocks until a reply comes back: a text line for the
 * reader/writer pair, or 738 bytes for the two byte-stream pairs. A failed write or read throws
 * IllegalStateException out of the constructor, so no later pass runs. The timing fields are
 * shared and overwritten by every pass.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

/** <P> RTTRawSocketSender runs round-trip timing tests on sending a
 * matchmaker request over raw sockets, using three kinds of streams:
 * BufferedReader/PrintWriter, BufferedInputStream/BufferedOutputStream
 * and plain InputStream/OutputStream.
 */

public class RTTRawSocketSender {
    /**
     * Each of the three sockets is paired with the stream fields of the same suffix: none for
     * sock, 2 for sock2 and 3 for sock3. A pass method uses only its own pair.
     */
    private Socket sock = null;
    private Socket sock2 = null;
    private Socket sock3 = null;
    private BufferedReader sockInput = null;
    private PrintWriter sockOutput = null;
    private BufferedInputStream sockInput2 = null;
    private BufferedOutputStream sockOutput2 = null;
    private InputStream sockInput3 = null;
    private OutputStream sockOutput3 = null;
    /**
     * This is the number of round trips per timing pass. The averages printed below divide by it.
     */
    public final static int ITERATIONS = 1000;

    /**
     * All three connections go to this one host. Each stream style uses its own port, PORT through
     * PORT3.
     */
    public final static String HOSTNAME = "bench.lab.example";
    public final static int PORT = 5432;
    public final static int PORT2 = 5433;
    public final static int PORT3 = 5434;

    /**
     * The same request text is sent by all three styles. The byte-stream passes send its
     * platform-default-charset bytes.
     */
    private String message = null;
    /**
     * These timing fields are reused by all six passes, and each pass overwrites the values
     * printed for the one before.
     */
    private long elapsed_time = 0;
    private long start_time = 0;
    private long end_time = 0;
    
    RTTRawSocketSender () {
	message = "(tell :operation getAgent " +
	    " :advertisement " +
	    " (advertisement " +
	    "\t:name \"getInformation\" " +
	    " :ontology \"stocks\" " +
	    " :queryLanguage \"gin v0.01\" " +
	    " :requiredFieldCategories " +
	    " (listof " +
	    " (category  " +
	    " :name \"primary-keys\" " +
	    " :fields (listof " +
	    " (cfield \"ticker\" \"string\")" +
	    ") " + // ends :fields
	    " :attributes (listof \"time-stamp\" \"previous-value\")" +
	    ")" +
	    ")" /* end :requiredFieldCategories */ +
	    " :constraintFieldCategories " +
	    " (listof\t " +
	    " (category " +
	    " :name \"cost\" " +
	    " :fields (listof (cfield \"money\" \"consumable-resource\"))" +
	    ")" +
	    ")" +
	    " :outputOnlyFieldCategories (listof\t " +
	    " (category " +
	    " :name \"output\" " +
	    " :fields (listof (cfield \"price\" \"real\")" +
	    "(cfield \"beta\" \"real\")" +
	    "(cfield \"company-name\" \"string\")" +
	    ")" + // ends :fields
	    " :attributes (listof \"time-stamp\" \"previous-value\")" +
	    ")" +
	    ")" +
	    " :responseIncludesFieldCategories " +
	    " (listof \"primary-keys\" \"output\")" +
	    " :postConditions (listof 'true 'false)" +
	    ")" +
	    ")";
	
// socket - need to send 738 bytes for the message

	try {
	    // Every connection must open before the runs below. If one fails, the exception is printed
	    // and that socket and all later ones stay null. The constructor then returns without
	    // running any timing pass.
	    sock = new Socket (HOSTNAME, PORT);
            // Disabling Nagle's algorithm makes each small write leave at once instead of waiting
            // for an acknowledgement, so that delay is kept out of the measured round trip. The
            // same is done for the other two sockets.
            sock.setTcpNoDelay(true);
            sockInput = new BufferedReader (
		 new InputStreamReader( sock.getInputStream() ));
            // Autoflush makes println push the line onto the socket. Without it the request would
            // sit in the writer and readLine would block forever waiting for a reply.
            sockOutput = new PrintWriter (sock.getOutputStream(), true);
	    
	    sock2 = new Socket (HOSTNAME, PORT2);
            sock2.setTcpNoDelay(true);
            sockInput2 = new BufferedInputStream(sock2.getInputStream());
            // This buffered stream sends nothing until it is flushed or full, which is why
            // run_iterations2 flushes after each write.
            sockOutput2 = new BufferedOutputStream (sock2.getOutputStream());
	    
	    sock3 = new Socket (HOSTNAME, PORT3);
            sock3.setTcpNoDelay(true);
            // The raw streams have no buffering, so each write is handed straight to the socket
            // and run_iterations3 needs no flush.
            sockInput3 = sock3.getInputStream();
            sockOutput3 = sock3.getOutputStream();
	    
        } catch (Exception e) { System.err.println(e); return; };
	

	System.err.println("DEBUG:RTTRawSocketSender ----------------------------------------------------------------------");
	System.err.println("DEBUG:RTTRawSocketSender  Doing BufferedReader/PrintWriter run");
	// System.currentTimeMillis has millisecond resolution, so each pass is timed as a whole and
	// averaged rather than timed one round trip at a time.
	start_time = System.currentTimeMillis();
	run_iterations(RTTRawSocketSender.ITERATIONS);
	end_time = System.currentTimeMillis();
	elapsed_time = end_time - start_time;
	System.err.println("DEBUG:RTTRawSocketSender  Message length=" 
			   + message.length());
	System.err.println("DEBUG:RTTRawSocketSender  ITERATIONS=" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender start time=" + start_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender end time=" + end_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender Number of messages sent =" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender elapsed time to send all messages =" + elapsed_time + " milliseconds.");
	// Divides by ITERATIONS; for example, 2500 ms over 1000 round trips prints 2.5 ms.
	System.err.println("DEBUG:RTTRawSocketSender average time to send message =" + (elapsed_time / (double) ITERATIONS) + " milliseconds.");
	
	System.err.println("DEBUG:RTTRawSocketSender -------------------------");
	// Repeats the same number of round trips on the still-open connection. The new values replace
	// start_time, end_time and elapsed_time from the first pass.
	System.err.println("DEBUG:RTTRawSocketSender Running again");
	start_time = System.currentTimeMillis(); 
	run_iterations(RTTRawSocketSender.ITERATIONS);
	end_time = System.currentTimeMillis();
	elapsed_time = end_time - start_time;
	System.err.println("DEBUG:RTTRawSocketSender  ITERATIONS=" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender start time=" + start_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender end time=" + end_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender Number of messages sent =" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender elapsed time to send all messages =" + elapsed_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender average time to send message =" + (elapsed_time / (double) ITERATIONS) + " milliseconds.");
	
	try {
	    // Closing the socket also closes sockInput and sockOutput, so run_iterations must not be
	    // called after this point.
	    sock.close();
	} catch (Exception e) { System.err.println(e); };
	
	
	System.err.println("DEBUG:RTTRawSocketSender ----------------------------------------------------------------------");
	
	System.err.println("DEBUG:RTTRawSocketSender  Doing BufferedInputStream/BufferedOutputStream run");
	start_time = System.currentTimeMillis();
	run_iterations2(RTTRawSocketSender.ITERATIONS);
	end_time = System.currentTimeMillis();
	elapsed_time = end_time - start_time;
	System.err.println("DEBUG:RTTRawSocketSender  Message length=" 
			   + message.length());
	System.err.println("DEBUG:RTTRawSocketSender  ITERATIONS=" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender start time=" + start_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender end time=" + end_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender Number of messages sent =" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender elapsed time to send all messages =" + elapsed_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender average time to send message =" + (elapsed_time / (double) ITERATIONS) + " milliseconds.");
	
	System.err.println("DEBUG:RTTRawSocketSender -------------------------");
	System.err.println("DEBUG:RTTRawSocketSender Running again");
	start_time = System.currentTimeMillis(); 
	run_iterations2(RTTRawSocketSender.ITERATIONS);
	end_time = System.currentTimeMillis();
	elapsed_time = end_time - start_time;
	System.err.println("DEBUG:RTTRawSocketSender  ITERATIONS=" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender start time=" + start_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender end time=" + end_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender Number of messages sent =" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender elapsed time to send all messages =" + elapsed_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender average time to send message =" + (elapsed_time / (double) ITERATIONS) + " milliseconds.");
	
	try {
	    sock2.close();
	} catch (Exception e) { System.err.println(e); };
	
	System.err.println("DEBUG:RTTRawSocketSender ----------------------------------------------------------------------");
	System.err.println("DEBUG:RTTRawSocketSender  Doing InputStream/OutputStream run");
	start_time = System.currentTimeMillis();
	run_iterations3(RTTRawSocketSender.ITERATIONS);
	end_time = System.currentTimeMillis();
	elapsed_time = end_time - start_time;
	System.err.println("DEBUG:RTTRawSocketSender  Message length=" 
			   + message.length());
	System.err.println("DEBUG:RTTRawSocketSender  ITERATIONS=" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender start time=" + start_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender end time=" + end_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender Number of messages sent =" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender elapsed time to send all messages =" + elapsed_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender average time to send message =" + (elapsed_time / (double) ITERATIONS) + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender ------------------------");
	System.err.println("DEBUG:RTTRawSocketSender Running again");
	start_time = System.currentTimeMillis(); 
	run_iterations3(RTTRawSocketSender.ITERATIONS);
	end_time = System.currentTimeMillis();
	elapsed_time = end_time - start_time;
	System.err.println("DEBUG:RTTRawSocketSender  ITERATIONS=" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender start time=" + start_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender end time=" + end_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender Number of messages sent =" + RTTRawSocketSender.ITERATIONS);
	System.err.println("DEBUG:RTTRawSocketSender elapsed time to send all messages =" + elapsed_time + " milliseconds.");
	System.err.println("DEBUG:RTTRawSocketSender average time to send message =" + (elapsed_time / (double) ITERATIONS) + " milliseconds.");
	
	try {
	    sock3.close();
	} catch (Exception e) { System.err.println(e); };
    }
    
    public static void main(String[] args) {
	RTTRawSocketSender RTTRawSocketSender1 = new RTTRawSocketSender ();
    }

    /**
     * Loops because a single read may return fewer bytes than requested. For example, with len
     * 738, reads of 500 and then 238 bytes return 738. The result is less than len only when the
     * stream ends first, and a len of 0 returns 0 without reading.
     */
    static int read_fully (InputStream in, byte[] buf, int len) throws IOException {
	int total = 0;
	int n;
	// The total < len test comes first, so once len bytes are in, no further read is attempted
	// that could block.
	while (total < len && (n = in.read(buf, total, len - total)) != -1) {
	    total += n;
	}
	return total;
    }

    private void run_iterations (long iterations) {
	for (int ii = 1; ii <= iterations; ii++) {
	    // PrintWriter never throws IOException. checkError flushes the writer and reports whether
	    // any write has failed, so a broken connection surfaces here instead of passing silently.
	    sockOutput.println(message);
	    boolean  socket_error = sockOutput.checkError();
	    if (socket_error) throw new IllegalStateException("write failed");

	    try {
		// A read error, or end of stream where readLine returns null, stops the run with an
		// exception so that no timing is reported for it.
		String replymessage = sockInput.readLine();
		if (replymessage == null) throw new IllegalStateException("connection closed by peer");
	    } catch (IOException e) { throw new IllegalStateException("read failed", e); };	
	}
    }



    /**
     * Per iteration, writes exactly the first 738 bytes of the message and reads until 738 bytes
     * arrive or the stream ends. msg_bytes must hold at least 738 bytes. Otherwise write throws
     * IndexOutOfBoundsException, which stops the run like a failed write or read.
     */
    private void run_iterations2 (long iterations) {
	byte[] input_buffer = new byte[738];
	byte[] output_buffer = new byte[738];
	int bytes_read = 0;
	// The literal holds only ASCII characters, so each char becomes one byte and the byte count
	// matches the printed message length.
	byte[] msg_bytes = message.getBytes(); 
	for (int ii = 1; ii <= iterations; ii++) {
	    
	    try {
		sockOutput2.write(msg_bytes, 0 , 738);
		// The 738 bytes fit inside the BufferedOutputStream's buffer, so without this flush
		// nothing would be sent and read_fully would wait for a reply that never comes.
		sockOutput2.flush();
		// Reads until 738 bytes arrive or the stream ends. A shortfall stops the run.
		bytes_read = read_fully(sockInput2, output_buffer, 738);
	    } catch (Exception e) { throw new IllegalStateException("write or read failed", e); };
	    // read_fully returns less than 738 only when the stream has ended, so this stops the run
	    // with the count actually received.
	    if (bytes_read < 738) {
		throw new IllegalStateException("run_iterations2: bytes_read != 738, bytes_read = " + bytes_read);
	    }
	}
    }

    /**
     * Does the same round trip as run_iterations2, except that each write goes straight to the
     * unbuffered socket stream, so no flush step is needed.
     */
    private void run_iterations3 (long iterations) {
	byte[] input_buffer = new byte[738];
	byte[] output_buffer = new byte[738];
	int bytes_read = 0;
	byte[] msg_bytes = message.getBytes(); 
	for (int ii = 1; ii <= iterations; ii++) {
	    
	    try {
		// One write call hands all 738 bytes to the socket, since there is no buffer to split or
		// hold them.
		sockOutput3.write(msg_bytes, 0 , 738);
		bytes_read = read_fully(sockInput3, output_buffer, 738);
	    } catch (Exception e) { throw new IllegalStateException("write or read failed", e); };
	    if (bytes_read < 738) {
		throw new IllegalStateException("run_iterations2: bytes_read != 738, bytes_read = " + bytes_read);
	    }
	}
    }

   
}
