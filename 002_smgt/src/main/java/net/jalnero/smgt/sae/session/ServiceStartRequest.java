/*
 * A service start request that carries a per-service session limit. One constructor takes no
 * session name and records persistence and an attribute map; the other names the session and
 * passes primaryArgs on to ServiceRequest.
 */
package net.jalnero.smgt.sae.session;

import java.util.Map;

public class ServiceStartRequest extends ServiceRequest {

    // Instance Methods

    protected int sessionLimit;
    int getSessionLimit() {
        return sessionLimit;
    }

    protected boolean persistent;
    boolean isPersistent() {
        return persistent;
    }

    protected Map attributes;
    Map getAttributes() {
        return attributes;
    }

    // Constructors

    public ServiceStartRequest(UserSession userSession, String serviceName,
                int nSessionPerService, boolean isPersistent, Map attributes ) {

        super( userSession, serviceName, null, 2, 0 );
        this.sessionLimit = nSessionPerService;
        this.persistent = isPersistent;
        this.attributes = attributes;
    }
    // Start with a session name: delegates to superclass
    public ServiceStartRequest(UserSession userSession, String serviceName,
                               String sessionName, int nSessionPerService,
                               int primaryArgs ) {

        // Only sessionLimit is set here, so isPersistent returns false and getAttributes returns
        // null for requests built this way.
        super( userSession, serviceName,
               sessionName, 1, primaryArgs );
        this.sessionLimit = nSessionPerService;

    }
}
