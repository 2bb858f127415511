package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.util.Debug;
import EDU.cmu.softagents.util.GenericQueue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

//==========================================================================
//FileLogReceiver class
//==========================================================================
public class FileLogReceiver implements Runnable{

    private GenericQueue incomingQ = null;
    private String logFileName = null;
    private boolean logEverything = false;

    private SecurityLevels security = null;

    private FileOutputStream logfileFOS = null;
    private PrintStream logfile = null;

    private Thread myThread = null;

    private boolean stopping = false;

    /**
     * Constructor.  
     */
    public FileLogReceiver(GenericQueue incomingQ, String logFileName,
                           boolean logEverything, SecurityLevels security)
        throws IOException
    {
        this.incomingQ = incomingQ;
        this.logFileName = logFileName;
        this.logEverything = logEverything;
        this.security = security;
        
        // Opening throws before the thread starts, so a failed open never leaves a running writer.
        logfileFOS = new FileOutputStream(logFileName);
        logfile = new PrintStream(logfileFOS);
        Debug.debug("Opening log file '" + logFileName +"' was successful.");
        
        myThread = new Thread(this);
        myThread.start();         
    }
    
    
    /**
     * Do the work of receiving LogMsgs and writing to a local log file.
     * Get the incoming LogMsg(s).  
     * Stop when the instance shutdown flag has been set, and
     * there are no more msgs in incomingQ.
     */
    public void run()
    {
        LogMsg logMsg = null;

        // After stop() the loop keeps draining until the queue is empty, so queued messages are
        // still written.
        while ( !stopping || !incomingQ.isEmpty() ) {
            //pick up the message from the q
            logMsg = (LogMsg)(incomingQ.removeObject());
            // A null from the queue writes nothing and sends control back to the loop test.
            if (logMsg == null) continue;
            
            //write to log file ...
            if (logEverything) {
                //make it one line
                logfile.println( logMsg.getRawMsg().replace('\n', ' '));
            } else {
                logfile.println( logMsg.getRawMsg());
            }
        }
        // The file is closed only after the queue has been drained.
        logfile.close();
    }    
    
    
    /**
     * Response to a shutdown request.
     */
    public void stop()
    {
        // The flag is set before the interrupt, so the woken loop can end once the queue is empty.
        stopping = true;
        myThread.interrupt();
    }
}
