package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

/**
 * Yet additional behavior related to logging in where the login path
 * traverses the interface path.
 */
public interface PapAwareLogin extends LoginStrategy {
    
    
    /**
     * Sets the PAP.
     * 
     * @param p the PAP as a SapLciBinding
     */
    public void setPap(SapLciBinding p);
}
