/*
 * Processes one solicited Diameter request from a router as a scheduler job. runJob masks the
 * command code out of the header and dispatches on it: AA requests go to initial, service-download
 * or secondary handling; accounting requests go by record type to start, interim or stop handling;
 * session-termination requests go to PAP discard. Every handler works through the shared
 * AAARouterDriver and the AAAExtIntf session object, reading request AVPs from the map by their
 * KEY constants. Most paths end with one answer built by SolicitedReplyFactory and sent over the
 * router's PPR channel, with a result code such as 2001, 1001, 5004 or 5012. startTime is set in
 * runJob before dispatch and feeds the elapsed-time values reported after each login attempt.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.diameter.avp.AccountingInputOctets;
import net.jalnero.smgt.diameter.avp.AccountingInputPackets;
import net.jalnero.smgt.diameter.avp.AccountingOutputOctets;
import net.jalnero.smgt.diameter.avp.AccountingOutputPackets;
import net.jalnero.smgt.diameter.avp.AccountingRecordType;
import net.jalnero.smgt.diameter.avp.AccountingSessionId;
import net.jalnero.smgt.diameter.avp.AcctInterimInterval;
import net.jalnero.smgt.diameter.avp.DiameterAttributeType;
import net.jalnero.smgt.diameter.avp.DiameterConstants;
import net.jalnero.smgt.diameter.avp.FramedIpAddress;
import net.jalnero.smgt.diameter.avp.JuniperAuthRequestType;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailed;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailedCause;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailedReason;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.diameter.avp.JuniperPolicySuccess;
import net.jalnero.smgt.diameter.avp.JuniperServiceActivation;
import net.jalnero.smgt.diameter.avp.JuniperServiceCorrelationId;
import net.jalnero.smgt.diameter.avp.JuniperUserSessionId;
import net.jalnero.smgt.diameter.avp.TerminationCause;
import net.jalnero.smgt.diameter.diameterSvr.DiameterServer;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.Job;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.diameter.AAAExtIntf;
import net.jalnero.smgt.sae.router.diameter.AAARouterDriver;
import net.jalnero.smgt.sae.router.diameter.DiameterSession;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionActionException;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.LoginNameParser;

/**
 * This class encapsulates a solicited AAA flow job.
 * 
 */
public class AAASolicitedJob extends Job implements DiameterConstants {

  /*
   * log writer vars
   */
  private static LogWriter debugLog = LogWriter.getLogWriter(
      "AAASolicitedJob", (byte) 10);

  /**
   * The four writers share the class name and differ only in the level byte passed to
   * getLogWriter. Debug output is always guarded by isActive, so its StringBuffer messages are
   * built only when that level is enabled. Info, warn and error messages are built on every call.
   */
  private static LogWriter infoLog = LogWriter.getLogWriter("AAASolicitedJob",
      (byte) 20);

  /**
   * Used where a problem is logged but the request goes on, such as a rejected or unmatched policy
   * or an unmatched correlation id. Also used for unsupported command codes, which get no answer
   * from this job.
   */
  private static LogWriter warnLog = LogWriter.getLogWriter("AAASolicitedJob",
      (byte) 40);

  /**
   * Used where an operation failed: SAP creation, state-store writes, PAP discards,
   * service-session deactivation, and any exception that escapes a handler into runJob.
   */
  private static LogWriter errorLog = LogWriter.getLogWriter("AAASolicitedJob",
      (byte) 50);

  /*
   * parent router's driver
   */
  private AAARouterDriver router;

  /*
   * diameter session interface
   */
  private AAAExtIntf aaaInterface;

  /*
   * diameter server's reference
   */
  private DiameterServer diameterServer;

  /*
   * peer information
   */
  private String peerHost;

  /**
   * Peer host and realm are passed unchanged to every sendAnswer call and to every
   * SolicitedReplyFactory answer this class builds.
   */
  private String peerRealm;

  /*
   * message information
   */
  private String messageId;

  /**
   * runJob reads the command code from this request, and every answer factory receives it together
   * with the AVP map. That map holds a List for each AVP type. Handlers read only element 0,
   * except for the policy-success and policy-failed lists, which they iterate in full.
   */
  private Message message;

  /*
   * AVPs of the request, keyed by AVP type
   */
  private Map avps;

  /*
   * flag indicating whether this job is solicited by a PAP
   */
  private boolean authPending;

  /*
   * time at which this job was started
   */
  private long startTime;

  /**
   * The starting point of the solicited processing thread.
   */
  protected void runJob() {
    /*
     * change the name of the thread so that we know who run this job
     */
    Thread thread = Thread.currentThread();
    // The previous thread name is saved so it can be restored after dispatch. The temporary name
    // is the router name, a hyphen and the Diameter session id, so log lines written by this
    // thread show which session they belong to.
    String oldName = thread.getName();
    thread.setName(new StringBuffer().append(router.getRouterName()).append(
        '-').append(aaaInterface.getSessionId()).toString());

    // Captured before any handling so that the finally blocks after loginWithPolicy can report
    // elapsed milliseconds. For example, a start of 1000 and a login finishing at 1250 gives 250,
    // which is cast to int.
    startTime = System.currentTimeMillis();

    router.stop();

    // The job's age and the flow's age are cast to int and handed to the driver before the command
    // is dispatched.
    router.setRetryCount((int) getAge());
    router.setMaxSessions((int) flow.getAge());

    /*
     * catch all exceptions here so that they do not escape the job
     */

    try {
      // The Diameter header packs an 8-bit flags field above a 24-bit command code. Masking with
      // 0x00FFFFFF keeps only the code, so a request flag byte of 0x80 over code 271 still gives
      // 271.
      int commandCode = message.commandFlagsAndCode & 0x00FFFFFF;

      switch (commandCode) {
      // AA requests split three ways. A job created with authPending takes the initial path.
      // Otherwise the first Auth-Request-Type AVP decides between service download and the
      // secondary round.
      case 265: // AA request
        router.incrementNumberSapsCreated();

        if (authPending) {
          router.incrementNumberPapsRemoved();
          // setSyncPending(false) is in a finally block, so the interface leaves sync pending even
          // when handleInitialAar throws. The exception then goes on to the catch at the end of
          // runJob.
          try {
            /*
             * mark the interface as sync pending while the initial AAR is
             * processed
             */
            aaaInterface.setSyncPending(true);
            handleInitialAar();
          } finally {
            aaaInterface.setSyncPending(false);
          }
        } else {
          List authRequestAVPs = (List) avps.get(JuniperAuthRequestType.KEY);
          // Only the first Auth-Request-Type AVP is checked. A missing or empty list, or any value
          // other than 1, routes the request to the secondary AAR path.
          if (authRequestAVPs != null && authRequestAVPs.size() > 0
              && ((JuniperAuthRequestType) authRequestAVPs.get(0)).getValue() == 1) { // 1:
                                                                                      // SERVICE_DOWNLOAD
            router.incrementNumberLoginsFailed();
            handleServiceDownload();
          } else {
            router.incrementNumberLoginAttempts();
            handleSecondaryAar();
          }
        }
        break;

      // Accounting requests are split further by their Accounting-Record-Type inside
      // handleAccounting.
      case 271: // accounting request
        handleAccounting();
        break;

      // Session-termination requests discard the session's PAPs. The counter is raised before
      // handling, so it also counts terminations that later fail.
      case 275: // session termination request
        router.incrementNumberPprReceived();

        handleSessionTermination();
        break;

      // Unknown command codes are only logged. The peer receives no answer from this job.
      default:
        warnLog.println(new StringBuffer(
            "unsupported command code in message[").append(messageId).append(
            "]: ").append(commandCode).toString());
        break;
      }

    } catch (Exception e) {
      // Any exception from a handler ends up here, such as a request without an
      // Accounting-Session-Id list. If it was thrown before sendAnswer, no answer reaches the
      // peer. The thread name below is restored in either case.
      errorLog.println(new StringBuffer(
          "cannot send the reply for message[").append(messageId).append(
          "] due to: ").toString(), e);
    }

    /*
     * restore thread's name
     */
    thread.setName(oldName);
  }

  /*
   * Handles first AAR.
   */
  private final void handleInitialAar() throws IllegalArgumentException {
    /*
     * 1st round of AAR, answered with a user-session-id and the multi-round
     * auth result code.
     */
    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer(
          "processing the initial AAR sent in message[").append(messageId)
          .append("]: ").append(describeInterface()).toString());
    }

    // Runs the first authorization round. It records service-activation permissions, derives a
    // user-session-id, may log in the user with policies, stores the AVPs and answers 1001, so the
    // peer sends a further AAR. The only early exit is a login exception, which answers 5012 and
    // skips storing contexts and registering the session id. Only the first Service-Activation AVP
    // is read.
    List svcActivations = (List) avps.get(JuniperServiceActivation.KEY);
    if (svcActivations != null && svcActivations.size() > 0) {
      int value = ((JuniperServiceActivation) svcActivations.get(0)).getValue();
      // Value 3 enables both modes, 2 enables only activation via authorization, and 1 enables
      // only activation via CoA. Any other value leaves both flags as they were, because this code
      // only ever sets them to true.
      if (value == 2 || value == 3) {
        aaaInterface.setSvcActViaAuthAllowed(true);
      }
      if (value == 1 || value == 3) {
        aaaInterface.setSvcActViaCoaAllowed(true);
      }
    }

    // The id is derived from the parsed primary user name and stored on the interface at once,
    // even when no login happens below. Registration with the router happens only after the login
    // step succeeds or is skipped.
    String userSessionId = UserSession.createSessionId(LoginNameParser
        .getInstance().parseUserName(aaaInterface.getPrimaryUserName()));
    aaaInterface.setUserSessionId(userSessionId);

    if (aaaInterface.isSvcActViaAuthAllowed()) {
      // Login is attempted at most once per interface. If an earlier request already attempted
      // user-session creation, this round only stores contexts and answers.
      if (!aaaInterface.isUserSessionCreationAttempted()) {
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer(
              "creating SAP for message[").append(messageId).append("]: ")
              .append(userSessionId).toString());
        }

        // This starts as true so that, if loginWithPolicy throws, the finally block takes the
        // flush/setLimit branch. The finally block also runs on the early return after the
        // UNABLE_TO_COMPLY answer.
        boolean resyncPending = true;
        try {
          // The returned flag chooses which driver calls the finally block makes. True leads to
          // flush and setLimit, false to reset and setPriority, each given the milliseconds
          // elapsed since startTime.
          resyncPending = router.loginWithPolicy(
              (DiameterSession) aaaInterface, userSessionId);
        } catch (Exception e) {
          errorLog.println(new StringBuffer("creating SAP failed on '")
              .append(describeInterface()).append(
                  "'. Sending AAA with result code UNABLE_TO_COMPLY: ").append(
                  e).toString());

          // On login failure the answer carries 5012 (UNABLE_TO_COMPLY) with no user-session-id,
          // no policy installs and no failed AVP. The return skips storeAuthContexts and
          // putUserSessionIntf, but the finally block still updates the counters.
          router.getPprChannel().sendAnswer(
              diameterServer,
              peerHost,
              peerRealm,
              messageId,
              SolicitedReplyFactory.getInstance().createAaAnswer(
                  message, avps, 5012,
                  peerHost, peerRealm, null, null, null));

          return;

        } finally {
          /*
           * always update counts and timing
           */
          if (resyncPending) {
            router.flush();
            router
                .setLimit((int) (System.currentTimeMillis() - startTime));
          } else {
            router.reset();
            router
                .setPriority((int) (System.currentTimeMillis() - startTime));
          }
        }

      }
    } else {
      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer(
            "generated user-session-id for message[").append(messageId)
            .append("]: ").append(userSessionId).toString());
      }
    }

    /*
     * store AVPs for extracting policies and service sessions
     */
    aaaInterface.storeAuthContexts(avps);
    // Registering the interface under the user-session-id lets later requests find it by that id.
    // This happens whether or not a login was attempted in this round.
    router.putUserSessionIntf(userSessionId, aaaInterface);

    /*
     * send an answer with the MULTI_ROUND_AUTH result code
     */
    if (debugLog.isActive()) {
      debugLog
          .println("sending initial AAA with result code MULTI_ROUND_AUTH.");
    }
    try {
      // 1001 is DIAMETER_MULTI_ROUND_AUTH. The answer carries the generated user-session-id and
      // the interface's current policy installs, and no failed AVP.
      router.getPprChannel().sendAnswer(
          diameterServer,
          peerHost,
          peerRealm,
          messageId,
          SolicitedReplyFactory.getInstance().createAaAnswer(message,
              avps, 1001, peerHost, peerRealm,
              userSessionId, aaaInterface.getPolicyInstalls(), null));
    } finally {
      // The installs are cleared in finally, so they are cleared even if building or sending the
      // answer throws.
      aaaInterface.clearPolicyInstalls();
    }
  }

  /*
   * Handles secondary AAR.
   */
  private final void handleSecondaryAar() throws IllegalArgumentException {
    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer(
          "processing the secondary AAR sent in message[").append(messageId)
          .append("]: ").append(describeInterface()).toString());
    }

    // Starts at 2001 (DIAMETER_SUCCESS). Each check below lowers it only while it is still 2001,
    // so the first problem found decides both the result code and failedAvp. For example, a
    // success AVP with no policy name followed by an unmatched policy answers 5004 with that first
    // success AVP as the failed AVP.
    int resultCode = 2001;
    DiameterAttributeType failedAvp = null;

    // Each policy-success AVP names a policy the router accepted. Processing continues past bad
    // entries, so every valid policy in the list is still handled.
    List successAvps = (List) avps.get(JuniperPolicySuccess.KEY);
    if (successAvps != null) {
      for (Iterator iterator = successAvps.iterator(); iterator.hasNext();) {
        JuniperPolicySuccess policySuccess = (JuniperPolicySuccess) iterator
            .next();
        JuniperPolicyName policyNameAvp = policySuccess
            .getJuniperPolicyName();
        String policyName = (policyNameAvp == null) ? null : policyNameAvp
            .getStringValue();

        // A missing name makes the whole policy-success AVP the reported failed AVP.
        if (policyName == null) {
          warnLog.println(new StringBuffer(
              "succeeded policy-name is missing in AAR message[").append(
              messageId).append(
              "]. Sending AAA with result code INVALID_AVP_VALUE.")
              .toString());

          if (resultCode == 2001) {
            resultCode = 5004;
            failedAvp = policySuccess;
          }
          continue;
        }

        ServiceSession svcSession = null;
        // A policy with a pending session id needs no service session here, and svcSession stays
        // null for it. The branch below tests the same condition again before it uses svcSession.
        if (!aaaInterface.hasPendingSessionId(policyName)) {
          /** Get the corresponding service session. */
          svcSession = router.getServiceSession(
              aaaInterface.getSessionId(), policyName);
          // An unmatched policy name reports the policy-name AVP itself as the failed AVP.
          if (svcSession == null) {
            warnLog.println(new StringBuffer("policy[").append(policyName)
                .append("] cannot be matched to a service session on '")
                .append(describeInterface()).append(
                    "'. Sending AAA with result code INVALID_AVP_VALUE.")
                .toString());

            if (resultCode == 2001) {
              resultCode = 5004;
              failedAvp = policyNameAvp;
            }
            continue;
          }
        }

        /** Get the service correlation id from this policy. */
        JuniperServiceCorrelationId coIdAvp = policySuccess
            .getJuniperServiceCorrelationId();
        String coId = (coIdAvp == null) ? null : coIdAvp
            .getStringValue();
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer("policy[")
              .append(policyName).append(
                  "] is accepted in message[").append(messageId).append(
                  "] with a service-correlation-id: ").append(coId)
              .toString());
        }

        // Without a service-correlation-id, an accepted policy is only logged.
        if (coId != null) {
          /* set reauth flag */
          if (!aaaInterface.getReauthFlag()) {
            aaaInterface.setReauthFlag(true);
          }

          // For a regular policy the session timeout is set to base plus grace before the service
          // is activated under the correlation id; for example, 300 and 60 give 360. For a policy
          // with a pending session id, the correlation id is only recorded as the default
          // policy's.
          if (!aaaInterface.hasPendingSessionId(policyName)) {
            /* set again the session timeout for this session */
            svcSession.setSessionTimeout(router.getSessionTimeoutBase()
                + router.getSessionTimeoutGrace());

            // A false return means another service session already holds this correlation id. The
            // answer becomes 5004 with the correlation-id AVP, and that other service session is
            // left to time out.
            if (!router.activateService(aaaInterface.getSessionId(),
                coId, svcSession)) {
              warnLog.println(new StringBuffer("another service session is associated with [")
                  .append(coId)
                  .append(
                      "]. The service session will time out. Sending AAA with result code INVALID_AVP_VALUE.")
                  .toString());

              if (resultCode == 2001) {
                resultCode = 5004;
                failedAvp = coIdAvp;
              }
            }
          } else {
            aaaInterface.setDefaultPolicyCoId(policyName, coId);
          }
        }
      }
    }

    /*
     * handle failed AVPs
     */
    List failedAvps = (List) avps.get(JuniperPolicyFailed.KEY);
    // Failed policies go through the same name and service-session checks as accepted ones, under
    // the same first-error rule for 5004.
    if (failedAvps != null && !failedAvps.isEmpty()) {
      for (Iterator iterator = failedAvps.iterator(); iterator.hasNext();) {
        JuniperPolicyFailed policyFailed = (JuniperPolicyFailed) iterator.next();
        JuniperPolicyName policyNameAvp = policyFailed
            .getJuniperPolicyName();
        String policyName = (policyNameAvp == null) ? null : policyNameAvp
            .getStringValue();

        if (policyName == null) {
          warnLog.println(new StringBuffer(
              "failed policy name is missing in AAR message[").append(
              messageId).append(
              "]. Sending AAA with result code INVALID_AVP_VALUE.")
              .toString());

          if (resultCode == 2001) {
            resultCode = 5004;
            failedAvp = policyFailed;
          }
          continue;
        }

        ServiceSession svcSession = null;
        if (!aaaInterface.hasPendingSessionId(policyName)) {
          /** Get the corresponding service session. */
          svcSession = router.getServiceSession(
              aaaInterface.getSessionId(), policyName);
          if (svcSession == null) {
            warnLog.println(new StringBuffer("policy[").append(policyName)
                .append("] cannot be matched to a service session on '")
                .append(describeInterface()).append(
                    "'. Sending AAA with result code INVALID_AVP_VALUE.")
                .toString());

            if (resultCode == 2001) {
              resultCode = 5004;
              failedAvp = policyNameAvp;
            }
            continue;
          }
        }

        JuniperPolicyFailedReason policyReasonAvp = policyFailed
            .getJuniperPolicyFailedReason();
        String reason = (policyReasonAvp == null) ? null : policyReasonAvp
            .getStringValue();

        JuniperPolicyFailedCause causeAvp = policyFailed
            .getJuniperPolicyFailedCause();
        // A missing cause AVP yields 0. That is not the re-auth cause, so the policy falls through
        // to deactivation handling.
        int causeCode = (causeAvp == null) ? 0 : causeAvp.getValue();

        warnLog.println(new StringBuffer("policy[").append(policyName)
            .append("] is rejected in message[")
            .append(messageId).append("] with cause code '").append(
                causeCode).append("': ").append(reason).toString());

        /* cause 10001: the policy is to be re-authed */
        if (causeCode == 10001) {
          // Re-auth marks the interface itself for the default policy that has a pending session
          // id, and otherwise queues the matched service session. In both cases the policy is not
          // deactivated.
          if (aaaInterface.hasPendingSessionId(policyName)) {
            if (debugLog.isActive()) {
              debugLog.println(new StringBuffer("default policy to be re-authed: ").append(aaaInterface.getSessionId()).toString());
            }
            aaaInterface.setToBeReauthed(true);
          } else {
            if (debugLog.isActive()) {
              debugLog.println(new StringBuffer("adding service session to be re-authed: ").append(svcSession.getServiceName()).append(':').append(svcSession.getSessionName()).toString());
            }
            aaaInterface.addSvcSessionToBeReauthed(svcSession);
          }
          continue;
        }

        // Any other cause deactivates the policy on the interface. A false return sets 5012 only
        // if no earlier error was recorded, and it never sets failedAvp.
        if (!router.handlePolicyDeactivated(aaaInterface, policyName)
            && resultCode == 2001) {
          resultCode = 5012;
        }

      }
    }

    /*
     * update the AAA context AVPs in interface object first
     */
    aaaInterface.storeAuthContexts(avps);

    /*
     * finish round 2
     */
    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer("sending secondary AAA with result code: ").append(resultCode).append('.').toString());
    }
    // The secondary answer carries the interface's current user-session-id, no policy installs,
    // and the first failed AVP if there was one.
    router.getPprChannel().sendAnswer(
        diameterServer,
        peerHost,
        peerRealm,
        messageId,
        SolicitedReplyFactory.getInstance().createAaAnswer(message, avps,
            resultCode, peerHost, peerRealm, aaaInterface.getUserSessionId(), null, failedAvp));
  }

  /*
   * Answers a service-download AAR with the pending policy installs.
   */
  private final void handleServiceDownload() throws IllegalArgumentException {
    if (debugLog.isActive()) {
      debugLog
          .println("sending service-download AAA with the pending policy-install.");
    }
    // The result code is always 2001 on this path. The factory receives the interface object
    // itself instead of a policy list.
    router.getPprChannel().sendAnswer(
        diameterServer,
        peerHost,
        peerRealm,
        messageId,
        SolicitedReplyFactory.getInstance().createServiceDownloadAnswer(
            message, avps, 2001, peerHost, peerRealm,
            aaaInterface));
  }

  /*
   * Dispatches an ACR by its accounting record type.
   */
  private final void handleAccounting() throws IllegalArgumentException {
    /**
     * Get the records information to determine the accounting type, and get the
     * session ID.
     */
    String acctSessionId = new String(((AccountingSessionId) ((List) avps
        .get(AccountingSessionId.KEY)).get(0)).getValue());
    // Both Accounting-Session-Id and Accounting-Record-Type are read without null or size checks.
    // A request lacking either one throws, and runJob logs it without sending an answer. The
    // session-id bytes are decoded with the platform default charset.
    int recValue = ((AccountingRecordType) ((List) avps
        .get(AccountingRecordType.KEY)).get(0)).getValue();

    // In Diameter base accounting, record types 2, 3 and 4 are START, INTERIM and STOP. Any other
    // type, such as 1 (EVENT), is neither handled nor answered here.
    if (recValue == 2) { // start record
      handleAcctStart(acctSessionId);
    } else if (recValue == 3) { // interim record
      handleAcctInterim(acctSessionId);
    } else if (recValue == 4) { // stop record
      /*
       * the teardown flag is set only while the stop record is handled
       */
      aaaInterface.setTeardownRequested(true);

      handleAcctStop(acctSessionId);

      // The flag is cleared after a normal return. handleAcctStop reads it to choose between
      // removing a service session and deactivating it.
      aaaInterface.setTeardownRequested(false);
    }
  }

  /*
   * Handles the accounting start machinery.
   */
  private final void handleAcctStart(String acctSessionId)
      throws IllegalArgumentException {
    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer(
          "processing an ACCT_START_RECORD sent in message[").append(
          messageId).append("] with acct-session-id[").append(
          acctSessionId).append("].").toString());
    }

    /*
     * retrieve service-correlation-id avp
     */
    List coIds = (List) avps.get(JuniperServiceCorrelationId.KEY);

    // Which counter is raised depends only on whether a service-correlation-id is present. The
    // same test later decides between a user-session start and a service-session start.
    if (coIds == null || coIds.size() == 0) {
      router.incrementNumberPprTimeouts();
    } else {
      router.incrementNumberPprRequests();
    }

    // Resolving the user-session-id has three outcomes. With no usable AVP, the stored id is kept,
    // or generated and registered when none is stored. With an AVP and no stored id, the AVP's id
    // is adopted and registered. With both present, the stored id wins and the AVP is ignored.
    String userSessionId = aaaInterface.getUserSessionId();

    /*
     * retrieve user-session-id avp
     */
    List userSessions = (List) avps.get(JuniperUserSessionId.KEY);
    // A user-session-id AVP whose string value is empty counts as absent.
    if (userSessions == null || userSessions.size() == 0
        || ((JuniperUserSessionId) userSessions.get(0)).getStringValue()
            .length() == 0) {

      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer(
            "'user-session-id' is not present in message[").append(
            messageId).append(
            "]. Using what's stored in the session object: ").append(
            userSessionId).toString());
      }

      if (userSessionId == null) {
        /*
         * generate the ID from the primary user name
         */
        userSessionId = UserSession.createSessionId(LoginNameParser
            .getInstance().parseUserName(
                aaaInterface.getPrimaryUserName()));

        if (debugLog.isActive()) {
          debugLog
              .println(new StringBuffer(
                  "the initial AAR may have been missed, generated a user session id: ")
                  .append(userSessionId).toString());
        }

        /*
         * store userSessionId
         */
        aaaInterface.setUserSessionId(userSessionId);
        // Registration matches the initial AAR, so later requests can find this interface by the
        // generated id.
        router.putUserSessionIntf(userSessionId, aaaInterface);
      }

    } else if (userSessionId == null) {
      /*
       * take the user-session-id given in the ACR
       */
      userSessionId = ((JuniperUserSessionId) userSessions.get(0)).getStringValue();
      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer(
          "user-session-id[").append(userSessionId).append(
          "] given in the ACR but no user-session-id can be found from the session object. Setting user-session-id[").append(
          userSessionId).append(
          "] to the session object and starting the user session.").toString());
      }

      /*
       * store userSessionId
       */
      aaaInterface.setUserSessionId(userSessionId);
      router.putUserSessionIntf(userSessionId, aaaInterface);

    }

    // This is the same login step as in the initial AAR, for starts where no earlier request
    // attempted it. Here the finally block also clears the policy installs, including after the
    // 5012 answer.
    if (!aaaInterface.isUserSessionCreationAttempted()) {
      // Starts as true, so an exception in loginWithPolicy is counted on the flush/setLimit
      // branch, as in the initial AAR.
      boolean returnValue = true;
      try {
        returnValue = router.loginWithPolicy(
            (DiameterSession) aaaInterface, userSessionId);
      } catch (Exception e) {
        errorLog.println(new StringBuffer("creating SAP failed on '")
            .append(describeInterface()).append(
                "'. Sending ACA with result code UNABLE_TO_COMPLY: ")
            .append(e).toString());

        router.getPprChannel()
            .sendAnswer(
                diameterServer,
                peerHost,
                peerRealm,
                messageId,
                SolicitedReplyFactory.getInstance().createAcAnswer(
                    message, avps, 5012,
                    peerHost, peerRealm, null));

        return;
      } finally {
        /*
         * always update counts and timing
         */
        if (returnValue) {
          router.flush();
          router.setLimit((int) (System.currentTimeMillis() - startTime));
        } else {
          router.reset();
          router.setPriority((int) (System.currentTimeMillis() - startTime));
        }

        aaaInterface.clearPolicyInstalls();
      }
    }

    // The lookup uses the resolved id. If no user session exists, the ACR is still answered with
    // 2001 and no interface state is updated.
    UserSession userSession = UserManager.getInstance().getBySessionId(userSessionId);
    if (userSession == null) {
      infoLog.println(new StringBuffer("user session[").append(
          userSessionId).append("] not found: ").append(
          describeInterface()).append(
          ". Indicates that currently the interface is unmanaged.")
          .toString());

      router.getPprChannel().sendAnswer(diameterServer, peerHost,
          peerRealm, messageId,
          SolicitedReplyFactory.getInstance().createAcAnswer(message,
              avps, 2001, peerHost, peerRealm, null));

      return;
    }

    /*
     * retrieve the interim interval avp, -1 if it is not present
     */
    int interimInterval = -1;
    List interimIntervals = (List) avps.get(AcctInterimInterval.KEY);

    if (interimIntervals != null && interimIntervals.size() > 0) {
      // Only the first Acct-Interim-Interval AVP counts. Its value is narrowed to int, and -1
      // remains the marker for an absent interval.
      interimInterval = (int) ((AcctInterimInterval) interimIntervals.get(0)).getValue();
    }

    // Stays 2001 unless the framed IP address below cannot be applied. failedAvp is typed
    // FramedIpAddress because that is the only AVP this result can report.
    int resultCode = 2001;
    FramedIpAddress failedAvp = null;

    // No correlation id means the start belongs to the user session itself. Otherwise it starts a
    // service session.
    if (coIds == null || coIds.size() == 0) {
      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer(
            "processing a user session ACCT_START: ").append(messageId)
            .toString());
      }

      aaaInterface.storeAcctUserStartContexts(avps);
      // The interface is made permanent. The Framed-IP-Address is applied only while the stored
      // user address is still unknown, so an address already known is kept.
      aaaInterface.setPermanent(true);
      if (IpAddressUtil.UNKNOWN_INET_ADDRESS.equals(aaaInterface
          .getUserIpAddress())) {
        List addressList = (List) avps.get(FramedIpAddress.KEY);
        if (addressList != null && addressList.size() > 0) {
          FramedIpAddress address = (FramedIpAddress) addressList
              .get(0);

          try {
            byte[] addressBytes = address.getValue();
            if (debugLog.isActive()) {
              debugLog.println(new StringBuffer(
                  "updating user ip for user session[").append(
                  userSessionId).append("] with value: ").append(
                  new String(addressBytes)).toString());
            }
            aaaInterface.setPermanentUserIp(addressBytes);
          } catch (Exception e) {
            warnLog
                .println(new StringBuffer(
                    "failed to set user IP address to the intf obj: ")
                    .append(e).append(" for message[").append(
                        messageId).append("].").toString());

            // If the address cannot be applied, the answer becomes 5004 with that AVP, but
            // processing continues and the remaining start steps still run.
            resultCode = 5004;
            failedAvp = address;
          }
        }
      }

      // receiveStart is called before the adjusted update interval is read. That interval then
      // becomes the session timeout, and the SAP timer is refreshed with it.
      aaaInterface.receiveStart();

      /*
       * calculate the new timeout value and schedule it
       */
      long ackPrudentInterval = aaaInterface.getAdjustedUpdateInterval();

      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer(
            "refreshing SAP timeout with value '").append(
            ackPrudentInterval).append("': ").append(
            aaaInterface.getSessionId()).toString());
      }
      aaaInterface.setSessionTimeout(ackPrudentInterval);
      router.refreshSapTimer(aaaInterface);

      try {
        // A new tagged state entry is created, and its handle is kept on the interface for later
        // storeState updates. A store failure is only logged, and the ACR is still answered.
        aaaInterface.setStateHandle(router.storeStateTagged(
            aaaInterface.getOpaqueState(),
            null, false));

      } catch (RouterException routerException) {
        errorLog.println(new StringBuffer(
            "failed to store session object[").append(
            aaaInterface.getSessionId()).append(
            "] in session store due to: ").append(routerException)
            .toString());
      }

      // The validation task is scheduled on every user-session start. Interim records schedule it
      // only when they are the ones that make the interface permanent.
      aaaInterface.scheduleValidationTask();

    } else {
      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer(
            "processing a service session ACCT_START: ").append(
            messageId).toString());
      }

      // The interface is marked terminated before the service-session lookup, whatever the lookup
      // finds.
      aaaInterface.markTerminated();

      JuniperServiceCorrelationId coId = (JuniperServiceCorrelationId) coIds.get(0);
      String coIdStr;

      // The correlation-id string is read while holding the user session's monitor.
      synchronized (userSession) {
        coIdStr = coId.getStringValue();
      }

      /**
       * Try to get the corresponding service session.
       */
      ServiceSession svcSession = router.findServiceSession(
          aaaInterface.getSessionId(), coIdStr);

      // A matched service session receives the accounting contexts and has its session timeout
      // disabled with -1. It takes the interim interval if one was given, and is renamed from the
      // correlation id to the Accounting-Session-Id.
      if (svcSession != null) {
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer(
              "service session matched with the service-correlation-id: ")
              .append(coIdStr).toString());
        }

        aaaInterface.storeAcctServiceStartContexts(svcSession, avps);

        /* disable the session timeout */
        svcSession.setSessionTimeout(-1);

        /*
         * apply interim interval to service session
         */
        if (interimInterval > -1) {
          if (debugLog.isActive()) {
            debugLog
                .println(new StringBuffer("setting interim interval value '")
                    .append(interimInterval)
                    .append("' for service session: ").append(coIdStr)
                    .toString());
          }
          // An interval of 0 is applied as well; only the -1 absent marker is skipped.
          svcSession.setInterimTime(interimInterval);
        }

        router.renameServiceSession(aaaInterface.getSessionId(), coIdStr,
            acctSessionId);

      } else if (!aaaInterface.isCoIdForDefaultPolicy(coIdStr)) {
        // An unmatched correlation id that is not the default policy's gets 5004 with the
        // correlation-id AVP, and nothing more is done. The default policy's id falls through to
        // the state update and the final answer without any service session.
        warnLog.println(new StringBuffer("cannot match an existing service session with the service-correlation-id: ").append(coIdStr).append(". Sending ACA with result code INVALID_AVP_VALUE.").toString());

        router.getPprChannel().sendAnswer(diameterServer, peerHost, peerRealm, messageId, SolicitedReplyFactory.getInstance().createAcAnswer(message, avps, 5004, peerHost, peerRealm, coId));
        return;
      }

      try {
        // Updates the state entry through the handle stored at the user-session start. A failure
        // is only logged.
        router.storeState(aaaInterface.getStateHandle(),
            aaaInterface.getOpaqueState(), null, false);
      } catch (RouterException routerException) {
        errorLog.println(new StringBuffer(
            "failed to update session object[").append(
            aaaInterface.getInterfaceName()).append(
            "] in session store due to: ").append(routerException)
            .toString());
      }
    }

    if (debugLog.isActive()) {
      debugLog.println("sending ACA with result code SUCCESS...");
    }

    // The final answer uses resultCode, which is 5004 only when the framed IP address could not be
    // applied on a user-session start.
    router
        .getPprChannel()
        .sendAnswer(
            diameterServer,
            peerHost,
            peerRealm,
            messageId,
            SolicitedReplyFactory.getInstance().createAcAnswer(message,
                avps, resultCode, peerHost, peerRealm, failedAvp));
  }

  /*
   * Handles the accounting interim machinery.
   */
  private final void handleAcctInterim(String acctSessionId)
      throws IllegalArgumentException {
    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer(
          "processing an ACCT_INTERIM_RECORD sent in message[")
          .append(messageId).append("] with acct-session-id[").append(
              acctSessionId).append("].").toString());
    }

    /*
     * retrieve service-correlation-id avp
     */
    List coIds = (List) avps.get(JuniperServiceCorrelationId.KEY);
    // As in the start handler, the counter depends only on whether a service-correlation-id is
    // present.
    if (coIds == null || coIds.size() == 0) {
      router.incrementNumberAsrSent();
    } else {
      router.incrementNumberAsrRequests();
    }

    String userSessionId = aaaInterface.getUserSessionId();

    // The user sessions of this Diameter session are fetched once, here, before the id resolution
    // and login steps. The null test further down uses this earlier result.
    Set userSessions = router.getUserSessions(aaaInterface.getSessionId());

    /*
     * retrieve user-session-id avp; when the session object has no
     * user-session-id yet (e.g. after a fail-over), the given one is used
     */
    List userSessionAvps = (List) avps.get(JuniperUserSessionId.KEY);
    // Id resolution follows the start handler, with one extra case. An AVP with no stored id is
    // treated as a possible fail-over and is handled according to whether user sessions already
    // exist for this Diameter session.
    if (userSessionAvps == null || userSessionAvps.size() == 0
        || ((JuniperUserSessionId) userSessionAvps.get(0))
            .getStringValue().length() == 0) {

      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer(
            "'user-session-id' is not present in message[").append(
            messageId).append(
            "]. Using what's stored in the session object: ").append(
            userSessionId).toString());
      }

      if (userSessionId == null) {
        /*
         * generate the ID from the primary user name
         */
        userSessionId = UserSession.createSessionId(LoginNameParser
            .getInstance().parseUserName(
                aaaInterface.getPrimaryUserName()));

        if (debugLog.isActive()) {
          debugLog
              .println(new StringBuffer(
                  "the AARs and start-ACR may have been missed, generated a user session id: ")
                  .append(userSessionId).toString());
        }

        aaaInterface.setUserSessionId(userSessionId);
        router.putUserSessionIntf(userSessionId, aaaInterface);
      }
    } else if (userSessionId == null) {
      userSessionId = ((JuniperUserSessionId) userSessionAvps.get(0)).getStringValue();

      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer(
          "'user-session-id' is present in message[").append(messageId).append(
          "]: ").append(userSessionId).toString());
      }

      infoLog.println(new StringBuffer(
        "no user session has been created for session[").append(aaaInterface.getSessionId()).append(
        "]. This may indicate a fail-over scenario.").toString());

      // If user sessions exist, the interface is marked through attemptUserSessionCreation and
      // registered under the AVP's id.
      if (userSessions != null) {
        infoLog.println(new StringBuffer(
          "the corresponding user session is recovered: ").append(userSessionId).toString());

        aaaInterface.attemptUserSessionCreation();
        aaaInterface.setUserSessionId(userSessionId);
        router.putUserSessionIntf(userSessionId, aaaInterface);
      } else {
        infoLog.println(new StringBuffer(
          "the corresponding user session is not recovered:").append(userSessionId).toString());

        // Without user sessions, the driver's PPR permission decides. If allowed, the AVP's id is
        // adopted and registered; otherwise sendUpdate is called for the interface and the id is
        // not stored.
        if (router.isPprAllowed()) {
          infoLog.println(new StringBuffer(
            "resuming the user session: ").append(userSessionId).toString());

          aaaInterface.setUserSessionId(userSessionId);
          router.putUserSessionIntf(userSessionId, aaaInterface);
        } else {
          infoLog.println(new StringBuffer(
            "terminating the user session on the device: ").append(userSessionId).toString());
          router.sendUpdate(aaaInterface);
        }
      }
    }

    // Same login step and finally handling as in the start handler, including clearing the policy
    // installs.
    if (!aaaInterface.isUserSessionCreationAttempted()) {
      boolean returnValue = true;
      try {
        returnValue = router.loginWithPolicy(
            (DiameterSession) aaaInterface, userSessionId);
      } catch (Exception e) {
        errorLog.println(new StringBuffer("creating SAP failed on '")
            .append(describeInterface()).append(
                "'. Sending ACA with result code UNABLE_TO_COMPLY: ")
            .append(e).toString());

        router.getPprChannel()
            .sendAnswer(
                diameterServer,
                peerHost,
                peerRealm,
                messageId,
                SolicitedReplyFactory.getInstance().createAcAnswer(
                    message, avps, 5012,
                    peerHost, peerRealm, null));

        return;
      } finally {
        /*
         * always update counts and timing
         */
        if (returnValue) {
          router.flush();
          router.setLimit((int) (System.currentTimeMillis() - startTime));
        } else {
          router.reset();
          router.setPriority((int) (System.currentTimeMillis() - startTime));
        }

        aaaInterface.clearPolicyInstalls();
      }
    }

    // This tests the set fetched before the login step. When that set was null, the interim is
    // answered with 2001 and none of the counters are applied.
    if (userSessions == null) {
      infoLog
          .println(new StringBuffer("user session not found: ").append(
              describeInterface()).append(
              ". Indicates that currently the interface is unmanaged.")
              .toString());

      router.getPprChannel().sendAnswer(diameterServer, peerHost,
          peerRealm, messageId,
          SolicitedReplyFactory.getInstance().createAcAnswer(message,
              avps, 2001, peerHost, peerRealm, null));

      return;
    }

    /*
     * retrieve the traffic counts
     */
    AccountingData2 updates = new AccountingData2();

    // Only the counters present in the request are copied into the update. Absent ones keep
    // AccountingData2's initial values.
    List values = (List) avps.get(AccountingInputPackets.KEY);
    if (values != null && values.size() > 0) {
      updates.setPacketsIn(((AccountingInputPackets) values.get(0)).getValue());
    }

    values = (List) avps.get(AccountingOutputPackets.KEY);
    if (values != null && values.size() > 0) {
      updates.setPacketsOut(((AccountingOutputPackets) values.get(0)).getValue());
    }

    values = (List) avps.get(AccountingInputOctets.KEY);
    if (values != null && values.size() > 0) {
      updates.setBytesIn(((AccountingInputOctets) values.get(0)).getValue());
    }

    values = (List) avps.get(AccountingOutputOctets.KEY);
    if (values != null && values.size() > 0) {
      updates.setBytesOut(((AccountingOutputOctets) values.get(0)).getValue());
    }

    int resultCode = 2001;
    FramedIpAddress failedAvp = null;

    if (coIds == null || coIds.size() == 0) {
      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer("updating the user session(s) of diameter session '").append(aaaInterface.getSessionId()).append("' with the interim accounting data: ").append(updates).toString());
      }

      aaaInterface.storeAcctUserInterimContexts(avps);

      /* set when the interface is made permanent by this interim */
      boolean sessionTimerHasBeenSuspended = false;
      // The flag records whether this interim is what made the interface permanent, for example
      // when no start record set it earlier. Only then is the validation task scheduled at the
      // end.
      if (!aaaInterface.isPermanent()) {
        aaaInterface.setPermanent(true);
        sessionTimerHasBeenSuspended = true;
      }

      // As in the start handler, the framed address is applied only while the stored one is
      // unknown. A failure gives 5004 without stopping the update.
      if (IpAddressUtil.UNKNOWN_INET_ADDRESS.equals(aaaInterface.getUserIpAddress())) {
        List addressList = (List) avps.get(FramedIpAddress.KEY);
        if (addressList != null && addressList.size() > 0) {
          FramedIpAddress address = (FramedIpAddress) addressList.get(0);

          try {
            byte[] addressBytes = address.getValue();
            if (debugLog.isActive()) {
              debugLog.println(new StringBuffer("updating user ip for user session[").append(userSessionId).append("] with value: ").append(new String(addressBytes)).toString());
            }
            aaaInterface.setPermanentUserIp(addressBytes);
          } catch (Exception e) {
            warnLog.println(new StringBuffer("failed to set user IP address to the intf obj: ").append(e).append(" for message[").append(messageId).append("].").toString());

            resultCode = 5004;
            failedAvp = address;
          }
        }
      }

      /*
       * push the interim update to every user session of this diameter session
       */
      for (Iterator iterator = userSessions.iterator(); iterator.hasNext();) {
        // Every user session of the Diameter session receives the same counter snapshot.
        UserSession session = (UserSession) iterator.next();
        session.pushInterimUpdate(updates);
      }

      // receiveUpdate is called before the adjusted interval is read, as receiveStart is in the
      // start handler.
      aaaInterface.receiveUpdate();

      /*
       * calculate the new timeout value and schedule it
       */
      long ackPrudentInterval = aaaInterface.getAdjustedUpdateInterval();

      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer("refreshing SAP timeout with value '").append(ackPrudentInterval).append("': ").append(aaaInterface.getSessionId()).toString());
      }

      aaaInterface.setSessionTimeout(ackPrudentInterval);
      router.refreshSapTimer(aaaInterface);

      try {

        // A missing state handle, as when no start record stored one, leads to a new tagged entry.
        // Otherwise the existing entry is updated in place.
        if (aaaInterface.getStateHandle() == null) {
          aaaInterface.setStateHandle(router.storeStateTagged(
              aaaInterface.getOpaqueState(), null, false));
        } else {
          router.storeState(aaaInterface.getStateHandle(),
              aaaInterface.getOpaqueState(), null, false);
        }

      } catch (RouterException routerException) {
        errorLog.println(new StringBuffer(
            "failed to store or update session object[").append(
            aaaInterface.getSessionId()).append(
            "] in session store due to: ").append(routerException)
            .toString());
      }

      if (sessionTimerHasBeenSuspended) {
        aaaInterface.scheduleValidationTask();
      }

    } else {
      // Only the first correlation id is used.
      JuniperServiceCorrelationId coId = (JuniperServiceCorrelationId) coIds.get(0);
      String coIdStr = coId.getStringValue();

      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer("updating the service session[").append(coIdStr).append("] with the interim accounting data: ").append(updates).toString());
      }

      aaaInterface.markTerminated();

      // The lookup takes both the correlation id and the Accounting-Session-Id, because a start
      // record renames the service session to the latter. The final argument is true here and
      // false in the stop handler.
      ServiceSession svcSession = router.lookupServiceSession(aaaInterface.getSessionId(), coIdStr, acctSessionId, true);

      if (svcSession != null) {
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer("updating the service session[").append(coIdStr).append("] with the interim accounting data: ").append(updates).toString());
        }
        // A matched service session receives the contexts and the counters. Its timeout is
        // disabled only if it is still set to a non-negative value.
        aaaInterface.storeAcctServiceInterimContexts(svcSession, avps);
        svcSession.pushInterimUpdate(updates);

        /* disable the session timeout */
        if (svcSession.getAttr().getSessionTimeout() >= 0) {
          svcSession.setSessionTimeout(-1);
        }

      } else if (!aaaInterface.isCoIdForDefaultPolicy(coIdStr)) {
        // Same handling of unmatched and default-policy correlation ids as for start records.
        warnLog.println(new StringBuffer("cannot match an existing service session with the service-correlation-id: ").append(coIdStr).append(". Sending ACA with result code INVALID_AVP_VALUE.").toString());

        router.getPprChannel().sendAnswer(diameterServer, peerHost, peerRealm, messageId, SolicitedReplyFactory.getInstance().createAcAnswer(message, avps, 5004, peerHost, peerRealm, coId));
        return;
      }

      try {
        // The entry is updated in place through the stored handle. A failure is only logged.
        router.storeState(aaaInterface.getStateHandle(),
            aaaInterface.getOpaqueState(), null, false);
      } catch (RouterException routerException) {
        errorLog.println(new StringBuffer(
            "failed to update session object[").append(
            aaaInterface.getInterfaceName()).append(
            "] in session store due to: ").append(routerException)
            .toString());
      }
    }

    if (debugLog.isActive()) {
      debugLog.println("sending ACA with result code SUCCESS...");
    }

    // resultCode is 5004 only if the framed address failed on a user-session interim; otherwise it
    // is 2001.
    router
        .getPprChannel()
        .sendAnswer(
            diameterServer,
            peerHost,
            peerRealm,
            messageId,
            SolicitedReplyFactory.getInstance().createAcAnswer(message,
                avps, resultCode, peerHost, peerRealm, failedAvp));
  }

  /*
   * Handles accounting stop machinery.
   */
  private final void handleAcctStop(String acctSessionId)
      throws IllegalArgumentException {
    // Holds the correlation id once it has been read. It stays null for user-session stops.
    String coIdStr = null;

    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer(
          "processing an ACCT_STOP_RECORD sent in message[").append(
          messageId).append("] with acct-session-id[")
          .append(acctSessionId).append("].").toString());
    }

    List coIds = (List) avps.get(JuniperServiceCorrelationId.KEY);

    // As in the other accounting handlers, the counter depends only on whether a correlation id is
    // present.
    if (coIds == null || coIds.size() == 0) {
      router.incrementNumberAsrTimeouts();
    } else {
      router.incrementNumberAsrReceived();
    }

    // Without user sessions for this Diameter session, the stop is answered with 2001 before any
    // counters are read. Here the message is logged only at debug level.
    Set userSessions = router.getUserSessions(aaaInterface.getSessionId());
    if (userSessions == null) {
      if (debugLog.isActive()) {
        debugLog
            .println(new StringBuffer("user session not found: ").append(
                describeInterface()).append(
                ". Indicates that currently the interface is unmanaged.")
                .toString());
      }

      router.getPprChannel().sendAnswer(diameterServer, peerHost,
          peerRealm, messageId,
          SolicitedReplyFactory.getInstance().createAcAnswer(message,
              avps, 2001, peerHost, peerRealm, null));

      return;
    }

    /*
     * retrieve the traffic counts
     */
    AccountingData2 updates = new AccountingData2();

    // Counters are gathered as in the interim handler, but are delivered as final data.
    List values = (List) avps.get(AccountingInputPackets.KEY);
    if (values != null && values.size() > 0) {
      updates.setPacketsIn(((AccountingInputPackets) values.get(0)).getValue());
    }

    values = (List) avps.get(AccountingOutputPackets.KEY);
    if (values != null && values.size() > 0) {
      updates.setPacketsOut(((AccountingOutputPackets) values.get(0)).getValue());
    }

    values = (List) avps.get(AccountingInputOctets.KEY);
    if (values != null && values.size() > 0) {
      updates.setBytesIn(((AccountingInputOctets) values.get(0)).getValue());
    }

    values = (List) avps.get(AccountingOutputOctets.KEY);
    if (values != null && values.size() > 0) {
      updates.setBytesOut(((AccountingOutputOctets) values.get(0)).getValue());
    }

    if (coIds == null || coIds.size() == 0) {
      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer("updating the user session(s) of diameter session '").append(aaaInterface.getSessionId()).append("' with the final accounting data: ").append(updates).toString());
      }

      // Every user session receives the same final counters. This branch always ends with the 2001
      // answer below.
      for (Iterator iterator = userSessions.iterator(); iterator.hasNext();) {
        UserSession session = (UserSession) iterator.next();
        session.setFinalAcctData(updates);
      }

    } else {
      JuniperServiceCorrelationId coId = (JuniperServiceCorrelationId) coIds.get(0);
      coIdStr = coId.getStringValue();

      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer("updating the service session[").append(coIdStr).append("] with the final accounting data: ").append(updates).toString());
      }

      aaaInterface.markTerminated();

      // The last argument is false, unlike in the interim lookup.
      ServiceSession svcSession = router.lookupServiceSession(aaaInterface.getSessionId(), coIdStr, acctSessionId, false);
      if (svcSession != null) {
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer("updating the service session[").append(coIdStr).append("] with final accounting data: ").append(updates).toString());
        }
        // The final counters are stored through the driver before the service session is removed
        // or deactivated.
        router.putAccountingData(svcSession, updates);

        // If teardown or resync is flagged, the service session is not deactivated. Teardown
        // removes it from the driver, and in both cases threads waiting on the accounting data map
        // are woken once the counters have been stored. handleAccounting sets the teardown flag
        // just before calling this method.
        if (aaaInterface.isTeardownRequested()
            || aaaInterface.isResyncRequired()) {
          if (aaaInterface.isTeardownRequested()) {
            router.removeServiceSession(aaaInterface.getSessionId(), coIdStr, acctSessionId);
          }

          /* wake up threads waiting on the accounting data map */
          Map accountingDataMap = router.getAccountingDataMap();
          synchronized (accountingDataMap) {
            accountingDataMap.notifyAll();
          }

        } else {
          if (debugLog.isActive()) {
            debugLog.println(new StringBuffer("stopping the service session: ").append(coIdStr).toString());
          }

          try {
            // Otherwise the service session is deactivated with argument 0. A failure answers 5012
            // and returns without the success answer.
            svcSession.deactivate(0);
          } catch (ServiceSessionActionException serviceSessionActionException) {
            errorLog.println(new StringBuffer("stopping service session failed: ").append(serviceSessionActionException).toString());

            if (debugLog.isActive()) {
              debugLog.println("sending ACA with result code UNABLE_TO_COMPLY.");
            }

            router.getPprChannel().sendAnswer(diameterServer, peerHost, peerRealm, messageId, SolicitedReplyFactory.getInstance().createAcAnswer(message, avps, 5012, peerHost, peerRealm, null));
            return;
          }
        }
      } else if (!aaaInterface.isCoIdForDefaultPolicy(coIdStr)) {
        // Same handling of unmatched and default-policy correlation ids as for start and interim
        // records.
        warnLog.println(new StringBuffer("cannot match an existing service session with the service-correlation-id: ").append(coIdStr).append(". Sending ACA with result code INVALID_AVP_VALUE.").toString());

        router.getPprChannel().sendAnswer(diameterServer, peerHost, peerRealm, messageId, SolicitedReplyFactory.getInstance().createAcAnswer(message, avps, 5004, peerHost, peerRealm, coId));
        return;
      }
    }

    if (debugLog.isActive()) {
      debugLog.println("sending ACA with result code SUCCESS...");
    }
    // Reaching this point always answers 2001; stop records have no partial-failure result code.
    router.getPprChannel().sendAnswer(diameterServer, peerHost,
        peerRealm, messageId,
        SolicitedReplyFactory.getInstance().createAcAnswer(message,
            avps, 2001, peerHost, peerRealm, null));
  }

  /*
   * Handles the STR.
   */
  private final void handleSessionTermination()
      throws IllegalArgumentException {
    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer(
          "processing an STR sent in message[").append(messageId).append(
          "].").toString());
    }

    /*
     * retrieve all active PAPs for session termination
     */
    int resultCode = 2001;
    // size() is called without a null check, so the driver must return a list. An empty list means
    // the interface has no PAPs: the SAP for this session is removed and the request is answered
    // with 2001.
    List activePaps = router.getPapsBySession(aaaInterface.getSessionId());

    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer("found ").append(
          activePaps.size()).append(" PAP to discard.").toString());
    }

    if (activePaps.size() == 0) {
      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer("PAP not found: ").append(
            describeInterface()).append(
            "'. Indicates that currently the interface is unmanaged.")
            .toString());
      }

      router.removeSapForSession(aaaInterface);
      router.getPprChannel().sendAnswer(
          diameterServer,
          peerHost,
          peerRealm,
          messageId,
          SolicitedReplyFactory.getInstance().createStAnswer(message,
              avps, resultCode, peerHost, peerRealm, null));
      return;
    }

    /*
     * discard all PAPs of this session
     */
    int timeout = 0;
    // timeout defaults to 0, and only the first Termination-Cause AVP is read.
    List terminationCauses = (List) avps.get(TerminationCause.KEY);

    if (terminationCauses != null && terminationCauses.size() > 0) {
      int cause = ((TerminationCause) terminationCauses.get(0)).getValue();

      /*
       * causes above 10 are passed on reduced by 10
       */
      if (cause > 10) {
        // For example, cause 14 gives a timeout of 4, while any cause of 10 or less leaves it at
        // 0.
        timeout = cause - 10;
      }
    }

    // Every PAP is discarded with the same timeout. A failure sets 5012 but the loop goes on, so
    // one failed discard does not keep the other PAPs from being discarded.
    for (Iterator iterator = activePaps.iterator(); iterator.hasNext();) {
      SapLciBinding bindingInfo = (SapLciBinding) iterator.next();

      try {
        router.discardPapInternal(bindingInfo, null, timeout, true, false);
      } catch (RouterInitException routerInitException) {
        errorLog.println(new StringBuffer("failed to discard PAP[").append(
            bindingInfo).append(
            "]. Sending STA with result code UNABLE_TO_COMPLY.")
            .toString());

        resultCode = 5012;
      }
    }

    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer(
          "sending STA with result code '").append(resultCode).append(
          "'.").toString());
    }

    // The answer is sent before any waiters are woken, so threads released below run after the STA
    // has been sent.
    router.getPprChannel().sendAnswer(
        diameterServer,
        peerHost,
        peerRealm,
        messageId,
        SolicitedReplyFactory.getInstance().createStAnswer(message,
            avps, resultCode, peerHost, peerRealm, null));

    // Only a fully successful termination marks the interface closed and notifies threads waiting
    // on its monitor. After a 5012, neither step happens.
    if (resultCode == 2001) {
      /*
       * wake up threads waiting on the interface object
       */
      aaaInterface.markClosed();
      synchronized (aaaInterface) {
        aaaInterface.notifyAll();
      }
    }

  }

  /**
   * Gets the interface name.
   */
  public String getInterfaceName() {
    // Delegates to the session object. describeInterface uses it to build log text.
    return aaaInterface.getInterfaceName();
  }

  /**
   * Describes an interface.
   */
  private final String describeInterface() {
    // Joins the router name and the interface name with a slash, for example "rtr1/intf1". The
    // result is used only in log messages.
    return new StringBuffer().append(router.getRouterName()).append('/')
        .append(getInterfaceName()).toString();
  }

  /**
   * Resets the flag indicating whether this job is solicited by a PAP.
   */
  private final void resetAuthPending() {
    // Called only from the constructor, before the authPending argument is assigned.
    authPending = false;
  }

  /**
   * Creates a flow job for processing a solicited AAA request.
   * 
   * @param flow
   *          flow for this job
   * @param router
   *          router driver
   * @param aaaInterface
   *          diameter session for this job
   * @param diameterServer
   *          diameter server
   * @param peerHost
   *          peer's host
   * @param peerRealm
   *          peer's realm
   * @param messageId
   *          message identifier of the AAA request
   * @param message
   *          AAA request
   * @param avps
   *          AVPs of the request
   * @param authPending
   *          indicates whether this job is solicited by PAP
   */
  public AAASolicitedJob(Flow flow, AAARouterDriver router,
      AAAExtIntf aaaInterface, DiameterServer diameterServer,
      String peerHost, String peerRealm, String messageId, Message message,
      Map avps, boolean authPending) {
    // Stores the references as given. The AVP map is shared with the caller rather than copied,
    // and every handler reads from it and passes it to the answer factory. authPending ends up as
    // the argument, because it is assigned after resetAuthPending.
    super(flow);
    resetAuthPending();

    this.router = router;
    this.aaaInterface = aaaInterface;
    this.diameterServer = diameterServer;
    this.peerHost = peerHost;
    this.peerRealm = peerRealm;
    this.messageId = messageId;
    this.message = message;
    this.avps = avps;
    this.authPending = authPending;
  }
}
