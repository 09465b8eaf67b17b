package net.jalnero.smgt.lib.logging;

import java.util.Date;
import java.util.EventObject;

/**
 * Abstract log record. The EventObject source is the object that produced the event.
 */
public abstract class LogEvent extends EventObject {

    public LogEvent(Object s) {
	super(s);
    }

    public abstract String getMessage();

    // returns the date/time of the event
    public abstract Date getDate();

    // returns the event priority, as in LogConstants
    public abstract byte getPrio();

    // returns the event creator
    public abstract Thread getThread();

    public abstract String getGroup();

}
