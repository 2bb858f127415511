package EDU.cmu.softagents.util;

import java.io.PrintStream;

/**
 * This is a normal class used for managing debug messages consistently
 * throughout the application.  Static <code>boolean</code> flags
 * indicate whether the messages should or should not be written
 * to the console.
 */
public class Debug {
	public static boolean DEBUG = false;
	public static boolean INFO = true;
	public static final String DEBUG_FLAG = "DEBUG";
	public static final String ERROR_FLAG = "ERROR";
	public static final String WARN_FLAG = "WARNING";
	public static final String INFO_FLAG = "INFO";
	private static PrintStream out = System.out;
	/**
	 * The stream is shared by every static method in this class. Passing null makes the next print
	 * throw.
	 */
	public static void setOut(PrintStream out) {
		Debug.out = out;
	}
	/**
	 * Only DEBUG messages are filtered, and only by the DEBUG flag. Other levels always print, and
	 * INFO is not consulted here. A null level throws. Output has the form "WARNING:disk low".
	 */
	public static void log(String level, String message) {
		if(level.equals(DEBUG_FLAG))
			if(!DEBUG)
				return;
		out.println(level + ":" + message);
	}
	public static void debug(String message) {
		log(DEBUG_FLAG, message);
	}
	public static void info(String message) {
		log(INFO_FLAG, message);
	}
	public static void error(String message) {
		log(ERROR_FLAG, message);
	}
	public static void warn(String message) {
		log(WARN_FLAG, message);
	}
	/**
	 * This method is used to print a message to stdout with a newline at the end.
	 *
	 * @param msg The message to be logged.
	 */
	public static void printMessage(String msg) {
		out.println(msg);
	}
	/**
	 * This method is used to print a debug message to stdout with a newline at the end
	 * if the static boolean <code>DEBUG</code> has been set to true.
	 *
	 * @param msg The message to be logged.
	 */
	public static void printDebugMessage(String msg) {
		// Unlike log, this prints the bare message without a level prefix.
		if (DEBUG)
			out.println(msg);
	}
	/**
	 * This method is used to print an info message to stdout with a newline at the end
	 * if the static boolean <code>INFO</code> has been set to true.
	 *
	 * @param msg The message to be logged.
	 */
	public static void printInfoMessage(String msg) {
		if (INFO)
			out.println(msg);
	}
	/**
	 * This method is used to force freshly posted debug messages to be
	 * immediately written to the stdout.
	 *
	 */
	public static void flushDebugMessage() {
		out.flush();
	}
	/**
	 * This method is used to print the given object, such as an exception.
	 *
	 * @param msg the object to be printed.
	 */
	public static void printExceptionMessage(Object msg) {
		out.println(msg);
	}
	public static int MaxLevel = 1;
	public static void message(int level, String message) {
		message(level, "", message);
	}
	/**
	 * A message prints when its level is at or below MaxLevel. With MaxLevel 1, levels 0 and 1
	 * print and level 2 does not. The label is ignored.
	 */
	public static void message(int level, String label, String message) {
		if (level <= MaxLevel) {
			out.println(message);
		}
	}
}
