/*
 * Raised when an AL header value cannot be resolved; the message includes that value.
 */
package EDU.cmu.softagents.discovery.exception;

public class CannotResolveALException extends Exception {

    public CannotResolveALException(String AL) {
	super("Cannot Resolve the AL header: " + AL);

    }
}
