/*
 * Runs a scripted messaging agent. main reads connection options from argv, and the constructor
 * registers a CommPeer under the given name with the given ANS host and port. Commands are then
 * loaded, first from an optional file and then from the remaining argv entries, and go()
 * interprets them in order before shutdown() unregisters. Commands are kept as a flat list of
 * tokens in which a keyword and each of its arguments take separate slots, so every go() branch
 * moves the index past the arguments it consumed. The constructor either sets up the peer that
 * go() and shutdown() rely on or exits the process.
 */
package EDU.cmu.softagents.util;

import EDU.cmu.softagents.retsina.Communicator.CommPeer;
import EDU.cmu.softagents.retsina.Communicator.Communicator;
import EDU.cmu.softagents.retsina.Communicator.InputMsgObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

//-----------------------------------------------------------------------------

public class AgentScript
{

  private String  myAgentName      = null;
  private String  ansHost          = null;
  private int     ansPort          = 0;

  private CommPeer cp              = null;
  private Communicator comm        = null;

  /**
   * Flat token list filled by addCommand. Slots 0 to numCommands-1 are in use, and the capacity is
   * fixed at 10000 tokens, counting keywords and arguments together.
   */
  private String commands[]        = new String[10000];
  private int numCommands          = 0;

  /**
   * Maps a trimmed performative string to a trimmed reply text, filled by the replytoagentwith
   * command; a repeated performative replaces the earlier reply.
   */
  Hashtable   responseTable       = new Hashtable();

  Hashtable   symTable        = new Hashtable();
  public String defaultResponse   = "(Hello World)";

  private GenericQueue msgQueue   = null;

  /**
   * When true, the constructor switches off CommPeer debug output.
   */
  private boolean quiet              = false;

  public AgentScript(String _myAgentName,
		     String _ansHost,
		     int    _ansPort,
		     boolean _quiet){

    quiet = _quiet;

    myAgentName = _myAgentName;
    ansHost = _ansHost;
    ansPort = _ansPort;

    // Do Some NetBrokerAgent Setup Stuff.
    Integer integerAnsPort = new Integer(ansPort);
    try{
      // A failure here logs the parameters and ends the process with status 1, so the rest of the
      // class always finds cp set.
      cp = new CommPeer(myAgentName, ansHost, integerAnsPort);
    }catch(Exception e){
      Debug.error("Exception creating communicator with agentName=" + myAgentName +
      ", ansHost=" +  ansHost +  ", integerAnsPort=" + integerAnsPort);
      Debug.error("Exception:" + e);
      e.printStackTrace();
      System.exit(1);
    }

    // The static flags are set before setDebugFlags() so that the peer picks up the values chosen
    // here.
    Communicator.DEBUG = false;
    CommPeer.DEBUG = (!quiet);
    cp.setDebugFlags();


    comm = cp.getCommunicator();

    msgQueue = new GenericQueue();

  } //AgentScript()

  public void shutdown(){
    // Called by main after go() returns; an exception escaping go() skips it.
    cp.ANS_Unregister();
  } //shutdown()

  public void waitForMessage(){
    InputMsgObject m = null;
    String sender = null;
    String performative = null;
    String ontology = null;
    String content = null;

    // Blocks until the communicator delivers the next incoming message, then prints it; nothing
    // from the message is kept.
    m = comm.waitOnGetNextInputMsg();
    System.out.println("Got message=" + m.getMsg().toString());

  } //waitForMessage()

  public void go(){
    // These defaults hold until settargetname or send replace them, and the replacements persist
    // for the rest of the run, including after repeat or goto.
    String targetName = "otherAgentScript";
    String msgString = defaultResponse;
    int i = 0;
    long sleepDuration = 0;
    
    Debug.info("----------------------------------------------------------------------");
    Debug.info("STARTING SCRIPT NOW");
    Debug.info("----------------------------------------------------------------------");

    for(i = 0; i < numCommands; i++){
      Debug.info("parsing commands[" + i +"] = " + commands[i]);

      // Keyword tests are case-sensitive. A keyword whose required argument is missing at the end
      // of the list fails its length test and lands in the unknown-command branch.
      if(commands[i].equals("myname") && (i + 1 < numCommands)){
        // the name is only taken from the command line
        i += 1;
      }else if(commands[i].equals("label") && (i + 1 < numCommands)){
        // IGNORE LABELS, THEY ARE JUST FOR GOTO's
        i += 1;
      }else if(commands[i].equals("goto") && (i + 1 < numCommands)){
        // NEED TO SET i
        String targetLabel = commands[i+1];
        // without a matching label the script moves past this goto
        i += 1;
        // Scans from the start for the first label keyword followed by a name equal to the target,
        // ignoring case. Example: with tokens [label, top, send, hi, goto, top], the goto at index
        // 4 matches l=0, i becomes 1, and the loop continues at index 2, the send.
        for(int l = 0; l < (numCommands-1); l++){
          if((commands[l].equals("label")) && (commands[l+1].equalsIgnoreCase(targetLabel))){
              // the loop increment then moves past the label name
              i = l + 1;
            break;
          }
        } // END FOR
      }else if(commands[i].equals("settargetname") && (i + 1 < numCommands)){
        targetName = commands[i+1];
        Debug.info("Setting targetName to " + targetName);
        i += 1;
      }else if(commands[i].equals("send") && (i + 1 < numCommands)){
        msgString = commands[i+1];
        Debug.info("Sending to " + targetName + " message=" + msgString);
        // Every send uses the fixed performative tell, the language kqml, an empty in-reply-to
        // field and the current targetName.
        cp.Send_Msg_To(
                     targetName,  // receiver
                     msgString, // content
                     "tell", // performative
                     "scriptAgentOntology", // ontology
                     "kqml", // language
                     "", // inreplyto
                     "scriptAgentReplyWith" // reply with
                     );
        i += 1;
      }else if(commands[i].equals("sleep") && (i + 1 < numCommands)){
        // The argument is whole seconds, so 3 gives 3000 ms. A non-numeric argument makes parseInt
        // throw NumberFormatException outside the try, which ends go().
        sleepDuration = 1000 * Integer.parseInt(commands[i+1]);
        Debug.info("Sleeping for " + sleepDuration + " milliseconds");
        try{
          Thread.sleep(sleepDuration);
        }catch(Exception e){
          Debug.error("Exception sleeping while waiting for reply msg. ");
          Debug.error("Exception=" + e);
        }
        i += 1;
      }else if(commands[i].equals("sleepms") && (i + 1 < numCommands)){
        // Same as sleep, but the argument is taken directly as milliseconds.
        sleepDuration = Integer.parseInt(commands[i+1]);
        Debug.info("Sleeping for " + sleepDuration + " milliseconds");
        try{
          Thread.sleep(sleepDuration);
        }catch(Exception e){
          Debug.error("Exception sleeping while waiting for reply msg. ");
          Debug.error("Exception=" + e);
        }
        i += 1;
      }else if(commands[i].equals("replytoagentwith") && (i + 2 < numCommands)){
        String replyToPerf = commands[i+1].trim();
        String replyStr = commands[i+2].trim();
        // Two arguments follow this keyword, hence the check on i + 2 and the step of 2.
        responseTable.put(replyToPerf,replyStr);
        i += 2;
      }else if(commands[i].equals("waitforanymessage")){
        waitForMessage();
        i += 0;
      }else if(commands[i].equals("waitformessagefromtarget")){
        Debug.warn("waitformessagefromtarget is not yet implemented");
        // FIXME: IMPLEMENT
        i += 0;
      }else if(commands[i].equals("settargettosenderoflastmessage")){
        Debug.warn("settargettosenderoflastmessage is not yet implemented");
        // FIXME: IMPLEMENT
        i += 0;
      }else if(commands[i].equals("waitforreplytolastmessage")){
        Debug.warn("waitforreplytolastmessage is not yet implemented");
        // FIXME: IMPLEMENT
        i += 0;
      }else if(commands[i].equals("repeat")){
        // Setting -1 makes the loop increment land on index 0, so the whole script runs again; no
        // count limits the repetitions.
        i = -1;
        Debug.info("repeating commands from beginning.");
      }else{
        // Unknown tokens are logged with the usage text and skipped one at a time, and the script
        // keeps running.
        Debug.error("Unknown commands[" + i + "] = " + commands[i]);
        Debug.error(usageMessage);
      }
    } // END FOR

    Debug.info("----------------------------------------------------------------------");
    Debug.info("DONE WITH SCRIPT NOW");
    Debug.info("----------------------------------------------------------------------");

  } //go()

  public void addCommand( String str){
    String lineStr = null;
    lineStr = str.trim();
    if(lineStr.startsWith("--")){
      lineStr = lineStr.substring(2);
    }
    lineStr = lineStr.trim();

    // SKIP THESE KINDS OF COMMENT LINES
    if(lineStr.equals("")){ Debug.info("Skipping empty line");  return; }
    if(lineStr.startsWith("//")){ Debug.info("Skipping comment:" + lineStr); return; }
    if(lineStr.startsWith("#")){ Debug.info("Skipping comment:" + lineStr); return; }
    if(lineStr.startsWith(";")){ Debug.info("Skipping comment:" + lineStr); return; }
    if(lineStr.startsWith("/*")){ Debug.info("Skipping comment:" + lineStr); return; }
    if(lineStr.startsWith("*")){ Debug.info("Skipping comment:" + lineStr); return; }

    commands[numCommands] = lineStr;
    Debug.info("commands[" + numCommands + "]=" + commands[numCommands]);
    numCommands++;
  }

  public void readCommandFile(String commandFile){
    // try to create file input stream
    try {
        // Each line of the file becomes one token. An IOException, including a missing file, is
        // logged and reading stops, keeping the tokens already added.
        FileInputStream fis = new FileInputStream(commandFile);
        BufferedReader br = new BufferedReader( new InputStreamReader(fis) );

        // read lines until EOF
        String line;
        while ((line = br.readLine()) != null) {
          addCommand(line);
        } // END WHILE

        // close BufferedReader, InputStreamReader and FileInputStream objects
        br.close();
        return;

    } catch ( IOException ioe ) {
      Debug.error("IOException reading command file '" + commandFile + "';");
      Debug.error("Exception=" + ioe);
      ioe.printStackTrace();
     
    }
    return;
  } // END readCommandFile()

  /**
   * Printed by go() for each unknown command token.
   */
  String usageMessage = "Usage: AgentScript [--quiet] [--verbose] [--myname agentName] [--anshost anshostname] [--ansport ansportint] [--file commandfile] [command] [command] [command] ...\n" +
  "\tWhere commandfile is file of commands and args, seperated by newlines\n" +
  "\t(i.e. \"--send\\nmessage\\n\"), and where 'command' is one of\n" +
  "\t\t--label labelname\n" +
  "\t\t--goto labelname\n" +
  "\t\t--settargetname name\n" +
  "\t\t--send message\n" +
  "\t\t--sleep nnn (Sleeps for nnn seconds)\n" +
  "\t\t--sleepms nnn (Sleeps for nnn milliseconds)\n" +
  "\t\t--replytoagentwith agentname message\n" +
  "\t\t--repeat\n" +
  "\t\tUNIMPLEMENTD\n" +
  "\t\t--waitforanymessage\n" +
  "\t\t--waitformessagefromtarget\n" +
  "\t\t--settargettosenderoflastmessage\n" +
  "\t\t--waitforreplytolastmessage\n" +
  "\tCommands are executed in the order they are listed.\n";

  public static void main(String argv[]){

    // Set some default values
    String ansHostArg = null;
    boolean quiet = false;
    String fileArg = null;
    String targetArg = null;
    int ansPortArg = 0;
    String myNameArg = "AgentScript";
    int cntr = 0;
    int defaultAgentTimeout = 1000 * 60 * 60;  // one hour in milliseconds

    // What does the user want from us
    
    for(int i=0; i < argv.length; i++){
      // This first pass only collects connection options and leaves everything else to the later
      // passes. --quiet also turns off Debug info output for messages logged after it.
      if(argv[i].equals("--quiet")){
        quiet = true;
        Debug.DEBUG=false;
        Debug.INFO=false;
      }else if(argv[i].equals("--anshost") && (i+1 < argv.length)){
        i = i + 1;
        ansHostArg = argv[i];
        Debug.info("Setting ANS host=" + ansHostArg);
      }else if(argv[i].equals("--ansport") && (i+1 < argv.length)){
        i = i + 1;
        // A non-numeric port throws NumberFormatException before the agent is created.
        ansPortArg = Integer.parseInt(argv[i]);
        Debug.info("Setting ANS port=" + ansPortArg);
      }else if(argv[i].equals("--myname") && (i+1 < argv.length)){
        i = i + 1;
        myNameArg = argv[i];
        Debug.info("Setting Agent name=" + myNameArg);
      }else if(argv[i].equals("--file") && (i+1 < argv.length)){
        i = i + 1;
        fileArg = argv[i];
      }
    }

    // Do it again so we can print commands in an ordered fashion
    for(int i=0; i < argv.length; i++){
      Debug.info(" incoming argv[" + i + "] = " + argv[i]);
    }

    // List the commands that will be posted
    for(int i=0; i < argv.length; i++){
      if(argv[i].equals("--quiet")){
        // Do nothing
        // we did this before
      }else if(argv[i].equals("--myname") && (i+1 < argv.length)){
        // Do nothing
        // we did this before
        i = i + 1;
      }else if(argv[i].equals("--anshost") && (i+1 < argv.length)){
        // Do nothing
        // we did this before
        i = i + 1;
      }else if(argv[i].equals("--ansport") && (i+1 < argv.length)){
        // Do nothing
        // we did this before
        i = i + 1;
      }else if(argv[i].equals("--file") && (i+1 < argv.length)){
        // Do nothing
        // we did this before
        i = i + 1;
      }else{ 
        Debug.info("Adding to commands, argv[" + i + "]=" + argv[i]);
      }

    }

    AgentScript agentScript = null;
    AgentScript sa = new AgentScript(myNameArg, ansHostArg, ansPortArg, quiet);

    // File commands are added before the argv commands, so they run first.
    if(fileArg != null){
      Debug.info("Reading command file=" + fileArg);
      sa.readCommandFile(fileArg);
      Debug.info("Done reading command file=" + fileArg);
    }// END if fileArg

    // Now post any commands to myself
    for(int i=0; i < argv.length; i++){
      if(argv[i].equals("--quiet")){
        // Do nothing
        // we did this before
      }else if(argv[i].equals("--myname") && (i+1 < argv.length)){
        // Do nothing
        // we did this before
        i = i + 1;
      }else if(argv[i].equals("--anshost") && (i+1 < argv.length)){
        // Do nothing
        // we did this before
        i = i + 1;
      }else if(argv[i].equals("--ansport") && (i+1 < argv.length)){
        // Do nothing
        // we did this before
        i = i + 1;
      }else if(argv[i].equals("--file") && (i+1 < argv.length)){
        // Do nothing
        // we did this before
        i = i + 1;
      }else{ 
        Debug.info("Adding to commands, argv[" + i + "]=" + argv[i]);
        sa.addCommand(argv[i]);
      }

    }

    // Now BE AN AGENT, DO the script we were given
    sa.go();

    // Be nice, unregister from the ANS
    sa.shutdown();

    // Bail
    Debug.info("Main exiting.");

    return;
  } // END Main()
} // END AgentScript
