package EDU.cmu.softagents.misc.KQMLParser;

/**
   A KQMLmessage whose error handler also throws a runtime exception
   for those error situations in the parser.
*/
public class KQMLmessagePatch extends KQMLmessage{
/** Exception class which is thrown whenever a
Bad KQML message is loaded into the parser. */
public static class BadKQMLmessageException extends RuntimeException {

	public BadKQMLmessageException(String msg){
	super(msg);
    }
}

public KQMLmessagePatch() {
	super();
    }

public KQMLmessagePatch(String msgString) {
	super(msgString);
    }

/** This one has been patched to throw runtime exceptions
any time a bad message is formed.
*/
public void handleError(String errorMsg) throws BadKQMLmessageException{
	// The base handler runs first, so its effects still happen. Control never returns normally to
	// the caller.
	super.handleError(errorMsg);
	throw new BadKQMLmessageException(errorMsg);
    }

}
