package EDU.cmu.softagents.misc.KQMLParser;

/**
   A Basic class for all malformed kqml messages.
*/
public class MalformedKQMLMessageException extends Exception {
    /**
     * A checked exception, unlike the runtime exceptions in KQMLmessagePatch and ListOfParser, so
     * callers must catch or declare it.
     */
    public MalformedKQMLMessageException(){
	super();
    }
    public MalformedKQMLMessageException(String msg){
	super(msg);
    }
}
