/*
 * Handles the answer to an abort-session request on a Diameter session and hands its outcome to
 * the driver under the session id. getKey must run before handleReply or handleError, because it
 * sets the sessionId they deliver to.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.ResultCode;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;
import net.jalnero.smgt.sae.router.diameter.DiameterSession;
import net.jalnero.smgt.sae.util.SequenceGenerator;

/**
 * An abort-session request (ASR) and its answer, which is delivered to the driver waiting on the
 * session.
 */
public class AsReplyHandler extends BaseReplyHandler {
    private static LogWriter infoLog = LogWriter.getLogWriter("AsReplyHandler", (byte) 20);
    private static LogWriter warnLog = LogWriter.getLogWriter("AsReplyHandler", (byte) 40);

    public AsReplyHandler(Message msg, DiameterSession session, DiameterRouterDriver driver) {
        super(msg, session, driver);
    }

    public String getKey() {
        // Each call takes a new counter value, so a key is command code 274, the session id and
        // that counter, for example "274:abc:17".
        sessionId = ((DiameterSession) context).getSessionId();
        return new StringBuffer("274:").append(sessionId).append(':')
            .append(SequenceGenerator.getInstance().nextCounter()).toString();
    }

    public void handleReply(Message msg) {
        Map avps = AVPCodec.decode(msg.avps);
        List values = (List) avps.get(ResultCode.KEY);
        // A missing Result-Code is passed on to toReplyCode as 0.
        int resultCode = (values == null || values.isEmpty()) ? 0 : ((ResultCode) values.get(0)).getValue();
        if (infoLog.isActive())
            infoLog.println(new StringBuffer("ASA[").append(description).append("] result-code=").append(resultCode).toString());
        int code = toReplyCode(resultCode);
        // A reply code of 2 counts as a message error, and only code 0 is delivered without a
        // message.
        if (code == 2)
            router.incrementNumberMsgErrors();
        router.deliverReply(sessionId, new ReplyResult(code, code == 0 ? null : "ASA result-code " + resultCode), false);
    }

    public void handleError(String reason, boolean backup) {
        warnLog.println(new StringBuffer("an error message is received[").append(description).append("]: ").append(reason).toString());
        // Resyncs are counted only when the error does not come from a backup; either way the
        // driver gets reply code 1 with the reason.
        if (!backup)
            router.incrementNumberResyncs();
        router.deliverReply(sessionId, new ReplyResult(1, reason), false);
    }

    public int getReplyType() {
        return 2;
    }
}
