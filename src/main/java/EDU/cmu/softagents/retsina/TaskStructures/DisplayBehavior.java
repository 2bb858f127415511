package EDU.cmu.softagents.retsina.TaskStructures;

/**
 * Where an agent shows its messages, e.g. a window; CodeLoader reports through it.
 */
public interface DisplayBehavior {

    /** Shows a message of the given type, such as "DEBUG" or "ERROR". */
    public void displayMessage(String messageType, String message);
}
