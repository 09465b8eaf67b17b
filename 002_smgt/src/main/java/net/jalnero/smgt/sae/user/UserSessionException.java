/*
 * Exception that carries the UserSession it concerns, so a catcher can reach that session; the
 * message goes to SSG_Exception.
 */
package net.jalnero.smgt.sae.user;

import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class UserSessionException
    extends SSG_Exception
{
    UserSession session;

    public UserSession getSession() { return session; }
    
    public UserSessionException( String str, UserSession session )
    {
        super( str );
        this.session = session;
    }
};
