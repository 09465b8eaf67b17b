/*
 * Signals an unknown user; each construction writes the user's IP to one shared AuditLogger, so
 * the User must not be null.
 */
package net.jalnero.smgt.sae.portal;

import net.jalnero.smgt.sae.util.AuditLogger;

public class UnknownUserException extends PortalException {

    private static AuditLogger userLog = new AuditLogger();
    private User sourceBean;

    public User getSourceBean() {
        return sourceBean;
    }

    UnknownUserException(User user) {
        sourceBean = user;
        userLog.logUnknownUser(user.userIp);
    }
}
