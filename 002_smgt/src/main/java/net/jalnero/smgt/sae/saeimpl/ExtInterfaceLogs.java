package net.jalnero.smgt.sae.saeimpl;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Class containing constants of LogWriter instances of the
 * ExtInterface log category.
 *
 * @see net.jalnero.smgt.lib.logging.LogWriter
 */

class ExtInterfaceLogs { 

    /**
     * All four writers share the "ExtInterface" category and differ only in the level byte.
     * Callers test isActive() before building debug text.
     */
    static LogWriter debugLog = LogWriter.getLogWriter("ExtInterface", (byte) 10);
    static LogWriter errorLog = LogWriter.getLogWriter("ExtInterface", (byte) 50);
    static LogWriter infoLog = LogWriter.getLogWriter("ExtInterface", (byte) 20);
    static LogWriter warnLog = LogWriter.getLogWriter("ExtInterface", (byte) 40);

    /**
     * The class holds only static writers and is never instantiated.
     */
    private ExtInterfaceLogs() {
    }
}
