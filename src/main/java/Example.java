/*
 * Drives the KQML parser on two sample strings: each is parsed into an InternalKQMLmessage, its
 * standard fields and then every field name with its value are logged through Debug.info, and the
 * performative is overwritten twice, with the rebuilt message logged after each change. main makes
 * one Example and calls newMessage once per sample.
 */
import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.util.Debug;

import java.util.Enumeration;

public class Example {

  /**
   * Holds the message from the latest newMessage call, replaced on each call; null until the first
   * one.
   */
  InternalKQMLmessage ikm = null;

  Example () {
  }

  public void newMessage (String string) {
    Debug.info("----------------------------------------------------------------------");
    Debug.info("Parsing a new message=" + string);


    ikm = new InternalKQMLmessage(string);

    Debug.info("Checking for some standard fields.");
    Debug.info("Performative = " + ikm.getPerformative());
    Debug.info("sender = " + ikm.getField("sender"));
    Debug.info("receiver = " + ikm.getField("receiver"));
    Debug.info("language = " + ikm.getField("language"));
    Debug.info("ontology = " + ikm.getField("ontology"));
    Debug.info("reply-with = " + ikm.getField("reply-with"));
    Debug.info("in-reply-to = " + ikm.getField("in-reply-to"));
    Debug.info("reply = " + ikm.getField("reply"));
    Debug.info("content = " + ikm.getField("content"));


    Debug.info("Now dumping all fields in message.");
    Enumeration e = ikm.getFieldNames();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      Debug.info("key=" + key + ", value=" + ikm.getField(key));
    }

    Debug.info("Now changing the value of performative.");
    // The two changes differ only in the call used, so comparing the two logged strings shows
    // whether setPerformative and setField on "performative" agree.
    ikm.setPerformative("foobar");
    Debug.info("Message has been changed to: " + ikm.toString());


    Debug.info("Now changing the value of performative a different way.");
    ikm.setField("performative", "baz");
    Debug.info("Message has been changed to: " + ikm.toString());

    Debug.info("Done.");

    Debug.info("----------------------------------------------------------------------");
  }
  



  public static void main(String s[]) {
    Example example = new Example();
    example.newMessage("(This :is a :test message)");
    example.newMessage("(aPerformative :sender someSender :receiver someReceiver :content (some content.))");
  }


}
