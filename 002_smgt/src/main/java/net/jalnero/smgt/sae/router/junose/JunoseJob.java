/*
 * Runs one driver job through runJob, which wraps the subclass's execute() with per-job
 * housekeeping. The thread is renamed to carry the context handle, any Throwable is logged and
 * handled, per-thread timings are reported, and the thread name is restored. Subclasses pass the
 * flow, handle, message id, kind, context manager and driver to the constructor. A failure outside
 * driver shutdown makes the driver shut down with an UNABLEPROCESS transport exception.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.Job;
import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.Reason;
import net.jalnero.smgt.sae.cops.ReportType;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;

// This class defines the template for jobs processed by the JUNOSe driver

public abstract class JunoseJob extends Job
{
    private static LogWriter errorLog = LogWriter.getLogWriter("JunoseJob", (byte) 50);

    private static LogWriter debugLog = LogWriter.getLogWriter("JunoseJob", (byte) 10);

    /**
     * Kind codes stored in the kind field; PostSyncJob passes KIND_NONE.
     */
    public static final byte KIND_NONE = 0;

    public static final byte KIND_REQ = 1;

    public static final byte KIND_DRQ = 2;

    public static final byte KIND_DEC = 3;

    public static final byte KIND_SSC = 4;

    public static final byte KIND_RPT = 5;

    // Message kind

    protected final byte kind;

    // Handle of the client context

    protected final Handle handle;

    // Message ID

    protected final int messageId;

    // Reference to context manager

    protected final ContextManager contextState;

    // Reference to driver
    protected final AbstractRouterDriver driver;

    /**
     * Neither field is assigned in this class; getReport and getReportType both return reportType.
     */
    protected Reason reason;
    protected ReportType reportType;

    public ReportType getReport() {
        return reportType;
    }
    
    public final void runJob()
    {
        // The original name is saved so the finally block can restore it for whatever the thread
        // runs next.
        String origName = Thread.currentThread().getName();

        // For example, a thread named "worker" becomes "worker/" plus the handle bytes as a
        // string, or "worker/NO_HANDLE" when the job has no handle.
        Thread.currentThread().setName(
                origName + '/'
                        + (handle != null ? COPSUtil.byteArrayToString(handle.getHandle())
                                : "NO_HANDLE"));
        
        try
        {
            // Any Throwable, Errors included, is caught, so a failing job never propagates out of
            // runJob.
            execute();
        }
        catch (Throwable t)
        {
            // Exceptions raised while the driver is already shutting down are logged at debug
            // level only and do not trigger a second shutdown.
            if (driver.isShuttingDown())
            {
                if (debugLog.isActive())
                {
                    debugLog.println("Unexpected exception while processing message"
                            + " during driver shutdown: ignored", t);
                }
            }
            else
            {
                errorLog.println("Unexpected exception while processing message " + this
                        + ", exception " + t + "; shutting down driver", t);

                // Tear down the connection on this unexpected error
                driver.shutdown(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
            }
        }
        finally
        {
            // The timer is per thread and may be null. Stopping, logging and then resetting it
            // means the next job on this thread starts from zero.
            JobTimings timer = driver.getThreadTimer();

            if (timer != null)
            {
                timer.stopAll();
                driver.timingLog.println(timer.toString());
                timer.reset();
            }
            
            // The name is restored in finally, so a handle never stays in the thread name after a
            // failed job.
            Thread.currentThread().setName(origName);
        }
    }

    public Reason getReason(){
    	return reason;
    }
    
    public ReportType getReportType(){
    	return reportType;
    }
    
    protected abstract void execute();

    protected JunoseJob(Flow flow, Handle handle, int messageId, byte kind,
            ContextManager contextState, AbstractRouterDriver driver)
    {
        super(flow);
        this.kind = kind;
        this.handle = handle;
        this.messageId = messageId;
        this.contextState = contextState;
        this.driver = driver;
    }
}
