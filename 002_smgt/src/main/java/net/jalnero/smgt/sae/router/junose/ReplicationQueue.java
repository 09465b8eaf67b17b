/*
 * Sends queued unsolicited messages of kinds 1, 3 and 5 through the COPS encoder. A timer task
 * sends at most ten messages per pass and then reschedules itself 1 ms later through AsyncCentral.
 * A kind-1 message marks its handle as pending until onDecision arrives, and later messages for
 * that handle stay queued meanwhile. enqueueAndWait blocks its caller until that decision,
 * shutdown or a timeout. The time from enqueueing one REQ to its decision decides isFastSync, and
 * all shared state is guarded by this object's monitor.
 */
package net.jalnero.smgt.sae.router.junose;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.async.AsyncCentral;
import net.jalnero.smgt.lib.async.AsyncTimerTask;
import net.jalnero.smgt.sae.cops.Context;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.NamedClientSI;
import net.jalnero.smgt.sae.cops.ReportType;
import net.jalnero.smgt.sae.cops.transport.COPSEncoder;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.copspr.COPSPRException;
import net.jalnero.smgt.sae.copspr.COPSPRObject;
import net.jalnero.smgt.sae.copspr.EncodedPRIData;
import net.jalnero.smgt.sae.copspr.ErrorPRID;
import net.jalnero.smgt.sae.copspr.GlobalProvisioningError;
import net.jalnero.smgt.sae.copspr.PRCProvisioningError;
import net.jalnero.smgt.sae.copspr.PRID;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpReplicationEntry;

class ReplicationQueue extends AsyncTimerTask
{
    private static final ReportType decisionType = new ReportType((short) 1);

    private static final ReportType successReportType =
            new ReportType((short) 2);

    /**
     * Context object appended to every kind-1 message after its handle.
     */
    private static final Context replicationContext = new Context(8);

    /**
     * Upper bound for each enqueueAndWait call and the basis of the isFastSync threshold.
     */
    private final long waitTimeoutMillis;

    /**
     * Maps a handle to the kind-1 message sent for it and still awaiting a decision. nextMessage
     * holds back other messages for a handle in this map, so each handle has at most one entry.
     */
    private Map pendingRequests;

    /**
     * Messages whose enqueueAndWait callers are blocked; onDecision removes them and wakes the
     * waiters.
     */
    private Set awaitingAck;

    private LinkedList messageQueue;

    /**
     * The one REQ whose round trip is being measured. pendingSince is its enqueue time, so
     * lastLatency includes the time spent queued.
     */
    private UnsolicitedMessage timedMessage;

    private long pendingSince;

    private long lastLatency;

    private boolean shuttingDown;

    private final COPSEncoder encoder;

    private final AsyncCentral central;

    private final Replicator driver;

    /**
     * Incremented per message sent and reset to zero by shutdown.
     */
    private int replicatedCount;

    /**
     * Until enable() is called, enqueue never picks a message for latency timing.
     */
    private boolean ready;

    synchronized void enable()
    {
        this.ready = true;
    }

    // Queues the specified message for replication
    synchronized void enqueue(UnsolicitedMessage msg)
    {
        // Kind 1 is a REQ
        if (msg.kind == 1 && timedMessage == null && ready)
        {
            // Only a REQ enqueued while no other REQ is being timed is measured; others go
            // unmeasured until onDecision clears timedMessage.
            timedMessage = msg;
            pendingSince = System.currentTimeMillis();
        }

        messageQueue.addLast(msg);
    }

    synchronized void enqueueAndWait(UnsolicitedMessage msg)
            throws InterruptedException, IOException
    {
        // Messages enqueued this way are never chosen for latency timing.
        messageQueue.addLast(msg);
        awaitingAck.add(msg);

        long beginWait = System.currentTimeMillis();
        long now = beginWait;

        // The elapsed time is recomputed after every wake-up, so notifications meant for other
        // messages only shorten the remaining wait. For example, with a 4000 ms timeout, a wake-up
        // at 1500 ms leads to a new wait of 2500 ms.
        while (!shuttingDown && now - beginWait < waitTimeoutMillis && awaitingAck.contains(msg))
        {
            // The loop condition keeps this argument above zero, so it never becomes wait(0),
            // which would wait without limit.
            wait(waitTimeoutMillis - (now - beginWait));
            now = System.currentTimeMillis();
        }

        // Shutdown is checked before the acknowledgement, so a caller gets InterruptedException
        // during shutdown even if its decision already arrived.
        if (shuttingDown)
        {
            throw new InterruptedException("Shutting down message queue");
        }

        if (awaitingAck.contains(msg))
        {
            // The message stays in messageQueue and awaitingAck; it can still be sent, and a later
            // decision removes it.
            throw new IOException("REQ timed out");
        }
    }

    synchronized void onDecision(Handle handle) throws COPSTransportException
    {
        // Clearing the handle lets nextMessage release the messages held back for it.
        UnsolicitedMessage msg = (UnsolicitedMessage) pendingRequests.remove(handle);
        if (msg == null)
        {
            // Thrown before any state changes or any DEC is sent.
            throw new IllegalStateException("Received NULL DEC for non-pending REQ on " + handle);
        }

        if (awaitingAck.remove(msg))
        {
            // All waiters are woken; each rechecks whether its own message is still in
            // awaitingAck.
            notifyAll();
        }

        if (msg == timedMessage)
        {
            lastLatency = System.currentTimeMillis() - pendingSince;
            timedMessage = null;
        }

        // The reply reuses the REQ's message id and handle, followed by decisionType.
        sendDecision(msg);
    }

    private final void sendDecision(UnsolicitedMessage msg) throws COPSTransportException
    {
        encoder.createMessage(msg.messageId, (byte) 1, (byte) 3);
        encoder.appendObject(msg.handle);
        encoder.appendObject(decisionType);
        encoder.send();
    }

    synchronized void shutdown()
    {
        if (driver.infoLog.isActive())
        {
            driver.infoLog.println("Shutting down message queue");
        }

        // The flag makes blocked enqueueAndWait callers throw and makes any later run cancel
        // itself.
        shuttingDown = true;
        replicatedCount = 0;
        cancel();
        notifyAll();
    }

    private final UnsolicitedMessage nextMessage()
    {
        if (messageQueue.isEmpty())
        {
            return null;
        }

        // Remove the first message that does not have an associated REQ pending a DEC

        UnsolicitedMessage msg;
        // The scan runs in FIFO order and skips handles with a pending REQ, so order is kept per
        // handle while other handles proceed. For example, with [REQ h1, RPT h1, REQ h2] and h1
        // pending, REQ h2 is returned first.
        Iterator iter = messageQueue.iterator();
        while (iter.hasNext())
        {
            msg = (UnsolicitedMessage) iter.next();

            if (!pendingRequests.containsKey(msg.handle))
            {
                // Only kind 1 blocks its handle; kinds 3 and 5 are removed without waiting for
                // anything.
                if (msg.kind == 1)
                {
                    pendingRequests.put(msg.handle, msg);
                }

                iter.remove();
                return msg;
            }
        }

        // Every queued message belongs to a pending handle, so this pass sends nothing.
        return null;
    }

    public synchronized void run()
    {
        if (shuttingDown)
        {
            if (driver.infoLog.isActive())
            {
                driver.infoLog.println("Queue has been shut down: cancelling task");
            }

            cancel();
            return;
        }

        // run holds the monitor while sending, so limiting a pass to ten messages lets enqueue,
        // onDecision and waiters get in between passes.
        int batch = 10;

        for (UnsolicitedMessage msg = nextMessage(); msg != null; msg = nextMessage())
        {
            if (driver.debugLog.isActive())
            {
                driver.debugLog.println("Replicating message: " + msg);
            }

            try
            {
                switch (msg.kind)
                {
                case 1:
                    encoder.createMessage(msg.messageId, (byte) 0, (byte) 1);
                    encoder.appendObject(msg.handle);
                    encoder.appendObject(replicationContext);
                    // Each entry adds a PRID object and an encoded data object; every 100 entries
                    // go out as a separate NamedClientSI. For example, 250 entries give groups of
                    // 100, 100 and 50, while 200 entries give exactly two groups because flushed
                    // is true at the end.
                    if (msg.pris != null)
                    {
                        int i = 1;
                        boolean flushed = true;
                        NamedClientSI si = new NamedClientSI();
                        COPSPRObject priObject;
                        for (Iterator iter = msg.pris.iterator(); iter.hasNext(); i++)
                        {
                            BaseEntry sh = (BaseEntry) iter.next();
                            priObject = new COPSPRObject(new PRID(sh.getPrid()));
                            si.add(priObject);
                            priObject = new COPSPRObject(new EncodedPRIData(sh));
                            si.add(priObject);
                            flushed = false;

                            if (i % 100 == 0)
                            {
                                encoder.appendObject(si);
                                si = new NamedClientSI();
                                flushed = true;
                            }
                        }

                        if (!flushed)
                        {
                            encoder.appendObject(si);
                        }
                    }
                    encoder.send();
                    ++replicatedCount;
                    break;

                case 3:
                    encoder.createMessage(msg.messageId, (byte) 0, (byte) 4);
                    encoder.appendObject(msg.handle);
                    encoder.appendObject(msg.reason);
                    encoder.send();
                    ++replicatedCount;
                    break;

                case 5:
                    encoder.createMessage(msg.messageId, (byte) 0, (byte) 3);
                    encoder.appendObject(msg.handle);
                    {
                        NamedClientSI clientSI = new NamedClientSI();

                        // A kind-5 message without error info aborts the connection and ends the
                        // task without rescheduling.
                        if (msg.error != null)
                        {
                            encoder.appendObject(successReportType);
                            
                            JunoseIpReplicationEntry replEntry = new JunoseIpReplicationEntry();
                            // The replication entry, with prid 1 and the transaction id from the
                            // error, comes first in the client SI, ahead of the error objects.
                            replEntry.junoseIpReplicationPrid.setValue(1L);
                            replEntry.junoseIpReplicationTransactionId.setValue(msg.error
                                    .getReplicationTransId());
                            
                            clientSI.add(new COPSPRObject(new PRID(replEntry.getPrid())));
                            clientSI.add(new COPSPRObject(new EncodedPRIData(replEntry)));
                            
                            // A zero global code means per-class errors: the list alternates Prid
                            // and PrcError and is read two items per iteration.
                            if (msg.error.getGpeCode() == 0)
                            {
                                Iterator iter = msg.error.getPrcErrors().iterator();
                                while(iter.hasNext())
                                {
                                    Prid prid = (Prid) iter.next(); 
                                    clientSI.add(new COPSPRObject(new ErrorPRID(prid)));

                                    COPSPRException.PrcError err = (COPSPRException.PrcError) iter.next();
                                    clientSI.add(new COPSPRObject(new PRCProvisioningError(
                                            err.code, err.subCode)));
                                }
                            }
                            else
                            {
                                clientSI.add(new COPSPRObject(new GlobalProvisioningError(msg
                                        .error.getGpeCode(), msg.error.getGpeSubCode())));
                            }
                            
                            encoder.appendObject(clientSI);
                            encoder.send();
                            ++replicatedCount;
                        }
                        else
                        {
                            driver.errorLog
                                    .println("SUCCESS RPT not to be dublicated " + msg
                                            + ": closing connection");
                            driver.abort(null);
                            // Returning here skips the reschedule at the end, so no further passes
                            // run.
                            return;
                        }
                    }
                    break;

                default:
                    driver.errorLog.println("Unexpected replication message " + msg
                            + ": closing connection");
                    driver.abort(null);
                    return;
                }
            }
            catch (COPSTransportException cste)
            {
                driver.errorLog.println("Failed to send replication message " + msg + " due to "
                        + cste + ": closing connection");
                // A transport failure aborts with a null argument, while the unexpected-exception
                // path below passes UNABLEPROCESS.
                driver.abort(null);
                return;
            }
            catch (Throwable t)
            {
                driver.errorLog
                        .println("Unexpected exception while replicating message " + msg
                                + " due to " + t + ": closing connection");

                driver.abort(new COPSTransportException(COPSTransportException.UNABLEPROCESS));
                return;
            }

            // The loop stops after ten sends; the remaining messages wait for the next pass.
            if (--batch == 0)
            {
                break;
            }
        }

        // Also reached with an empty queue, so the task keeps polling every millisecond until
        // shutdown or an abort return.
        central.schedule(this, 1L);
    }

    // If true, we're able to quickly process incoming decisions.
    synchronized boolean isFastSync()
    {
        // For example, with a 4000 ms timeout, the latency must be between 1 and 1000 ms. Zero
        // means no REQ has been measured yet.
        return lastLatency > 0 && lastLatency <= waitTimeoutMillis / 4;
    }

    int queueSize()
    {
        // Counts messages not yet sent; REQs already sent but awaiting a decision are not
        // included.
        return this.messageQueue.size();
    }

    int getReplicatedCount()
    {
        return replicatedCount;
    }

    private final void initialize()
    {
        this.pendingRequests = new HashMap(100);
        this.awaitingAck = new HashSet(100);
        this.messageQueue = new LinkedList();
        this.shuttingDown = false;
        this.replicatedCount = 0;
        this.ready = false;
    }

    ReplicationQueue(COPSEncoder encoder, AsyncCentral central, Replicator driver,
            long waitTimeoutMillis)
    {
        initialize();

        this.encoder = encoder;
        this.central = central;
        this.driver = driver;
        this.waitTimeoutMillis = waitTimeoutMillis;

        // This first run sees an empty queue and only schedules the next pass on central.
        run();
    }
}
