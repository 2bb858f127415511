/*
 * Checked exception from fileFromClass when the named class cannot be loaded or instantiated.
 */
package EDU.cmu.softagents.util;

public class TextToClassException extends Exception {
	public TextToClassException() {
		super();
	}

	public TextToClassException(String s) {
		super(s);
	}
}
