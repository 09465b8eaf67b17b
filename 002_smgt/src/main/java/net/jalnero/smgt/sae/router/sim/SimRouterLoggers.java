/*
 * Creates four LogWriter instances for the SimRouter category once, when the class is first used,
 * and shares them as package-wide static fields.
 */
package net.jalnero.smgt.sae.router.sim;

import net.jalnero.smgt.lib.logging.LogWriter;

class SimRouterLoggers
{

    static LogWriter debugLog;
    static LogWriter infoLog;
    static LogWriter warnLog;
    static LogWriter errorLog;

    private SimRouterLoggers()
    {
    }

    /**
     * The byte arguments rise from debug to error, giving the four writers distinct, ordered
     * levels.
     */
    static 
    {
        debugLog = LogWriter.getLogWriter("SimRouter", (byte)10);
        infoLog = LogWriter.getLogWriter("SimRouter", (byte)20);
        warnLog = LogWriter.getLogWriter("SimRouter", (byte)40);
        errorLog = LogWriter.getLogWriter("SimRouter", (byte)50);
    }
}
