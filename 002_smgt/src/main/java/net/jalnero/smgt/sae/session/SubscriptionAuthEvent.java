/*
 * A plugin event asking whether a user may subscribe to a service. The constructor splits the
 * login id into user name and domain with LoginNameParser, and takes the virtual router name from
 * the session's classification context. Plugins read these values through the getters, record
 * refusals with denyAuthorization and reply text with setReplyMessage, and the caller then reads
 * both back. The string getters return null for an empty value, so callers see one form of
 * "absent".
 */
package net.jalnero.smgt.sae.session;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.plugin.SubscriptionAuthPluginEvent;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.util.LoginNameParser;

public class SubscriptionAuthEvent extends UserPluginEvent
        implements SubscriptionAuthPluginEvent {

    /**
     * Starts empty, so getAuthorizationDenials returns an empty string when no plugin has denied
     * the request.
     */
    private StringBuffer authorizationDenials;
    private String       serviceName;
    private String       loginId;
    private String       uid;
    private String       domain;
    private String       password;
    private String       virtualRouterName;
    private List         replyMessages;

    /**
     * Gets the results of the event. All authorization denials are
     * aggregated in the returned string buffer.
     */
    public String getAuthorizationDenials() {
        return this.authorizationDenials.toString();
    }

    /**
     * Adds an authorization denial message.
     */
    public void denyAuthorization(String m) {
        // Each message is followed by a newline; for example, denying "A" and then "B" yields
        // "A\nB\n".
        this.authorizationDenials.append (m).append ("\n");
    }

    /**
     * Gets the service profile (subscription) name to be authorized.
     */
    public String getServiceName() {
        // An empty string becomes null, and null stays null; any other value is returned
        // unchanged.
        return (this.serviceName != null && this.serviceName.length () <= 0)
               ? null : this.serviceName;
    }

    public String getUid() {
        return (this.uid != null && this.uid.length () <= 0)
               ? null : this.uid;
    }

    public String getDomain() {
        return (this.domain != null && this.domain.length () <= 0)
               ? null : this.domain;
    }

    public String getPassword() {
        return (this.password != null && this.password.length () <= 0)
               ? null : this.password;
    }

    public String getRetailerDn() {
        // The lookup uses the raw domain field, not the getter, so an empty domain is passed as it
        // is; the virtual router name is null when the event was built without a session.
        UserPluginConfig config = AccessManager.getAccessManager ()
                .getUserDB().getRetailer (this.domain, this.virtualRouterName);
        // With no retailer configured for this pair the result is null; otherwise the DN is
        // returned as a string.
        if (config != null)
            return config.getDn ().toString ();
        else
            return null;
    }

    public String getLoginId() {
        return (this.loginId != null && this.loginId.length () <= 0)
               ? null : this.loginId;
    }

    public void setReplyMessage(String m) {
        this.replyMessages.add (m);
    }

    public String[] getReplyMessages() {
        // Copies the list into a new array sized to the number of messages, giving a zero-length
        // array when there are none.
        String[] rms = new String [this.replyMessages.size ()];
        this.replyMessages.toArray (rms);
        return rms;
    }

    private final void initFields() {
        this.authorizationDenials = new StringBuffer();
        this.replyMessages = new ArrayList();
    }

    /**
     * Creates an event for the given session and service name.  The
     * {@link #getAuthorizationDenials} method will indicate whether the
     * service name has been authorized or not.
     */
    public SubscriptionAuthEvent(UserSession s, String serviceName,
                                 String loginId, String password) {
        super (s);
        // Must run before anything else touches the event, because both the denial buffer and the
        // reply list start as null.
        initFields ();
        this.serviceName = serviceName;
        this.loginId = loginId;
        this.uid = LoginNameParser.getInstance ().parseUserName (loginId);
        this.domain = LoginNameParser.getInstance ().parseDomainName (loginId);
        this.password = password;
        if (s != null)
            this.virtualRouterName = s.getUcc ().getVirtualRouterName ();
    }
}
