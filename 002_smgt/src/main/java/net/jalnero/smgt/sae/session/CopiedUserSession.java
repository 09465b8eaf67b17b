/*
 * Builds a copy of a UserSession from its binding, classification context, LDAP state, RADIUS
 * session ID, service sessions, login time, timeout and subscription flags, and overrides the
 * session and LDAP-state getters to return the non-secret variants instead.
 */
package net.jalnero.smgt.sae.session;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.jalnero.smgt.sae.user.UserProfile;

/** A copy of a UserSession that exposes only its non-secret service
 *  sessions and non-secret LDAP state.
 */

public class CopiedUserSession extends UserSession {

    public synchronized Collection getAllServiceSessions() {
        return getAllNonSecretSessions();
    }

    public UserProfile getLdapState() {
        return getNonSecretLdapState();
    }

    public CopiedUserSession(UserSession old) {
        super(old.getPAP(), old.getUcc(), old.getLdapState(),
              old.getRadiusSessionId());
        theSessions = new HashMap();
        for (Iterator it = old.getAllSessions().iterator(); it.hasNext(); ) {
              ServiceSession one = (ServiceSession) it.next();
              // Sessions are keyed by qualified name, so a later session with the same name
              // replaces an earlier one.
              theSessions.put( one.getQualifiedSessionName(), one );
        }
        theLoginTime = old.getLoginTime();
        theSessionTimeout = new Long( old.getSessionTimeout() ).intValue();
        loadSubscriptions = old.getLoadSubscriptions();
        autoSubscriptions = old.getAutoSubscriptions();
    }

}
