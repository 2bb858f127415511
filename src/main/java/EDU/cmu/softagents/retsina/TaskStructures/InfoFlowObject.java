package EDU.cmu.softagents.retsina.TaskStructures;

/**
 * A named point through which information flows into or out of a task. Each instance is its own
 * hash key: two objects with the same name stay distinct.
 */
public abstract class InfoFlowObject {

    private String name;

    protected InfoFlowObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
