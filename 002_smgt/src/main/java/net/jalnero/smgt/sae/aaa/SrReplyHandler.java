/*
 * Records the Session-Id of an outgoing SRQ, then turns its answer or its failure into a
 * SyncReplyResult. That result goes to onSyncResponse, so the router must be an IseRouterDriver or
 * the cast fails. The answer's Result-Code passes through toReplyCode, and a failure always
 * reports code 1.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.JuniperSynchronizationType;
import net.jalnero.smgt.diameter.avp.ResultCode;
import net.jalnero.smgt.diameter.avp.SessionId;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;
import net.jalnero.smgt.sae.router.diameter.IseRouterDriver;

/**
 * A state-synchronization request (SRQ) and its answer, which is handed to the ISE driver
 * waiting in queryAckStatus.
 */
public class SrReplyHandler extends BaseReplyHandler {
    private static LogWriter infoLog = LogWriter.getLogWriter("SrReplyHandler", (byte) 20);
    private static LogWriter warnLog = LogWriter.getLogWriter("SrReplyHandler", (byte) 40);

    public SrReplyHandler(Message msg, DiameterRouterDriver driver) {
        super(msg, null, driver);
        List ids = (List) AVPCodec.decode(msg.avps).get(SessionId.KEY);
        // The Session-Id is taken from the request itself and is null when the request has none;
        // it stands in for an answer or error that names no session.
        sessionId = (ids == null || ids.isEmpty()) ? null : ((SessionId) ids.get(0)).getStringValue();
    }

    public void handleReply(Message msg) {
        Map avps = AVPCodec.decode(msg.avps);
        List values = (List) avps.get(ResultCode.KEY);
        // A missing Result-Code becomes 0, and toReplyCode maps 0 to 2, so the driver sees a
        // rejection with the reason "SRA result-code 0".
        int resultCode = (values == null || values.isEmpty()) ? 0 : ((ResultCode) values.get(0)).getValue();
        values = (List) avps.get(SessionId.KEY);
        String sid = (values == null || values.isEmpty()) ? sessionId : ((SessionId) values.get(0)).getStringValue();
        values = (List) avps.get(JuniperSynchronizationType.KEY);
        // -1 marks an answer that carries no synchronization type.
        int syncType = (values == null || values.isEmpty()) ? -1 : ((JuniperSynchronizationType) values.get(0)).getValue();
        if (infoLog.isActive())
            infoLog.println(new StringBuffer("SRA[").append(description).append("] result-code=").append(resultCode)
                .append(" sync-type=").append(syncType).toString());
        // For example, 2001 gives code 0 with a null reason, and 5002 gives code 3 with the reason
        // "SRA result-code 5002".
        int code = toReplyCode(resultCode);
        ((IseRouterDriver) router).onSyncResponse(new SyncReplyResult(code, code == 0 ? null : "SRA result-code " + resultCode, sid, syncType));
    }

    public void handleError(String reason, boolean backup) {
        warnLog.println(new StringBuffer("an error message is received[").append(description).append("]: ").append(reason).toString());
        // Only a failed send (backup false) counts as a state write; a timeout does not. Both
        // paths still hand the driver a result, with code 1 and sync type -1.
        if (!backup)
            router.incrementNumberStateWrites();
        ((IseRouterDriver) router).onSyncResponse(new SyncReplyResult(1, reason, sessionId, -1));
    }

    public int getReplyType() {
        return 0;
    }

    /** The answer to an SRQ: the session it names and the synchronization type granted. */
    public static class SyncReplyResult extends ReplyResult {
        private final String sessionId;
        private final int syncType;

        SyncReplyResult(int code, String reason, String sessionId, int syncType) {
            super(code, reason);
            this.sessionId = sessionId;
            this.syncType = syncType;
        }

        public String getSessionId() {
            return sessionId;
        }

        public int getSyncType() {
            return syncType;
        }
    }
}
