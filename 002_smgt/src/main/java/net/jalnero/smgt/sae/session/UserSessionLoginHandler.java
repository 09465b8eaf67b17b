/*
 * Login strategy bound to one fixed user session: setPap forwards the PAP to that session,
 * checkPap accepts every PAP without checking, getKey always returns null, and getSession returns
 * the session passed to the constructor.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

/**
 * Handler class for basic situations where PAP is known and present.
 */
public class UserSessionLoginHandler implements PapAwareLogin {
    private UserSession us;
    
    public void setPap(SapLciBinding p) {
        us.setPAP(p);
    }
    
    public boolean checkPap(SapLciBinding p) 
        throws SessionException {
                    
        return true;
    }
    
    public String getKey() {
        return null;
    }
    
    public UserSession getSession() {
        return us;
    }
    
    public UserSessionLoginHandler(UserSession c) {
        us = c;
    }
}
