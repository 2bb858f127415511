package EDU.cmu.softagents.retsina.TaskStructures;

/**
 * An input of a Task. A reply that the RetsinaCommunicator routes to a provision is set on its
 * task with Task.setProvision.
 */
public class Provision extends InfoFlowObject {

    public Provision(String name) {
        super(name);
    }
}
