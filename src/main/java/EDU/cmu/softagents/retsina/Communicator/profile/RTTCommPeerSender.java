/*
 * Timing side of the CommPeer round trip test. It registers as RTTCommPeerSender, the name the
 * receiver waits on, and makes one untimed warm-up exchange. It then times ITERATIONS
 * send-and-reply pairs as a single span and prints the total and the per-message average to
 * stderr. Last, it unregisters from the ANS. Any Throwable from setup or the loop goes out through
 * rethrow, and then ANS_Unregister is not reached.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.CommPeer;

/**
 * Round trip timing test: sends ITERATIONS messages to RTTCommPeerReceiver
 * through CommPeer, waits for each reply and reports the timings.
 */

public class RTTCommPeerSender
{
  String host;
  CommPeer comm;

  String agentName = null;
  String ansHost = "ans-primary.example";
  int ansPort = 13069;
  Integer integerAnsPort =  new Integer(ansPort);
  /**
   * Sets both the timed loop count and the divisor of the average. The receiver's 1001 passes
   * assume this is 1000.
   */
  public static final int ITERATIONS = 1000;

  RTTCommPeerSender() {
    try {
      agentName = "RTTCommPeerSender";
      
      host = CommPeer.detectHost();
      // The agent name given here must stay RTTCommPeerSender, because the receiver only waits for
      // messages from that name.
      comm = new CommPeer(agentName,ansHost,integerAnsPort);
      comm.DEBUG = false; 
      comm.setDebugFlags();
      
      long start_time = 0 ;
      long end_time   = 0 ;
      long elapsed_time   = 0 ;

      String message_text_array[] = new String[5];
      message_text_array[0] =
        "(ask-one :sender WarrenApplet-961622089281 :content (objective :name "+'"'+"getInformation"+'"'+" :parameters (listof (pval "+'"'+"primary-keys"+'"'+" "+'"'+"(testuser|testuser)"+'"'+"))) :ontology stocks :receiver ComptrollerAgent :reply-with ComptrollerAgent"+"961622099731"+" :language simple-query :in-reply-to )";
      message_text_array[1] =
        "(MONITOR :sender RiskCriticAgent :reply-with-special 961622112857--409014051 :content (objective :name "+'"'+"getInformation"+'"'+" :parameters (listof (pval "+'"'+"primary-keys"+'"'+" "+'"'+"(testuser|testuser)"+'"'+") (pval "+'"'+"trigger"+'"'+" "+'"'+"any-change"+'"'+") (pval "+'"'+"sources"+'"'+" "+'"'+"none"+'"'+") (pval "+'"'+"source-triggers"+'"'+" "+'"'+"none"+'"'+"))) :info (objective :name "+'"'+"getInformation"+'"'+" :parameters (listof (pval "+'"'+"primary-keys"+'"'+" "+'"'+"(testuser|testuser)"+'"'+")"+
        "(pval "+'"'+"trigger"+'"'+"  "+'"'+"any-change"+'"'+")"+
        "(pval "+'"'+"period"+'"'+" 20000) (pval "+'"'+"sources"+'"'+" "+'"'+"ComptrollerAgent"+'"'+") (pval "+'"'+"source-triggers"+'"'+" "+'"'+"any-change"+'"'+"))) :ontology stocks :debug-critic ID.1-RiskCriticAgent-WarrenApplet-961622089281-testuser|testuser :receiver ComptrollerAgent :reply-with 961622113353--1888303000 :language simple-query :in-reply-to nothing)";
      message_text_array[2] =
        "(tell :sender WarrenApplet-961622089281 :content (objective  :name "+'"'+"tellInformation"+'"'+"  :parameters (listof (pval "+'"'+"primary-keys"+'"'+" "+'"'+"(testuser|testuser)"+'"'+") (pval "+'"'+"new-record"+'"'+"  "+'"'+"(PORTFOLIO  :name testuser|testuser :cash 18913.305 :bonds 29874.0 :stocks ((STOCK :symbol msft :name msft :shares 100 :basis 626.0 :price 74.938 :beta 1.66 ) (STOCK :symbol DELL :name dell :shares 100 :basis 1022.5 :price 48.563 :beta 1.96 ) (STOCK :symbol aapl :name null :shares 200 :basis 24450.0 :price 101.25 :beta 0.72 ) (STOCK :symbol ibm :name null :shares 400 :basis 46625.203 :price 116.563 :beta 1.11 ) ) :prospectives ( (STOCK :symbol aapl :name aapl :shares 100 :basis 6100.0 :price 101.25 :beta 0.47 ) (STOCK :symbol DELL :name null :shares 100 :basis 4693.8 :price 48.563 :beta 1.79 ) ) :profile (PROFILE  :term 20.0 :risk 'high' :target-allocation (ALLOCATION  :cash 0.0 :bonds 0.0 :stocks 0.0 ) :target-beta 1.2) )"+'"'+" ))) :ontology stocks :receiver ComptrollerAgent :reply-with "+"  :language simple-query :in-reply-to  )";

      String advertisement_message = "(tell :operation getAgent  :advertisement  (advertisement \t:name \"getInformation\"  :ontology \"stocks\"  :queryLanguage \"gin v0.01\"  :requiredFieldCategories  (listof  (category   :name \"primary-keys\"  :fields (listof  (cfield \"ticker\" \"string\"))  :attributes (listof \"time-stamp\" \"previous-value\"))) :constraintFieldCategories  (listof\t  (category  :name \"cost\"  :fields (listof (cfield \"money\" \"consumable-resource\")))) :outputOnlyFieldCategories (listof\t  (category  :name \"output\"  :fields (listof (cfield \"price\" \"real\")(cfield \"beta\" \"real\")(cfield \"company-name\" \"string\")) :attributes (listof \"time-stamp\" \"previous-value\"))) :responseIncludesFieldCategories  (listof \"primary-keys\" \"output\") :postConditions (listof 'true 'false)))";

      String advertisement = " (advertisement \t:name \"getInformation\"  :ontology \"stocks\"  :queryLanguage \"gin v0.01\"  :requiredFieldCategories  (listof  (category   :name \"primary-keys\"  :fields (listof  (cfield \"ticker\" \"string\"))  :attributes (listof \"time-stamp\" \"previous-value\"))) :constraintFieldCategories  (listof\t  (category  :name \"cost\"  :fields (listof (cfield \"money\" \"consumable-resource\")))) :outputOnlyFieldCategories (listof\t  (category  :name \"output\"  :fields (listof (cfield \"price\" \"real\")(cfield \"beta\" \"real\")(cfield \"company-name\" \"string\")) :attributes (listof \"time-stamp\" \"previous-value\"))) :responseIncludesFieldCategories  (listof \"primary-keys\" \"output\") :postConditions (listof 'true 'false))";

      // Builds a message from the full tell text before start_time is read, so whatever this costs
      // falls outside the timed span.
      new InternalKQMLmessage(advertisement_message);

      // warm-up
      comm.Send_Msg_To("RTTCommPeerReceiver",":Hello foo");
      // The warm-up round trip finishes before timing starts, so the first exchange's setup cost
      // is not counted.
      comm.Get_Reply_From("RTTCommPeerReceiver");
            
      // One stamp before the loop and one after it; the span covers all ITERATIONS round trips,
      // not each message alone.
      start_time = System.currentTimeMillis();
      for (int i=1; i<= this.ITERATIONS; i++) {
        // Each pass sends the same advertisement text with the same fixed extra arguments, so
        // every timed request is identical.
        comm.Send_Msg_To("RTTCommPeerReceiver",advertisement,"ask-one","stocks","simple-query","","ComptrollerAgent961622099731");
        // The next send starts only after this call returns, which keeps the pairs strictly one at
        // a time.
        comm.Get_Reply_From("RTTCommPeerReceiver");
      }
      end_time = System.currentTimeMillis();
      // Wall-clock milliseconds, so the total also holds any scheduling delay on either side.
      elapsed_time = end_time - start_time;
      System.err.println("DEBUG:RTTCommPeerSender "+ " ITERATIONS="+this.ITERATIONS);
      System.err.println("DEBUG:RTTCommPeerSender start time="+start_time+" milliseconds.");
      System.err.println("DEBUG:RTTCommPeerSender end time="+end_time+" milliseconds.");
      System.err.println("DEBUG:RTTCommPeerSender elapsed round trip time to send "+this.ITERATIONS+" messages ="+elapsed_time+" milliseconds.");
      // elapsed_time is cast to double before dividing. For example, 2500 ms over 1000 gives 2.5
      // ms, where long division would give 2.
      System.err.println("DEBUG:RTTCommPeerSender average time per message="+((double)elapsed_time/ITERATIONS)+" milliseconds");
            
      // Runs only if every exchange completed, since an exception jumps to the catch first.
      comm.ANS_Unregister();
    } catch (Throwable t) {
      throw rethrow(t);
    }

  }
  public static void main(String [] args)
  {
    RTTCommPeerSender rtt = new RTTCommPeerSender();
    
  }

  /* Passes checked exceptions thrown by CommPeer on unchanged. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Throws the Throwable caught in the constructor exactly as it came, whether checked or not.
    throw (T) thrown;
  }
  
}
