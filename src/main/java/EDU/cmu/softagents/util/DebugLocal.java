/*
 * Tags each message with a fixed prefix and hands it to Debug.log with a priority string; prefix
 * Net and debug("up") log "Net:up" at priority DEBUG.
 */
package EDU.cmu.softagents.util;

public class DebugLocal {
    private String messagePrefix = "";
    
    public DebugLocal(String messagePrefix) { this.messagePrefix = messagePrefix; }
    
    public void log(String priority, String message) {
	if (this == null) return;
	Debug.log(priority, messagePrefix + ":" + message);
    }
    
    public void debug(String message) {
	if (this == null) return;
	log("DEBUG", message);
    }

    public void info(String message) {
	if (this == null) return;
	log("INFO", message);
    }

    public void error(String message) {
	if (this == null) return;
	log("ERROR", message);
    }
    
    public void warn(String message) {
	if (this == null) return;
	// The priority string here is WARNING, not WARN.
	log("WARNING", message);
    }
}
