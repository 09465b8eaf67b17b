package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;

/** A login request made from the portal for an existing user session.
 *  The old session is stopped and replaced when it is still the active
 *  session for its session ID.
 */

public class PortalLoginRequest extends CredentialLoginBase {

    private UCCImpl userContext;

    // Instance Methods

    protected UserClassificationContext getClassificationContext() {
        return userContext;
    }

    // Called with a successfully authorized UserSession by superclass.
    protected void startSession( UserSession aUserSession )
        throws SessionException {

        // Holding the old session's lock keeps the active-session check and the stop together for
        // other code that locks the same session.
        synchronized (userSession) {
            UserManager usersMgr = UserManager.getInstance();
            String     sessId    = userSession.getRadiusSessionId();

            // Check user is still logged-in.
            UserSession activeSess = usersMgr.getBySessionId( sessId );
            // This is rethrown by startUnauthSession, because sessionStopped is still false at
            // this point.
            if ( activeSess == null ) {
                throw new NoCurrentSessionException("No current UserSession " +
                                "was found for session ID = "+ sessId );
            }

            // Another session holds this session ID
            if (activeSess != userSession) {
                // Another session holds the ID. For the same login name this returns quietly; for
                // a different name the login fails.
                if ( userContext.getLoginName().equals(
                        activeSess.getLoginName() ) ) {
                    // Same user is already logged in.
                    if (debugLog.isActive()) {
                        debugLog.println("User " + userContext.getLoginName()
                             + " already logged in with session ID = " + sessId);
                    }
                } else {
                    throw new SessionException(
                            "User " + userContext.getLoginName()
                          + " login was competing "
                          + "with user " + activeSess.getLoginName()
                          + " for session ID = "
                          + sessId);
                }
                // Returns without calling super.startSession, so aUserSession is never started.
                return;
            }

            userSession.stop( 1 );
            // From here on the old session is gone. A later failure must start an unauthenticated
            // session in its place.
            sessionStopped = true;
        }

        super.startSession( aUserSession );

    } // end of startSession method

    // Called by superclass on login failure.
    protected void startUnauthSession(SapLciBinding pap,
                                      UserClassificationContext uccIn,
                            SessionException e) throws SessionException {

        // While the old session still runs, other failures are dropped and the user keeps that
        // session.
        if (sessionStopped) {
            super.startUnauthSession(pap, uccIn, e);
            return;
        }

        if (e instanceof NoCurrentSessionException)
            throw e;
    }

    // Instance Member Vars

    private boolean sessionStopped;

    private final void resetFailure() {
        sessionStopped = false;
    }

    // Constructors

    public PortalLoginRequest( UserSession oldSession,
                               String username, String password ) {

        resetFailure();

        // Set up the user context
        userContext = new UCCImpl( "PORTAL", oldSession.getPAP() );
        userContext.setLoginName( username );

        // Set up superclass
        loginName       = username;
        loginCredential = password;
        userSession     = oldSession;

    } // end of constructor

}
