package net.jalnero.smgt.lib.logging;

import java.text.MessageFormat;

// listens for a LogEvent; a LogEvent is an EventObject, so events
// carry their source.
public interface LogEventListener {

    public void logEvent(LogEvent e);

    /**
     * Sets the MessageFormat used to render each event as text.
     */
    public void setFormat(MessageFormat fmt);

}
