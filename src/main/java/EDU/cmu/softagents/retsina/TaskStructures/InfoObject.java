package EDU.cmu.softagents.retsina.TaskStructures;

/**
 * A piece of information with its type, e.g. a reply message of type "external-message".
 */
public class InfoObject {

    private Object value;
    private String type;

    public InfoObject(Object value, String type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }
}
