/*
 * A LogWriter registers with Logger under a fixed group and priority when built, and println wraps
 * text in a SimpleLogEvent sent to whatever listeners are attached.
 */
package net.jalnero.smgt.lib.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

// if there are no handlers when println() is called, the whole thing gets dropped.

public class LogWriter extends LogEventBase implements LogWriterI {

    protected String group;
    protected byte prio;

    public static LogWriter getLogWriter(String group, byte prio) {
	return new LogWriter(group, prio);
    }

    public void println(String message) {
        SimpleLogEvent logEvent = new SimpleLogEvent(this);
	logEvent.setMessage(message);
	logEvent.setPrio(prio);
	logEvent.setGroup(group);
	sendEvent(logEvent);
    }

    /**
     * With a throwable, the message, a separator and the full stack trace become one text sent as
     * a single event.
     */
    public void println(String message, Throwable e) {
	if (e != null) {
	    StringWriter tmpstr = new StringWriter();
	    PrintWriter tmpprt = new PrintWriter(tmpstr);
	    tmpprt.print(message);
	    tmpprt.print("; stack trace: ");
	    e.printStackTrace(tmpprt);
	    tmpprt.flush();
	    println(tmpstr.toString());
	} else {
	    println(message);
	}
    }

    private final void initFields() {
	group = null;
	prio = 0;
    }

    protected LogWriter(String group, byte prio) {
	initFields();
	this.group = group;
	this.prio = prio;
	// Logger adds each consumer whose pattern matches this group and prio as a listener.
	Logger.putLogSource(this, group, prio);
    }

}
