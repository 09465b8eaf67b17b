package net.jalnero.smgt.sae.portal;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.classify.UserClassifier;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.EquipRegLdapDataManager;
import net.jalnero.smgt.sae.dhcp.DhcpAuthEventImpl;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.session.LoginStrategy;
import net.jalnero.smgt.sae.session.LogoutRequest;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.StaticIpLogin;
import net.jalnero.smgt.sae.session.SubscriptionAuthEvent;
import net.jalnero.smgt.sae.session.UCCImpl;
import net.jalnero.smgt.sae.session.UserAuthEvent;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.AuthProfile;
import net.jalnero.smgt.sae.user.CachedDhcpProfile;
import net.jalnero.smgt.sae.user.MacCacheData;
import net.jalnero.smgt.sae.user.PersistentLoginProfile;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.util.AuditLogger;
import net.jalnero.smgt.sae.session.AttributeMap;
import net.jalnero.smgt.sae.util.LoginNameParser;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Static entry points used by the portal to log users in and out,
 * register logins and equipment, grant and revoke public IP addresses
 * and manage subscriptions.  Much of the work is delegated to
 * <code>net.jalnero.smgt.sae.portal.User</code>,
 * <code>net.jalnero.smgt.sae.portal.Service</code>, and
 * <code>net.jalnero.smgt.sae.portal.Subscription</code>.
 */
public class Ssp {

    //---------------------------------------------------------
    //  IMPLEMENTATION CONSTANTS
    //---------------------------------------------------------

    /** Used in console logging */
    private static LogWriter warningLog = LogWriter.getLogWriter( "Core API", ( byte )50 );

    /** Used in console logging */
    private static LogWriter infoLog = LogWriter.getLogWriter( "Core API", ( byte )10 );

    /** Used for log messages related to failed user actions */
    private static AuditLogger failureReporter = new AuditLogger();

    /** Used to assign unique IDs to individual calls to the Ssp bean */
    private static volatile int callCounter = 0;

    /** Name of the property holding the LDAP base DN */
    public static final String BASEDN = "net.jalnero.smgt.sae.datamgr.baseDN";

    /** Name of the system property that turns on authentication in registerLoginCredentials. */
    private static final String authenticateRegistrationProperty = "RegisterLoginCredentials.authenticateRegistration";


    //---------------------------------------------------------
    //  PUBLIC STATIC METHODS
    //---------------------------------------------------------

    /**
     * Gets a unique, arbitrary, identification string for the calling
     * thread.  This method should only be used in conjunction with the
     * logging of messages by the Ssp class about a single incoming call.
     * Use the returned string to distinguish these individual method
     * calls in the logs.
     *
     * @return The identification string.
     */
    static synchronized String nextSessionId() {
        callCounter++;

        return ( new StringBuffer( "CoreApi" ).append( callCounter )
                                              .append( ':' )
                                              .toString() );
    }


    /**
     * If possible, log the user corresponding to the supplied IP
     * address into the Web interface.
     *
     * @param ip The IP address of the user.
     * @param ispLoginName The ISP login name of the user.
     * @param ispLoginPassword The ISP login password of the user.
     *
     * @return <code>false</code> once the login request has been
     *      accepted.
     *
     * @exception LoginException If more than one session exists at
     *      the IP address, or if the login request is refused.
     */
    public static boolean loginUser( String ip,
                                     String ispLoginName,
                                     String ispLoginPassword )
            throws LoginException {

        // Save the current name of the thread, and set the name of the
        // thread based on the method's activity.  The name of the thread
        // helps while tracing in the logs.

        String old_thread_name = Thread.currentThread().getName();

        try {

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("loginUser")
                .toString();
            Thread.currentThread().setName (new_thread_name);

            //
            // Remove all spaces, tabs, newlines, etc. from the beginning
            // or end of the given login
            //

            if ( null != ispLoginName ) {
                ispLoginName = ispLoginName.trim();
            }

            if ( null != ispLoginPassword ) {
                ispLoginPassword = ispLoginPassword.trim();
            }

            if ( ( null == ispLoginName ) ||
                 ( 0 == ispLoginName.length() ) ) {
                throw new IllegalArgumentException( "Failed to login "
                    + "user: login name was a null or zero-length string." );
            }

            if ( null == ispLoginPassword ) {
                throw new IllegalArgumentException( "Failed to login "
                    + "user: password was a null string." );
            }

            //
            // Convert the IP address string into an InetAddress.
            //

            InetAddress userIp = IpAddressUtil.getInetAddress( ip );

            if ( IpAddressUtil.UNKNOWN_INET_ADDRESS == userIp ) {
                throw new IllegalArgumentException(
                    new StringBuffer()
                        .append( "Unparseable IP address passed to " )
                        .append( "Ssp.loginUser() method: " )
                        .append( ip )
                        .toString() );
            }

            //
            // Look up the user by IP
            //

            UserSession userSession = null;

            List sessionsAtIp = UserManager.getInstance().get( userIp );

            if ( null != sessionsAtIp ) {

                int sessionCount = sessionsAtIp.size();

                if ( sessionCount > 1 ) {

                    throw new LoginException(
                        ip,
                        ispLoginName,
                        new StringBuffer()
                            .append( "Failed to login user at IP " )
                            .append( ip )
                            .append( " using login name " )
                            .append( ispLoginName )
                            .append( ": found more " )
                            .append( "than one user session." )
                            .toString() );
                } else if ( 1 == sessionCount ) {
                    userSession = ( UserSession )sessionsAtIp.get( 0 );
                }
            }

            //
            // If there is a session for the user, create the login
            // (portal) request from the user session.  Otherwise create
            // a login request from the IP address.
            //

            LoginStrategy strategy = null;
            SapLciBinding sapLci = null;

            if ( null != userSession ) {

                strategy = userSession.createPortalLoginRequest(
                    ispLoginName,
                    ispLoginPassword );

                sapLci = userSession.getPAP();
            } else {
                strategy = new StaticIpLogin( userIp,
                                              ispLoginName,
                                              ispLoginPassword );
            }

            //
            // Fire off the login to see what happens
            //

            try {

                if ( strategy.checkPap( sapLci ) ) {
                    return false;
                } else {
                    throw new LoginException(
                        ip,
                        ispLoginName,
                        new StringBuffer()
                            .append( "Failed to login user at IP " )
                            .append( ip )
                            .append( " using login name " )
                            .append( ispLoginName )
                            .append( ": " )
                            .append( strategy.getKey() )
                            .toString() );
                }
            } catch ( SessionException ex ) {

                warningLog.println( new StringBuffer()
                    .append( "Failed to login user session: " )
                    .append( ex ).toString() );

                throw new LoginException(
                    ip,
                    ispLoginName,
                    new StringBuffer()
                        .append( "Failed to login user at IP " )
                        .append( ip )
                        .append( " using login name " )
                        .append( ispLoginName )
                        .append( ": " )
                        .append( strategy.getKey() )
                        .toString() );
            }
        } finally {
           Thread.currentThread().setName( old_thread_name );
        }
    }


    /**
     * If possible, log the user corresponding to the supplied IP
     * address out of the Web interface.
     *
     * @param ip The IP address of the user.
     *
     * @exception UnknownUserException If the user could not be found.
     * @exception SspException If the user could not be logged out for
     *      some reason.
     */
    public static void logoutUser( String ip )
            throws UnknownUserException, SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("logoutUser")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Parse the IP address to validate it.
            //

            IpAddressUtil.getInteger( ip );

            //
            // Get the user session at the IP and ask it to log out.
            //

            User user = new User();
            user.setUserIp( ip );

            LogoutRequest logoutRequest = user.getUserSession()
                                              .createPortalLogoutRequest(
                1 );


            if ( ! logoutRequest.stopSession() ) {
                SspException sspException = new SspException(
                    new StringBuffer()
                        .append( "Failed to logout user at IP " )
                        .append( ip )
                        .append( ": " )
                        .append( logoutRequest.getFailureReason() )
                        .toString() );

                sspException.setWebMessage( new StringBuffer()
                    .append( "Failed to logout user at IP " )
                    .append( ip )
                    .append( ": " )
                    .append( logoutRequest.getFailureReason() )
                    .toString() );

                throw ( sspException );
            }
        } catch ( NonUniqueUserException ex ) {
            return;
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }
    }


    /**
     * Registers a login for automatic re-login.  The credentials are
     * authenticated first; on success the login is saved to LDAP and an
     * entry is made in the persistent cache.
     *
     * @param mac The hyphen-delimited MAC address of the equipment.
     *      This MAC address should include all 6 octets written as a
     *      hexadecimal string, e.g. "00-11-22-33-44-55".
     * @param description The description of the equipment associated with the
     *      newly registered login, or a zero-length string if no description
     *      applies.
     * @param loginName The ISP login name of the user.
     * @param password The ISP login password of the user.
     * @param virtualRouterName The name of the virtual router from which
     *      the registered MAC address originates.
     * @param interfaceName The name of the interface from which
     *      the registered MAC address originates.
     *
     * @exception LoginException If the credentials could not be
     *      authenticated.
     *
     * @exception SspException If the login could not be saved to LDAP.
     */
    public static void registerLogin
            ( String mac,
              String description,
              String loginName,
              String password,
              String virtualRouterName,
              String interfaceName )
            throws LoginException, SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("registerLogin")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Trim the credentials and check the arguments
            //

            if ( null != loginName ) {
                loginName = loginName.trim();
            }

            if ( null != password ) {
                password = password.trim();
            }

            if ( ( null == mac ) ||
                 ( null == password ) ||
                 ( null == loginName ) ||
                 ( null == virtualRouterName ) ||
                 ( null == interfaceName ) ) {

                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to register login: a null value was " )
                    .append( "passed to the Ssp.registerLogin method: " )
                    .append( "macAddress=" )
                    .append( mac )
                    .append( ", loginName=" )
                    .append( loginName )
                    .append( ", password=" )
                    .append( ( null == password ) ? "null" : "[non-null]" )
                    .append( ", virtualRouterName=" )
                    .append( virtualRouterName )
                    .append( ", interfaceName=" )
                    .append( interfaceName )
                    .append( '.' )
                    .toString() );

            } else if ( ( loginName.length() == 0 ) ||
                        ( virtualRouterName.length() == 0 ) ||
                        ( interfaceName.length() == 0 ) ) {

                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to register login: an illegal argument " )
                    .append( "was " )
                    .append( "passed to the Ssp.registerLogin method: " )
                    .append( "macAddress=" )
                    .append( mac )
                    .append( ", loginName=" )
                    .append( loginName )
                    .append( ", virtualRouterName=" )
                    .append( virtualRouterName )
                    .append( ", interfaceName=" )
                    .append( interfaceName )
                    .append( '.' )
                    .toString() );
            }

            //
            // Convert the MAC address to a byte array
            //

            byte[] macAddress = DhcpUtil.parseMacAddress( mac );

            //
            // Authenticate the supplied ISP credentials so that a bad
            // login is not registered, then persist an auth profile.
            //

            SubscriptionOptions options = new SubscriptionOptions();
            UserProfile userProfile = authenticateLogin
                ( loginName, password, options );

            try {

                AccessManager.getAccessManager().getUserDB()
                    .saveAuthProfile( loginName,
                                      macAddress,
                                      virtualRouterName,
                                      interfaceName,
                                      description,
                                      userProfile.getUserDn().toString(),
                                      options.loadSubscriptions,
                                      options.autoSubscriptions );

                if ( infoLog.isActive() ) {
                    infoLog.println( new StringBuffer()
                        .append( "Registered login for user " )
                        .append( loginName )
                        .append( " at " )
                        .append( mac )
                        .toString() );
                }

            } catch ( DataManagerException ex ) {

                SspException sspException = new SspException(
                    new StringBuffer()
                        .append( "Failed to register login for user " )
                        .append( loginName )
                        .append( " with MAC " )
                        .append( mac )
                        .append( ": " )
                        .append( ex.getMessage() )
                        .toString() );

                //
                // If we see that the ultimate cause contains a message,
                // share it with the user.  It may explain why the
                // registration failed.
                //

                Exception containedException =
                    ex.getContainedException();

                if ( ( null != containedException ) &&
                     ( containedException instanceof NamingException ) ) {

                    String namingMessage =
                        ( ( NamingException )containedException )
                            .getExplanation();

                    if ( null != namingMessage ) {
                        sspException.setWebMessage( new StringBuffer()
                            .append( "Failed to register login for user " )
                            .append( loginName )
                            .append( " with MAC " )
                            .append( mac )
                            .append( ": " )
                            .append( namingMessage )
                            .toString() );
                    }
                }

                throw sspException;
            }

            //
            // If it got that far, we can add the new login to the persistent
            // cache so that immediate DHCPACK operations work
            //

            PersistentLoginProfile persistentProfile = new PersistentLoginProfile
                ( macAddress,
                  loginName,
                  password,
                  virtualRouterName,
                  interfaceName,
                  description,
                  userProfile.getUserDn().toString(),
                  options.loadSubscriptions,
                  options.autoSubscriptions );

            UserManager userManager = UserManager.getInstance();
            userManager.cachePut( mac, persistentProfile );
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }
    }

	
	public static void registerLoginCredentials
            ( String mac,
              String description,
              String loginName,
              String password,
              String virtualRouterName,
              String interfaceName )
            throws LoginException, SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("registerLoginCredentials")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Trim the credentials and check the arguments
            //

            if ( null != loginName ) {
                loginName = loginName.trim();
            }

            if ( null != password ) {
                password = password.trim();
            }

            if ( ( null == mac ) ||
                 ( null == password ) ||
                 ( null == loginName ) ||
                 ( null == virtualRouterName ) ||
                 ( null == interfaceName ) ) {

                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to register login credentials: a null value was " )
                    .append( "passed to the Ssp.registerLoginCredentials method: " )
                    .append( "macAddress=" )
                    .append( mac )
                    .append( ", loginName=" )
                    .append( loginName )
                    .append( ", password=" )
                    .append( ( null == password ) ? "null" : "[non-null]" )
                    .append( ", virtualRouterName=" )
                    .append( virtualRouterName )
                    .append( ", interfaceName=" )
                    .append( interfaceName )
                    .append( '.' )
                    .toString() );

            } else if ( ( loginName.length() == 0 ) ||
                        ( virtualRouterName.length() == 0 ) ||
                        ( interfaceName.length() == 0 ) ) {

                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to register login credentials: an illegal argument " )
                    .append( "was " )
                    .append( "passed to the Ssp.registerLoginCredentials method: " )
                    .append( "macAddress=" )
                    .append( mac )
                    .append( ", loginName=" )
                    .append( loginName )
                    .append( ", virtualRouterName=" )
                    .append( virtualRouterName )
                    .append( ", interfaceName=" )
                    .append( interfaceName )
                    .append( '.' )
                    .toString() );
            }

            //
            // Convert the MAC address to a byte array
            //

            byte[] macAddress = DhcpUtil.parseMacAddress( mac );

            //
            // Try to create and persist credentials for an auth profile.

            SubscriptionOptions options = new SubscriptionOptions();

			// check if we need to authenticate the registration
			String authenticateRegProperty =
				Main.theSystemProperties.getProperty( authenticateRegistrationProperty, "false");

			// if we need to authenticate, do it
			if (authenticateRegProperty.equals("true")) {
				UserProfile userProfile = authenticateLogin
                ( loginName, password, options );
			}

			
            try {

                AccessManager.getAccessManager().getUserDB()
                    .saveAuthProfile( loginName,
									  password,
                                      macAddress,
                                      virtualRouterName,
                                      interfaceName,
                                      description,
                                      options.loadSubscriptions,
                                      options.autoSubscriptions );

                if ( infoLog.isActive() ) {
                    infoLog.println( new StringBuffer()
                        .append( "Registered login credentials for user " )
                        .append( loginName )
                        .append( " at " )
                        .append( mac )
                        .toString() );
                }

            } catch ( DataManagerException ex ) {

                SspException sspException = new SspException(
                    new StringBuffer()
                        .append( "Failed to register login credentials for user " )
                        .append( loginName )
                        .append( " with MAC " )
                        .append( mac )
                        .append( ": " )
                        .append( ex.getMessage() )
                        .toString() );

                //
                // If we see that the ultimate cause contains a message,
                // share it with the user.  It may explain why the
                // registration failed.
                //

                Exception containedException =
                    ex.getContainedException();

                if ( ( null != containedException ) &&
                     ( containedException instanceof NamingException ) ) {

                    String namingMessage =
                        ( ( NamingException )containedException )
                            .getExplanation();

                    if ( null != namingMessage ) {
                        sspException.setWebMessage( new StringBuffer()
                            .append( "Failed to register login credentials for user " )
                            .append( loginName )
                            .append( " with MAC " )
                            .append( mac )
                            .append( ": " )
                            .append( namingMessage )
                            .toString() );
                    }
                }

                throw sspException;
            }

            //
            // If it got that far, we can add the new login to the persistent
            // cache so that immediate DHCPACK operations work
            //

			// Create the profile for registration on the next login
            PersistentLoginProfile persistentProfile = new PersistentLoginProfile
                ( macAddress,
                  LoginNameParser.getInstance().parseUserName(loginName),
                  LoginNameParser.getInstance().parseDomainName(loginName),
							    password,
                  virtualRouterName,
                  interfaceName,
                  description,
				  null,
				  null,
                  options.loadSubscriptions,
                  options.autoSubscriptions );


            UserManager userManager = UserManager.getInstance();
            userManager.cachePut( mac, persistentProfile );
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }
    }


    /**
     * Authenticates a login and adds it to the persistent cache for
     * automatic re-login, without saving it to LDAP.
     *
     * @param mac The hyphen-delimited MAC address of the equipment.
     *      This MAC address should include all 6 octets written as a
     *      hexadecimal string, e.g. "00-11-22-33-44-55".
     * @param description The description of the equipment associated with the
     *      newly registered login, or a zero-length string if no description
     *      applies.
     * @param loginName The ISP login name of the user.
     * @param password The ISP login password of the user.
     * @param virtualRouterName The name of the virtual router from which
     *      the registered MAC address originates.
     * @param interfaceName The name of the interface from which
     *      the registered MAC address originates.
     *
     * @exception LoginException If the credentials could not be
     *      authenticated.
     *
     * @exception SspException If any other error occurs.
     */
    public static void registerNextLogin
            ( String mac,
                  String description,
              String loginName,
              String password,
              String virtualRouterName,
              String interfaceName )
            throws LoginException, SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("registerNextLogin")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Trim the credentials and check the arguments
            //

            if ( null != loginName ) {
                loginName = loginName.trim();
            }

            if ( null != password ) {
                password = password.trim();
            }

            if ( ( null == mac ) ||
                 ( null == password ) ||
                 ( null == loginName ) ||
                 ( null == virtualRouterName ) ||
                 ( null == interfaceName ) ) {

                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to register next login: a null value was " )
                    .append( "passed to the Ssp.registerNextLogin method: " )
                    .append( "macAddress=" )
                    .append( mac )
                    .append( ", loginName=" )
                    .append( loginName )
                    .append( ", password=" )
                    .append( ( null == password ) ? "null" : "[non-null]" )
                    .append( ", virtualRouterName=" )
                    .append( virtualRouterName )
                    .append( ", interfaceName=" )
                    .append( interfaceName )
                    .append( '.' )
                    .toString() );

            } else if ( ( loginName.length() == 0 ) ||
                        ( virtualRouterName.length() == 0 ) ||
                        ( interfaceName.length() == 0 ) ) {

                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to register next login: an illegal argument " )
                    .append( "was " )
                    .append( "passed to the Ssp.registerNextLogin method: " )
                    .append( "macAddress=" )
                    .append( mac )
                    .append( ", loginName=" )
                    .append( loginName )
                    .append( ", virtualRouterName=" )
                    .append( virtualRouterName )
                    .append( ", interfaceName=" )
                    .append( interfaceName )
                    .append( '.' )
                    .toString() );
            }

            //
            // Convert the MAC address to a byte array
            //

            byte[] macAddress = DhcpUtil.parseMacAddress( mac );

            //
            // Authenticate the supplied ISP credentials so that a bad
            // login is not registered.
            //

            SubscriptionOptions options = new SubscriptionOptions();
            UserProfile userProfile = authenticateLogin
                ( loginName, password, options );

            //
            // If it got that far, we can add the new login to the persistent
            // cache so that immediate DHCPACK operations work
            //

            PersistentLoginProfile persistentProfile = new PersistentLoginProfile
                ( macAddress,
                  loginName,
                  password,
                  virtualRouterName,
                  interfaceName,
                  description,
                  userProfile.getUserDn().toString(),
                  options.loadSubscriptions,
                  options.autoSubscriptions );

            UserManager userManager = UserManager.getInstance();
            userManager.cachePut( mac, persistentProfile );
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }
    }


    /**
     * Unregisters a login for automatic re-login.  If an ISP loginName is
     * provided, it must match the registered login and the credentials
     * must authenticate.
     *
     * @param mac The hyphen-delimited MAC address of the registered login.
     *      This MAC address should include all 6 octets written as a
     *      hexadecimal string, e.g. "00-11-22-33-44-55".
     * @param loginName Optional ISP login name that must match the name
     *      used at registration time.  Set this parameter to
     *      <code>null</code> to unregister without checking credentials.
     * @param password The ISP login password of the user.
     *
     * @exception LoginException If the login name does not match the
     *      registered login name, or if the credentials could not be
     *      authenticated.
     *
     * @exception SspException If the specified MAC address is not currently
     *      registered, or any other error occurs.
     */
    public static void unregisterLogin
            ( String mac,
              String loginName,
              String password )
            throws LoginException, SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("unregisterLogin")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Trim the credentials and check the arguments
            //

            if ( null != loginName ) {
                loginName = loginName.trim();
            }

            if ( null != password ) {
                password = password.trim();
            }


            if ( null == mac ) {

                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to unregister login: a null MAC " )
                    .append( "address was " )
                    .append( "passed to the Ssp.unregisterLogin method: " )
                    .append( "macAddress=" )
                    .append( mac )
                    .append( ", loginName=" )
                    .append( loginName )
                    .append( ", password=" )
                    .append( ( null == password ) ? "null" : "[non-null]" )
                    .append( '.' )
                    .toString() );
            }

            //
            // Convert the MAC address to a byte array
            //

            byte[] macAddress = DhcpUtil.parseMacAddress( mac );

            //
            // Verify that the given login matches the login name stored
            // for the MAC address
            //

            if ( null != loginName ) {

                PersistentLoginProfile currentProfile = null;

                try {
                    currentProfile = AccessManager.getAccessManager()
                        .getUserDB().getAuthProfile( macAddress );
                } catch ( DataManagerException ex ) {

                    SspException sspException = new SspException(
                        new StringBuffer()
                            .append( "Failed to unregister login for user " )
                            .append( loginName )
                            .append( " at MAC address " )
                            .append( mac )
                            .append( ": " )
                            .append( ex.getMessage() )
                            .toString() );

                    //
                    // If we see that the ultimate cause contains a message,
                    // share it with the user.  It may explain why the
                    // operation failed.
                    //

                    Exception containedException =
                        ex.getContainedException();

                    if ( ( null != containedException ) &&
                         ( containedException instanceof NamingException ) ) {

                        String namingMessage =
                            ( ( NamingException )containedException )
                                .getExplanation();

                        if ( null != namingMessage ) {
                            sspException.setWebMessage( new StringBuffer()
                                .append( "Failed to unregister login for user " )
                                .append( loginName )
                                .append( " at MAC " )
                                .append( mac )
                                .append( ": " )
                                .append( namingMessage )
                                .toString() );
                        }
                    }

                    throw sspException;
                }

                if ( null == currentProfile ) {

                    SspException sspException = new SspException(
                        new StringBuffer()
                            .append( "Failed to unregister login for user " )
                            .append( loginName )
                            .append( " at MAC address " )
                            .append( mac )
                            .append( ": No such registered login exists." )
                            .toString() );

                    sspException.setWebMessage( new StringBuffer()
                        .append( "Failed to unregister login for user " )
                        .append( loginName )
                        .append( " at MAC address " )
                        .append( mac )
                        .append( ": No such registered login exists." )
                        .toString() );

                    throw sspException;
                }

                if ( ! currentProfile.getUserName().equals(LoginNameParser.getInstance().parseUserName(loginName)) ) {

                    throw new LoginException(
                        null,
                        loginName,
                        new StringBuffer()
                            .append( "Failed to unregister login for user " )
                            .append( loginName )
                            .append( " at MAC address " )
                            .append( mac )
                            .append( ": Login name does not match the login " )
                            .append( "name specified at login registration time." )
                            .toString() );
                }

                //
                // Authenticate the supplied ISP credentials.
                //

                SubscriptionOptions options = null;
                UserProfile userProfile = authenticateLogin
                    ( loginName, password, options );
            }

            //
            // Remove the login from the cache and from LDAP.
            //

            try {

                UserManager.getInstance().cacheRemove( mac );

                AccessManager.getAccessManager().getUserDB().
                    deleteAuthProfile( macAddress );

                if ( infoLog.isActive() ) {
                    infoLog.println( new StringBuffer()
                        .append( "Unregistered login for MAC " )
                        .append( mac )
                        .toString() );
                }

            } catch ( DataManagerException ex ) {

                SspException sspException = new SspException(
                    new StringBuffer()
                        .append( "Failed to unregister login for user " )
                        .append( loginName )
                        .append( " at MAC address " )
                        .append( mac )
                        .append( ": " )
                        .append( ex.getMessage() )
                        .toString() );

                //
                // If we see that the ultimate cause contains a message,
                // share it with the user.  It may explain why the
                // operation failed.
                //

                Exception containedException =
                    ex.getContainedException();

                if ( ( null != containedException ) &&
                     ( containedException instanceof NamingException ) ) {

                    String namingMessage =
                        ( ( NamingException )containedException )
                            .getExplanation();

                    if ( null != namingMessage ) {
                        sspException.setWebMessage( new StringBuffer()
                            .append( "Failed to unregister login for user " )
                            .append( loginName )
                            .append( " at MAC address " )
                            .append( mac )
                            .append( ": " )
                            .append( namingMessage )
                            .toString() );
                    }
                }

                throw sspException;
            }
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }
    }


    /**
     * Returns a list of registered logins that apply to the given
     * ISP account.  Each element in the returned list is a
     * <code>Registration</code> built from one registered login.
     *
     * @param loginName The ISP login name of the user.
     * @param loginPassword The ISP login password of the user.
     *      If the password is <code>null</code>, authentication
     *      is not performed.
     *
     * @return The list of registered logins, empty if none were found.
     *
     * @exception LoginException If registered logins exist, a password
     *      is given, and the credentials could not be authenticated.
     *
     * @exception SspException If the LDAP directory cannot be read from
     *      for any reason.
     */
    public static List getRegisteredLogins ( String loginName,
                                             String loginPassword )
            throws LoginException, SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            //
            // Fetch the thread name including a session ID, and assign.
            //

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("getRegisteredLogins")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // If the loginName parameter is null, this is an error
            //

            if ( ( null == loginName ) || ( 0 == loginName.length() ) ) {
                throw new IllegalArgumentException( "Failed to get "
                        + "registered logins: a null or zero-length loginName "
                        + "was passed to the Ssp.getRegisteredLogins method." );
            }


            //
            // Remove extra whitespace from the beginning and end
            // of the given string, to keep things looking clean
            //

            loginName = loginName.trim();

            if ( null != loginPassword ) {
                loginPassword = loginPassword.trim();
            }

            //
            // Read the LDAP directory to find registered login names
            //

            Vector authProfiles;
            try {
                authProfiles = AccessManager.getAccessManager()
                                            .getUserDB().getAuthProfilesByLogin(
                    loginName );
            } catch ( DataManagerException ex ) {
                SspException sspException =
                    new SspException( new StringBuffer()
                        .append( "Failed to get registered logins from LDAP for user " )
                        .append( loginName )
                        .append( ": " )
                        .append( ex.getMessage() )
                        .toString() );

                Exception containedException =
                    ex.getContainedException();

                if ( ( null != containedException  ) &&
                     ( containedException instanceof NamingException ) ) {
                    String namingMessage = ((NamingException)containedException)
                            .getExplanation();

                    if ( null != namingMessage ) {
                        sspException.setWebMessage( new StringBuffer()
                            .append( "Failed to get registered logins from LDAP for user " )
                            .append( loginName )
                            .append( ": " )
                            .append( namingMessage )
                            .toString() );
                    }
                }

                throw sspException;
            }

            //
            // If we found some records, and the user provides a password
            // for the supplied loginName, then we can attempt to authenticate
            //

            if (  ( null != authProfiles ) &&
                  ( authProfiles.size() > 0 ) &&
                  ( null != loginPassword ) ) {

                //
                // Authenticate the supplied ISP credentials.
                //

                SubscriptionOptions options = null;
                UserProfile userProfile = authenticateLogin
                    ( loginName, loginPassword, options );
            }

            //
            // Package the profiles list into a result and return the
            // list.  If no records were found earlier while searching
            // LDAP, then an empty list is returned.
            //

            List sspProfiles = new Vector();

            if (  ( null != authProfiles ) ) {

                for ( int i=0; i<authProfiles.size(); i++ ) {

                    PersistentLoginProfile profile =
                        ( PersistentLoginProfile )authProfiles.elementAt( i );

                    sspProfiles.add( new Registration( profile ) );
                }
            }

            if ( infoLog.isActive() ) {
                infoLog.println( new StringBuffer()
                    .append( "Read registered logins for user " )
                    .append( loginName )
                    .toString() );
            }

            return sspProfiles;
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }
    }


    /**
     * If possible, grant a public IP address to the user with the
     * supplied IP address.
     *
     * @param userIp The IP address of the user to whom the public
     *         IP address will be granted.
     * @param ispLoginName The ISP login name of the user.
     * @param ispLoginPassword The ISP login password of the user.
     *
     * @exception UnknownUserException No user was found at the IP address.
     * @exception ServiceAuthenticationException An error occurred authorizing
     *                                           this service for this user.
     * @exception SspException The public IP address could not be granted.
     */
    public static void grantPublicIp( String userIp,
                                      String ispLoginName,
                                      String ispLoginPassword )
            throws UnknownUserException, ServiceAuthenticationException,
            SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("grantPublicIp")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Trim the credentials and check the arguments
            //

            if ( null != ispLoginName ) {
                ispLoginName = ispLoginName.trim();
            }

            if ( null != ispLoginPassword ) {
                ispLoginPassword = ispLoginPassword.trim();
            }

            if ( ( null == ispLoginName ) ||
                 ( 0 == ispLoginName.length() ) ||
                 ( null == ispLoginPassword ) ) {
                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to grant a public IP address: an " )
                    .append( "illegal argument was passed to the " )
                    .append( "Ssp.grantPublicIp method: " )
                    .append( "userIp=" )
                    .append( userIp )
                    .append( ", loginName=" )
                    .append( ispLoginName )
                    .append( ", password=" )
                    .append( ( null == ispLoginPassword ) ?
                             "null" : "[non-null]" )
                    .append( '.' )
                    .toString() );
            }

            //
            // Now get the user session and grant the address
            //

            User user = null;

            try {

                user = new User();
                user.setUserIp( userIp );

                UserSession userSession = user.getUserSession();

                userSession.grantPublicIp (ispLoginName, ispLoginPassword);

                if ( infoLog.isActive() ) {
                    infoLog.println( new StringBuffer()
                        .append( "Granted public IP to user IP " )
                        .append( userSession.getLoginName() )
                        .append( " using the username " )
                        .append( ispLoginName )
                        .append( '.' )
                        .toString() );
                }

            } catch (RouterException ex) {

                throw new SspException ( new StringBuffer()
                    .append( "Failed to grant public IP address to the user " )
                    .append( "at IP " )
                    .append( userIp )
                    .append( " using the username " )
                    .append( ispLoginName )
                    .append( ": " )
                    .append( ex.getMessage() ).toString() );

            } catch (NonUniqueUserException ex) {
                return;
            }
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }

        return;
    }


     /**
      * If possible, grant a public IP address to the user with the
      * supplied IP address, using the given DHCP profile.
      *
      * @param userIp The IP address of the user to whom the public
      *         IP address will be granted.
      * @param ispLoginName The ISP login name of the user.
      * @param ispLoginPassword The ISP login password of the user.
      * @param dhcpProfile The DHCP profile to use.
      *
      * @exception UnknownUserException No user was found at the IP address.
      * @exception ServiceAuthenticationException An error occurred authorizing
      *                                           this service for this user.
      * @exception SspException The public IP address could not be granted.
      */
     public static void grantPublicIp( String userIp,
                                      String ispLoginName,
                                      String ispLoginPassword,
                                      DhcpProfile dhcpProfile )
             throws UnknownUserException, ServiceAuthenticationException,
             SspException {

         String old_thread_name = Thread.currentThread().getName();

         try {

                     String new_thread_name = new StringBuffer()
                 .append (nextSessionId())
                 .append ("grantPublicIp")
                 .toString();
             Thread.currentThread().setName( new_thread_name );

             //
             // Trim the credentials
             //

             String domain="";

             if ( null != ispLoginName ) {
                 ispLoginName = ispLoginName.trim();
                 domain = LoginNameParser.getInstance().parseDomainName(ispLoginName);
             }

             if ( null != ispLoginPassword ) {
                 ispLoginPassword = ispLoginPassword.trim();
             }

             //
             // Now get the user session and grant the address
             //

             User user = null;

             try {
                 user = new User();
                 user.setUserIp( userIp );

                 UserSession userSession = user.getUserSession();

                 userSession.grantPublicIp (ispLoginName, ispLoginPassword,
                                            dhcpProfile);
             } catch (RouterException ex) {
                 throw new SspException ( new StringBuffer()
                                          .append( "Failed to grant public IP address to the user " )
                                          .append( "at IP " )
                                          .append( userIp )
                                          .append( " using the DCHP Profile " )
                                          .append ( dhcpProfile )
                                          .append( ": " )
                                          .append( ex.getMessage() ).toString() );

             } catch (NonUniqueUserException ex) {
                 return;
             }
         } finally {
            Thread.currentThread().setName( old_thread_name );
        }

         return;
     }

    /**
     * Revoke a public IP address from the user at the supplied IP address.
     *
     * @param userIp The IP address of the user from whom
     *               the public IP address will be revoked.
     *
     * @exception SspException If unable to revoke public IP.
     */
    public static void revokePublicIp( String userIp )
            throws UnknownUserException, SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("revokePublicIp")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Get the user session and revoke the address
            //

            User user = new User();
            user.setUserIp( userIp );

            try {

                UserSession userSession = user.getUserSession();

                userSession.revokePublicIp();

                if ( infoLog.isActive() ) {
                    infoLog.println( new StringBuffer()
                        .append( "Revoked public IP from user at " )
                        .append( userIp )
                        .toString() );
                }

            } catch (RouterException ex) {

                throw new SspException (
                    new StringBuffer()
                        .append( "Failed to revoke public IP address " )
                        .append( userIp )
                        .append( ": " )
                        .append( ex.getMessage() )
                        .toString() );

            }
        } catch (NonUniqueUserException ex) {
            return;
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }

        return;
    }


    /**
     * Registers the equipment of the user at the given IP address,
     * using the credentials and MAC address of the user's current
     * session, after granting the user a public IP address.
     *
     * @param callingIp The IP address associated with the
     *      user requesting registration of the equipment.
     *
     * @exception SspException If no user is found at the IP address,
     *      or the registration fails.
     *
     * @deprecated
     */
    public static void registerCurrentEquipment( String callingIp ) throws SspException {

        warningLog.println("Client requires updating; it called the deprecated method registerCurrentEquipment.");

        User user = new User();

        String ispLoginName     = null;
        String ispLoginPassword = null;
        String macAddress       = null;
        String virtualRouterName = null;
        String interfaceName     = null;

        //
        // Once we have the ISP login name and the MAC address of the calling
        // IP, we can use that tie-in to register the equipment.
        //

        try {

            user.setUserIp( callingIp );

            ispLoginName =  user.getLoginId();
            String loginDomain = user.getLoginDomain();

            if ( null != loginDomain && loginDomain.length() > 0 ) {
                ispLoginName = new StringBuffer().append(ispLoginName)
                            .append('@')
                            .append(loginDomain)
                            .toString();
            }

            ispLoginPassword = user.getSspPassword();

            macAddress = user.getMacAddress();

            virtualRouterName = user.getVrName();
            interfaceName = user.getIntfName();

            grantPublicIp (callingIp, ispLoginName, ispLoginPassword);

        } catch ( UnknownUserException ex ) {

            //
            // Record the denied registration
            //

            failureReporter.logEquipmentRegistrationDenied (
                ispLoginName, interfaceName,
                virtualRouterName,
                macAddress );

            throw new SspException(
                new StringBuffer()
                    .append( "No user profile found for IP " )
                    .append( callingIp )
                    .append( " during call to deprecated method " )
                    .append( "Ssp.registerCurrentEquipment." )
                    .toString() );

        } catch ( NonUniqueUserException ex ) {
            throw new SspException(
                new StringBuffer()
                    .append( "More than one user session found for IP " )
                    .append( callingIp )
                    .append( " during call to deprecated method " )
                    .append( "Ssp.registerCurrentEquipment." )
                    .toString() );
        }

        //
        // Register the equipment with the collected values
        //

        registerEquipment (macAddress,
                "Equipment automatically registered via call to deprecated method Ssp.registerCurrentEquipment.",
                ispLoginName, ispLoginPassword, virtualRouterName, interfaceName);

    }


    /**
     * Unregisters the equipment at the MAC address of the user at the
     * given IP address, and revokes the user's public IP address.
     *
     * @param callingIp The IP address associated with the
     *      user requesting removal of their equipment registrations.
     *
     * @exception SspException If no user is found at the IP address.
     *
     * @deprecated
     */
    public static void unRegisterCurrentEquipment( String callingIp )
            throws SspException {

        warningLog.println("Client requires updating; it called the deprecated method unregisterCurrentEquipment.");

        User user = new User();
        String macAddress = null;

        //
        // Get the user session corresponding to the calling IP address
        // and get the MAC address from there.
        //

        try {
            user.setUserIp( callingIp );
            macAddress =  user.getMacAddress();
        } catch (UnknownUserException ex) {
            throw new SspException(
                new StringBuffer()
                    .append( "No user found for IP address " )
                    .append( callingIp )
                    .append( " during call to deprecated method " )
                    .append( "Ssp.unRegisterCurrentEquipment." )
                    .toString() );

        } catch (NonUniqueUserException ex) {
            throw new SspException(
                new StringBuffer()
                    .append( "More than one user found for IP address " )
                    .append( callingIp )
                    .append( " during call to deprecated method " )
                    .append( "Ssp.unRegisterCurrentEquipment." )
                    .toString() );
        }

        //
        // Unregister the current MAC address without credentials.
        //

        try {
            unregisterEquipment ( macAddress , null, null ) ;
        } catch (SspException ex) {

            //
            // A failure is only logged; the public IP is still revoked
            // below.
            //

            warningLog.println(
                new StringBuffer()
                    .append( "Failed to unregister equipment during call to " )
                    .append( "deprecated method Ssp.unRegisterCurrentEquipment." )
                    .toString() );
        }

        //
        // Revoke the IP address association for the user at the
        // given IP.
        //

        try {

            revokePublicIp ( callingIp );

        } catch ( UnknownUserException ex ) {

            throw new SspException(
                new StringBuffer()
                    .append( "No user found for IP address " )
                    .append( callingIp )
                    .append( " while trying to revoke " )
                    .append( "public IP address during call to deprecated " )
                    .append( "method Ssp.unRegisterCurrentEquipment." )
                    .toString() );
        }
    }

    
    //-------------------
    // WRITE METHODS
    //-------------------
    /**
     * Registers equipment at a MAC address for the given ISP login.
     *
     * @param mac MAC Address
     * @param description The description of the equipment
     * @param loginName ISP User Name
     * @param password ISP User Password
     * @param virtualRouterName The name of the virtual router
     * @param interfaceName The name of the interface
     */

    public static void registerEquipment ( String mac,
                                           String description,
                                           String loginName,
                                           String password,
                                            String virtualRouterName,
                                            String interfaceName )
            throws SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            //
            // Assign the thread task name
            //

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("registerEquipment")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Trim the credentials and check the arguments
            //

            if ( null != loginName ) {
                loginName = loginName.trim();
            }

            if ( null != password ) {
                password = password.trim();
            }


            if ( ( null == loginName ) ||
                 ( 0 == loginName.length() ) ||
                 ( null == password ) ||
                 ( null == virtualRouterName ) ||
                 ( null == interfaceName ) ) {

                throw new IllegalArgumentException( new StringBuffer()
                    .append( "Failed to grant a public IP address: an " )
                    .append( "illegal argument was passed to the " )
                    .append( "Ssp.registerEquipment method: " )
                    .append( "macAddress=" )
                    .append( mac )
                    .append( ", loginName=" )
                    .append( loginName )
                    .append( ", password=" )
                    .append( ( null == password ) ?
                             "null" : "[non-null]" )
                    .append( ", virtualRouterName=" )
                    .append( virtualRouterName )
                    .append( ", interfaceName=" )
                    .append( interfaceName )
                    .append( '.' )
                    .toString() );
            }

            String domain = LoginNameParser.getInstance().parseDomainName(loginName);

            if ( ( null == domain ) ||
                 ( 0 == domain.length() ) 
                 ) {

                throw new IllegalArgumentException( new StringBuffer()
                                                    .append( "Failed to grant a public IP address: an " )
                                                    .append( "illegal argument was passed to the " )
                                                    .append( "Ssp.registerEquipment method: " )
                                                    .append( "macAddress=" )
                                                    .append( mac )
                                                    .append( ", loginName=" )
                                                    .append( loginName )
                                                    .append( ", password=" )
                                                    .append( ( null == password ) ?
                                                             "null" : "[non-null]" )
                                                    .append( ", virtualRouterName=" )
                                                    .append( virtualRouterName )
                                                    .append( ", interfaceName=" )
                                                    .append( interfaceName )
                                                    .append( '.' )
                                                    .toString() );
            }
            //
            // Make the MAC address meaningful
            //

            byte[] macArray = DhcpUtil.parseMacAddress( mac );

            //
            // Prepare the authentication plugin (if any) for a DHCP
            // authentication event
            //

            RouterDriver driver = null;
            try {
                driver = RouterRegistry.getInstance().getDriver( virtualRouterName );
            } catch ( RouterDriverException ex ) {
                driver = null;
            }
            InterfaceClassificationContext icc = null;
            if ( driver != null ) {
               ServiceActivationPoint sap = driver.getSAP( interfaceName,
                  null );
               if ( sap != null ) {
                  icc = sap.getICC();
               }
            }
            boolean canGetDhcp = ( ( icc != null ) && ( icc.hasCapability( 1 ) ) );

            if (canGetDhcp) {
               DhcpAuthEventImpl authEvent = new DhcpAuthEventImpl
                   (icc, null, macArray, null, loginName, domain, password);

               UserPluginConfig userPluginConfig =
                   AccessManager.getAccessManager().getUserDB()
                   .getRetailer( authEvent.getDomain(),
                                 authEvent.getRouterName() );


               if ( null != userPluginConfig ) {
                   authEvent.setRetailerDn
                       ( userPluginConfig.getDn().toString() );
                   userPluginConfig.getDhcpAuthPublisher()
                       .publishAuthorizeEvent( authEvent );

                   //
                   // Wait for DHCP processing to complete.
                   //

                   authEvent.join();

                   //
                   // If access was denied by the DHCP authentication
                   // plugin, raise an exception and return.
                   //

                   if ( ! authEvent.isAuthorized() ) {

                       throw new SspException( new StringBuffer()
                           .append( "Failed to register equipment " )
                           .append( "with MAC " )
                           .append( mac )
                           .append( ": Authorization denied" )
                           .toString() );
                   }
               }
            }

                //
                // If the plugins approve, save the profile and announce.
                //
                
                AuthProfile authProfile = new AuthProfile (macArray,
                                                             loginName,
                                                             password,
                                                             virtualRouterName,
                                                             interfaceName,
                                                             description);
                
                try  {
                    
                    EquipRegLdapDataManager.getInstance().saveAuthProfile( authProfile );
                    
                    if ( infoLog.isActive() ) {
                        infoLog.println( new StringBuffer()
                            .append( "Registered equipment " )
                            .append( mac )
                            .append( " using ISP login name " )
                            .append( loginName )
                            .toString() );
                    }
                    
                } catch ( DataManagerException ex ) {
                    
                    SspException sspException = new SspException(
                        new StringBuffer()
                            .append( "Failed to register equipment with MAC " )
                            .append( mac )
                            .append( ": " )
                            .append( ex )
                            .toString() );
                    
                    //
                    // If we see that the ultimate cause contains a message,
                    // share it with the user.  It may explain why the
                    // registration failed.
                    //
                    
                    Exception containedException =
                        ex.getContainedException();
                    
                    if ( ( null != containedException ) &&
                         ( containedException instanceof NamingException ) ) {
                        
                        String namingMessage =
                            ( ( NamingException )containedException )
                                .getExplanation();
                        
                        if ( null != namingMessage ) {
                            sspException.setWebMessage( new StringBuffer()
                                .append( "Failed to register equipment with MAC " )
                                .append( mac )
                                .append( ": " )
                                .append( namingMessage )
                                .toString() );
                        }
                    }
                    
                    throw sspException;
                }
            } finally {
               Thread.currentThread().setName( old_thread_name );
            }
     }


     /**
      * Register equipment at a user-specified MAC address with the given
      * DHCP profile, after the DHCP authentication plugin (if any)
      * authorizes it.
      *
      * @param mac The hyphen-delimited MAC address
      *     which is associated with the equipment to be registered.
      *     This MAC address should include all 6 octets written as a
      *     hexadecimal string, e.g. "00-11-22-33-44-55".
      * @param description The description of the equipment,
      *     or a zero-length string if this equipment has no description.
      * @param loginName The ISP login name of the user.
      * @param password The ISP login password of the user.
      * @param virtualRouterName The name of the virtual router to which this
      *     equipment registration request was presented.
      * @param interfaceName The name of the interface on which this
      *     equipment registration request was presented.
      * @param dhcpProfile The DHCP profile of the equipment.
      */
     public static void registerEquipment(String mac,
                                          String description,
                                          String loginName,
                                          String password,
                                          String virtualRouterName,
                                          String interfaceName,
                                          DhcpProfile dhcpProfile) throws SspException {
        String old_thread_name = Thread.currentThread().getName();

        try {

           //
           // Assign the thread task name
           //

           String new_thread_name = new StringBuffer()
               .append (nextSessionId())
               .append ("registerEquipment")
               .toString();
           Thread.currentThread().setName( new_thread_name );

           //
           // Trim the credentials and split off the domain
           //
           String domain="";
           if ( null != loginName ) {
               loginName = loginName.trim();
               domain = LoginNameParser.getInstance().parseDomainName(loginName);
           }

           if ( null != password ) {
               password = password.trim();
           }

           // Make the MAC address meaningful
           //

           byte[] macArray2 = DhcpUtil.parseMacAddress( mac );

           //
           // Prepare the authentication plugin (if any) for a DHCP
           // authentication event
           //

           RouterDriver driver = null;
           try {
               driver = RouterRegistry.getInstance().getDriver( virtualRouterName );
           } catch ( RouterDriverException ex ) {
               driver = null;
           }
           InterfaceClassificationContext icc = null;
           if ( driver != null ) {
              ServiceActivationPoint sap = driver.getSAP( interfaceName,
                 null );
              if ( sap != null ) {
                 icc = sap.getICC();
              }
           }
           DhcpAuthEventImpl authEvent = new DhcpAuthEventImpl(icc, dhcpProfile,
                                            macArray2, null, loginName, domain, password);

           UserPluginConfig userPluginConfig =
                  AccessManager.getAccessManager().getUserDB().
                  getRetailer( authEvent.getDomain(),
                               authEvent.getRouterName() );

           if ( null != userPluginConfig ) {
               authEvent.setRetailerDn
                   ( userPluginConfig.getDn().toString() );
               userPluginConfig.getDhcpAuthPublisher()
                   .publishAuthorizeEvent( authEvent );
           }

           //
           // Wait for DHCP processing to complete.
           //

           authEvent.join();

           //
           // If access was denied by the DHCP authentication
           // plugin, raise an exception and return.
           //

           if ( ! authEvent.isAuthorized() ) {

               throw new SspException( new StringBuffer()
                   .append( "Failed to register equipment " )
                   .append( "with MAC " )
                   .append( mac )
                   .append( ": Authorization denied" )
                   .toString() );
           }

           //
           // If the plugins approve, save the profile and announce.
           //

           CachedDhcpProfile cdp = new CachedDhcpProfile(macArray2,
                                                         virtualRouterName,
                                                         interfaceName,
                                                         description,
                                                         dhcpProfile);

           try  {

                    EquipRegLdapDataManager.getInstance().saveDhcpProfile( cdp );

                    if ( infoLog.isActive() ) {
               infoLog.println( new StringBuffer()
                   .append( "Registered equipment " )
                   .append( mac )
                   .append( " using ISP login name " )
                   .append( loginName )
                   .toString() );
           }

                } catch ( DataManagerException ex ) {

               SspException sspException = new SspException(
                   new StringBuffer()
                       .append( "Failed to register equipment with MAC " )
                       .append( mac )
                       .append( ": " )
                       .append( ex )
                       .toString() );

               //
               // If we see that the ultimate cause contains a message,
               // share it with the user.  It may explain why the
               // registration failed.
               //

               Exception containedException =
                   ex.getContainedException();

               if ( ( null != containedException ) &&
                    ( containedException instanceof NamingException ) ) {

                   String namingMessage =
                       ( ( NamingException )containedException )
                           .getExplanation();

                   if ( null != namingMessage ) {
                       sspException.setWebMessage( new StringBuffer()
                           .append( "Failed to register equipment with MAC " )
                           .append( mac )
                           .append( ": " )
                           .append( namingMessage )
                           .toString() );
                    }
               }

               throw sspException;
           }
       } finally {
           Thread.currentThread().setName( old_thread_name );
       }
    }

    /**
     * Unregister equipment at a user-specified MAC address.
     *
     * @param mac The hyphen-delimited MAC address
     *      which is associated with the equipment to be unregistered.
     *      This MAC address should include all 6 octets written as a
     *      hexadecimal string, e.g. "00-11-22-33-44-55".
     * @param loginName The ISP login name associated with the user
     *      who registered the supplied MAC address.
     * @param password The ISP password associated
     *      with <code>loginName</code>.
     */
    public static void unregisterEquipment(String mac,
                                           String loginName,
                                           String password) throws SspException {

        String old_thread_name = Thread.currentThread().getName();
        
        try {

            //
            // Assign the thread task name
            //
            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("unregisterEquipment")
                .toString();
            Thread.currentThread().setName( new_thread_name );
            
            //
            // Trim the credentials and check the arguments
            //
            if ( null != loginName ) {
                loginName = loginName.trim();
            }
            
            if ( null != password ) {
                password = password.trim();
            }
            

            if ( null == mac ) {
                
                throw new IllegalArgumentException( new StringBuffer()
                    .append(
                        "Failed to unregister equipment: a null MAC " )
                    .append( "address was " )
                    .append( "passed to the Ssp.unregisterEquipment method." )
                    .toString() );
            }
            
            //
            // Parse the MAC address for syntax
            //
            DhcpUtil.parseMacAddress( mac );
            
            try  {
                
                //
                // If both login and password given, remove entry with
                // password protection.
                //
                // Otherwise remove entry without password.
                //
                        if ( null != loginName && null != password ) {
                    EquipRegLdapDataManager.getInstance().
                        deleteAuthProfileWithPassword ( mac, loginName, password );
                } else {
                    EquipRegLdapDataManager.getInstance().deleteAuthProfile( DhcpUtil.
                                                        parseMacAddress( mac ) );
                    }
                    
            } catch ( DataManagerException ex ) {
                
                SspException sspException = new SspException(
                    new StringBuffer()
                        .append( "Failed to unregister equipment using login " )
                        .append( "name " )
                        .append( loginName )
                        .append( ": " )
                        .append( ex.getMessage() )
                        .toString() );
                
                
                //
                // If we see that the ultimate cause contains a message,
                // share it with the user.  It may explain why the
                // unregistration failed.
                //
                
                Exception containedException = ex.getContainedException();
                
                if ( ( null != containedException ) &&
                     ( containedException instanceof NamingException ) ) {
                    
                    String namingMessage =
                            ( ( NamingException )containedException )
                            .getExplanation();
                    
                    if ( null != namingMessage ) {
                        sspException.setWebMessage( new StringBuffer()
                            .append( "Failed to unregister equipment using " )
                            .append( "login name " )
                            .append( loginName )
                            .append( ": " )
                            .append( namingMessage )
                            .toString() );
                    }
                }
                
                throw sspException;
            }
            
            if ( infoLog.isActive() ) {
                infoLog.println( new StringBuffer()
                    .append( "Unregistered equipment " )
                    .append( mac )
                    .toString() );
            }

        } finally {
            Thread.currentThread().setName( old_thread_name );
        }

    }

    /**
     * Returns a List of registered equipment
     *
     * @param loginName The ISP login name of the user.
     * @param domain user's Domain
     */

    public static List getRegisteredEquipment( String loginName,
                                               String domain )
            throws SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {
            //
            // Fetch the thread name including a session ID, and assign.
            //
            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("getRegisteredEquipment")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // If the loginName parameter is null, this is an error
            //

            if ( null != loginName ) {
                loginName = loginName.trim();
            }

            if ( null != domain ) {
                domain = domain.trim();
            }

            if ( ( null == loginName ) ||
                 ( 0 == loginName.length() ) ){

                throw new IllegalArgumentException( "Failed to get "
                        + "registered equipment: An null or zero-length "
                        + "loginName was passed to the "
                        + "Ssp.getRegisteredEquipment method." );
            }

            Vector authProfiles;

            //
            // Read the LDAP directory to find registered equipment
            //

            try {
                authProfiles = EquipRegLdapDataManager.getInstance().getAuthProfilesByLoginName( loginName , domain );
            } catch ( DataManagerException ex ) {
                SspException sspException =
                    new SspException( new StringBuffer()
                        .append( "Failed to get registered equipment for " )
                        .append( "login name " )
                        .append( loginName )
                        .append( ": " )
                        .append( ex )
                        .toString() );

                Exception containedException =
                    ex.getContainedException();

                if ( ( null != containedException ) &&
                     ( containedException instanceof NamingException ) ) {

                    String namingMessage =
                        ( ( NamingException )containedException )
                            .getExplanation();

                    if ( null != namingMessage ) {
                        sspException.setWebMessage( new StringBuffer()
                            .append( "Failed to get registered equipment for " )
                            .append( "login name " )
                            .append( loginName )
                            .append( ": " )
                            .append( namingMessage )
                            .toString() );
                    }
                }

                throw sspException;
            }

            //
            // Return an empty vector if the logins are null
            //

            if ( null == authProfiles ) {
                authProfiles = new Vector();
            }

            Vector returnProfiles = new Vector();

            for ( int i=0; i<authProfiles.size(); i++ ) {

                returnProfiles.add
                    ( new Registration( ( MacCacheData )
                                        authProfiles.elementAt( i ) ) );

            }

            if ( infoLog.isActive() ) {
                infoLog.println( new StringBuffer()
                    .append( "Read registered equipment for user " )
                    .append( loginName )
                    .toString() );
            }

            return returnProfiles;

        } finally {
            Thread.currentThread().setName( old_thread_name );
        }

    }



    /** Add the identified service to the user's profile.
     *  
     * @param userIp The IP address of the user.
     * @param serviceName The name of the service.
     * @param subLoginName The login name for the subscription.
     * @param subLoginDomain The login domain for the subscription.
     *
     * @exception UnknownUserException The IP does not match any location.
     */


    public static void addSubscription (String userIp,
                                        String serviceName,
                                        String subLoginName,
                                        String subLoginDomain )
            throws UnknownUserException,
                   UnknownServiceException,
                   ServiceAuthenticationException,
                   SspException {

        String old_thread_name = Thread.currentThread().getName();

        try {

            //
            //  Fetch the caller's thread name, including session ID, and assign
            //

            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("addSubscription")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // Get a User object for the caller's IP address
            //

            User user = new User ();
            user.setUserIp (userIp);

            UserSession userSession = null;

            //
            // Get the user session for the calling user
            //

            userSession = user.getUserSession();

            //
            // Get a Service object
            // Determine whether the user account has already been
            // subscribed to the given service.  If it has already been
            // subscribed to, then deny the subscription request.
            //
            Service service = new Service ();
            service.setServiceName( serviceName);
            service.setUserIp( userIp );

            ServiceProfile subscription = userSession.getSubscription( serviceName );

            if ( null != subscription &&
                 ( (String)subscription
                     .getAttribute( "serviceName" ) )
                 .equalsIgnoreCase( serviceName ) ) {

                SspException sspException = new SspException(
                    new StringBuffer()
                        .append( "User at the IP address " )
                        .append( userIp )
                        .append( " is already subscribed to the service " )
                        .append( serviceName )
                        .append( '.' )
                        .toString() );

                sspException.setWebMessage( new StringBuffer()
                    .append( "User at the IP address " )
                    .append( userIp )
                    .append( " is already subscribed to the service " )
                    .append( serviceName )
                    .append( '.' )
                    .toString() );

                throw sspException;
            }

            //
            // Deny the subscription when the service status is 1.
            //

            String state = (String)service.getAttribute( "status" );

            boolean istateONLINE=false;

            if (state != null) {
                istateONLINE = ( Integer.parseInt( state )
                                  == 1 );
            }

            if ( istateONLINE ) {

                Subscription sub = new Subscription();

                try {
                    sub.setUserIp (userIp);
                    sub.setServiceName( serviceName );
                } catch ( PortalException ex ) {
                    sub = null;
                }

                throw new ServiceAuthenticationException( sub, ServiceAuthenticationException.SERVICE_UNAVAILABLE, null );
            }

            //
            //  If there is an auth plugin, send an event to see whether
            //  we actually want to be authing
            //

            SubscriptionAuthEvent authEvent = new SubscriptionAuthEvent
                ( userSession, serviceName, subLoginName, subLoginDomain  );

            UserManager.getInstance()
                        .getSubscriptionAuthEventPublisher()
                        .publishAuthorizeEvent( authEvent );

            //
            // Wait for the auth plugin to finish.
            //

            authEvent.join();

            //
            // If authorization was denied, stop and throw an exception.
            //

            String authorizationDeniedReason =
                authEvent.getAuthorizationDenials();

            if ( ! "".equals( authorizationDeniedReason ) ) {

                Subscription sub = new Subscription();

                try {
                    sub.setUserIp( userIp);
                    sub.setServiceName( serviceName );
                } catch ( PortalException ex ) {
                    sub = null;
                }

                failureReporter.logSelfSubscriptionDenied
                    ( userSession.getLoginName(),
                      userSession.getUcc().getInterfaceName(),
                      userSession.getUcc().getVirtualRouterName(),
                      userIp,
                      authorizationDeniedReason );

                throw new ServiceAuthenticationException
                    ( sub, ServiceAuthenticationException.SUBSCRIPTION_AUTHORIZATION, authorizationDeniedReason );
            }

            //
            // Build the subscription attributes
            //

            Map subsmap = new AttributeMap();
            subsmap.put( "serviceName", serviceName );
            subsmap.put( "sspAction", "DEF_ACTION" );
            subsmap.put( "sspState",   "SUBSCRIBED" );

            ServiceProfile subscriptions = null;
            DN userDN = null;

            try {

                subscriptions = new ServiceProfile( subsmap );

            } catch ( SSG_Exception ex ) {
                throw new SspException( new StringBuffer()
                    .append( "Failure to add subscription " )
                    .append( serviceName )
                    .append( " to user at the IP address " )
                    .append( userIp )
                    .append( " :" )
                    .append( ex.getMessage() )
                    .toString() );
            }

            try {

                userDN =  userSession.getLdapState().getUserDn();

                AccessManager.getAccessManager()
                             .getUserDB()
                             .addSubscription( subscriptions , userDN );

                if ( infoLog.isActive() ) {
                    infoLog.println( new StringBuffer()
                        .append( "Added subscription " )
                        .append( serviceName )
                        .append( " to user with dn " )
                        .append( userDN )
                        .toString() );
                }

            } catch ( DataManagerException ex ) {

                SspException sspException = new SspException( new StringBuffer()
                    .append( "Failure to add subscription " )
                    .append( serviceName )
                    .append( " to user with dn " )
                    .append( userDN )
                    .append( " :" )
                    .append( ex.getMessage() )
                    .toString() );

                //
                // If we see that the ultimate cause contains a message,
                // share it with the user.  It may explain why the
                // operation failed.
                //

                Exception containedException =
                    ex.getContainedException();

                if ( ( null != containedException ) &&
                     ( containedException instanceof NamingException ) ) {

                    String namingMessage =
                        ( ( NamingException )containedException )
                            .getExplanation();

                    if ( null != namingMessage ) {
                        sspException.setWebMessage( new StringBuffer()
                            .append( "Failure to add subscription " )
                            .append( serviceName )
                            .append( " to user with dn " )
                            .append( userDN )
                            .append( " :" )
                            .append( namingMessage )
                            .toString() );
                    }
                }

                throw sspException;
            }
        } catch ( NonUniqueUserException ex ) {
            return;
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }

    }


    /**
     * Removes the identified service from the user's profile.
     *
     * @param userIp User's Ip as string
     * @param serviceName The name of the service.
     * @param subLoginName The login name for the subscription.
     * @param subLoginDomain The login domain for the subscription.
     * @exception UnknownUserException The IP does not match any location.
     * @exception UnknownSubscriptionException The user is not subscribed
     *                                         to the service.
     */

    public static void deleteSubscription (String userIp,
                                           String serviceName,
                                           String subLoginName,
                                           String subLoginDomain )
            throws UnknownUserException,
                   UnknownServiceException,
                   UnknownSubscriptionException,
                   ServiceAuthenticationException,
                   SspException {

        String old_thread_name = Thread.currentThread().getName();
        
        try {

            //
            //  Fetch the caller's thread name, including session ID, and assign
            //
            
            String new_thread_name = new StringBuffer()
                .append (nextSessionId())
                .append ("deleteSubscription")
                .toString();
            Thread.currentThread().setName( new_thread_name );

            //
            // First check values passed
            //

            Subscription subscription = new Subscription();
            subscription.  setUserIp( userIp);
            subscription.setServiceName( serviceName );

            //
            // The user must be subscribed to the service
            //
            User user = new User ();
            user.setUserIp( userIp );

            UserSession userSession = user.getUserSession();

            ServiceProfile subsmap = userSession.getSubscription( serviceName );

            if ( null == subsmap ||
                 ( null != subsmap &&
                   ! ( (String)subsmap
                       .getAttribute ("serviceName"))
                         .equalsIgnoreCase( serviceName ) ) ) {
                throw new UnknownSubscriptionException( subscription );
            }

            //
            // Send an authorization event for the subscription.
            //

            SubscriptionAuthEvent authEvent = new SubscriptionAuthEvent
                ( userSession, serviceName, subLoginName, subLoginDomain );

            UserManager.getInstance()
                   .getSubscriptionAuthEventPublisher()
                   .publishAuthorizeEvent( authEvent );

            authEvent.join();

            //
            // If authorization was denied, stop and throw an exception.
            //

            String authorizationDeniedReason =
                authEvent.getAuthorizationDenials();

            if ( ! "".equals( authorizationDeniedReason ) ) {

                Subscription sub = new Subscription();

                try {
                    sub.setUserIp( userIp);
                    sub.setServiceName( serviceName );
                } catch ( PortalException ex ) {
                    sub = null;
                }

                throw new ServiceAuthenticationException
                    ( sub, ServiceAuthenticationException.SUBSCRIPTION_AUTHORIZATION, authorizationDeniedReason );
            }

            DN userDN = null;

            try {

                userDN = userSession.getLdapState().getUserDn();

                AccessManager
                    .getAccessManager()
                    .getUserDB()
                    .deleteSubscription( serviceName, userDN );

                if ( infoLog.isActive() ) {
                    infoLog.println( new StringBuffer()
                        .append( "Deleted subscription " )
                        .append( serviceName )
                        .append( " to user with dn " )
                        .append( userDN )
                        .toString() );
                }

            } catch ( DataManagerException ex ) {
                SspException sspException = new SspException( new StringBuffer()
                    .append( "Failure to delete subscription " )
                    .append( serviceName )
                    .append( " from user with dn " )
                    .append( userDN )
                    .append( " :" )
                    .append( ex.getMessage() )
                    .toString() );

                //
                // If we see that the ultimate cause contains a message,
                // share it with the user.  It may explain why the
                // operation failed.
                //

                Exception containedException =
                    ex.getContainedException();

                if ( ( null != containedException ) &&
                     ( containedException instanceof NamingException ) ) {

                    String namingMessage =
                        ( ( NamingException )containedException )
                            .getExplanation();

                    if ( null != namingMessage ) {
                        sspException.setWebMessage( new StringBuffer()
                            .append( "Failure to delete subscription " )
                            .append( serviceName )
                            .append( " from user with dn " )
                            .append( userDN )
                            .append( " :" )
                            .append( namingMessage )
                            .toString() );
                    }
                }

                throw sspException;
            }
        } catch ( NonUniqueUserException ex ) {
            return;
        } finally {
            Thread.currentThread().setName( old_thread_name );
        }

    }


    /**
     * Gets an array containing the names of all services known to the
     * service manager, except those in the invisible category.
     *
     * @return An array of service names.
     */
    public static String[] getServiceNames() {
        Map.Entry service;

        Iterator serviceIterator = ServiceManager
            .getLoadedServiceManager()
            .serviceEntryIterator();
        List serviceNames = new java.util.LinkedList();

        while ( serviceIterator.hasNext() ) {
            service = ( Map.Entry )serviceIterator.next();

            if ( "INVISIBLE".equalsIgnoreCase( (String)
                    ( ( net.jalnero.smgt.sae.service.Service )
                        service.getValue() )
                    .getFieldByScopes( "sspCategory"
                                     , null ) ) ) {
                continue;
            }

            serviceNames.add( ( String )service.getKey() );
        }

        String[] allServices = new String[ serviceNames.size() ];

        {
            int idx = 0;

            Iterator iter = serviceNames.iterator();

            while ( iter.hasNext() ) {
                allServices[ idx++ ] = ( String )iter.next();
            }
        }

        return allServices;
    }


    public static Set getIntfUserDns( String intfId ) {
        return UserManager.getInstance()
                          .getIntfUserDns( intfId );
    }




    /**
     * Method Ssp.getServiceDirectory() returns the services DirContext
     * @return services directory DirContext
     */

    public static DirContext getServiceDirectory() {
        return ( DirContext )
                AccessManager.getAccessManager().getServicesDB().getDirectoryAccess();
    }


    /**
     * Method Ssp.getUserDirectory() returns the Users DirContext
     * @return user directory DirContext
     */
     public static DirContext getUserDirectory () {
       return (DirContext) AccessManager.getAccessManager().getUserDB().getDirectoryAccess();
     }


    //---------------------------------------------------------
    //  DEPRECATED
    //---------------------------------------------------------

    /**
     * Logs the user at the given IP address in, and optionally
     * registers the login for automatic re-login at the user's MAC
     * address, virtual router and interface.
     *
     * @param ip The IP address of the user.
     * @param loginName The ISP login name of the user.
     * @param loginPassword The ISP login password of the user.
     * @param storeLoginInfo If <code>true</code>, then after a successful
     *      login, call <code>registerLogin</code> to store the supplied
     *      login credentials for automatic login.
     *
     * @return The result of <code>loginUser</code>.
     *
     * @exception LoginException If the login fails.
     *
     * @deprecated
     */
    public static boolean loginDhcpUser( String ip,
                                         String loginName,
                                         String loginPassword,
                                         boolean storeLoginInfo )
            throws LoginException {

        warningLog.println(
            "Client requires updating; it called the deprecated method " +
                "loginDhcpUser." );

        boolean resumed = loginUser( ip, loginName, loginPassword );

        if ( storeLoginInfo ) {

            try {

                User user = new User();
                user.setUserIp( ip );

                registerLogin(
                    user.getMacAddress(),
                    "Login registered via deprecated Ssp.loginDhcpUser method.",
                    loginName,
                    loginPassword,
                    user.getVrName(),
                    user.getIntfName() );

            } catch ( UnknownUserException uuex ) {

                warningLog.println(
                    new StringBuffer()
                        .append( "Failed to make login persistent during " )
                        .append( "call to deprecated Ssp.loginDhcpUser method: " )
                        .append( uuex.getMessage() )
                        .toString() );

            } catch ( NonUniqueUserException ex ) {
                ; // ignore!
            } catch ( SspException sex ) {

                warningLog.println(
                    new StringBuffer()
                        .append( "Failed to make login persistent during " )
                        .append( "call to deprecated Ssp.loginDhcpUser method: " )
                        .append( sex.getMessage() )
                        .toString() );
            }
        }

        return ( resumed );
    }


    /**
     * Logs out the user at the given IP address, then unregisters the
     * login at the user's MAC address, ignoring any failure of the
     * unregistration.
     *
     * @param ip The IP address of the user to log out.
     *
     * @exception UnknownUserException The IP address could not
     *      be mapped to an active user session.
     * @exception SspException If unable to log out the user.
     *
     * @deprecated
     */
    public static void logoutDhcpUser( String ip )
            throws UnknownUserException, SspException {
        warningLog.println("Client requires updating; it called the deprecated method logoutDhcpUser.");

        logoutUser( ip );

        try {

            User user = new User();
            user.setUserIp( ip );

            unregisterLogin( user.getMacAddress(), null, null );

        } catch ( SspException ignore ) {
        } catch ( NonUniqueUserException ignore ) {
        }
    }

    //---------------------------------------------------------
    //  SESSION QUERIES
    //---------------------------------------------------------

    public static Set getAllUserIp() {
        return UserManager.getInstance().getUserIps( null );
    }


    public static Set getAllUserDn() {
        return UserManager.getInstance().getIntfUserDns( null );
    }


    /**
     * Returns the IP addresses of the user sessions on the given
     * interface of the given virtual router.
     */
    public static List getUserIpByInterface( String interfaceName,
                                             String virtualRouterName ) {

        List userIps = new LinkedList();

        try {
            for ( SapLciBinding pap : ( List<SapLciBinding> )RouterRegistry.getInstance()
                    .getDriver( virtualRouterName ).getPAPs( interfaceName ) ) {

                UserSession userSession = UserManager.getInstance().getByPAP( pap );

                if ( userSession != null && userSession.getUserIp() != null ) {
                    userIps.add( userSession.getUserIp().getHostAddress() );
                }
            }
            return userIps;
        } catch ( RouterDriverException ex ) {
            if ( infoLog.isActive() ) {
                infoLog.println( new StringBuffer()
                    .append( "Could not get router driver: " )
                    .append( ex )
                    .toString() );
            }
        }

        return userIps;
    }


    /**
     * Returns the user sessions on the interface with the given index
     * of the given virtual router.
     */
    public static List getUserSessionsByIntfIndex( int interfaceIndex,
                                                   String virtualRouterName ) {

        List userSessions = new LinkedList();

        try {
            for ( SapLciBinding pap : ( List<SapLciBinding> )RouterRegistry.getInstance()
                    .getDriver( virtualRouterName ).getPAPs( interfaceIndex ) ) {

                UserSession userSession = UserManager.getInstance().getByPAP( pap );

                if ( userSession != null ) {
                    userSessions.add( userSession );
                }
            }
            return userSessions;
        } catch ( RouterDriverException ex ) {
            if ( infoLog.isActive() ) {
                infoLog.println( new StringBuffer()
                    .append( "Could not get router driver: " )
                    .append( ex )
                    .toString() );
            }
        }

        return userSessions;
    }


    /**
     * Returns the user sessions on the named interface of the given
     * virtual router.
     */
    public static List getUserSessionsByIntfName( String interfaceName,
                                                  String virtualRouterName ) {

        List userSessions = new LinkedList();

        try {
            for ( SapLciBinding pap : ( List<SapLciBinding> )RouterRegistry.getInstance()
                    .getDriver( virtualRouterName ).getPAPs( interfaceName ) ) {

                UserSession userSession = UserManager.getInstance().getByPAP( pap );

                if ( userSession != null ) {
                    userSessions.add( userSession );
                }
            }
            return userSessions;
        } catch ( RouterDriverException ex ) {
            if ( infoLog.isActive() ) {
                infoLog.println( new StringBuffer()
                    .append( "Could not get router driver: " )
                    .append( ex )
                    .toString() );
            }
        }

        return userSessions;
    }


    public static List getUserSessionsByPrimaryUserName( String primaryUserName ) {
        return UserManager.getInstance().getByPrimaryUserName( primaryUserName );
    }

    //---------------------------------------------------------
    //  PRIVATE METHODS
    //---------------------------------------------------------

    /**
     * Authenticates the login name and password with the retailer's
     * authentication plugins and returns the user's profile from LDAP.
     */
    private static final UserProfile authenticateLogin
            ( String loginName,
              String loginPassword,
              SubscriptionOptions optionsOutput )
            throws LoginException {

        //
        // Create a new UCC for the domain specified in the
        // loginName.  This gives us a chance to authenticate
        // against it.
        //

        UCCImpl ucc = new UCCImpl( "PORTAL" );
        ucc.setLoginName( loginName );

        //
        // Refuse to authorize the login if a retailer could not
        // be found.
        //

        UserPluginConfig retailerConfig =
            AccessManager.getAccessManager().getUserDB().getRetailer
                ( ucc.getDomainName(), null );
        if ( null == retailerConfig ) {

            throw new LoginException( null,
                                      loginName,
                                      new StringBuffer()
                                          .append( "Failed to authenticate " )
                                          .append( "login name " )
                                          .append( loginName )
                                          .append( ": Retailer not found in " )
                                          .append( "LDAP directory." )
                                          .toString() );
        }

        //
        // Create an authorization event to determine whether the login name
        // and password match the ISP's records.
        //

        UserAuthEvent authEvent =
            new UserAuthEvent
                ( null,
                  ucc,
                  loginName,
                  loginPassword,
                  retailerConfig.getDn().toString() );

        retailerConfig.getAuthPublisher().publishAuthorizeEvent( authEvent );

        //
        // Wait for authorization to finish
        //

        authEvent.join();
        if ( authEvent.isAuthDenied() ) {
            throw new LoginException( null,
                loginName,
                new StringBuffer()
                    .append( "Failed to authenticate " )
                    .append( "login name " )
                    .append( loginName )
                    .append( ": " )
                    .append( authEvent.getAuthDeniedReasons() )
                    .toString() );

        }

        //
        // The user successfully authenticated.  Pass desired subscriptions
        // back to the caller if requested.
        //

        if ( null != optionsOutput ) {
            optionsOutput.loadSubscriptions = ucc.getLoadSubscriptions();
            optionsOutput.autoSubscriptions = ucc.getAutoSubscriptions();
        }

        //
        // The login credentials are good.
        // Find the user's DN with the registered classifier.
        //

        UserClassifier classifier =
            ( UserClassifier )Main.theComponentRegistry.get(
                "ClassifyUser.component" );

        String userDn = classifier.classify( ucc );

        //
        // While the ISP login credentials were good, the user still
        // might not have an account in LDAP yet.
        // If there is no account yet, deny the login.
        //

        UserProfile userProfile = null;

        try {

            userProfile = AccessManager.getAccessManager().getUserDB().getUser( userDn );

        } catch ( DataManagerException ex ) {

            throw new LoginException( null,
                                      loginName,
                                      new StringBuffer()
                                          .append( "Failed to authenticate " )
                                          .append( "login name " )
                                          .append( loginName )
                                          .append( ": User not found in " )
                                          .append( "LDAP directory." )
                                          .toString() );

        }

        //
        // The user's login credentials were authenticated, and a
        // corresponding account was found in LDAP.  Exit without error.
        //

        return ( userProfile );
    }

    //---------------------------------------------------------
    // SUBCLASSES
    //---------------------------------------------------------

    /**
     * Subscription settings passed back from authentication.
     */
    private static class SubscriptionOptions
    {
        /** The subscriptions to load for the user */
        public String loadSubscriptions;

        /** The automatic subscriptions of the user */
        public String autoSubscriptions;
    }


    //---------------------------------------------------------
    //  PRIVATIZED CONSTRUCTOR
    //---------------------------------------------------------

    private Ssp() {}
}
