package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

/**
 * Additional behavior related to logging in.
 */
public interface LoginStrategy {
    
    
    /**
     * Checks the given PAP for this login.
     * 
     * @param p the PAP
     * @return the result of the check
     * @exception SessionException if the check fails
     */
    public boolean checkPap(SapLciBinding p) 
        throws SessionException;

    
    /**
     * Key that identifies this login; the PAP-aware handler returns null.
     */
    public String getKey();
    
    
    /**
     * The user session this login belongs to.
     */
    public UserSession getSession();
}
