package net.jalnero.smgt.sae.aaa;

import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;
import net.jalnero.smgt.sae.util.SequenceGenerator;

/**
 * A request the SAE sends to the Diameter server, and the handling of its answer. The
 * description is the correlation id the request is sent and answered under.
 */
public abstract class BaseReplyHandler {
    protected Message message;
    protected Object context;
    protected DiameterRouterDriver router;
    protected String sessionId;
    protected String description;

    protected BaseReplyHandler(Message msg, Object source, DiameterRouterDriver driver) {
        message = msg;
        context = source;
        router = driver;
        description = getKey();
    }

    /**
     * Returns a key built from the command code and a sequence counter.
     */
    public String getKey() {
        return new StringBuffer().append(message.commandFlagsAndCode & 0xFFFFFF).append(':')
            .append(SequenceGenerator.getInstance().nextCounter()).toString();
    }

    public String getDescription() {
        return description;
    }

    public Message getMessage() {
        return message;
    }

    /** 0 for an SRQ, 1 for a policy PPR, 2 for an ASR, 3 for a route-config PPR. */
    public abstract int getReplyType();

    /** Handles the answer to the request. */
    public abstract void handleReply(Message msg);

    /** Handles a failed send (backup false) or a timeout (backup true). */
    public abstract void handleError(String reason, boolean backup);

    /** Maps an answer's Result-Code: 2001 to 0, 5002 (unknown session) to 3, any other to 2. */
    protected static int toReplyCode(long resultCode) {
        return resultCode == 2001 ? 0 : resultCode == 5002 ? 3 : 2;
    }

    public String toString() {
        return description;
    }

    /**
     * The outcome handed to the waiting driver: 0 success, 1 error or timeout, 2 rejected,
     * 3 unknown session.
     */
    public static class ReplyResult {
        private int code;
        private String reason;

        public ReplyResult() {
        }

        public ReplyResult(int code) {
            this.code = code;
        }

        public ReplyResult(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
