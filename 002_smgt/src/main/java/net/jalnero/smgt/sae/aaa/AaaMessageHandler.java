/*
 * Takes solicited Diameter requests from AAA drivers, finds or creates the session each one
 * belongs to, and queues an AAASolicitedJob for it on one thread pool shared by all drivers. A
 * request that cannot be matched to a session is answered at once through the driver's PPR channel
 * with an error result code. Each router name gets one Flow, created on its first request and kept
 * in a map guarded by the map's own lock. The single instance comes from getInstance, so the pool
 * settings apply to every driver.
 */
package net.jalnero.smgt.sae.aaa;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.SessionId;
import net.jalnero.smgt.diameter.diameterSvr.DiameterServer;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.ScfqScheduler;
import net.jalnero.smgt.sae.router.diameter.AAAExtIntf;
import net.jalnero.smgt.sae.router.diameter.AAARouterDriver;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;
import net.jalnero.smgt.sae.router.diameter.DiameterSession;

/**
 * Singleton that dispatches the requests of AAA (session recovery) drivers: it matches each
 * request to its session, creating the session on an initial AAR, and runs an AAASolicitedJob
 * for it on a pool shared by all drivers, with one flow per driver.
 */
public class AaaMessageHandler implements ThreadFactory {
    private static final String LOGGER_NAME = "AAAMsgHandler";
    private static LogWriter debugLog = LogWriter.getLogWriter(LOGGER_NAME, (byte) 10);
    private static LogWriter warnLog = LogWriter.getLogWriter(LOGGER_NAME, (byte) 40);

    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static AaaMessageHandler INSTANCE = null;

    /** Router name to Flow. */
    private final Map flows = new HashMap();
    private final PooledExecutor executor;
    private final ThreadGroup threadGroup = new ThreadGroup(LOGGER_NAME);
    private int threadCount;

    public static synchronized AaaMessageHandler getInstance() {
        if (INSTANCE == null)
            INSTANCE = new AaaMessageHandler();
        return INSTANCE;
    }

    private AaaMessageHandler() {
        // The pool queues jobs through a ScfqScheduler and takes its threads from newThread below.
        executor = new PooledExecutor(new ScfqScheduler());
        executor.setThreadFactory(this);
    }

    public void setMinPoolSize(int c) {
        executor.setMinimumPoolSize(c);
    }

    public void setKeepAliveTime(long millis) {
        executor.setKeepAliveTime(millis);
    }

    public Thread newThread(Runnable command) {
        // Threads join one thread group and are named after the logger with a running count, so
        // the third thread is "AAAMsgHandler-3".
        Thread t = new Thread(threadGroup, command, LOGGER_NAME + '-' + (++threadCount));
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    /** Returns 0 for a router with no flow yet. */
    public int getQueueSize(String routerName) {
        Flow f;
        synchronized (flows) {
            f = (Flow) flows.get(routerName);
        }
        // The flow is looked up under the lock, but its size is read outside it.
        return f == null ? 0 : f.size();
    }

    /**
     * Dispatches a request. A request without a Session-Id is answered with 5005; an unknown
     * session is created by an AAR (command 265) and answered with 5002 otherwise.
     */
    public void dispatch(DiameterRouterDriver router, DiameterServer server, String host, String realm,
            String correlationId, Message msg, int code, Map avps) {
        SolicitedReplyFactory replies = SolicitedReplyFactory.getInstance();
        // Only the first Session-Id is used. Without one, the request is answered with 5005
        // (missing AVP) and a new, empty SessionId.
        List ids = (List) avps.get(SessionId.KEY);
        if (ids == null || ids.isEmpty()) {
            warnLog.println("'Session-Id' is missing in the solicited message: " + correlationId);
            router.getPprChannel().sendReply(server, host, realm, correlationId,
                replies.createErrorReply(msg, avps, 5005, new SessionId()));
            return;
        }
        String sid = ((SessionId) ids.get(0)).getStringValue();
        AAAExtIntf intf = (AAAExtIntf) router.getSessionById(sid);
        boolean created = false;
        if (intf == null) {
            // Only an AAR (265) opens a session. An accounting request (271) gets an accounting
            // answer, a session-termination request (275) a termination answer, and any other
            // command an error reply, all with 5002 (unknown session).
            if (code != 265) {
                warnLog.println("no session for message[" + correlationId + "]: " + sid);
                router.getPprChannel().sendReply(server, host, realm, correlationId, code == 271
                    ? replies.createAcAnswer(msg, avps, 5002, host, realm, (SessionId) ids.get(0))
                    : code == 275 ? replies.createStAnswer(msg, avps, 5002, host, realm, (SessionId) ids.get(0))
                    : replies.createErrorReply(msg, avps, 5002, null));
                return;
            }
            intf = new AAAExtIntf(router, -1);
            try {
                // An AVP that init rejects is answered with 5004, naming the attribute type, and
                // the session is not stored.
                intf.init(avps);
            } catch (DiameterSession.DiameterAttributeException e) {
                warnLog.println("invalid AVP in message[" + correlationId + "]: " + e);
                router.getPprChannel().sendReply(server, host, realm, correlationId,
                    replies.createErrorReply(msg, avps, 5004, e.getAttributeType()));
                return;
            }
            // The session is stored on the driver before the job is queued, so later requests with
            // the same id find it. The created flag tells the job that the session is new.
            router.putSession(sid, intf);
            created = true;
            if (debugLog.isActive())
                debugLog.println("new session for message[" + correlationId + "]: " + sid);
        }
        Flow flow;
        synchronized (flows) {
            // Flows are created on demand under the map's lock, so concurrent requests from one
            // router share a single Flow.
            flow = (Flow) flows.get(router.getRouterName());
            if (flow == null)
                flows.put(router.getRouterName(), flow = new Flow());
        }
        try {
            executor.execute(new AAASolicitedJob(flow, (AAARouterDriver) router, intf, server, host, realm,
                correlationId, msg, avps, created));
        } catch (InterruptedException x) {
            // If queueing is interrupted, the request is only logged and no reply is sent.
            warnLog.println("execution interrupted: " + correlationId);
        }
    }
}
