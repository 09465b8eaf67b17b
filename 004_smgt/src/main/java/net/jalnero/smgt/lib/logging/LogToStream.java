package net.jalnero.smgt.lib.logging;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * Writes each event as one formatted line. After the first write error it only counts dropped
 * events.
 */
public class LogToStream implements LogEventListener {
    protected PrintWriter out;
    // if error = true, logEvent() drops all messages and increases droppedEvents
    protected boolean error;
    protected long droppedEvents;
    protected MessageFormat format;

    // returns a reference. Use of it in logEvent() is synchronized.
    public MessageFormat getFormat() {
	return format;
    }

    // set new MessageFormat, supplied with {0}=date, {1}=thread, {2}=message, {3}=group, {4}=prio
    public void setFormat(MessageFormat newformat) {
	format = newformat;
    }

    // LogEventListener implementation
    public void logEvent(LogEvent msg) {
	if (error) {
	    droppedEvents++;
	    return;
	}
	// The element order must match the placeholders {0} to {4}.
	Object[] tmp = {
	    msg.getDate(),
	    msg.getThread().getName(),
	    msg.getMessage(),
	    msg.getGroup(),
	    new Integer(msg.getPrio())
	};
	// out.println() is synchronized, but not format.format().
	synchronized (format) {
	    // checkError below also flushes the writer, so each line reaches the stream at once.
	    out.println(format.format(tmp));
	}
	// use error flag to stop work
	error = out.checkError();
    }

    // default MessageFormat: like "16:04:49.275 CET 06.06.1999 [Thread-3] [group] [priority] text"
    private final void initFields() {
	error = false;
	droppedEvents = 0;
	format = new MessageFormat("{0,time,HH:mm:ss.SSS z} {0,date,dd.MM.yyyy} [{1}] [{3}] [{4}] {2}");
    }

    public LogToStream(OutputStream outstream) {
	initFields();
        this.out = new PrintWriter(outstream);
    }

}
