/*
 * Keeps a Vector of listeners and sends each LogEvent to every listener registered when sending
 * starts.
 */
package net.jalnero.smgt.lib.logging;

import java.util.Vector;

public class LogEventBase implements LogEventSource {

    private Vector logListeners;

    public void addLogEventListener(LogEventListener inst) {
	logListeners.addElement(inst);
    }

    public void removeLogEventListener(LogEventListener inst) {
	logListeners.removeElement(inst);
    }

    public boolean isActive() {
	return !logListeners.isEmpty();
    }

    public void sendEvent(LogEvent event) {
	Vector targets;
	synchronized (this) {
	    // Delivery loops over a copy, so listeners added or removed during a logEvent call take
	    // effect from the next event.
	    targets = (Vector) logListeners.clone();
	}
	for (int i=0; i < targets.size(); i++) {
	    ((LogEventListener)targets.elementAt(i)).logEvent(event);
	}
    }

    private final void initFields() {
	logListeners = new Vector();
    }

    public LogEventBase() {
	initFields();
    }

}
