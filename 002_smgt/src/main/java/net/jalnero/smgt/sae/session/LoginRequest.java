/*
 * Runs a login in a fixed order: authenticate through the virtual router, classify the user into a
 * profile DN, load the profile, create the session, authorize it and start it. Subclasses supply
 * the classification context and may replace the session steps. A SessionException at any step is
 * audited as a denied login and leads to an unauthenticated session built from the unauthenticated
 * user profile; a null DN, profile or session instead makes login return false with no audit. The
 * classifier and user data manager are static and shared, fetched from the component registry when
 * first needed.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.classify.UserClassifier;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.user.UserSessionException;
import net.jalnero.smgt.sae.util.AuditLogger;
import net.jalnero.smgt.sae.util.SSG_Exception;

/* Base class for login requests: authenticates and classifies the user,
 * loads the user profile, then creates, authorizes and starts the user
 * session. If any step fails, an unauthenticated user session is started
 * instead.
 */

//------------------------------------------------------------------------

abstract public class LoginRequest implements LoginStrategy {

    protected static LogWriter errorLog =
        LogWriter.getLogWriter( "LoginRequest", (byte) 50 );
    
    protected static LogWriter debugLog =
        LogWriter.getLogWriter( "LoginRequest", (byte) 10 );

    protected static AuditLogger auditLog = new AuditLogger();

    /**
     * Stays null until classifyUser first needs it, then is shared by all requests.
     */
    protected static UserClassifier userClassifier = null;
    protected static UserDataManager userDataManager;

    /**
     * Null until a login attempt fails; getKey exposes it.
     */
    private String failureMessage;
    protected UserSession currentSession; // in progress

    /**
     * Passing a null session ID makes login use the ID returned by the virtual router.
     */
    public final boolean checkPap( SapLciBinding aPap )
        throws SessionException {
        return login( aPap, null );
    }

    // External API: authenticate and create the user session
    public final boolean login( SapLciBinding pap, String sessionId )
        throws SessionException {

        if (debugLog.isActive())
            debugLog.println( "Starting login for: "+ pap );

        // initialize variables
        UserClassificationContext context = getClassificationContext();

        try {
            // authorize with virtual router
            String re = authenticateViaVirtualRouter( context, pap );
            // A caller-supplied ID takes precedence; the router's ID is used only when none was
            // given.
            sessionId = ( sessionId == null ? re : sessionId );

            // classify this user
            String dn = classifyUser( context );
            // These early returns skip both the audit log and the unauthenticated session.
            if (dn == null)  return false;

            // load user data
            UserProfile up = loadUserProfile( dn );
            if (up == null)  return false;

            // create a user session object
            currentSession = createSession( pap, context, up, sessionId );
            if (currentSession == null) return false;

            // Authorization runs on the created session before it is started, so a denial leaves
            // it unstarted.
            authorizeSession( currentSession );

            startSession( currentSession );

        } catch (SessionException sce) {

            if (debugLog.isActive()) debugLog.println(
                "Login attempt failed: "+ sce);

            // Cleared so that getSession returns null unless the fallback below creates a
            // replacement.
            currentSession = null;
            failureMessage = sce.getMessage();

            auditLog.logUserLoginDenied(
                     context.getLoginName(),
                     context.getInterfaceName(),
                     context.getVirtualRouterName(),
                     context.getUserIp().getHostAddress(),
                     failureMessage
                     );

            // start an unauthenticated session in case auth. failure.
            startUnauthSession( pap, context, sce );

            return false;
        }

        return true;

    }

    // ---------------------------------------------------------------------
    //  Static utility methods
    // ---------------------------------------------------------------------

    protected static String authenticateViaRetailer(UserClassificationContext uccIn,
                                                  SapLciBinding pap,
                                                  String aSessionId,
                                                  String authKey)
        throws SessionException {

        // This static variant asks the domain's retailer first, then the virtual router, with one
        // shared event; an unknown retailer fails at once.
        UserPluginConfig retailer = userDataManager.getRetailer(uccIn.getDomainName(),
                                                     uccIn.getVirtualRouterName());
        if (retailer == null) {
            throw new SessionException("Unknown Retailer");
        }

        if (debugLog.isActive()) {
            debugLog.println("Authenticating via retailer "+retailer.getDn());
        }

        // create the event, with reply request
        UserAuthEvent ev = new UserAuthEvent(pap, uccIn, aSessionId, authKey,
                                             retailer.getDn().toString());

        // publish to the retailer first
        retailer.getAuthPublisher().publishAuthorizeEvent(ev);

        // then publish to the VR
        try {
            // A RouterDriverException here is ignored and a null publisher is skipped, so the
            // outcome rests on the publishers that did receive the event.
            AuthPluginEventPublisher pub =
                RouterRegistry.getInstance().getDriver(
                        uccIn.getVirtualRouterName()
                        ).getAuthEventPublisher();
            if (pub != null)
                pub.publishAuthorizeEvent(ev);
        } catch (RouterDriverException ignored) {}

        // The denial and the session ID are read only after join returns.
        ev.join();

        if (ev.isAuthDenied()) {
            throw new SessionException(ev.getAuthDeniedReasons());
        }

        return ev.getSessionId();
    }

    /**
     * Publishes one authorize event to the virtual router's publisher, if there is one, and
     * returns the event's session ID after join; a denial becomes a SessionException carrying its
     * reasons.
     */
    protected String authenticateViaVirtualRouter(UserClassificationContext uccIn,
                                                  SapLciBinding pap)
        throws SessionException {

        if (debugLog.isActive()) {
            debugLog.println("Authenticating via VR "+uccIn.getVirtualRouterName());
        }

        // create the event, with reply request
        // pap may be null; the VR name is used as router name then.
        UserAuthEvent ev =  new UserAuthEvent(pap, uccIn,
                pap == null ? uccIn.getVirtualRouterName() : pap.getRouterName(),
                "dummy",
                null );

        // publish to VR
        try {
            AuthPluginEventPublisher pub =
                RouterRegistry.getInstance().getDriver( uccIn.getVirtualRouterName()
                        ).getAuthEventPublisher();
            if (pub != null)
                pub.publishAuthorizeEvent(ev);
        } catch (RouterDriverException ignored) {}

        ev.join();

        if (ev.isAuthDenied()) {
            throw new SessionException(ev.getAuthDeniedReasons());
        }

        return ev.getSessionId();
    }

    protected String classifyUser( UserClassificationContext uccIn )
        throws SessionException {

        // Fetched once and cached in the static field; a missing component fails this login with a
        // SessionException, and the next call looks it up again.
        if (userClassifier == null) {
            userClassifier = (UserClassifier)
                Main.theComponentRegistry.get ("ClassifyUser.component");
            if (userClassifier == null)
                throw new SessionException("Cannot get UserClassifier");
        }

        String dnIn = userClassifier.classify( uccIn );

        // A "-" result from the classifier aborts the login with an exception; a null result is
        // returned as is and makes login return false.
        if ("-".equals(dnIn)) {
            if (debugLog.isActive())
                debugLog.println(
                "Login aborted: External script returned \"-\" for "+
                "UserClassificationContext = "+ uccIn);
                throw new ServiceSessionException( "No Userprofile");
        } else {
            return dnIn;
        }
    }

    protected UserProfile loadUserProfile( String dnIn )
        throws SessionException {

        try {
            // Any SSG_Exception from the lookup is rethrown as a SessionException that names the
            // DN.
            return userDataManager.getUser(dnIn);
        } catch (SSG_Exception e) {
            throw new SessionException("Failed to load user profile with LDAP Query "
                    +dnIn+": "+e );
        }
    }

    protected void authorizeSession( UserSession session )
        throws SessionException {
        // Uses the UserManager's publisher, not a router's, and checks for a denial only after
        // join returns.
        UserAuthEvent ev = new UserAuthEvent(session );
        UserManager.getInstance().getAuthEventPublisher().publishAuthorizeEvent(ev);
        ev.join();
        if (ev.isAuthDenied()) {
            throw new SessionException(ev.getAuthDeniedReasons());
        }
    }

    protected UserSession createSession( SapLciBinding pap,
                                       UserClassificationContext uccIn,
                                       UserProfile up,
                                       String sessionId )
         throws SessionException {

        // This base version never returns null; login's null check serves overriding versions.
        return new UserSession( pap, uccIn, up, sessionId );
    }

    protected void startSession( UserSession session )
            throws SessionException {
        // With UserManager.sameIpLogin set to true, a start that fails with UserSessionException
        // discards the conflicting session's PAP and tries once more. Trace: attempts goes from 2
        // to 1, the first failure discards and loops, attempts goes to 0, and a second failure
        // throws; with the default, attempts goes from 1 to 0 and the first failure throws.
        int attempts = 1;
        if (Main.theSystemProperties.getProperty(
                "UserManager.sameIpLogin", "false").equalsIgnoreCase("true"))
            attempts = 2;

        // try to start user session
        while (attempts-- > 0) try {
            session.start();
            break;
        } catch (UserSessionException ue) {
            if (attempts == 0)
                throw new SessionException( ue.getMessage(), ue );
            // discard the PAP of the conflicting session, then retry
            SapLciBinding pap = ue.getSession().getPAP();
            try {
                // A RouterException while discarding is ignored, and the retry still runs.
                RouterRegistry.getInstance().getDriver(pap.getRouterName())
                    .discardPAP( pap, null );
            } catch (RouterException re) {
            }
        } catch (SSG_Exception ce) {
            // Other SSG_Exceptions are not retried.
            throw new SessionException(ce.getMessage(), ce);
        }
    }

    protected abstract UserClassificationContext getClassificationContext();

    // The default thing to do when you get an error trying to start some
    // session on the way to logging on a user.
    protected void startUnauthSession( SapLciBinding pap,
                             UserClassificationContext uccIn,
                             SessionException e)
        throws SessionException {

        if (debugLog.isActive())
            debugLog.println( "start unauthenticated user session for "
                             +"PAP: "+ pap );

        try {
            // The unauthenticated profile is loaded by its fixed DN, the context is cloned and no
            // session ID is passed.
            UserProfile up =
                loadUserProfile(UserProfile.getUnauthUserDn().toString());
            currentSession = createSession( pap, (UserClassificationContext)
                    uccIn.clone(), up, null );
            if (currentSession == null)
                throw new SessionException(
                "Cannot start unauthenticated user session");
            // The failed login's denial messages are attached to the new session before it starts.
            currentSession.setAuthDeniedMessages( e.getMessages() );
            currentSession.start();
        } catch (Exception ex) {
            // Every failure here, including the null-session case, is logged and rethrown wrapped
            // in a new SessionException.
            errorLog.println( "Cannot start unauthenticated user session: "+ ex);
            throw new SessionException(ex.getMessage(), ex);
        }

    }

    /**
     * Returns the last failure message, or null if no login has failed.
     */
    public String getKey() {
        return failureMessage;
    }

    public UserSession getSession() {
        return currentSession;
    }

    private final void resetFailure() {
        failureMessage = null;
    }

    // Constructors

    protected LoginRequest() {

        resetFailure();
        // The first request constructed fetches the shared data manager; if the registry has none
        // it throws IllegalStateException, and later constructions try again.
        if ( userDataManager == null ) {
            userDataManager = (UserDataManager)
            Main.theComponentRegistry.get("UserDataSource.component");
            if (userDataManager == null) {
                errorLog.println( "FATAL: can not get UserDatabase!" );
                throw new IllegalStateException( "Cannot get UserDatabase" );
            }
        }
    }

}
