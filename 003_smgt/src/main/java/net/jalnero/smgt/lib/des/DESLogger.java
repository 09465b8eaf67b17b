/*
 * Maps four DES log levels to LogWriter instances obtained for a single logger name. Callers pass
 * a level constant, and the message or activity check goes to the matching writer.
 */
package net.jalnero.smgt.lib.des;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This is the interface for the layer between the log service and the Front DES library
 *
 */

public class DESLogger {

    public static byte DEBUG = 0;
    public static byte UDEBUG = 1;
    public static byte INFO = 2;
    public static byte ERROR = 3;

    /**
     * Indexed by the level constants 0 to 3; any other byte throws ArrayIndexOutOfBoundsException.
     */
    private LogWriter[] loggers = new LogWriter[4];
    
    public final boolean
	isActive(byte level) {

        return loggers[level].isActive();

    }


    public void
	println(byte level, String msg) {

        loggers[level].println(msg);

    }
    
    /**
     * Each level uses the writer LogWriter returns for this name with severity 9, 10, 20 or 50.
     */
    public DESLogger(String loggername) {

        loggers[DEBUG] =
            LogWriter.getLogWriter(loggername, (byte) 9);

        loggers[UDEBUG] =
            LogWriter.getLogWriter(loggername, (byte) 10);

        loggers[INFO] =
            LogWriter.getLogWriter(loggername, (byte) 20);

        loggers[ERROR] =
            LogWriter.getLogWriter(loggername, (byte) 50);

    }
}
