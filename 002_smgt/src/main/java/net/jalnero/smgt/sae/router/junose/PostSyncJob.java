/*
 * Re-checks a client context's synchronization state after it has been queued on a JobQueue. If
 * the context is still known to the context manager, the job refreshes it, and when the context
 * still cannot proceed it hands itself back to the callback through onAdded. The job always
 * finishes with onRemoved, and it is built with KIND_NONE and the client type's message id.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;

class PostSyncJob extends JunoseJob
{
    private static LogWriter log = LogWriter.getLogWriter("PostSyncJob", (byte) 10);

    private final ClientState targetContext;

    private final StateCallback callback;

    protected void execute()
    {
        // Timing is only recorded when the driver has a timer for this thread; it captures the job
        // age and the flow's age and size.
        JobTimings timer = driver.getThreadTimer();
        if (timer != null)
        {
            timer.start("PostSync", handle, getAge(), getFlow().getAge(), getFlow().size());
        }

        // Lookup is by client type and handle; null means the context was removed after this job
        // was queued, so only a log line is written.
        if (contextState.getContext(targetContext.clientType, targetContext.handle) != null)
        {// Refresh synchronization state
            targetContext.handleRefresh();

            if (!targetContext.canProceed())
            {// Add this job back for later execution
                // Re-adding happens before the onRemoved call below, so the callback sees the add
                // first and then the removal of this run.
                callback.onAdded(this);
            }
        }
        else
        {
            if (log.isActive())
            {
                log.println("Skipping job for removed context " + targetContext);
            }
        }

        // Reached on every path, including after a re-add or a skip.
        callback.onRemoved(this);
    }

    public String toString()
    {
        return "PostSyncJob: target context = " + targetContext;
    }

    public PostSyncJob(ClientState targetContext, ContextManager contextState,
            JobQueue flow, StateCallback callback, AbstractRouterDriver driver)
    {
        // The handle and message id come from the target context itself.
        super(flow, targetContext.handle, targetContext.clientType.getMessageId(), JunoseJob.KIND_NONE,
                contextState, driver);
        this.targetContext = targetContext;
        this.callback = callback;
    }
}
