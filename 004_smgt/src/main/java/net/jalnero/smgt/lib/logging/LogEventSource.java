package net.jalnero.smgt.lib.logging;

// Log Source, that generates low-level LogEvents.
public interface LogEventSource {

    /**
     * Registers a listener for the events this source generates.
     */
    public void addLogEventListener(LogEventListener inst);
    public void removeLogEventListener(LogEventListener inst);

}
