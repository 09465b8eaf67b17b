package net.jalnero.smgt.lib.logging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static registry that connects sources and consumers by matching each consumer's LogPattern
 * against a source's group and priority.
 */
public class Logger implements LogConstants {

    private static class SrcPattern {
	public String group;
	public byte prio;
	public SrcPattern(String group, byte prio) {
	    this.group = group;
	    this.prio = prio;
	}
    }

    /**
     * Weak keys let a source that is no longer referenced drop out of the table without a call to
     * removeLogSource.
     */
    private static WeakHashMap producerTable;

    /**
     * Consumers stay strongly referenced until removeLogConsumer.
     */
    private static Map consumerTable;

    /**
     * Keys are upper-case names, matching parsePrio, which upper-cases its input.
     */
    public static Hashtable PrioFromString = new Hashtable(LogNames.length);

    private static LogEventListener defaultInfoConsumer;
    private static LogEventListener defaultErrorConsumer;

    static {
	for (int i=0; i<LogNames.length; i++) {
	    // Relies on LogNames and LogPrios having the same length and order.
	    PrioFromString.put(LogNames[i], new Byte(LogPrios[i]));
	}

	producerTable = new WeakHashMap();
	consumerTable = new HashMap();

	// add handlers to avoid _totally_ losing log messages
	// - "!Logger/info" - to avoid info messages from the Logger leaking out
	// ...info: stdout, error: stderr
	LogPattern p = new LogPattern("!Logger/info,/info-");
	// Events of ERROR or above match both defaults and appear on stdout and stderr.
	defaultInfoConsumer = new LogToStream(System.out);
	Logger.putLogConsumer(defaultInfoConsumer, p);

	p = new LogPattern("/error-");
	defaultErrorConsumer = new LogToStream(System.err);
	Logger.putLogConsumer(defaultErrorConsumer, p);
    }

    // consumer = target.
    public synchronized static void putLogConsumer(LogEventListener t, LogPattern pattern) {
	// replace old setting first
	removeLogConsumer(t);
	Iterator i = producerTable.keySet().iterator();
	LogEventSource src;
	// add patterns if acceptable
	while (i.hasNext()) {
	    src = (LogEventSource) i.next();
	    SrcPattern s = (SrcPattern) producerTable.get(src);
	    // Matching happens once, at registration. A source's group and prio are taken as fixed
	    // from then on.
	    if (pattern.matches(s.group, s.prio)) src.addLogEventListener(t);
	}
	// remember for new Producers
        consumerTable.put(t, pattern);
    }

    public synchronized static void removeLogConsumer(LogEventListener t) {
        // An unknown consumer returns early, skipping the walk over all sources.
        if (consumerTable.remove(t) == null) return;
        Iterator i = producerTable.keySet().iterator();
        LogEventSource src;
        // remove target from acceptable sources
        while (i.hasNext()) {
            src = (LogEventSource) i.next();
            src.removeLogEventListener(t);
        }
        // assume that a target is only inserted once...
    }

    public synchronized static void putLogSource(LogEventSource s, String group, byte prio) {
	// replace old settings for the same logsource
	removeLogSource(s);
	LogEventListener t;
	LogPattern p;
	Iterator i = consumerTable.entrySet().iterator();
	while (i.hasNext()) {
	    Map.Entry entry = (Map.Entry) i.next();
	    t = (LogEventListener) entry.getKey();
	    p = (LogPattern) entry.getValue();
	    if (p.matches(group, prio)) {
		s.addLogEventListener(t);
	    }
	}
	// remember for new consumers
	SrcPattern pattern = new SrcPattern(group, prio);
	producerTable.put(s, pattern);
    }

    public synchronized static void removeLogSource(LogEventSource s) {
	// Listeners already attached to the source stay attached.
	producerTable.remove(s);
    }

    // remove default handlers.
    public synchronized static void removeDefault() {
	if (defaultInfoConsumer != null) {
	    removeLogConsumer(defaultInfoConsumer);
	    defaultInfoConsumer = null;
	}
	if (defaultErrorConsumer != null) {
	    removeLogConsumer(defaultErrorConsumer);
	    defaultErrorConsumer = null;
	}
    }

    // it is up to LogRotate to determine if something's wrong.
    // This method returns an appropriate errortext.
    public synchronized static String rotateLogs() {
	String retval = "";

	Iterator i = consumerTable.keySet().iterator();
	LogEventListener t;
	while (i.hasNext()) {
	    t = (LogEventListener) i.next();
	    if (t instanceof LogRotate) {
		try {
		    ((LogRotate) t).rotateLog();
		} catch (IOException e) {
		    // Continues after a failure so every rotatable consumer is tried. An empty result
		    // means all succeeded.
		    retval = "Rotation failed";
		}
	    }
	}
	return retval;
    }
    
    public synchronized static String reopenLogs() {
	String retval = "";

	Iterator i = consumerTable.keySet().iterator();
	LogEventListener t;
	while (i.hasNext()) {
	    t = (LogEventListener) i.next();
	    // Only LogToFile consumers are reopened.
	    if (t instanceof LogToFile) {
		try {
		    ((LogToFile) t).reopenLog();
		} catch (IOException e) {
		    retval = "Rotation failed";
		}
	    }
	}
	return retval;
    }

    /**
     * Matches every consumer per event, so pattern changes apply at once. Returns how many
     * consumers received it.
     */
    private final static synchronized int filterAndForward(LogEvent logEvent) {
	String group = logEvent.getGroup();
	byte prio = logEvent.getPrio();
	int dests = 0;
	// forward to consumers
	LogEventListener t;
	LogPattern p;
	Iterator i = consumerTable.entrySet().iterator();
	while (i.hasNext()) {
	    Map.Entry entry = (Map.Entry) i.next();
	    t = (LogEventListener) entry.getKey();
	    p = (LogPattern) entry.getValue();
	    if (p.matches(group, prio)) {
		t.logEvent(logEvent);
	        dests++;
	    }
	}
	return dests;
    }

    // send a low-level event directly to the matching consumers;
    // returns the number of consumers reached
    public static int log(byte prio, String group, String msg) {
	SimpleLogEvent event = new SimpleLogEvent(Logger.class);
	event.setMessage(msg);
	event.setPrio(prio);
	event.setGroup(group);
        return filterAndForward(event);
    }
    
    public static void info(String msg){
	log(INFO, "", msg);
    }
    
    public static void error(String msg){
	log(ERROR, "", msg);
    }

}
