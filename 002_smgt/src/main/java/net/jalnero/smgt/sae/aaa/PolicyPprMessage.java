/*
 * Turns the reply to a policy request into a Result and hands it to the router. The constructor
 * captures the install and remove policy names of the session behind the source. handleReply
 * decodes the reply AVPs, stores auth context on AAA sessions, folds the Result-Code and each
 * Juniper-Policy-Success and Juniper-Policy-Failed AVP into the Result, and delivers it under
 * sessionId. getKey sets the sessionId that handleReply and handleError pass to deliverReply. The
 * Result code is 0 on success, 1 when only cause-10000 failures occurred or handleError was
 * called, and 2 after any other failure.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.FailedAvp;
import net.jalnero.smgt.diameter.avp.JuniperPolicyAction;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailed;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailedCause;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailedReason;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.diameter.avp.JuniperPolicySuccess;
import net.jalnero.smgt.diameter.avp.JuniperServiceCorrelationId;
import net.jalnero.smgt.diameter.avp.ResultCode;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.diameter.AAAExtIntf;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;
import net.jalnero.smgt.sae.router.diameter.DiameterSession;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.util.SequenceGenerator;

/**
 * This class represents a Diameter policy PP-Request message and handles
 * its reply.
 */
public class PolicyPprMessage extends BaseReplyHandler {
    /**
     * The three writers share one name and differ only in the level byte; infoLog output is
     * guarded by isActive, while warnings and errors are printed unconditionally.
     */
    private static LogWriter infoLog = LogWriter.getLogWriter("PolicyPPRMsg", (byte) 10);
    private static LogWriter warnLog = LogWriter.getLogWriter("PolicyPPRMsg", (byte) 40);
    private static LogWriter errorLog = LogWriter.getLogWriter("PolicyPPRMsg", (byte) 50);

    // policy names
    private String installPolicyName;
    /**
     * Both names come from the interface session in the constructor and stay null when none was
     * found; handleReply flags the Result when a failed policy carries one of these names.
     */
    private String removePolicyName;

    /**
     * Returns a key built from the session id and a sequence counter.
     */
    public String getKey() {
        // Refreshes the inherited sessionId from the context on every call; for any other context
        // type it keeps its current value. Each call draws a new counter, so two calls for one
        // session give different keys.
        if(context instanceof DiameterSession)
            sessionId = ((DiameterSession) context).getSessionId();
        else if(context instanceof ServiceSession)
            sessionId = ((ServiceSession) context).getRadiusSessionId();

        // For example, session id "s1" and counter 7 give "288:s1:7".
        return new StringBuffer("288:")
            .append(sessionId)
            .append(':').append(SequenceGenerator.getInstance().nextCounter())
            .toString();
    }

    /**
     * This method is to be executed when a reply is received.
     */
    public void handleReply(Message msg) {
        if(infoLog.isActive())
            infoLog.println(new StringBuffer("processing policy PP-Reply: ").append(description).toString());

        DiameterSession iccSession = null;
        // A ServiceSession is reached through its PAP, SAP and ICC chain; a context of any other
        // type leaves iccSession null.
        if(context instanceof DiameterSession)
            iccSession = (DiameterSession)context;
        else if(context instanceof ServiceSession)
            iccSession = (DiameterSession)((ServiceSession)context).getPAP().getSap().getICC();

        // The decoded map holds, for each AVP key, a List of the AVPs of that type found in the
        // reply.
        Map avps = AVPCodec.decode(msg.avps);

        if(iccSession != null) {
            // Only AAA sessions store the auth context; a missing session is logged as an error
            // and processing goes on.
            if(iccSession.isAAASession())
                ((AAAExtIntf)iccSession).storeAuthContextOnly(avps);
        } else {
            errorLog.println(new StringBuffer("cannot find the interface object: ").append(description).toString());
        }

        Result result = new Result();
        boolean success = true;
        // 0 while only accounting-related failures were seen, 1 once a real error occurred
        int rejectLevel = 0;
        StringBuffer errMessage = null;

        // process the result code
        List values = (List) avps.get(ResultCode.KEY);
        // A missing or empty Result-Code leaves success true, so the outcome then depends only on
        // the policy AVPs.
        if(values != null && !values.isEmpty()) {
            int code = ((ResultCode)values.get(0)).getValue();
            if(infoLog.isActive())
                infoLog.println(new StringBuffer("result-code=").append(code).toString());

            // Any code other than 2001 marks a hard failure even when no policy AVP reports one,
            // and starts the reason text.
            if(code != 2001) {
                errMessage = new StringBuffer();
                errMessage.append("syntax error in PPR: ");

                // dump the failed AVP's, if any
                values = (List) avps.get(FailedAvp.KEY);
                if(values != null) {
                    // Items of all Failed-AVPs are joined with ", "; two Failed-AVPs holding a,b
                    // and c give "syntax error in PPR: a, b, c".
                    for(Iterator it = values.iterator(); it.hasNext(); ) {
                        FailedAvp failedAVP = (FailedAvp) it.next();
                        for(Iterator it2 = failedAVP.iterator(); it2.hasNext(); ) {
                            errMessage.append(it2.next());
                            if(it2.hasNext())
                                errMessage.append(", ");
                        } // for(Iterator it2 ...)

                        if(it.hasNext())
                            errMessage.append(", ");
                    } // for(Iterator it ...)

                    // Logged only when Failed-AVPs are present; otherwise the reason is the prefix
                    // alone.
                    warnLog.println(new StringBuffer("PPA[").append(description).append("] failed-AVP: ").append(errMessage.toString()).toString());
                } // if(values ...)

                success = false;
                rejectLevel = 1;
            } // if(code != 2001)
        } else {
            if(infoLog.isActive())
                infoLog.println("result-code not found.");
        }

        // process the Juniper-Policy-Success
        values = (List) avps.get(JuniperPolicySuccess.KEY);
        // Each success AVP overwrites the correlation id, so with several the last one wins, and
        // with none it stays null.
        if(values != null) {
            for(Iterator it = values.iterator(); it.hasNext(); ) {
                JuniperPolicySuccess success_avp = (JuniperPolicySuccess) it.next();

                JuniperPolicyName avp = success_avp.getJuniperPolicyName();
                String policyName = null;
                if(avp != null)
                    policyName = avp.getStringValue();

                JuniperServiceCorrelationId corrAVP = success_avp.getJuniperServiceCorrelationId();
                String correlationId = null;
                if(corrAVP != null)
                    correlationId = corrAVP.getStringValue();

                if(infoLog.isActive())
                    infoLog.println(new StringBuffer("policy[").append(policyName)
                            .append("] has service-correlation-id '")
                            .append(correlationId).append('\'').toString());

                result.setCorrelationId(correlationId);
            } // for(Iterator it = values ...)
        }

        // process the Juniper-Policy-Failed
        values = (List) avps.get(JuniperPolicyFailed.KEY);
        if(values != null) {
            // A newline separates the policy reasons from any Result-Code text already in the
            // message.
            if(errMessage == null)
                errMessage = new StringBuffer();
            else
                errMessage.append("\n");

            for(Iterator it = values.iterator(); it.hasNext(); ) {
                JuniperPolicyFailed fail_avp = (JuniperPolicyFailed) it.next();

                JuniperPolicyName avp = fail_avp.getJuniperPolicyName();
                String policyName = null;
                if(avp != null)
                    policyName = avp.getStringValue();

                JuniperPolicyFailedReason reasonAVP = fail_avp.getJuniperPolicyFailedReason();
                String reason = null;
                if(reasonAVP != null)
                    reason = reasonAVP.getStringValue();

                JuniperPolicyFailedCause eventAVP = fail_avp.getJuniperPolicyFailedCause();
                // A missing cause stays 0 and so counts as a rejection.
                int cause = 0;
                if(eventAVP != null)
                    cause = eventAVP.getValue();

                // Cause 10000 only bumps the accounting error counter and leaves rejectLevel as it
                // was, but success is still cleared below.
                if(cause != 10000) {
                    // policy rejected
                    rejectLevel = 1;
                } else {
                    router.incrementNumberAccountingErrors();
                }

                warnLog.println(new StringBuffer("policy[").append(policyName)
                        .append("] is rejected in message[").append(description)
                        .append("] with cause code '")
                        .append(cause)
                        .append("': ").append(reason).toString());

                // store the message into error message
                errMessage.append(reason);
                // Reasons are joined by newlines; a missing reason is appended as the text "null",
                // as StringBuffer does for a null String.
                if(it.hasNext())
                    errMessage.append("\n");

                // record which policy operations failed
                if(iccSession != null && iccSession.tracksPolicyResults()) {
                    // Reached only when the session tracks policy results; action 0 sets
                    // failedInstall, and the policy name is matched against the names captured at
                    // construction.
                    JuniperPolicyAction actionAVP = fail_avp.getJuniperPolicyAction();
                    if(actionAVP != null) {
                        int action = actionAVP.getValue();
                        warnLog.println(new StringBuffer("rejected policy action: ").append(action).toString());
                        if(action == 0)
                            result.setFailedInstall(true);
                    }

                    if(installPolicyName != null && installPolicyName.equals(policyName)) {
                        // install Dynamic Policy has failed
                        result.setInstallPolicyFailed(true);
                    }

                    if(removePolicyName != null && removePolicyName.equals(policyName)) {
                        // remove Dynamic Policy has failed
                        result.setRemovePolicyFailed(true);
                    }
                }

                // Any failed-policy AVP makes the reply unsuccessful, whatever its cause.
                success = false;
            } // for(Iterator it = values ...)
        } // if(values ...)

        if(success) {
            // success
            result.setCode(0);
        } else {
            // rejectLevel 0 gives code 1 and rejectLevel 1 gives code 2; a 2001 reply whose only
            // failure has cause 10000 yields 1, while cause 0 or a non-2001 result yields 2. Both
            // also bump the message error counter.
            result.setCode(rejectLevel + 1);
            if(errMessage != null)
                result.setReason(errMessage.toString());

            router.incrementNumberMsgErrors();
        }

        // The Result goes back under the sessionId set by getKey.
        router.deliverReply(sessionId, result, true);
    }

    /**
     * Handles an error reported for this message.
     */
    public void handleError(String reason, boolean backup) {
        // Delivers a bare Result with code 1 and the given reason, the same level handleReply uses
        // when only accounting failures occur.
        warnLog.println(new StringBuffer("an error message is received[").append(description)
                .append("]: ").append(reason).toString());

        // The accounting error counter is bumped only when backup is false.
        if(!backup)
            router.incrementNumberAccountingErrors();
        router.deliverReply(sessionId, new Result(1, reason), true);
    }

    /**
     * Returns the type of this reply.
     */
    public int getReplyType() {
        return 1;
    }

    /**
     * Resolves the interface session from source the same way handleReply does from context and
     * copies its pending install and remove policy names; they are read once here, so later
     * changes on the session are not seen.
     */
    public PolicyPprMessage(Message msg, Object source, DiameterRouterDriver driver) {
        super(msg, source, driver);

        // resolve interface object
        DiameterSession iccSession = null;
        if(source instanceof DiameterSession)
            iccSession = (DiameterSession)source;
        else if(source instanceof ServiceSession)
            iccSession = (DiameterSession)((ServiceSession)source).getPAP().getSap().getICC();

        if(iccSession != null) {
            // read install/remove policy names, if any
            installPolicyName = iccSession.getPolicyToInstallName();
            removePolicyName = iccSession.getPolicyToRemoveName();
        }
    }

    /**
     * Reply outcome for the router; its setters and constructors are private, so only
     * PolicyPprMessage fills it in, and each flag stays false unless handleReply sets it.
     */
    public static class Result extends ReplyResult {
        private String correlationId;
        private boolean failedInstall;

        private boolean installPolicyFailed;
        private boolean removePolicyFailed;

        public String getCorrelationId() {
            return correlationId;
        }

        private final void setCorrelationId(String value) {
            correlationId = value;
        }

        public boolean isFailedInstall() {
            return failedInstall;
        }

        private final void setFailedInstall(boolean value) {
            failedInstall = value;
        }

        public boolean isInstallPolicyFailed() {
            return installPolicyFailed;
        }

        private final void setInstallPolicyFailed(boolean value) {
            installPolicyFailed = value;
        }

        public boolean isRemovePolicyFailed() {
            return removePolicyFailed;
        }

        private final void setRemovePolicyFailed(boolean value) {
            removePolicyFailed = value;
        }

        /** Initialiser for class members that have default values. */
        private final void initDefaults() {
            // Sets the three flags explicitly on every constructor path; correlationId is left
            // null.
            failedInstall = false;
            installPolicyFailed = false;
            removePolicyFailed = false;
        }

        /**
         * Code and reason live in ReplyResult; handleReply uses this form and sets the code later,
         * while handleError uses the two-argument form.
         */
        private Result() {
            super();
            initDefaults();
        }

        private Result(int resultCode) {
            super(resultCode);
            initDefaults();
        }

        private Result(int resultCode, String errMesg) {
            super(resultCode, errMesg);
            initDefaults();
        }
    }
}
