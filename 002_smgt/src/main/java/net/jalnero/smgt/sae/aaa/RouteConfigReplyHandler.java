/*
 * Decodes the answer to a route-config PPR and checks its first Result-Code against 2001. Any
 * other code is logged as a warning and added to the driver's message-error count. Send failures
 * and timeouts are only logged, and getReplyType reports 3.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.ResultCode;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;

/**
 * A route-config PPR and its answer; nothing waits on it, so the outcome is only logged and
 * counted.
 */
public class RouteConfigReplyHandler extends BaseReplyHandler {
    /**
     * Both writers share one name at different levels; the info message is built only when
     * isActive says it will be written.
     */
    private static LogWriter infoLog = LogWriter.getLogWriter("RouteConfigReplyHandler", (byte) 20);
    private static LogWriter warnLog = LogWriter.getLogWriter("RouteConfigReplyHandler", (byte) 40);

    public RouteConfigReplyHandler(Message msg, DiameterRouterDriver driver) {
        super(msg, null, driver);
    }

    public void handleReply(Message msg) {
        List values = (List) AVPCodec.decode(msg.avps).get(ResultCode.KEY);
        // An answer with no Result-Code AVP yields 0, which fails the 2001 test, so it is logged
        // as rejected with result-code 0 and counted as an error.
        int resultCode = (values == null || values.isEmpty()) ? 0 : ((ResultCode) values.get(0)).getValue();
        if (resultCode != 2001) {
            warnLog.println(new StringBuffer("route-config PPR[").append(description).append("] is rejected with result-code ").append(resultCode).toString());
            router.incrementNumberMsgErrors();
        } else if (infoLog.isActive()) {
            infoLog.println(new StringBuffer("route-config PPR[").append(description).append("] is accepted").toString());
        }
    }

    /**
     * Unlike a rejected answer, a failed send or a timeout moves no counter, and the backup flag
     * is ignored.
     */
    public void handleError(String reason, boolean backup) {
        warnLog.println(new StringBuffer("an error message is received[").append(description).append("]: ").append(reason).toString());
    }

    public int getReplyType() {
        return 3;
    }
}
