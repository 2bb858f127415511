package EDU.cmu.softagents.retsina.TaskStructures;

/**
 * Something an agent carries out. The RetsinaCommunicator keeps the requesting Action with each
 * provision-connected request, so that the replies reach it; a Task is one.
 */
public interface Action {
}
