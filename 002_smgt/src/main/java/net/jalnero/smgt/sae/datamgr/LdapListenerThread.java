/*
 * Runs a daemon thread that keeps trying to bring up a DataManager until it succeeds or a stop is
 * requested. Each attempt connects, initialises with the stored properties and starts the
 * listeners, in that order. A DataManagerException is logged as an error and followed by a
 * 10-second wait before the next attempt. requestStop sets a volatile flag and interrupts the
 * thread, so a pending sleep ends at once and the loop exits.
 */
package net.jalnero.smgt.sae.datamgr;

import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;

public class LdapListenerThread
    extends Thread
{
    private volatile boolean stopRequested;

    private DataManager manager;
    private Properties properties;

    private LogWriter debugLog;
    private LogWriter infoLog;
    private LogWriter errorLog;

    final void connect()
        throws DataManagerException
    {
        manager.connect();
        manager.init(properties);
        manager.startListeners();
        if (debugLog.isActive())
            debugLog.println("Started listeners");
    }

    public final void run()
    {
        while (!stopRequested)
        {
            try
            {
                connect();
                // The loop ends after the first fully successful attempt.
                break;
            }
            catch (DataManagerException e)
            {
                errorLog.println("LDAP Connection error: " + e.getMessage() +
                        ". Will retry connection again.");
                try
                {
                    Thread.sleep(10000);
                }
                catch(InterruptedException ie) {}
            }
        }
    }

    void requestStop()
    {
        stopRequested = true;
        this.interrupt();
    }

    private final void clearStopped()
    {
        stopRequested = false;
    }

    public LdapListenerThread(
            DataManager manager,
            Properties properties,
            String componentName)
    {
        clearStopped();

        this.manager = manager;
        this.properties = properties;

        // As a daemon thread it does not keep the JVM alive.
        setDaemon(true);

        debugLog = LogWriter.getLogWriter(componentName, (byte) 10);
        infoLog = LogWriter.getLogWriter(componentName, (byte) 20);
        errorLog = LogWriter.getLogWriter(componentName, (byte) 50);
    }
}
