package EDU.cmu.softagents.retsina.Communicator;

/**
 * Thrown when an agent cannot be found.
 */

public class NoAgentFoundException extends Exception {

        /**
         * The no-argument form leaves the exception message null.
         */
        public NoAgentFoundException() {
        }

        public NoAgentFoundException(String msg) {
                super(msg);
        }

}
