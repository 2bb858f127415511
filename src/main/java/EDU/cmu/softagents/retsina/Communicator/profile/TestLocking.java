/*
 * Times ITERATIONS acquisitions and releases of the monitor on the object under construction. Each
 * acquisition wraps an increment of a local counter, and the total and average times are printed
 * to standard error. Only the constructor does the work, and main just creates one instance.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;

/** <P> TestLocking is a simple test of locking times (synchronization)
 */

public class TestLocking {
    
    private Socket sock = null;
    private BufferedReader sockInput = null;
    private PrintWriter sockOutput = null;
    public final static int ITERATIONS = 100000;

    public final static String HOSTNAME = "localhost";
    public final static int PORT = 5432;

    private String message = null;
    private long elapsed_time = 0;
    private long start_time = 0;
    private long end_time = 0;
    
    TestLocking () {
	int lock_obj = 0;

	// The whole loop is timed at once, because a single uncontended lock takes far less than the
	// one-millisecond resolution of currentTimeMillis.
	start_time = System.currentTimeMillis();
	for (int ii = 1; ii <= TestLocking.ITERATIONS; ii++) {
	    // Nothing else in this class locks this object, so every acquisition is taken without
	    // contention by another thread.
	    synchronized (this) {
		lock_obj++;
	    }
	}
	end_time = System.currentTimeMillis();
	elapsed_time = end_time - start_time;
	System.err.println("DEBUG:TestLocking:  ITERATIONS=" + TestLocking.ITERATIONS);
	System.err.println("DEBUG:TestLocking start time=" + start_time + " milliseconds.");
	System.err.println("DEBUG:TestLocking end time=" + end_time + " milliseconds.");
	System.err.println("DEBUG:TestLocking Number of times lock performed =" + TestLocking.ITERATIONS);
	System.err.println("DEBUG:TestLocking elapsed time to do all locks =" + elapsed_time + " milliseconds.");
	// This is floating-point division and keeps the fraction. For example, 40 ms over 100000 locks
	// prints 4.0E-4.
	System.err.println("DEBUG:TestLocking average time to lock =" + ((double) elapsed_time / (double) TestLocking.ITERATIONS) + " milliseconds.");
    }
    
    public static void main(String[] args) {
	TestLocking TestLocking1 = new TestLocking ();
    }

}
