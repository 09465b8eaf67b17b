/*
 * Sends each LogEvent to a syslog host. The event's fields fill a MessageFormat, and the priority
 * is mapped onto a syslog level before the text goes out through the Syslog instance built in the
 * constructor. Send errors are discarded.
 */
package net.jalnero.smgt.lib.logging;

import java.io.Closeable;
import java.io.IOException;
import java.text.MessageFormat;

public class LogToSyslog implements LogEventListener, Closeable {
    private Syslog syslog;
    protected MessageFormat format;

    // returns a reference to the current format.
    public MessageFormat getFormat() {
	return format;
    }

    // set new MessageFormat, supplied with {0}=date, {1}=thread, {2}=message, {3}=group, {4}=prio
    public void setFormat(MessageFormat newformat) {
	format = newformat;
    }

    // translate from our prio to syslog prio
    private final int translatePriority(int in) {
	// Each band is bounded above and inclusive, e.g. 45 is over WARNING (40) but not over ERROR
	// (50), so it maps to ERR; anything above ALERT (70) becomes EMERG.
	if (in <= LogConstants.DEBUG) return Syslog.DEBUG;
	if (in <= LogConstants.INFO) return Syslog.INFO;
	if (in <= LogConstants.NOTICE) return Syslog.NOTICE;
	if (in <= LogConstants.WARNING) return Syslog.WARNING;
	if (in <= LogConstants.ERROR) return Syslog.ERR;
	if (in <= LogConstants.CRIT) return Syslog.CRIT;
	if (in <= LogConstants.ALERT) return Syslog.ALERT;
	return Syslog.EMERG;
    }

    // LogEventListener implementation
    public void logEvent(LogEvent msg) {
	// Order matches the {0}..{4} placeholders listed at setFormat.
	Object[] tmp = {
	    msg.getDate(),
	    msg.getThread().getName(),
	    msg.getMessage(),
	    msg.getGroup(),
	    new Integer(msg.getPrio())
	};
	// An IOException from sending is swallowed, so a lost syslog message never reaches the caller.
	try {
	    syslog.log(translatePriority(msg.getPrio()), format.format(tmp));
	} catch (IOException e) { }
    }

    public void close() {
	syslog.socket.close();
    }

    // default MessageFormat: like "SSP[Thread-3] [group] [priority] text"
    private final void initFields() {
	format = new MessageFormat("SSP[{1}] [{3}] [{4}] {2}");
    }

    /**
     * Uses the DAEMON facility.
     */
    public LogToSyslog(String loghost) throws IOException {
	initFields();
	syslog = new Syslog(Syslog.DAEMON, loghost);
    }

    public LogToSyslog(int logfacility, String loghost) throws IOException {
	initFields();
	syslog = new Syslog(logfacility, loghost);
    }

}
