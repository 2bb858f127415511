/*
 * Runs a Grid agent that registers itself, waits for a log agent rep, then sends log reports and
 * KQML messages to a target agent. The constructor registers through an AgentRegistrationHelper.
 * It reuses a ServiceID saved in a file, or installs a one-shot listener that saves the ID once it
 * is notified. It then caches the agent's own rep and the directory, which sendMessage and
 * getAgentRep rely on. testLogger stores the log rep in a field that logReport uses. main runs the
 * same test twice, each time with a fresh instance under the same name and ID file.
 */
package EDU.cmu.CoABS.Grid.Logger;

import com.globalinfotek.coabsgrid.AgentRegistrationHelper;
import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.BasicMessage;
import com.globalinfotek.coabsgrid.Directory;
import com.globalinfotek.coabsgrid.Message;
import com.globalinfotek.coabsgrid.MessageListener;
import com.globalinfotek.coabsgrid.ServiceRep;
import com.globalinfotek.coabsgrid.entry.CoABSAgentDescription;
import com.isx.coabsgrid.loggerclient.LogAgentRep;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceIDListener;

public class LoggerBugTestCase implements MessageListener {

  private String          myName = "";
  private String          serviceIDFileName = "";

  private AgentRegistrationHelper arh;
  private Directory       directory = null;

  private AgentRep        myAgentRep = null;

  /**
   * Stays null until testLogger's wait loop assigns it. Calling logReport before then ends in the
   * catch block there, which prints the failure.
   */
  private LogAgentRep     logAgentRep = null;

  public static final String USAGE =
    "Usage: LoggerBugTestCase [--settargetname targetName]";

  //////////////////////////////////////////////////////////////////
  //      CONSTRUCTORS
  //////////////////////////////////////////////////////////////////

  public LoggerBugTestCase(String name,
                           String serviceIDFileName) 
    throws IOException, ClassNotFoundException {

    this.myName = name;
    this.serviceIDFileName = serviceIDFileName;

    System.err.println("DEBUG:java.rmi.server.codebase=" + 
                       System.getProperty ("java.rmi.server.codebase"));

    this.arh = new AgentRegistrationHelper (name);
    this.arh.addMessageListener (this);
    // An IOException here, for example when the ID file does not exist yet, is not fatal. A
    // listener is installed instead, so the ID is written to the same file once it is notified,
    // and a later run can read it.
    try {
      this.arh.readServiceIDFromFile(serviceIDFileName);

    } catch(IOException ioe) {
      addServiceIDListener(serviceIDFileName);
    }
    // myAgentRep and directory are read only after registerAgent. sendMessage uses the first as
    // the sender and getAgentRep searches the second.
    this.arh.registerAgent();
    this.myAgentRep = this.arh.getAgentRep ();
    this.directory  = this.arh.getDirectory ();
    
  } // end of LoggerBugTestCase()

  public void addServiceIDListener(String filename) {

    // The listener is one-shot: after the first notification it writes the file and removes itself
    // at the end. IOException and RuntimeException are both printed, and removal still happens.
    this.arh.addServiceIDListener (new ServiceIDListener() { 
        public void serviceIDNotify(ServiceID service_id) {
          try {
            arh.writeServiceIDToFile(filename);
            System.err.println("INFO:Wrote ServiceID to file:");
            System.err.println("INFO:  ServiceID: " + arh.getServiceID());
            System.err.println("INFO:  File name: " + filename);
          } catch (IOException ioe) {
            System.err.println("INFO:I/O exception writing ServiceID to file: " +
                               filename);
            ioe.printStackTrace();
          } catch (RuntimeException re) {
            System.err.println("INFO:Exception writing ServiceID to file: " +
                               filename);
            re.printStackTrace();
          }
          arh.removeServiceIDListener(this);
        }  
      });    
  }

  // Implementation of the MessageListener interface.
  public synchronized void messageAdded (Message m) {
    
    System.err.println((new StringBuffer("INFO:******* RECEIVED MESSAGE *******\n"))
                       .append(m).toString ());           
    System.err.println("INFO:Msg = " + m.toString());
    arh.removeMessage(m);
    
  } // end of messageAdded()

  /**
   * Builds a lookup template of one CoABSAgentDescription with only its name set, then returns the
   * first match whose service is non-null, cast to AgentRep. It returns null after a
   * RemoteException, a null or empty result, or when every match has a null service.
   */
  private AgentRep getAgentRep(String name) {

    ServiceItem[] matches = null;
    Entry[] entries = new Entry[1];
    CoABSAgentDescription aDescr = new CoABSAgentDescription ();
    aDescr.name = name;
    entries[0] = aDescr;
    
    try {
      matches = directory.lookup (entries);
    }

    catch (RemoteException re) {
      System.err.println(new StringBuffer("ERROR:RMI remote exception while doing lookup:")
                         .append(re).toString());
    }
    if(matches == null) {
      System.err.println(new StringBuffer("ERROR:Could not find ")
                         .append(name)
                         .append(" in lookup - matches was null.").toString());
      return null;
    }
    if (matches.length <= 0) {
      System.err.println(new StringBuffer("ERROR:Could not find ")
                         .append(name)
                         .append(" in lookup - matches.length=.")
                         .append(matches.length).toString());
      return null;
    }
    for (int i = 0; i < matches.length; i++) {
      if(matches[i].service != null) {
        return (AgentRep)matches[i].service;
      }
    }
    // if none of the above
    System.err.println(new StringBuffer("ERROR:Could not find non null service for ")
                       .append(name).append(" in matches.").toString());
    // just do this - eventually this needs to be some kind of exception
    return null;
  }

  /**
   * Resolves the target by name, then builds a BasicMessage addressed to that name with this
   * agent's rep as sender and "KQML" as the type. IOException from building or delivering it is
   * printed, not thrown, and an unknown target just logs and sends nothing.
   */
  public void sendMessage(String targetName, String content) {

    AgentRep targetRep;
    Message msg;

    targetRep = getAgentRep (targetName);
    if(targetRep != null) {
      try {
        msg = new BasicMessage(targetName,
                                        this.myAgentRep, "KQML", content);
        System.err.println(new StringBuffer("INFO:sending (")
                           .append(msg)
                           .append(")").toString());
        targetRep.addMessage(msg);
      }
      catch (IOException e) {
        System.err.println(new StringBuffer("ERROR:Error sending message! e=")
                           .append(e).toString());
      }
    }
    else {
      System.err.println(new StringBuffer("ERROR:Not sending message because can't find AgentRep for name=")
                         .append(targetName).toString());
    }
  } // end of sendMessage()

  /**
   * Makes three calls on the shared logAgentRep in this order: start an extend-log message under
   * this agent's name, add the source/title/content report, then send it with this agent's rep.
   * Any Exception, including one from a null rep, is printed together with the report and
   * swallowed, so testLogger carries on.
   */
  public void logReport(String source, String title, String content) {

    System.err.println(new StringBuffer("INFO:Logging report=")
                       .append(source).append("|")
                       .append(title).append("|")
                       .append(content).toString());
    try {

      logAgentRep.makeExtendLogMessage(this.myName);
      logAgentRep.addReportContent(source, title, content);
      this.logAgentRep.sendMessage(myAgentRep);
    }
    catch (Exception e1) {
      System.err.println("ERROR:Exception sending report message to logger.");
      System.err.println(new StringBuffer("ERROR:Report=")
                         .append(source).append("|")
                         .append(title).append("|")
                         .append(content).toString());
      System.err.println(new StringBuffer("ERROR:Exception=").append(e1).toString());
      e1.printStackTrace();
    }
  } // end of logReport()

  /**
   * Polls every 100 ms with no limit until a log agent rep is usable. With waitForName true, the
   * loop exits only once the rep is non-null and its trimmed name is non-empty.
   * After that it sends four reports, four messages and four more reports, in that order.
   */
  public void testLogger(String targetName, boolean waitForName) {

    do {
      // The field is reassigned on each pass, so the rep that ends the loop is the one logReport
      // uses afterwards.
      logAgentRep = (LogAgentRep)arh.getLogAgentRep ();
    
      // With waitForName true, a rep whose name is empty or only whitespace keeps the loop going.
      // For example, a name of "  " trims to "" and pauses again.
      if(waitForName == true) {
        // wait until the log agent has a non-empty name
        if(logAgentRep != null &&
           !((ServiceRep) logAgentRep).getName().trim().equals("")) {
          System.err.println("INFO:Found a LogAgentRep! name=" +
                             ((ServiceRep) logAgentRep).getName()); 
          break;
        }
      }
      else if(logAgentRep != null) {
        break;
      }
      System.err.println("INFO:Couldn't find a LogAgentRep, pausing");
      try {
        Thread.sleep(100);
      } catch(InterruptedException ie) { 
        ie.printStackTrace();
      }
    } while(true);

    System.err.println("INFO: Logging some reports");
    logReport(myName, "First report.", "This is the first report.");
    logReport(myName, "Second report.", "This is the second report.");
    logReport(myName, "Third report.", "This is the third report.");
    logReport(myName, "Fourth report.", "This is the fourth report.");

    System.err.println("INFO: Sending some messages");
    sendMessage(targetName, "This is the first message.");
    sendMessage(targetName, "This is the second message.");
    sendMessage(targetName, "This is the third message.");
    sendMessage(targetName, "This is the fourth message.");

    System.err.println("INFO: Logging some more reports");
    logReport(myName, "Fifth report.", "This is the fifth report.");
    logReport(myName, "Sixth report.", "This is the sixth report.");
    logReport(myName, "Seventh report.", "This is the seventh report.");
    logReport(myName, "Eighth report.", "This is the eighth report.");
            
  } // end of testLogger()

  //////////////////////////////////////////////////////////////////
  //      STATIC METHODS
  //////////////////////////////////////////////////////////////////

  /**
   * <code>main</code>
   *
   * @param args a <code>String[]</code> value
   */
  public static void main(String[] args) {

    String myName = "LoggerBugTestCase";
    String targetName = "TargetAgent";
    String serviceIDFileName = myName + ".serviceID";
    LoggerBugTestCase myAgent = null;

    try {

      // Arguments are read in pairs. ["--settargetname","Bob"] sets the target to Bob at i=0, then
      // i+=1 and the loop step skip past "Bob". Any other token, or --settargetname as the last
      // argument, prints usage and exits with 1.
      for (int i=0; i < args.length; i++) {

        if(args[i].equalsIgnoreCase ("--settargetname") &&
           args.length > i+1) {
          targetName = args[i+1];
          System.err.println(new StringBuffer("Setting target name to ")
                             .append(targetName).toString());
          i += 1;
        }
        else {
          System.err.println(new StringBuffer("ERROR:Bad argv[")
                             .append(i).append("]=").append(args[i]).toString());
          System.err.println(USAGE);
          System.exit(1);
        }
      }


      System.err.println("testing logging...");
      // The first run accepts any non-null log rep. The second builds a new instance with the same
      // name and ID file, and waits until the rep also has a non-blank name.
      myAgent = new LoggerBugTestCase(myName, serviceIDFileName);
      myAgent.testLogger(targetName, false);
      myAgent = null;
      myAgent = new LoggerBugTestCase(myName, serviceIDFileName);
      myAgent.testLogger(targetName, true);
    }
    catch(IOException e) {
      System.err.println(new StringBuffer("ERROR:IOException e=").append(e).toString());
      e.printStackTrace();
      System.exit(1);
    }
    catch(ClassNotFoundException e1) {
      System.err.println(new StringBuffer("ERROR:ClassNotFoundException e=").append(e1).toString());
      e1.printStackTrace();
      System.exit(1);
    }
    // The exceptions above exit with 1.
    System.exit(0);
  }
  
} // end of class LoggerBugTestCase
