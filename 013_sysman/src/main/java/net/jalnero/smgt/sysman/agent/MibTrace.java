package net.jalnero.smgt.sysman.agent;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * The "MIB" log writers of the agent's MIB tables, levels 10, 20 and 50 for debug, info and error.
 */
public class MibTrace
{
    public static LogWriter debug = LogWriter.getLogWriter("MIB", (byte) 10);
    public static LogWriter info = LogWriter.getLogWriter("MIB", (byte) 20);
    public static LogWriter error = LogWriter.getLogWriter("MIB", (byte) 50);

    public static void debug(String traceMsg) { debug.println(traceMsg); }
    public static void info(String traceMsg) { info.println(traceMsg); }
    public static void error(String traceMsg) { error.println(traceMsg); }
    public static void error(String traceMsg, Throwable tw) { error.println(traceMsg, tw); }
}
