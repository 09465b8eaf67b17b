/*
 * Authorizes user, service and DHCP events against the configured RADIUS peers, building on
 * FlexibleRadiusPluginEventListener. authorize turns an event into an Access-Request whose type is
 * chosen by the event's class and sends it through the peer group. An accepted reply has its
 * attributes copied back onto the event; any other outcome denies the event with a reason. The
 * overrides also default the timeout to 15 seconds, register and unregister each peer's auth MI
 * with SspSM, and reject packets that lack a user name.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.sysman.SspSM;

/**
 * handles authentication events for the radius peers configured for
 * receiving authorization requests.
 */
public class FlexibleRadiusAuthPluginEventListener extends FlexibleRadiusPluginEventListener implements
        AuthPluginEventListener {

    /**
     * Code 1 is the RADIUS Access-Request packet code; the other values are passed to
     * appendEventAttributes and appendResponseAttributes to pick request and reply handling.
     */
    private static final int ACCESS_REQUEST_TYPE = 1;
    private static final int USER_AUTH_TYPE = 257;
    private static final int SERVICE_AUTH_TYPE = 513;
    private static final int DHCP_AUTH_TYPE = 1025;
    private static final int USER_AUTH_REPLY_TYPE = 288;
    private static final int SERVICE_AUTH_REPLY_TYPE = 544;
    private static final int DHCP_AUTH_REPLY_TYPE = 1056;

    /**
     * Applied by loadConfig when the configuration leaves localTimeout at -1.
     */
    private final long DEFAULT_TIMEOUT = 15000L;

    /**
     * set up the log writers.
     */
    public PluginEventListener init(String name, Properties p) {
        // get active log writers from SAE's log repository
        errorLog = LogWriter.getLogWriter("FlexibleRadiusAuthPluginEventListener", (byte) 50);
        warnLog = LogWriter.getLogWriter("FlexibleRadiusAuthPluginEventListener", (byte) 20);
        debugLog = LogWriter.getLogWriter("FlexibleRadiusAuthPluginEventListener", (byte) 10);

        return super.init(name, p);
    }

    /**
     * request authorization from the radius server and deny the event on failure.
     */
    public void authorize(AuthPluginEvent evt) {

        RadiusPacket rp = new RadiusPacket((byte) ACCESS_REQUEST_TYPE);
        // The class checks run in turn and the last match wins. An event of none of these classes
        // keeps the plain request type and a response type of 0, which skips copying reply
        // attributes.
        int requestType = ACCESS_REQUEST_TYPE;
        int responseType = 0;

        // set up request packet attributes
        if (evt instanceof UserAuthPluginEvent) {
            requestType = USER_AUTH_TYPE;
            responseType = USER_AUTH_REPLY_TYPE;
        }
        if (evt instanceof ServiceAuthPluginEvent) {
            requestType = SERVICE_AUTH_TYPE;
            responseType = SERVICE_AUTH_REPLY_TYPE;
        }
        if (evt instanceof DhcpAuthPluginEvent) {
            requestType = DHCP_AUTH_TYPE;
            responseType = DHCP_AUTH_REPLY_TYPE;
        }

        // put attributes into packet
        try {
            // A packet that cannot be built is not sent; the event is denied with the exception's
            // message.
            appendEventAttributes(rp, requestType, evt);
        } catch (RadiusException radiusEx) {
            evt.denyAuthorization(radiusEx.getMessage());
            return;
        }

        // send request to server
        RadiusPacket response = peerGroup.send(rp, this.localTimeout);

        // A null reply from the peer group is treated as no answer and denies the event.
        if (response == null) {
            evt.denyAuthorization("no answer received");
            return;
        } else if (response.getCode() != 2) {
            String reason = null;
            try {
                reason = response.getStringAttribute((byte) 18);
            } catch (RadiusException nonExisting) {
            }

            if (reason == null || reason.length() == 0) {
                reason = "radius server denied access without specifying a reason.";
            }
            evt.denyAuthorization(reason);
            return;
        } else if (responseType != 0) {
            try {
                // If copying reply attributes fails, the error is logged and the event is denied
                // even though the server accepted it.
                appendResponseAttributes(evt, response, responseType);
            } catch (RadiusException radiusEx2) {
                String err = radiusEx2.getMessage();
                errorLog.println(err);
                evt.denyAuthorization(err);
            }
        }
    }

    /**
     * The superclass runs first so its configured timeout is read; only a value still at -1 is
     * replaced by DEFAULT_TIMEOUT.
     */
    void loadConfig(String pluginName, Properties props) {
        super.loadConfig(pluginName, props);
        if (this.localTimeout == -1) {
            this.localTimeout = DEFAULT_TIMEOUT; // 15 s default timeout for auth requests
        }
    }

    /**
     * Each added peer gets its auth MI created and registered with SspSM; removePeer unregisters
     * that same object.
     */
    void addPeer(RadiusPeer peer) {
        peer.createAuthMI();
        SspSM.getInstance().registerAuthMIPOA(peer.getAuthMI());
    }

    void removePeer(RadiusPeer peer) {
        SspSM.getInstance().unregisterAuthMIPOA(peer.getAuthMI());
    }

    /**
     * Throws unless attribute 1 (User-Name) is present and at least one byte long; a missing and
     * an empty name give different messages.
     */
    void finalizePacket(RadiusPacket packet) throws RadiusException {
        byte[] userName;
        try {
            // is a subscriber name present?
            userName = packet.getBytesAttribute((byte) 1);
        } catch (RadiusException emptyName3) {
            throw new RadiusException("No username is present in auth radius packet");
        }
        if (userName.length < 1) {
            throw new RadiusException("Username is empty in auth radius packet");
        }
    }
}
