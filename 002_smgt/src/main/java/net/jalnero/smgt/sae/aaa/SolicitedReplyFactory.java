/*
 * Builds Diameter answer messages from a request header and its AVPs, which arrive already parsed
 * into a map from AVP key to a list of AVP objects. It covers AA answers, address-authorization
 * answers, service-download answers, AC answers, ST answers, SR replies and a generic error reply.
 * Each builder fills a local AVP list in a fixed order: session-id echoed from the request,
 * result-code, origin-host, origin-realm, then type-specific AVPs, with any Failed-AVP last. It
 * then copies application-id, command flags and code, hop-by-hop id and end-to-end id from the
 * request header and stores AVPCodec.encode of the list as the message body. Four builders detect
 * missing required request AVPs themselves and may replace the caller's result code with 5005.
 * Callers reach the single shared instance through getInstance, and the builders can be called in
 * any order.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.AccountingRecordNumber;
import net.jalnero.smgt.diameter.avp.AccountingRecordType;
import net.jalnero.smgt.diameter.avp.AuthSessionState;
import net.jalnero.smgt.diameter.avp.DiameterAttributeType;
import net.jalnero.smgt.diameter.avp.DiameterConstants;
import net.jalnero.smgt.diameter.avp.FailedAvp;
import net.jalnero.smgt.diameter.avp.FramedIpAddress;
import net.jalnero.smgt.diameter.avp.FramedPool;
import net.jalnero.smgt.diameter.avp.JuniperAcctRecord;
import net.jalnero.smgt.diameter.avp.JuniperDhcpOptions;
import net.jalnero.smgt.diameter.avp.JuniperJsrcPartition;
import net.jalnero.smgt.diameter.avp.JuniperPolicyInstall;
import net.jalnero.smgt.diameter.avp.JuniperPolicyModify;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.diameter.avp.JuniperRequestType;
import net.jalnero.smgt.diameter.avp.JuniperServiceBundle;
import net.jalnero.smgt.diameter.avp.JuniperSynchronizationType;
import net.jalnero.smgt.diameter.avp.JuniperUserSessionId;
import net.jalnero.smgt.diameter.avp.OriginHost;
import net.jalnero.smgt.diameter.avp.OriginRealm;
import net.jalnero.smgt.diameter.avp.ResultCode;
import net.jalnero.smgt.diameter.avp.SessionId;
import net.jalnero.smgt.diameter.avp.UserName;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.diameter.AAAExtIntf;

/**
 * The class holds no instance fields, so the one instance carries no state between calls; each
 * builder works only on its arguments and the static loggers.
 */
public class SolicitedReplyFactory implements DiameterConstants
{

   /* Trace log writer instances */
   private static LogWriter detailLog   = LogWriter.getLogWriter( SolicitedReplyFactory.class.getSimpleName(),
                                                                    (byte) 9 );
   /**
    * All three loggers use the class's simple name and differ only in the level byte passed in.
    * Every message is guarded by isActive(), so string concatenation and the byte-array and
    * policy-name loops run only when that logger is on.
    */
   private static LogWriter traceLog    = LogWriter.getLogWriter( SolicitedReplyFactory.class.getSimpleName(),
                                                                    (byte) 10 );
   private static LogWriter summaryLog  = LogWriter.getLogWriter( SolicitedReplyFactory.class.getSimpleName(),
                                                                    (byte) 50 );

   /* Singleton instance */
   private static SolicitedReplyFactory instance = null;

   /**
    * Creates the instance lazily on the first call. The method is static synchronized, so it locks
    * on the class and two threads racing on that first call cannot each construct one.
    */
   public synchronized static SolicitedReplyFactory getInstance()
   {
      if (instance == null) instance = new SolicitedReplyFactory();
      return instance;
   }


   /**
    * Builds an AA-Answer for aaRequest. A non-null missingAvp is reported in a Failed-AVP under
    * the caller's resultCode, and a missing session-id may add to that or force 5005, as traced
    * below. The policyInstallAvps elements are appended exactly as given. When detail logging is
    * on, each element is cast to JuniperPolicyInstall, so any other type throws
    * ClassCastException. A null or empty originHost or originRealm throws
    * IllegalArgumentException. That check runs after the session-id handling, so in that case no
    * message is returned at all.
    */
   public Message createAaAnswer( Message aaRequest,
                                  Map     requestAvps,
                                  int     resultCode,
                                  String  originHost,
                                  String  originRealm,
                                  String  userSessionId,
                                  List    policyInstallAvps,
                                  DiameterAttributeType missingAvp )
      throws IllegalArgumentException
   {
      if (traceLog.isActive()) traceLog.println( "generating an AA-Answer..." );

      // create the answer message
      List replyAvps = new LinkedList();
      // Set up before the session-id check so that check can tell whether the caller has already
      // reported a missing AVP.
      FailedAvp failedAvp = null;
      if (missingAvp != null)
      {
         // resultCode is logged here as the caller passed it; the session-id branch below may
         // still replace it.
         if (traceLog.isActive()) traceLog.println( "will report failed-avp[" + missingAvp.getName() + "] with result-code '" + resultCode + "'." );
         failedAvp = new FailedAvp();
         failedAvp.setAVP( missingAvp );
      }

      // 'session-id' is a ABNF required AVP.
      List requestSessionIds = (List)requestAvps.get( SessionId.KEY );
      // The map value for a key is a list of decoded AVPs. A null list and an empty list both
      // count as absent.
      if ( requestSessionIds != null && requestSessionIds.size() != 0 )
      {
         // Extra session-ids are dropped from the reply; only the trace log records that there
         // were more than one.
         if (requestSessionIds.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'session-id' is in the AA-Request. " +
                                                                                    "Taking the first one and ignoring the rest." );
         SessionId sessionId = (SessionId)requestSessionIds.get( 0 );

         if (detailLog.isActive()) detailLog.println( "sessionId='" + sessionId.getStringValue() + "'." );
         // The request's own SessionId object goes into the reply list, so the answer echoes the
         // request's value unchanged.
         replyAvps.add( sessionId );
      }
      else
      {
         if (traceLog.isActive()) traceLog.println( "'session-id' is missing in the AA-Request." );

         // Decides whether the reply must name session-id as missing. With no caller-reported AVP:
         // yes, and 5005 is forced below. Caller reported some AVP X under 5005 and X is not a
         // SessionId: yes, and session-id goes on the same Failed-AVP. Caller reported a SessionId
         // under 5005: no, it is already named. Caller reported X under any other code: no, and
         // the reply carries no session-id AVP and keeps the caller's code.
         boolean needFailedAvp = false;

         if (failedAvp == null)
         {
            needFailedAvp = true;
         }
         else if ( resultCode == 5005 )
         {
            // This instanceof test is the only thing that keeps a caller-reported SessionId from
            // being set on the Failed-AVP a second time.
            if ( !(missingAvp instanceof SessionId) ) needFailedAvp = true;
         }

         if (needFailedAvp)
         {
            if (traceLog.isActive()) traceLog.println( "will report 'session-id' as missing AVP." );

            // resultCode is overridden only when this method creates the Failed-AVP itself. A
            // caller-supplied missingAvp keeps the caller's code.
            if (failedAvp == null)
            {
               resultCode = 5005;
               failedAvp = new FailedAvp();
            }

            // On a caller-created Failed-AVP this is a second setAVP call. Whether it sits beside
            // or replaces the first AVP is decided inside FailedAvp.
            failedAvp.setAVP( new SessionId() );
         }
      }

      // 'result-code' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "resultCode='" + resultCode + "'." );
      // Added only after the session-id branch, because that branch may have replaced resultCode
      // with 5005.
      replyAvps.add( new ResultCode( resultCode ) );

      // 'origin-host' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originHost='" + originHost + "'." );
      // Thrown with the reply list partly filled. The list is local, so the caller simply gets the
      // exception and no message.
      if (originHost == null || originHost.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originHost'" );
      replyAvps.add( new OriginHost( originHost ) );

      // 'origin-realm' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originRealm='" + originRealm + "'." );
      // Same rule as origin-host: null and the empty string are both rejected.
      if (originRealm == null || originRealm.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originRealm'" );
      replyAvps.add( new OriginRealm( originRealm ) );

      // 'user-session-id' is a ABNF optional AVP.
      if (detailLog.isActive()) detailLog.println( "userSessionId='" + userSessionId + "'." );
      // Only null omits the AVP; an empty string is still sent as a user-session-id.
      if (userSessionId != null) replyAvps.add( new JuniperUserSessionId( userSessionId ) );

      // 'juniper-policy-install' is a ABNF optional AVP.
      if (policyInstallAvps != null)
      {
         // Builds a log line naming every policy. For two installs, the first holding names A and
         // B and the second holding C, the result is 'A/B, C'. Names within one install are joined
         // by '/', and installs are joined by ', '.
         if (detailLog.isActive())
         {
            StringBuffer policyNames = new StringBuffer();
            for (Iterator ppI = policyInstallAvps.iterator(); ppI.hasNext(); )
            {
               JuniperPolicyInstall juniperPolicyInstall = (JuniperPolicyInstall)ppI.next();
               List juniperPolicyNameAvps = juniperPolicyInstall.getJuniperPolicyName();
               // An install with no name list adds no text, but the ', ' separator after it is
               // still written.
               if (juniperPolicyNameAvps != null)
               {
                  for (Iterator nnI = juniperPolicyNameAvps.iterator(); nnI.hasNext(); )
                  {

                     policyNames.append( ((JuniperPolicyName)nnI.next()).getStringValue() );
                     if (nnI.hasNext()) policyNames.append( "/" );
                  }
               }
               if (ppI.hasNext()) policyNames.append( ", " );
            }
            detailLog.println( "policyInstall='" + policyNames.toString() + "'." );
         }

         // The list is appended whole, after user-session-id and before any Failed-AVP. The
         // installs keep their given order in the encoded reply.
         replyAvps.addAll( policyInstallAvps );
      }

      // add failed avp to the reply if needed
      if (failedAvp != null) replyAvps.add( failedAvp );

      // The header is filled only after every AVP decision is made; none of the copied header
      // fields depend on the result code.
      Message aaAnswer = new Message();

      // application-id.
      if (detailLog.isActive()) detailLog.println( "applicationId='" + aaRequest.applicationId + "'." );
      // Copied verbatim from the request, as are the command flags and code below.
      aaAnswer.applicationId = aaRequest.applicationId;

      // command-flags and -code.
      if (detailLog.isActive()) detailLog.println( "commandFlagsAndCode='" + aaRequest.commandFlagsAndCode + "'." );
      aaAnswer.commandFlagsAndCode = aaRequest.commandFlagsAndCode;

      // hop-by-hop-id.
      if (detailLog.isActive()) detailLog.println( "hopByHopId='" + aaRequest.hopByHopId + "'." );
      // The hop-by-hop and end-to-end ids are echoed so the peer can match this answer to its
      // request.
      aaAnswer.hopByHopId = aaRequest.hopByHopId;

      // end-to-end-id.
      if (detailLog.isActive()) detailLog.println( "endToEndId='" + aaRequest.endToEndId + "'." );
      aaAnswer.endToEndId = aaRequest.endToEndId;

      // encode the message avps.
      aaAnswer.avps = AVPCodec.encode( replyAvps );

      return aaAnswer;
   }


   /**
    * Builds an AA-Answer for address authorization. It takes no missingAvp, so the only Failed-AVP
    * it can produce names session-id, and a missing session-id always replaces resultCode with
    * 5005. It adds fixed auth-session-state and request-type AVPs, both with value 1, which the
    * detail log labels NO_STATE_MAINTAINED and ADDRESS_AUTHORIZATION. Each remaining optional
    * argument is added only when non-null. A null or empty originHost or originRealm throws
    * IllegalArgumentException.
    */
   public Message createAddressAuthAnswer( Message aaRequest,
                                           Map     requestAvps,
                                           int     resultCode,
                                           String  originHost,
                                           String  originRealm,
                                           byte[]  framedPool,
                                           byte[]  framedIpAddress,
                                           String  juniperServiceBundle,
                                           byte[]  classAvp,
                                           String  userName,
                                           byte[]  dhcpOptions )
      throws IllegalArgumentException
   {
      if (traceLog.isActive()) traceLog.println( "generating an address auth AA-Answer..." );

      // create the answer message
      List replyAvps = new LinkedList();
      // Stays null unless session-id is missing. When set, it is the last AVP in the reply.
      FailedAvp failedAvp = null;

      // 'session-id' is a ABNF required AVP.
      List requestSessionIds = (List)requestAvps.get( SessionId.KEY );
      // Only the first session-id in the request is echoed.
      if ( requestSessionIds != null && requestSessionIds.size() != 0 )
      {
         if (requestSessionIds.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'session-id' is in the AA-Request. " +
                                                                                    "Taking the first one and ignoring the rest." );
         SessionId sessionId = (SessionId)requestSessionIds.get( 0 );

         if (detailLog.isActive()) detailLog.println( "sessionId='" + sessionId.getStringValue() + "'." );
         replyAvps.add( sessionId );
      }
      else
      {
         if (traceLog.isActive()) traceLog.println( "'session-id' is missing in the AA-Request." );

         // With no caller-reported AVP to preserve, this branch always forces 5005 and names
         // session-id.
         resultCode = 5005;
         failedAvp = new FailedAvp();
         failedAvp.setAVP( new SessionId() );
      }

      // 'result-code' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "resultCode='" + resultCode + "'." );
      // Added after the branch above so a forced 5005 is the code the reply carries.
      replyAvps.add( new ResultCode( resultCode ) );

      // 'origin-host' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originHost='" + originHost + "'." );
      // Thrown after session-id and result-code are already in the local list; the caller receives
      // only the exception.
      if (originHost == null || originHost.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originHost'" );
      replyAvps.add( new OriginHost( originHost ) );

      // 'origin-realm' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originRealm='" + originRealm + "'." );
      if (originRealm == null || originRealm.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originRealm'" );
      replyAvps.add( new OriginRealm( originRealm ) );

      // 'auth-session-state' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "authSessionState='NO_STATE_MAINTAINED'." );
      // Always sent with value 1, whatever the request asked for.
      replyAvps.add( new AuthSessionState( 1 ) );

      // 'juniper-request-type' is a ABNF optional AVP.
      if (detailLog.isActive()) detailLog.println( "juniperRequestType='ADDRESS_AUTHORIZATION'." );
      // Also fixed at 1; this builder serves only the address-authorization case.
      replyAvps.add( new JuniperRequestType( 1 ) );

      // 'framed-pool' is a ABNF optional AVP.
      if (detailLog.isActive())
      {
         // Logs each byte as a signed decimal, space-separated inside brackets. For example, the
         // bytes 0x0A and 0xFF print as '[10 -1]'.
         if (framedPool != null)
         {
            StringBuffer output = new StringBuffer();
            output.append( "[" );

            for (int i = 0; i < framedPool.length; i++)
            {
               output.append( framedPool[i] );
               if (i < framedPool.length - 1)
                  output.append( " " );
               else
                  output.append( "]" );
            }
            detailLog.println( "framedPool='" + output.toString() + "'." );
         }
         else
         {
            detailLog.println( "framedPool=null." );
         }
      }
      // The test is for null only, so a zero-length array still produces a framed-pool AVP.
      if (framedPool != null) replyAvps.add( new FramedPool( framedPool ) );

      // 'framed-ip-address' is a ABNF optional AVP.
      if (detailLog.isActive())
      {
         // Same bracketed signed-byte dump as used for framed-pool.
         if (framedIpAddress != null)
         {
            StringBuffer output = new StringBuffer();
            output.append( "[" );

            for (int i = 0; i < framedIpAddress.length; i++)
            {
               output.append( framedIpAddress[i] );
               if (i < framedIpAddress.length - 1)
                  output.append( " " );
               else
                  output.append( "]" );
            }
            detailLog.println( "framedIpAddress='" + output.toString() + "'." );
         }
         else
         {
            detailLog.println( "framedIpAddress=null." );
         }
      }
      // Added only when the array is non-null; its length is not checked here.
      if (framedIpAddress != null) replyAvps.add( new FramedIpAddress( framedIpAddress ) );

      // 'juniper-service-bundle' is a ABNF optional AVP.
      if (detailLog.isActive()) detailLog.println( "juniperServiceBundle='" + juniperServiceBundle + "'." );
      // Only null omits the AVP; an empty string is still added.
      if (juniperServiceBundle != null) replyAvps.add( new JuniperServiceBundle( juniperServiceBundle ) );

      // 'class' is a ABNF optional AVP.
      if (detailLog.isActive())
      {
         // The class bytes are dumped in the same signed decimal format, under the log label
         // className.
         if (classAvp != null)
         {
            StringBuffer output = new StringBuffer();
            output.append( "[" );

            for (int i = 0; i < classAvp.length; i++)
            {
               output.append( classAvp[i] );
               if (i < classAvp.length - 1)
                  output.append( " " );
               else
                  output.append( "]" );
            }
            detailLog.println( "className='" + output.toString() + "'." );
         }
         else
         {
            detailLog.println( "className=null." );
         }
      }
      // Fully qualified because a bare Class would resolve to java.lang.Class, which every Java
      // file imports implicitly.
      if (classAvp != null) replyAvps.add( new net.jalnero.smgt.diameter.avp.Class( classAvp ) );

      // 'user-name' is a ABNF optional AVP.
      if (detailLog.isActive()) detailLog.println( "userName='" + userName + "'." );
      // Only null omits user-name; an empty string is still added.
      if (userName != null) replyAvps.add( new UserName( userName ) );

      // 'juniper-dhcp-options' is a ABNF optional AVP.
      if (detailLog.isActive())
      {
         // Same bracketed signed-byte dump as the other byte-array arguments.
         if (dhcpOptions != null)
         {
            StringBuffer output = new StringBuffer();
            output.append( "[" );

            for (int i = 0; i < dhcpOptions.length; i++)
            {
               output.append( dhcpOptions[i] );
               if (i < dhcpOptions.length - 1)
                  output.append( " " );
               else
                  output.append( "]" );
            }
            detailLog.println( "dhcpOptions='" + output.toString() + "'." );
         }
         else
         {
            detailLog.println( "dhcpOptions=null." );
         }
      }
      // Placed after user-name and before the Failed-AVP, which is always added last.
      if (dhcpOptions != null) replyAvps.add( new JuniperDhcpOptions( dhcpOptions ) );

      // add failed avp to the reply if needed
      if (failedAvp != null) replyAvps.add( failedAvp );

      Message aaAnswer = new Message();

      // application-id.
      if (detailLog.isActive()) detailLog.println( "applicationId='" + aaRequest.applicationId + "'." );
      // Header fields are copied from the request exactly as in createAaAnswer.
      aaAnswer.applicationId = aaRequest.applicationId;

      // command-flags and -code.
      if (detailLog.isActive()) detailLog.println( "commandFlagsAndCode='" + aaRequest.commandFlagsAndCode + "'." );
      aaAnswer.commandFlagsAndCode = aaRequest.commandFlagsAndCode;

      // hop-by-hop-id.
      if (detailLog.isActive()) detailLog.println( "hopByHopId='" + aaRequest.hopByHopId + "'." );
      aaAnswer.hopByHopId = aaRequest.hopByHopId;

      // end-to-end-id.
      if (detailLog.isActive()) detailLog.println( "endToEndId='" + aaRequest.endToEndId + "'." );
      aaAnswer.endToEndId = aaRequest.endToEndId;

      // encode the message avps.
      aaAnswer.avps = AVPCodec.encode( replyAvps );

      return aaAnswer;
   }


   /**
    * Builds the answer to a service-download request. It never forces 5005 and never emits a
    * Failed-AVP; a missing session-id just leaves that AVP out. User-session-id, policy AVPs and
    * any extra AVPs all come from aaaExtIntf. When aaaExtIntf is null the reply holds only
    * session-id if present, result-code, origin-host and origin-realm. A null or empty originHost
    * or originRealm throws IllegalArgumentException.
    */
   public Message createServiceDownloadAnswer( Message              saRequest,
                                               Map                  requestAvps,
                                               int                  resultCode,
                                               String               originHost,
                                               String               originRealm,
                                               AAAExtIntf           aaaExtIntf )
      throws IllegalArgumentException
   {
      if (traceLog.isActive()) traceLog.println( "generating a service-download AA-Answer..." );

      // create the answer
      List replyAvps = new LinkedList();

      // 'session-id' is a ABNF required AVP.
      List requestSessionIds = (List)requestAvps.get( SessionId.KEY );
      // With no session-id nothing is reported, and resultCode stays as the caller gave it.
      if ( requestSessionIds != null && requestSessionIds.size() > 0 )
      {
         if (requestSessionIds.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'session-id' is in the AA-Request. " +
                                                                                    "Taking the first one and ignoring the rest." );
         SessionId sessionId = (SessionId)requestSessionIds.get( 0 );

         if (detailLog.isActive()) detailLog.println( "sessionId='" + sessionId.getStringValue() + "'." );
         replyAvps.add( sessionId );
      }

      // 'result-code' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "resultCode='" + resultCode + "'." );
      // The caller's resultCode is sent unchanged; nothing in this method can alter it.
      replyAvps.add( new ResultCode( resultCode ) );

      // 'origin-host' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originHost='" + originHost + "'." );
      if (originHost == null || originHost.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originHost'" );
      replyAvps.add( new OriginHost( originHost ) );

      // 'origin-realm' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originRealm='" + originRealm + "'." );
      if (originRealm == null || originRealm.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originRealm'" );
      replyAvps.add( new OriginRealm( originRealm ) );

      // 'user-session-id' is a ABNF optional AVP.
      String userSessionId = null;
      // userSessionId stays null without an extension interface, so the AVP is left out.
      if (aaaExtIntf != null) userSessionId = aaaExtIntf.getUserSessionId();
      if (detailLog.isActive()) detailLog.println( "userSessionId='" + userSessionId + "'." );
      if (userSessionId != null) replyAvps.add( new JuniperUserSessionId( userSessionId ) );

      // 'juniper-policy-install' is a ABNF optional AVP.
      List policyInstalls = null;
      if (aaaExtIntf != null) policyInstalls = aaaExtIntf.getPolicyInstalls();
      // Policy-install wins over policy-modify: modifies are read only when getPolicyInstalls
      // returns null. An empty install list is non-null, so it adds nothing and still keeps any
      // modifies out of the reply.
      if (policyInstalls != null)
      {
         if (detailLog.isActive())
         {
            StringBuffer policyNames = new StringBuffer();
            for (Iterator ppI = policyInstalls.iterator(); ppI.hasNext(); )
            {
               // Each element is cast to JuniperPolicyInstall, but only while detail logging is
               // on; the list is added untyped either way.
               JuniperPolicyInstall juniperPolicyInstall = (JuniperPolicyInstall)ppI.next();
               List juniperPolicyNameAvps = juniperPolicyInstall.getJuniperPolicyName();
               if (juniperPolicyNameAvps != null)
               {
                  for (Iterator nnI = juniperPolicyNameAvps.iterator(); nnI.hasNext(); )
                  {

                     policyNames.append( ((JuniperPolicyName)nnI.next()).getStringValue() );
                     if (nnI.hasNext()) policyNames.append( "/" );
                  }
               }
               if (ppI.hasNext()) policyNames.append( ", " );
            }
            detailLog.println( "policyInstall='" + policyNames.toString() + "'." );
         }
         // The install AVPs are appended as returned by aaaExtIntf, in that list's order.
         replyAvps.addAll( policyInstalls );
      }

      // 'juniper-policy-modify' is a ABNF optional AVP.
      else
      {
         List policyModifies = null;
         // Reached only when installs are null. A null aaaExtIntf also leaves policyModifies null,
         // so neither policy AVP is sent.
         if (aaaExtIntf != null) policyModifies = aaaExtIntf.getPolicyModifies();

         if (policyModifies != null)
         {
            if (detailLog.isActive())
            {
               StringBuffer policyNames = new StringBuffer();
               // Uses the same 'A/B, C' name format as the install log, here cast to
               // JuniperPolicyModify.
               for (Iterator ppI = policyModifies.iterator(); ppI.hasNext(); )
               {
                  JuniperPolicyModify juniperPolicyModify = (JuniperPolicyModify)ppI.next();
                  List juniperPolicyNameAvps = juniperPolicyModify.getJuniperPolicyName();
                  if (juniperPolicyNameAvps != null)
                  {
                     for (Iterator nnI = juniperPolicyNameAvps.iterator(); nnI.hasNext(); )
                     {

                        policyNames.append( ((JuniperPolicyName)nnI.next()).getStringValue() );
                        if (nnI.hasNext()) policyNames.append( "/" );
                     }
                  }
                  if (ppI.hasNext()) policyNames.append( ", " );
               }
               detailLog.println( "policyModify='" + policyNames.toString() + "'." );
            }
            // Modifies take the same place in the AVP order that installs would have.
            replyAvps.addAll( policyModifies );
         }
      }

      // attach extension AVPs
      if (aaaExtIntf != null) aaaExtIntf.attachUserContext( replyAvps );

      // By this point attachUserContext has already been given the live reply list after all
      // standard AVPs, so anything it added or removed is encoded. The header below is still
      // copied from saRequest whatever it did.
      Message saAnswer = new Message();

      // application-id.
      if (detailLog.isActive()) detailLog.println( "applicationId='" + saRequest.applicationId + "'." );
      // Copied from the request like the other header fields.
      saAnswer.applicationId = saRequest.applicationId;

      // command-flags and -code.
      if (detailLog.isActive()) detailLog.println( "commandFlagsAndCode='" + saRequest.commandFlagsAndCode + "'." );
      saAnswer.commandFlagsAndCode = saRequest.commandFlagsAndCode;

      // hop-by-hop-id.
      if (detailLog.isActive()) detailLog.println( "hopByHopId='" + saRequest.hopByHopId + "'." );
      saAnswer.hopByHopId = saRequest.hopByHopId;

      // end-to-end-id.
      if (detailLog.isActive()) detailLog.println( "endToEndId='" + saRequest.endToEndId + "'." );
      saAnswer.endToEndId = saRequest.endToEndId;

      // encode the message avps.
      saAnswer.avps = AVPCodec.encode( replyAvps );

      return saAnswer;
   }


   /**
    * Builds an AC-Answer. Session-id, accounting-record-type and accounting-record-number are
    * checked in turn, each with the rule createAaAnswer applies to session-id. All three share one
    * Failed-AVP, so a request lacking several of them with no caller-reported AVP ends with 5005
    * and setAVP called once per missing AVP on that one object. Present values are echoed from the
    * request, first occurrence only, while juniper-acct-record AVPs are echoed in full. A null or
    * empty originHost or originRealm throws IllegalArgumentException.
    */
   public Message createAcAnswer( Message aaRequest,
                                  Map     requestAvps,
                                  int     resultCode,
                                  String  originHost,
                                  String  originRealm,
                                  DiameterAttributeType missingAvp )
      throws IllegalArgumentException
   {
      if (traceLog.isActive()) traceLog.println( "generating an AC-Answer..." );

      // create the answer message
      List replyAvps = new LinkedList();
      // Created before the three presence checks; each check reads it and may create it.
      FailedAvp failedAvp = null;
      if (missingAvp != null)
      {
         if (traceLog.isActive()) traceLog.println( "will report failed-avp[" + missingAvp.getName() + "] with " +
                                                    "result-code '" + resultCode + "'." );
         failedAvp = new FailedAvp();
         failedAvp.setAVP( missingAvp );
      }

      // 'session-id' is a ABNF required AVP.
      List requestSessionIds = (List)requestAvps.get( SessionId.KEY );
      // Only the first session-id is echoed; absence is handled by the rule below.
      if ( requestSessionIds != null && requestSessionIds.size() != 0 )
      {
         if (requestSessionIds.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'session-id' is in the AC-Request. " +
                                                                                    "Taking the first one and ignoring the rest." );
         SessionId sessionId = (SessionId)requestSessionIds.get( 0 );

         if (detailLog.isActive()) detailLog.println( "sessionId='" + sessionId.getStringValue() + "'." );
         replyAvps.add( sessionId );
      }
      else
      {
         if (traceLog.isActive()) traceLog.println( "'session-id' is missing in the AC-Request." );

         // Same four-way decision as in createAaAnswer. Its result also affects the two accounting
         // checks, because it may create failedAvp and set resultCode to 5005.
         boolean needFailedAvp = false;

         if (failedAvp == null)
         {
            needFailedAvp = true;
         }
         else if ( resultCode == 5005 )
         {
            if ( !(missingAvp instanceof SessionId) ) needFailedAvp = true;
         }

         if (needFailedAvp)
         {
            if (traceLog.isActive()) traceLog.println( "will report 'session-id' as missing AVP." );

            if (failedAvp == null)
            {
               resultCode = 5005;
               failedAvp = new FailedAvp();
            }

            failedAvp.setAVP( new SessionId() );
         }
      }

      // 'result-code' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "resultCode='" + resultCode + "'." );
      // Added after the session-id check but before the accounting checks. Those checks can still
      // set resultCode to 5005, but result-code is already in the list by then, so such a later
      // change is not what the reply carries.
      replyAvps.add( new ResultCode( resultCode ) );

      // 'origin-host' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originHost='" + originHost + "'." );
      if (originHost == null || originHost.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originHost'" );
      replyAvps.add( new OriginHost( originHost ) );

      // 'origin-realm' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originRealm='" + originRealm + "'." );
      if (originRealm == null || originRealm.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originRealm'" );
      replyAvps.add( new OriginRealm( originRealm ) );


      // 'accounting-record-type' is a ABNF required AVP.
      List requestAccountingRecordTypes = (List)requestAvps.get( AccountingRecordType.KEY );
      // Chained example: with no missingAvp and session-id missing, the step above has set 5005
      // and created a Failed-AVP. If record-type is also missing, failedAvp is non-null and
      // resultCode is 5005, and the instanceof test on the null missingAvp is false. So
      // record-type is set on that same Failed-AVP.
      if ( requestAccountingRecordTypes != null && requestAccountingRecordTypes.size() != 0 )
      {
         if (requestAccountingRecordTypes.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'accounting-record-type' is in " +
                                                                                               "the AC-Request. Taking the first one and " +
                                                                                               "ignoring the rest." );
         // Only the first record-type is echoed; any others are dropped with a trace message.
         AccountingRecordType accountingRecordType = (AccountingRecordType)requestAccountingRecordTypes.get( 0 );

         if (detailLog.isActive()) detailLog.println( "accountingRecordType='" + accountingRecordType + "'." );
         replyAvps.add( accountingRecordType );
      }
      else
      {
         if (traceLog.isActive()) traceLog.println( "'accounting-record-type' is missing in the AC-Request." );

         boolean needFailedAvp = false;

         if (failedAvp == null)
         {
            needFailedAvp = true;
         }
         else if ( resultCode == 5005 )
         {
            // Skips only when the caller itself named an AccountingRecordType. A caller-named AVP
            // of any other type still gets record-type added to the Failed-AVP.
            if ( !(missingAvp instanceof AccountingRecordType) ) needFailedAvp = true;
         }

         if (needFailedAvp)
         {
            if (traceLog.isActive()) traceLog.println( "will report 'accounting-record-type' as missing AVP." );

            if (failedAvp == null)
            {
               resultCode = 5005;
               failedAvp = new FailedAvp();
            }
            failedAvp.setAVP( new AccountingRecordType() );
         }
      }


      // 'accounting-record-number' is a ABNF required AVP.
      List requestAccountingRecordNumbers = (List)requestAvps.get( AccountingRecordNumber.KEY );
      // Checked after record-type, so it sees any Failed-AVP and 5005 that the two earlier checks
      // produced.
      if ( requestAccountingRecordNumbers != null && requestAccountingRecordNumbers.size() != 0 )
      {
         if (requestAccountingRecordNumbers.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'accounting-record-number' is in " +
                                                                                                 "the AC-Request. Taking the first one and " +
                                                                                                 "ignoring the rest." );
         AccountingRecordNumber accountingRecordNumber = (AccountingRecordNumber)requestAccountingRecordNumbers.get( 0 );

         if (detailLog.isActive()) detailLog.println( "accountingRecordNumber='" + accountingRecordNumber + "'." );
         replyAvps.add( accountingRecordNumber );
      }
      else
      {
         if (traceLog.isActive()) traceLog.println( "'accounting-record-number' is missing in the AC-Request." );

         boolean needFailedAvp = false;

         if (failedAvp == null)
         {
            needFailedAvp = true;
         }
         else if ( resultCode == 5005 )
         {
            // Same exclusion rule as for record-type, applied to AccountingRecordNumber.
            if ( !(missingAvp instanceof AccountingRecordNumber) ) needFailedAvp = true;
         }

         if (needFailedAvp)
         {
            if (traceLog.isActive()) traceLog.println( "will report 'accounting-record-number' as missing AVP." );

            if (failedAvp == null)
            {
               resultCode = 5005;
               failedAvp = new FailedAvp();
            }
            failedAvp.setAVP( new AccountingRecordNumber() );
         }
      }


      // 'juniper-acct-record' is a ABNF optional AVP.
      List requestJuniperAcctRecords = (List)requestAvps.get( JuniperAcctRecord.KEY );
      // The whole list is echoed, unlike the single-valued AVPs above; an empty list is skipped by
      // the size test.
      if ( requestJuniperAcctRecords != null && requestJuniperAcctRecords.size() > 0 )
      {
         if (detailLog.isActive()) detailLog.println( "juniperAcctRecord='" + requestJuniperAcctRecords + "'." );
         replyAvps.addAll( requestJuniperAcctRecords );
      }

      // add failed avp to the reply if needed
      if (failedAvp != null) replyAvps.add( failedAvp );


      Message acAnswer = new Message();

      // application-id.
      if (detailLog.isActive()) detailLog.println( "applicationId='" + aaRequest.applicationId + "'." );
      // aaRequest here is the accounting request; its header is copied exactly as in the other
      // builders.
      acAnswer.applicationId = aaRequest.applicationId;

      // command-flags and -code.
      if (detailLog.isActive()) detailLog.println( "commandFlagsAndCode='" + aaRequest.commandFlagsAndCode + "'." );
      acAnswer.commandFlagsAndCode = aaRequest.commandFlagsAndCode;

      // hop-by-hop-id.
      if (detailLog.isActive()) detailLog.println( "hopByHopId='" + aaRequest.hopByHopId + "'." );
      acAnswer.hopByHopId = aaRequest.hopByHopId;

      // end-to-end-id.
      if (detailLog.isActive()) detailLog.println( "endToEndId='" + aaRequest.endToEndId + "'." );
      acAnswer.endToEndId = aaRequest.endToEndId;

      // encode the message avps.
      acAnswer.avps = AVPCodec.encode( replyAvps );

      return acAnswer;
   }


   /**
    * Builds an ST-Answer. It applies createAaAnswer's session-id rule, then adds result-code,
    * origin-host, origin-realm and any Failed-AVP, and nothing else. A null or empty originHost or
    * originRealm throws IllegalArgumentException.
    */
   public Message createStAnswer( Message aaRequest,
                                  Map     requestAvps,
                                  int     resultCode,
                                  String  originHost,
                                  String  originRealm,
                                  DiameterAttributeType missingAvp )
      throws IllegalArgumentException
   {
      if (traceLog.isActive()) traceLog.println( "generating an ST-Answer..." );

      // create the answer message
      List replyAvps = new LinkedList();
      // Holds the caller's missingAvp, if any; the session-id check below may create it instead.
      FailedAvp failedAvp = null;
      if (missingAvp != null)
      {
         if (traceLog.isActive()) traceLog.println( "will report failed-avp[" + missingAvp.getName() + "] with " +
                                                    "result-code '" + resultCode + "'." );
         failedAvp = new FailedAvp();
         failedAvp.setAVP( missingAvp );
      }

      // 'session-id' is a ABNF required AVP.
      List requestSessionIds = (List)requestAvps.get( SessionId.KEY );
      if ( requestSessionIds != null && requestSessionIds.size() != 0 )
      {
         if (requestSessionIds.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'session-id' is in the ST-Request. " +
                                                                                    "Taking the first one and ignoring the rest." );
         SessionId sessionId = (SessionId)requestSessionIds.get( 0 );

         if (detailLog.isActive()) detailLog.println( "sessionId='" + sessionId.getStringValue() + "'." );
         replyAvps.add( sessionId );
      }
      else
      {
         if (traceLog.isActive()) traceLog.println( "'session-id' is missing in the ST-Request." );

         // Same decision as in createAaAnswer. A caller-named AVP under a code other than 5005
         // means a missing session-id goes unreported.
         boolean needFailedAvp = false;

         if (failedAvp == null)
         {
            needFailedAvp = true;
         }
         else if ( resultCode == 5005 )
         {
            if ( !(missingAvp instanceof SessionId) ) needFailedAvp = true;
         }

         if (needFailedAvp)
         {
            if (traceLog.isActive()) traceLog.println( "will report 'session-id' as missing AVP." );

            if (failedAvp == null)
            {
               // Forced only when this method creates the Failed-AVP itself.
               resultCode = 5005;
               failedAvp = new FailedAvp();
            }

            failedAvp.setAVP( new SessionId() );
         }
      }

      // 'result-code' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "resultCode='" + resultCode + "'." );
      // Added after the session-id check so a forced 5005 is what the reply carries.
      replyAvps.add( new ResultCode( resultCode ) );

      // 'origin-host' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originHost='" + originHost + "'." );
      if (originHost == null || originHost.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originHost'" );
      replyAvps.add( new OriginHost( originHost ) );

      // 'origin-realm' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originRealm='" + originRealm + "'." );
      if (originRealm == null || originRealm.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originRealm'" );
      replyAvps.add( new OriginRealm( originRealm ) );

      // add failed avp to the reply if needed
      if (failedAvp != null) replyAvps.add( failedAvp );

      // Header fields are copied from aaRequest, here the ST request.
      Message aaAnswer = new Message();

      // application-id.
      if (detailLog.isActive()) detailLog.println( "applicationId='" + aaRequest.applicationId + "'." );
      aaAnswer.applicationId = aaRequest.applicationId;

      // command-flags and -code.
      if (detailLog.isActive()) detailLog.println( "commandFlagsAndCode='" + aaRequest.commandFlagsAndCode + "'." );
      aaAnswer.commandFlagsAndCode = aaRequest.commandFlagsAndCode;

      // hop-by-hop-id.
      if (detailLog.isActive()) detailLog.println( "hopByHopId='" + aaRequest.hopByHopId + "'." );
      aaAnswer.hopByHopId = aaRequest.hopByHopId;

      // end-to-end-id.
      if (detailLog.isActive()) detailLog.println( "endToEndId='" + aaRequest.endToEndId + "'." );
      aaAnswer.endToEndId = aaRequest.endToEndId;

      // encode the message avps.
      aaAnswer.avps = AVPCodec.encode( replyAvps );

      return aaAnswer;
   }


   /**
    * Builds an SR reply. Like the service-download answer, it skips a missing session-id without
    * reporting it and never changes resultCode. A Failed-AVP appears only when the caller supplies
    * missingAvp. The first sync-type and every jsrc-partition AVP in the request are echoed back.
    * A null or empty originHost or originRealm throws IllegalArgumentException.
    */
   public Message createSrReply( Message srRequest,
                                 Map     requestAvps,
                                 int     resultCode,
                                 String  originHost,
                                 String  originRealm,
                                 DiameterAttributeType missingAvp )
      throws IllegalArgumentException
   {
      if (traceLog.isActive()) traceLog.println( "generating an SR-Reply..." );

      // create the answer message
      List replyAvps = new LinkedList();
      FailedAvp failedAvp = null;
      if (missingAvp != null)
      {
         if (traceLog.isActive()) traceLog.println( "will report failed-avp[" + missingAvp.getName() + "] " +
                                                    "with result-code '" + resultCode + "'." );
         failedAvp = new FailedAvp();
         failedAvp.setAVP( missingAvp );
      }

      // 'session-id' is a ABNF required AVP.
      List requestSessionIds = (List)requestAvps.get( SessionId.KEY );
      // Absence leaves the reply without a session-id and with the caller's resultCode.
      if ( requestSessionIds != null && requestSessionIds.size() > 0 )
      {
         if (requestSessionIds.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'session-id' " +
                                                                                    "is in the SR-Query. Taking the " +
                                                                                    "first one and ignoring the rest." );
         SessionId sessionId = (SessionId)requestSessionIds.get( 0 );

         if (detailLog.isActive()) detailLog.println( "sessionId='" + sessionId.getStringValue() + "'." );
         replyAvps.add( sessionId );
      }

      // 'result-code' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "resultCode='" + resultCode + "'." );
      replyAvps.add( new ResultCode( resultCode ) );

      // 'origin-host' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originHost='" + originHost + "'." );
      if (originHost == null || originHost.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originHost'" );
      replyAvps.add( new OriginHost( originHost ) );

      // 'origin-realm' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "originRealm='" + originRealm + "'." );
      if (originRealm == null || originRealm.length() == 0) throw new IllegalArgumentException( "undefined argument: 'originRealm'" );
      replyAvps.add( new OriginRealm( originRealm ) );

      // 'juniper-sync-type' is a ABNF optional AVP.
      List requestSyncTypes = (List)requestAvps.get( JuniperSynchronizationType.KEY );
      // Only the first sync-type is echoed; any others are dropped with a trace message.
      if ( requestSyncTypes != null && requestSyncTypes.size() > 0 )
      {
         if (requestSyncTypes.size() > 1 && traceLog.isActive()) traceLog.println( "more than one 'juniper-sync-type' " +
                                                                                   "is in the SR-Query. Taking the" +
                                                                                   " first one and ignoring the rest." );
         JuniperSynchronizationType syncType = (JuniperSynchronizationType)requestSyncTypes.get( 0 );

         if (detailLog.isActive()) detailLog.println( "syncType='" + syncType.getValue() + "'." );
         replyAvps.add( syncType );
      }

      // 'juniper-jsrc-partition' is a ABNF optional AVP.
      List requestJsrcPartitions = (List)requestAvps.get( JuniperJsrcPartition.KEY );
      // Tests only for null. An empty list passes, is logged as an empty list, and adds nothing.
      if (requestJsrcPartitions != null)
      {
         if (detailLog.isActive()) detailLog.println( "jsrcPartition='" + requestJsrcPartitions + "'." );
         replyAvps.addAll( requestJsrcPartitions );
      }

      // add failed avp to the reply if needed
      if (failedAvp != null) replyAvps.add( failedAvp );

      // Header fields are copied from srRequest exactly as in the other builders.
      Message srReply = new Message();

      // application-id.
      if (detailLog.isActive()) detailLog.println( "applicationId='" + srRequest.applicationId + "'." );
      srReply.applicationId = srRequest.applicationId;

      // command-flags and -code.
      if (detailLog.isActive()) detailLog.println( "commandFlagsAndCode='" + srRequest.commandFlagsAndCode + "'." );
      srReply.commandFlagsAndCode = srRequest.commandFlagsAndCode;

      // hop-by-hop-id.
      if (detailLog.isActive()) detailLog.println( "hopByHopId='" + srRequest.hopByHopId + "'." );
      srReply.hopByHopId = srRequest.hopByHopId;

      // end-to-end-id.
      if (detailLog.isActive()) detailLog.println( "endToEndId='" + srRequest.endToEndId + "'." );
      srReply.endToEndId = srRequest.endToEndId;

      // encode the message avps.
      srReply.avps = AVPCodec.encode( replyAvps );

      return srReply;
   }


   /**
    * Builds an error reply that echoes every AVP of the request, then adds result-code and, when
    * missingAvp is given, a Failed-AVP. The echoed AVPs follow the order in which the map yields
    * its lists. It takes no origin-host or origin-realm, so it adds none of its own and throws no
    * IllegalArgumentException for them. The header is filled first here, which makes no
    * difference, because no step below reads it.
    */
   public Message createErrorReply( Message originalRequest,
                                    Map     requestAvps,
                                    int     resultCode,
                                    DiameterAttributeType missingAvp )
   {
      Message replyMessage = new Message();

      // application-id.
      if (detailLog.isActive()) detailLog.println( "applicationId='" + originalRequest.applicationId + "'." );
      replyMessage.applicationId = originalRequest.applicationId;

      // command-flags and -code.
      if (detailLog.isActive()) detailLog.println( "commandFlagsAndCode='" + originalRequest.commandFlagsAndCode + "'." );
      replyMessage.commandFlagsAndCode = originalRequest.commandFlagsAndCode;

      // hop-by-hop-id.
      if (detailLog.isActive()) detailLog.println( "hopByHopId='" + originalRequest.hopByHopId + "'." );
      replyMessage.hopByHopId = originalRequest.hopByHopId;

      // end-to-end-id.
      if (detailLog.isActive()) detailLog.println( "endToEndId='" + originalRequest.endToEndId + "'." );
      replyMessage.endToEndId = originalRequest.endToEndId;


      List replyAvps = new LinkedList();

      // copy over all the avps from the request message
      Collection reqAvpsList = (requestAvps == null)? null : requestAvps.values();
      if (reqAvpsList != null)
      {
         if (detailLog.isActive()) detailLog.println( "attaching AVPs from the original message to the error reply..." );
         for (Iterator i = reqAvpsList.iterator(); i.hasNext(); )
         {
            // Every map value is cast to List; a value of any other type throws
            // ClassCastException.
            List typedAvps = (List)i.next();
            replyAvps.addAll( typedAvps );
         }
      }

      // 'result-code' is a ABNF required AVP.
      if (detailLog.isActive()) detailLog.println( "resultCode='" + resultCode + "'." );
      // Added after the echoed AVPs, so a request that carried its own result-code leaves both in
      // the reply.
      replyAvps.add( new ResultCode( resultCode ) );

      // 'failed-avp' is a ABNF optional AVP.
      if (missingAvp != null)
      {
         // This Failed-AVP comes only from the caller. This method checks no request AVP for
         // presence and never changes resultCode.
         if (detailLog.isActive()) detailLog.println( "failedAvp=" + missingAvp );
         FailedAvp failedAvp = new FailedAvp();
         failedAvp.setAVP( missingAvp );
         replyAvps.add( failedAvp );
      }

      // encode the avps to the message
      replyMessage.avps = AVPCodec.encode( replyAvps );

      // The returned message carries the request header fields and the encoded AVPs; no origin
      // AVPs are added beyond what was echoed.
      return replyMessage;
   }


   /**
    * Private, so getInstance is the only way to obtain the factory.
    */
   private SolicitedReplyFactory()
   {}

}
