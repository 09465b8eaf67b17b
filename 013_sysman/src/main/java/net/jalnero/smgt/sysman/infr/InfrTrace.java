/*
 * Static tracing helpers that write messages to three LogWriter instances, all named "SYSMAN" and
 * differing only in the level byte given at creation. The Throwable overload of error logs only
 * the throwable's toString text.
 */
package net.jalnero.smgt.sysman.infr;

import net.jalnero.smgt.lib.logging.LogWriter;

public class InfrTrace
{

    public static LogWriter debug  =
    LogWriter.getLogWriter("SYSMAN", (byte) 10);
    public static LogWriter error =
    LogWriter.getLogWriter("SYSMAN", (byte) 50);
    public static LogWriter info =
    LogWriter.getLogWriter("SYSMAN", (byte) 20);

    public static void info(String traceMsg) { info.println(traceMsg); }
    public static void error(String traceMsg) { error.println(traceMsg); }
    public static void error(Throwable tw) { error.println(tw.toString()); }
    public static void debug(String traceMsg) { debug.println(traceMsg); }
    public static void warning(String traceMsg) { debug.println(traceMsg); }
}
