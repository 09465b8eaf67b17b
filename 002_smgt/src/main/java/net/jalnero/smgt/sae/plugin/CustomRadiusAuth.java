/*
 * Answers authorization requests by building a RADIUS access request, sending it synchronously
 * through the peer group and denying the event when a step fails. The event's type picks an action
 * code for formatRequest and a matching response code for handleResponse, and the configured
 * packet handler fills the request and processes the accept. Requests can first be checked for
 * mandatory attributes. A missing reply, a non-accept reply or a handler exception each lead to
 * denyAuthorization with a reason. addPeer and removePeer register and unregister each peer's
 * authentication management interface.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketFailedAccessException;
import net.jalnero.smgt.sae.sysman.SspSM;

public class CustomRadiusAuth
    extends CustomRadiusPluginEventListener
    implements AuthPluginEventListener  {

    /**
     * Request action codes for formatRequest; the default is kept when the event implements none
     * of the user, service or DHCP interfaces.
     */
    private static final int defaultAuthType      = 1793;
    private static final int userAuthType         = 257;
    private static final int serviceAuthType      = 513;
    private static final int dhcpAuthType         = 1025;

    /**
     * Response codes for handleResponse, assigned in the same branches as the request codes so
     * both always describe the same event type.
     */
    private static final int defaultAuthResponseType      = 1824;
    private static final int userAuthResponseType         = 288;
    private static final int serviceAuthResponseType      = 544;
    private static final int dhcpAuthResponseType         = 1056;

    /**
     * Initialize this listener.
     */
    public PluginEventListener init(String paramPrefix,
                                    Properties cfgProps) {
        this.errorLog = LogWriter.getLogWriter("CustomRadiusAuth",
                                               (byte) 50);
        this.debugLog = LogWriter.getLogWriter("CustomRadiusAuth",
                                               (byte) 10);
        return (super.init(paramPrefix, cfgProps));
    }

    void addPeer(RadiusPeer newPeer) {
        newPeer.createAuthMI();
        SspSM.getInstance().registerAuthMIPOA(newPeer.getAuthMI());
    }

    void removePeer(RadiusPeer removePeer) {
        SspSM.getInstance().unregisterAuthMIPOA(removePeer.getAuthMI());
    }

    public void authorize(AuthPluginEvent authEvent) {
        if (this.packetHandler == null) {
            String failure = "The RADIUS packet handler is not instantiated.";
            this.errorLog.println(failure);
            // Failures before the request is sent deny the event, using the logged message as the
            // reason.
            authEvent.denyAuthorization(failure);
            return;
        }
        RadiusPacket accessRequestPkt = new RadiusPacket((byte) 1);
        int action = defaultAuthType;
        int responseType = defaultAuthResponseType;
        // The checks are not exclusive: an event implementing several interfaces keeps the last
        // match, so DHCP takes precedence over service, and service over user.
        if (authEvent instanceof UserAuthPluginEvent) {
            action = userAuthType;
            responseType = userAuthResponseType;
        }
        if (authEvent instanceof ServiceAuthPluginEvent) {
            action = serviceAuthType;
            responseType = serviceAuthResponseType;
        }
        if (authEvent instanceof DhcpAuthPluginEvent) {
            action = dhcpAuthType;
            responseType = dhcpAuthResponseType;
        }
        // One wrapper is created and handed to both formatRequest and handleResponse.
        RadiusPluginEventImpl pluginEvent = new RadiusPluginEventImpl(authEvent, this.nasIpAddress, this.nasId);
        try {
            if (!this.packetHandler.formatRequest(new RadiusPacketDelegateImpl(accessRequestPkt), action, pluginEvent)) {
                String denyReason = "The access request is not formatted [session-id: " + authEvent.getSessionId()+ "].";
                if (this.debugLog.isActive()) {
                    this.debugLog.println(denyReason);
                }
                authEvent.denyAuthorization(denyReason);
                return;
            }
        } catch (RadiusPacketFailedAccessException exception) {
            String failure = exception.getMessage();
            this.errorLog.println(failure);
            authEvent.denyAuthorization(failure);
            return;
        }

        // Unlike accounting, where a failed check is only logged, here it denies authorization
        // with the exception's message.
        if (this.forceMandatoryAttr) {
            try {
                validateRequest(accessRequestPkt);
            } catch (RadiusException ex) {
                authEvent.denyAuthorization(ex.getMessage());
                return;
            }
        }

        // Blocks for up to localTimeout, which loadConfig sets to 15000 when configured as -1; a
        // null result is treated as no answer.
        RadiusPacket acceptRequestPkt = this.peerGroup.send(accessRequestPkt, this.localTimeout);
        if (acceptRequestPkt == null) {
            authEvent.denyAuthorization("No answer is received.");
            return;
        }

        // 2 = Access-Accept
        if (acceptRequestPkt.getCode() != 2) {
            // The reason comes from Reply-Message; a RadiusException, a null value and an empty
            // string all fall back to the same generic text.
            String reason = null;
            try {
                // Reply-Message
                reason = acceptRequestPkt.getStringAttribute((byte) 18);
            } catch (RadiusException ex) {
                reason = "RADIUS server denied access without specifying a reason.";
            }

            if (reason == null || reason.length() == 0) {
                reason = "RADIUS server denied access without specifying a reason.";
            }
            authEvent.denyAuthorization(reason);
            return;
        }

        try {
            // A false return is only logged at debug level and does not deny; any exception from
            // the handler, runtime ones included, denies with its message, which may be null.
            if (!this.packetHandler.handleResponse(new RadiusPacketDelegateImpl(acceptRequestPkt), responseType, pluginEvent)) {
                if (this.debugLog.isActive()) {
                    this.debugLog.println("The access response is not handled [session-id: " + authEvent.getSessionId()+ "].");
                }
            }
        } catch (Exception exception) {
            String failure = exception.getMessage();
            this.errorLog.println(failure);
            authEvent.denyAuthorization(failure);
        }        
    }

    /**
     * At least one of the three credential or state attributes must be present and non-empty, in
     * addition to the NAS check of the base class.
     */
    protected void validateRequest(RadiusPacket request) throws RadiusException {
        super.validateRequest(request);
        // User-Password, CHAP-Password, State
        if (! hasAttribute(request, (byte) 2) &&
            ! hasAttribute(request, (byte) 3) &&
            ! hasAttribute(request, (byte) 24)) {
            throw new RadiusException("The access request does not contain USER-PASSWORD, CHAP-PASSWORD or STATE.");
        }
    }
}
