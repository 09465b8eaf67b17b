package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

/**
 * A login started because of an interface event.
 */
public class IntfUserSession extends LoginRequest {
    
    /**
     * Set once in the constructor with the "INTF" tag.
     */
    private UserClassificationContext classificationContext;


    protected UserClassificationContext getClassificationContext() {
        return classificationContext;
    }

    
    /**
     * Interface logins have no unauthenticated fallback, so the original failure is rethrown
     * unchanged.
     */
    protected void startUnauthSession(SapLciBinding pap,
                            UserClassificationContext ucc,
                            SessionException e) throws SessionException {
        throw(e);
    }
    
    
    /**
     * Creates an "INTF" login for the provided PAP.
     *
     * @param p the PAP to associate with the login
     */
    public IntfUserSession(SapLciBinding p) {
        // Ties the classification to this PAP.
        classificationContext = new UCCImpl("INTF", p);
        
        if (debugLog.isActive())
            debugLog.println(new StringBuffer("Started INTF login for PAP=")
                     .append(p).toString());
    }
}
