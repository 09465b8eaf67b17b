package net.jalnero.smgt.sysman.agent;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * The "CORBA" log writers of the agent's CORBA side, levels 10, 20 and 50 for debug, info and
 * error.
 */
public class CorbaTrace
{
    public static LogWriter debug = LogWriter.getLogWriter("CORBA", (byte) 10);
    public static LogWriter info = LogWriter.getLogWriter("CORBA", (byte) 20);
    public static LogWriter error = LogWriter.getLogWriter("CORBA", (byte) 50);

    public static void debug(String traceMsg) { debug.println(traceMsg); }
    public static void info(String traceMsg) { info.println(traceMsg); }
    public static void error(String traceMsg) { error.println(traceMsg); }
}
