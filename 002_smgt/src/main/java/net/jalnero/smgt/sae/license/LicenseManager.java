package net.jalnero.smgt.sae.license;

import EDU.oswego.cs.dl.util.concurrent.ThreadedExecutor;

import java.io.IOException;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.saeimpl.LicenseClientImpl;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.sae.util.LicenseUtil;
import net.jalnero.smgt.sae.util.SSG_Exception;

import org.omg.CORBA.UserException;

/**
 * SAE License Manager
 *
 */
public class LicenseManager
{
    // property names which are used for configuration of LicenseManager:
    public static final String LIC_CLIENT_TYPE =
        "LicenseMgr.license.client.type";

    private static final String CACHE_PROPERTY =
        "LicenseMgr.license.client.cache";

    private static final String VR_DEFAULT_PROPERTY =
        "LicenseMgr.license.client.vr.default";

    public static final String LDAP_SERVER =
        "LicenseMgr.repository.ldap.server.address";
    public static final String LDAP_PORT =
        "LicenseMgr.repository.ldap.server.port";
    public static final String LDAP_BINDDN =
        "LicenseMgr.repository.ldap.server.authDN";
    public static final String LDAP_BASEDN =
        "LicenseMgr.repository.ldap.server.base.dir";
    public static final String LDAP_PASSWD =
        "LicenseMgr.repository.ldap.server.password";

    private static final String SECURITY_PROTOCOL_PROPERTY =
        "LicenseMgr.repository.ldap.server.security.protocol";
    private static final String EVENTING_ENABLED_PROPERTY =
        "LicenseMgr.repository.ldap.server.des.enable_eventing";
    private static final String POLLING_INTERVAL_PROPERTY =
        "LicenseMgr.repository.ldap.server.des.pollinginterval";
    private static final String CONNECTION_MANAGER_ID_PROPERTY =
        "LicenseMgr.repository.ldap.server.des.connection_manager_id";
    private static final String EVENT_BASE_DN_PROPERTY =
        "LicenseMgr.repository.ldap.server.des.event_baseDN";
    private static final String SIGNATURE_DN_PROPERTY =
        "LicenseMgr.repository.ldap.server.des.signatureDN";
    private static final String SYSMAN_ENABLED_PROPERTY =
        "LicenseMgr.repository.ldap.server.des.enable_sysman";
    private static final String BLACKLIST_ENABLED_PROPERTY =
        "LicenseMgr.repository.ldap.server.des.enable_blacklist";

    private static final String ALARM_THRESHOLD_PROPERTY =
        "LicenseMgr.admin.alarm.threshold";
    private static final String ALARM_EMAIL_SERVER_PROPERTY =
        "LicenseMgr.admin.alarm.email.server";
    private static final String ALARM_EMAIL_ACCOUNT_PROPERTY =
        "LicenseMgr.admin.alarm.email.account";

    private static final String ALARM_POLLING_PROPERTY =
        "LicenseMgr.admin.alarm.polling";

    private static final String ESCALATION1_PROPERTY =
        "LicenseMgr.admin.alarm.escalation1";
    private static final String ESCALATION2_PROPERTY =
        "LicenseMgr.admin.alarm.escalation2";
    private static final String ALARM_DEBUG_PROPERTY =
        "LicenseMgr.admin.alarm.debug";

    protected static String pendingMessage = null;


    /**
     * Base Distinguished Name in this LDAP server where licenses are stored.
     */
    protected static String licenseBaseDn = null;

    /**
     * The attributes of this SAE's license object, e.g. the DN of the
     * license object.
     */
    protected static HashMap licenseAttributes = new HashMap();

    /**
     * UMC object classes being used for licensing.
     */
    protected static final String UMC_LICENSE_OBJECT_CLASS = "umcLicense";

    protected static final String SSP_LICENSE_OBJECT_CLASS = "sspLicense";

    protected static final String UMC_LICENSE_STATE_CLASS =
        "umcLicenseState";

    /**
     * Distinguished Name under `License Base Dir' for UMC license state.
     */
    protected static final String LICENSE_STATE_CN = "@LicenseState";

    /**
     * The licensing state attributes per category for the UMC master license.
     */
    protected static final String EXPIRY_WARNING_STATE_ATTR =
        "expWarningState";
    /**
     * The date/time that the last expiry date warning was sent for the UMC Master License
     */
    protected static final String EXPIRY_LAST_WARNING_TIME_ATTR =
        "expLastWarningTime";
    /**
     * The date/time that the expiry state was last changed for the UMC Master License 
     */
    protected static final String EXPIRY_STATE_CHANGE_TIME_ATTR =
        "expStateChangeTime";

    protected static final String SERVICE_WARNING_STATE_ATTR =
        "svcWarningState";
    protected static final String SERVICE_LAST_WARNING_TIME_ATTR =
        "svcLastWarningTime";
    protected static final String SERVICE_STATE_CHANGE_TIME_ATTR =
        "svcStateChangeTime";

    protected static final String CAPACITY_WARNING_STATE_ATTR =
        "capWarningState";
    protected static final String CAPACITY_LAST_WARNING_TIME_ATTR =
        "capLastWarningTime";
    protected static final String CAPACITY_STATE_CHANGE_TIME_ATTR =
        "capStateChangeTime";

    protected static final String UMC_LICENSE_ERX_CLASS = "umcLicenseErx";

    protected static final String ERX_CAPACITY_ATTR = "erxCapacity";

    protected static final String SSP_HOST_ATTR = "sspHost";

    /**
     * Time format for license state date attributes.
     */
    protected static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Listener class that receives LDAP events when license objects are
     * effected.
     */
    private static LicenseLdapListener licenseListener;

    /**
     * Context for licensing directory.
     */
    private static DirContext directoryContext = null;

    private static ThreadGroup threadGroup = null;

    // Error counter for Expiry Date:
    protected static final String LICENSE_EXPIRY_KEY = "LICENSE_EXPIRY";

    protected static final String[] expiryKeys =
    {
        LICENSE_EXPIRY_KEY
    };

    private static LogWriter errorLog;

    private static LogWriter debugLog;

    private static LogWriter infoLog;

    private static boolean base32Encoding = true;

    /**
     * SAE Licensing Mode, one of the MODE_ constants.
     */
    private static int licenseMode;

    public static final int MODE_NO_LICENSE = -1; // no-license mode

    public static final int MODE_OBSOLETE = 0;

    public static final int MODE_PILOT = 1;

    public static final int MODE_PRODUCTION = 2;

    public static final int MODE_CLIENT = 3;

    /**
     * Type of the license client to connect to the Server; defaults to SDX.
     */
    private static String licenseClientType = "";

    /**
     * ID of the client: "SAE_" followed by the host id.
     */
    private static String clientId = "";

    /**
     * HostId of the host computer for which SAE runs.
     */
    private static String hostId = "";

    /**
     * Default VR name on this computer
     */
    private static String vrDefault = "";

    /**
     * Percentage of capacity usage above which an alarm is issued.
     */
    private static int alarmThreshold = 80;

    /**
     * Account to which alarm e-mails are sent.
     */
    private static String alarmEmailAccount = null;

    /**
     * Mail server for alarm e-mails.
     */
    private static String alarmEmailServer = null;

    /**
     * Time spans in seconds.
     */
    protected static final int ONE_DAY_SECONDS = 86400;

    /**
     * 7 × 86400 seconds.
     */
    protected static final int ONE_WEEK_SECONDS = 604800;

    /**
     * 14 × 86400 seconds.
     */
    protected static final int TWO_WEEKS_SECONDS = 1209600;

    /**
     * Number of currently loaded services having SAE OAM Service Entity
     * activated.
     */
    private static int sspServiceCount = 0;

    /**
     * Collection that contains (aggregated) numbers of active service sessions
     * that are accounted per VR.
     */
    private static Map serviceSessions = new HashMap();

    /**
     * Per key failure counts: when a count exceeds MAX_FAILURES, SAE shuts down.
     */
    private static Map failureCounts = null;

    private static final int MAX_FAILURES = 3;

    private static String licenseServerCorbaloc = "";

    private static LicenseClient licenseServerClient = null;

    private static String cacheDirectory = ""; //$NON-NLS-1$
    
    private static boolean componentLicense = false;

    /**
     * SystemManagement client
     */
    private static LicenseClientImpl systemManagementClient =
        null;

    private Thread licenseServerThread;

    public ThreadedExecutor executor;

    private TimerJob expiryJob;

    private Runnable expiryRunnable;

    /**
     * Reads the configuration and connects to the license directory.
     *
     * @param p - system properties from configuration file.
     */
    private final void loadConfiguration(Properties p) throws IOException
    {
        // readAlarmProperties must run first because it sets licenseBaseDn, which the listener
        // registration below uses.
        readAlarmProperties(p);

        licenseClientType =
            p.getProperty(LIC_CLIENT_TYPE, "SDX");

        // hostId must already be set; the constructor assigns it before calling this method.
        clientId = new StringBuffer("SAE_").append(hostId).toString();

        cacheDirectory = p.getProperty(CACHE_PROPERTY,
            "var/run/lic_cache"); //$NON-NLS-1$

        vrDefault = p.getProperty(VR_DEFAULT_PROPERTY, "default"); //$NON-NLS-1$

        String ldap_server =
            p.getProperty(LDAP_SERVER, Main.getDefaultLdapServers());

        String ldap_port = p.getProperty(LDAP_PORT, "389"); //$NON-NLS-1$
        String ldap_bindDN =
            p.getProperty(LDAP_BINDDN, Main.getDefaultLdapBindDN());
        String ldap_passwd =
            p.getProperty(LDAP_PASSWD, Main.getDefaultLdapCredential());
        String ldap_security_protocol = p.getProperty(SECURITY_PROTOCOL_PROPERTY);

        if (ldap_server != null) // we have a LDAP
        {
            String connectionManagerId =
                p.getProperty(CONNECTION_MANAGER_ID_PROPERTY,
                    "LicenseManager");

            String event_baseDN =
                p.getProperty(EVENT_BASE_DN_PROPERTY, p.getProperty("Directory.baseDN"));

            String signatureDN = p.getProperty(SIGNATURE_DN_PROPERTY, p.getProperty("Directory.baseDN"));

            String blacklistEnabled = p.getProperty(BLACKLIST_ENABLED_PROPERTY);

            Hashtable env = new Hashtable();

            //use the des context factory.
            env.put(Context.INITIAL_CONTEXT_FACTORY,
                "net.jalnero.smgt.lib.des.DESInitialContextFactory");
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, ldap_bindDN);
            env.put(Context.SECURITY_CREDENTIALS, ldap_passwd);

            // check for security protocol
            if (null != ldap_security_protocol)
            {
                if (!ldap_security_protocol.equalsIgnoreCase("ldaps")) {
                    throw new IOException(new StringBuffer("Unknown ldap security protocol for LicenseMgr: ").
                      append(ldap_security_protocol).
                      append(". Only ldaps is supported.").toString());
                }
                env.put(Context.SECURITY_PROTOCOL, "ssl");
            }

            env.put("net.jalnero.smgt.des.enable_eventing", "true");

            env.put("net.jalnero.smgt.des.connection_pool_size", "1");
            env.put("net.jalnero.smgt.des.dispatcher_pool_size", "1");
            env.put("net.jalnero.smgt.des.delegate_factory_initial",
                "com.sun.jndi.ldap.LdapCtxFactory");
            env.put("net.jalnero.smgt.des.fake_delete", "true");
            env.put("net.jalnero.smgt.des.show_fake_delete", "false");
            env.put("net.jalnero.smgt.des.connection_manager_id",
                connectionManagerId);
            env.put("net.jalnero.smgt.des.enable_sysman",
                p.getProperty(SYSMAN_ENABLED_PROPERTY, "false"));
            env.put("net.jalnero.smgt.des.polling_interval", "60");
            env.put("net.jalnero.smgt.des.event_baseDN", event_baseDN);
            env.put("net.jalnero.smgt.des.signatureDN", signatureDN);
            if (blacklistEnabled != null) {
                env.put("net.jalnero.smgt.des.enable_blacklist", blacklistEnabled);
            }


            // An empty server string yields no tokens, and then neither PROVIDER_URL nor backup
            // URLs are set in env.
            List servers = new ArrayList();
            
            StringTokenizer sTokenizer = new StringTokenizer(ldap_server, " ");  //$NON-NLS-1$
            String server;

            while (sTokenizer.hasMoreTokens()) {
                servers.add(sTokenizer.nextToken());
            }

            if (servers.size() > 0) {
                String urlStr = new StringBuffer("ldap://").
                        append((String)servers.get(0)).
                        toString();

                if (((String) servers.get(0)).indexOf(':') < 0) {
                    urlStr = new StringBuffer().
                        append(urlStr).
                        append(':').
                        append(ldap_port).
                        toString();
                }

                env.put(Context.PROVIDER_URL, urlStr);

                // the remaining servers become backup URLs
                StringBuffer urls = new StringBuffer();
                for (int i = 1; i < servers.size(); i++) {
                    if (i != 1) {
                        urls.append(";");  //$NON-NLS-1$
                    }

                    server = (String)servers.get(i);
                    urls.append("ldap://").append(server);
                    if (server.indexOf(':') < 0) {
                        urls.
                            append(":").append(ldap_port);  //$NON-NLS-1$
                    }
                }

                env.put("net.jalnero.smgt.des.backup_provider_urls",
                        urls.toString());
            }

            // Connect to directory here...
            int count = 10;
            // Exactly 10 attempts are made. A 10 second pause follows each failure, the last one
            // included, so a dead directory delays startup by about 100 seconds before the
            // IOException.
            while (count-- > 0)
                try {

                    directoryContext = new InitialDirContext(env);
                    break;
                } catch (NamingException e) {
                    if (debugLog.isActive()) {
                        debugLog.println(new StringBuffer("Failed to connect to ldap server: ").append(e).toString()); //$NON-NLS-1$
                    }
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e1) {
                    }
                }

            if (directoryContext == null) // failed to connect to the directory
            {
                String err = new StringBuffer("Could not connect to the license directory ").
                    append(ldap_server). //$NON-NLS-1$
                    append(':').
                    append(ldap_port).
                    toString();
                errorLog.println(err);
                throw new IOException(err);
            }

            String keyEncodeStr = p.getProperty("license.key.encode"); //$NON-NLS-1$

            // Only the exact value "base64" switches to Base64. Any other value leaves
            // base32Encoding as it was, which is true unless a previous load changed it.
            if (keyEncodeStr == null) {
                base32Encoding = true;
                if (debugLog.isActive()) {
                    debugLog.println("license encoding = BASE32"); //$NON-NLS-1$
                }
            } else {
                if (keyEncodeStr.equals("base64")) { //$NON-NLS-1$
                    base32Encoding = false;
                    if (debugLog.isActive()) {
                        debugLog.println("license encoding = BASE64"); //$NON-NLS-1$
                    }
                }
            }

            // The listener watches the whole subtree under licenseBaseDn for umcLicense objects
            // and asks only for the sspLicense attribute. A registration failure is logged and
            // startup continues without it.
            if ("SDX".equals(licenseClientType)) //choose an LDAP License Listener if a SDX license is used:
            {
                licenseListener = new LicenseLdapListener(this);
                try {
                    String[] requestedAttr = new String[1];

                    // We ask to be notified of all objects of the respective class types:
                    requestedAttr[0] = "sspLicense"; //$NON-NLS-1$

                    EventDirContext eventCtx =
                        (EventDirContext) directoryContext.lookup(""); //$NON-NLS-1$
                    SearchControls eventCtls =
                        new SearchControls(SearchControls.SUBTREE_SCOPE, 0,
                            0, requestedAttr, true, false);

                    eventCtx.addNamingListener(licenseBaseDn,
                        "(objectclass=umcLicense)", eventCtls, licenseListener); //$NON-NLS-1$
                    infoLog.println("LicenseLDAPListener has started."); //$NON-NLS-1$

                } catch (NamingException e) {
                    String msg = new StringBuffer("problems registering LicenseLDAPListener ").append(e).toString(); //$NON-NLS-1$
                    errorLog.println(msg);
                }
            }

            // create failure counts:
            failureCounts = new Hashtable();

            for (int i = 0; i < expiryKeys.length; i++) {
                failureCounts.put(expiryKeys[i], new Integer(0));
            }
        } else {
            errorLog.println("License directory is not specified."); //$NON-NLS-1$
        }
    }

    /**
     * Starts the SAE LicenseManager to account SAE licensed capacity values.
     */
    public void startManager() throws SSG_Exception, InterruptedException
    {
        // Thread group for the components of the Licensing Manager
        threadGroup = new ThreadGroup("SAE Licensing Components"); //$NON-NLS-1$

        if (licenseMode == MODE_CLIENT) {
            infoLog.println("startManager in the client mode");
            // Client mode is unusable without the server reference from the license, so startup
            // fails here rather than creating a client without it.
            if ((licenseServerCorbaloc == null) ||
                licenseServerCorbaloc.equals(""))
            {
                throw new SSG_Exception(
                    "Reference to the License Server is not configured in the license");
            }
            // A restart replaces the running client, so the old one is stopped first so that only
            // one client is active.
            if (licenseServerClient != null)
                licenseServerClient.stop();

            try {
                systemManagementClient =
                    new LicenseClientImpl(this);
            } catch (Throwable err) {
                errorLog.println(new StringBuffer("could not initialize the SystemManagement client: ").append(err).toString());
            }

            licenseServerClient =
                new LicenseClient(licenseClientType, Main.sspRelease,
                    licenseServerCorbaloc, clientId, hostId, cacheDirectory,
                    this);

            licenseServerThread =
                new Thread(threadGroup, licenseServerClient, "LicenseServerClient");

            // The client thread starts before the first connect. When that connect fails, the
            // cached license is loaded and discovery keeps looking for the server, but the caller
            // still gets an SSG_Exception.
            licenseServerThread.start();
            // try to connect to the License Server once
            try
            {
                licenseServerClient.connect();
            } catch(Exception e)
            {
                if (debugLog.isActive()) {
                    debugLog.println(new StringBuffer("Exception: ").append(e.toString()).toString());
                }
                licenseServerClient.loadCachedLicense();
                // will wait until the License Server reappears:
                licenseServerClient.startDiscovery();
                throw new SSG_Exception(
                    new StringBuffer("could not connect to the License Server: ").append(e.getClass().getName()).toString());

            }
        } else //LicenseManager.MODE_PILOT or no license: pilot use some defaults
        {
            infoLog.println("startManager in the fallback mode");
            int interval = 1000 * 60 * 60 * 24; // 1 day

            if (Main.theSystemProperties.
                getProperty(ALARM_DEBUG_PROPERTY, "false").equals("true")) {
                interval = 86400;
            }

            String logMsg;
            // The expiry job is scheduled only for a pilot license. The no-license mode has no
            // expiry date to watch.
            if (licenseMode == MODE_NO_LICENSE) {
                logMsg = "use no-license mode";
            } else {
                logMsg = "use the pilot license";
                scheduleExpiryJob(); // schedule a job to verify the Expiry Date
            }
            infoLog.println(logMsg);
        }
    }

    protected void onLicenseServerDiscovered()
    {
        infoLog.println("discovered the License Server");
        // The client mode is already served by the License Server, so only the fallback modes try
        // a license after discovery.
        if (licenseMode == MODE_CLIENT)
            return;

        // otherwise we are in the fallback mode: pilot etc.

        TreeMap licenseValues = searchLicense(false);

        // The manager restarts only when a license was found and it verified and applied. An empty
        // or invalid result keeps the current mode.
        if (licenseValues != null && !licenseValues.isEmpty())
          if (verifyLicense(licenseValues, Main.getPublicKey(), false))
            try
            {
                restartManager();
            } catch (Exception e)
            {
                errorLog.println(new StringBuffer("failed to restart Manager: ").append(e).toString());
            }
    }


    private final void restartManager() throws Exception
    {
        startManager();
    }

    protected String decodeLicenseValue(String value)
    {
        // The prefix "{BASE64}" is 8 characters long, so the encoded part starts at index 8. The
        // bare prefix decodes to "". value must not be null.
        if (value.startsWith("{BASE64}")) {
            if (value.length() > 8) {
                return new String(Base64.decode(value.substring(8)));
            }
            return ""; //$NON-NLS-1$
        }

        return value;
    }

    /**
     * Read calling parameters for license and alarm management configuration
     * from Properties.
     *
     * @param p - system properties from configuration file.
     */
    private final void readAlarmProperties(Properties p)
    {
        // base dir for licenses in the directory
        licenseBaseDn =
            p.getProperty(LDAP_BASEDN, "ou=Licenses,o=Management,o=UMC");

        // load initial settings for threshold and email from properties file:
        alarmThreshold =
            new Integer(p.getProperty(ALARM_THRESHOLD_PROPERTY, "80")).intValue();
        alarmEmailAccount = p.getProperty(ALARM_EMAIL_ACCOUNT_PROPERTY, ""); //$NON-NLS-1$
        alarmEmailServer = p.getProperty(ALARM_EMAIL_SERVER_PROPERTY, ""); //$NON-NLS-1$
    }

    /**
     * Return which mode the SAE is running in
     *
     * @return int     the licensing mode, one of the MODE_ constants
     */
    public int getLicMode()
    {
        return licenseMode;
    }

    public String getLicModeStr()
    {
        String result = null;
        switch (licenseMode) {
        // MODE_PRODUCTION also falls to the default and shows "Obsolete".
        case MODE_NO_LICENSE:
            result ="No-License-mode";
            break;
        case MODE_PILOT:
            result = "Pilot";
            break;
        case MODE_CLIENT:
            result = "Client";
            break;
        case MODE_OBSOLETE:
        default:
            result = "Obsolete";
        }
        return result;
    }

    /**
     * Return number of users allowed in SAE in this mode
     *
     * @return long     the number of users supported
     */
    public long getNumberLicensedUsers()
    {
        return LicenseUtil.getLimitOfNumOfUserSession();
    }

    /**
     * Returns the number of current users.
     *
     * @return long     number of current users
     */
    public long getNumberCurrentUsers()
    {
        return UserManager.getInstance().getNumberCurrentUsers();
    }

    /**
     * Returns expiry date of the SAE
     *
     * @return String     the date as yyyy-MM-dd, or "Unlimited"
     */
    public String getExpiryDate()
    {
        String expiryStr;
        long expiryTime = LicenseUtil.getLicenseExpiryTime();

        // The expiry time is held in seconds and Date wants milliseconds, so it is scaled by 1000.
        // Zero or less means no expiry.
        if (expiryTime > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
            expiryStr = simpleDateFormat.format(new Date(expiryTime * 1000));
        } else {
            expiryStr = "Unlimited"; //$NON-NLS-1$
        }

        return expiryStr;
    }

    /**
     * Return License Server status.
     *
     * @return boolean     true unless the License Server is being discovered.
     */
    public boolean getLicenseServerState()
    {
        return getLicsvrLastState();
    }

    public LicenseClient getLicenseServerClient()
    {
        return licenseServerClient;
    }

    /**
     * Gets all license attribute values matching current host ID
     * from the directory.
     *
     * @return TreeMap     all license attribute values, or null if none was found
     */
    public TreeMap searchLicense(boolean clear)
    {
        // The map is cleared before the lookup, so a failed lookup doesn't leave the previous
        // license DN behind.
        licenseAttributes.clear(); // clear these which stored in the hash
        Vector lookup_result =
            LicenseUtil.findLicense(directoryContext, licenseBaseDn, hostId, clear);

        TreeMap licenseVal = null;
        // findLicense returns the license object DN at index 0 and the combined key-value map at
        // index 1. An empty or null DN makes this method return null.
        String licObjDn = (String)lookup_result.get(0);

        // Remember the Distinguished Name for this SAE's license:
        if (licObjDn != null && !licObjDn.equals("")) {
            licenseVal = (TreeMap)lookup_result.get(1); // combination of pieces per key

            if (debugLog.isActive()) {
                Iterator it = licenseVal.keySet().iterator();
                debugLog.println("License:"); //$NON-NLS-1$
                while (it.hasNext()) {
                    String key = (String)it.next();
                    String value = (String)licenseVal.get(key);

                    debugLog.println(new StringBuffer("key: ").append(key).append(", value: ").append(value).toString()); //$NON-NLS-1$ //$NON-NLS-2$	    		    	
                }
            }
            licenseAttributes.put(LicenseManager.UMC_LICENSE_OBJECT_CLASS,
                licObjDn);
        }
        return licenseVal;
    }

    /**
     * Verifies the collection of license key-value pairs and, if valid,
     * applies the license type.
     */
    public boolean verifyLicense(TreeMap licenseValues, PublicKey pubKey,
                                 boolean clear)
    {
        boolean verified = LicenseUtil.verifyLicense(licenseValues,
                pubKey, base32Encoding, true, clear, hostId);
        if (verified) { // so far, so good
            // applyLicense gets a Hashtable copy of the verified values, so the caller's TreeMap
            // isn't changed.
            verified = applyLicense(new Hashtable(licenseValues));
        }
        return verified;
    }

    /**
     * Reloads the license from the directory and applies the changes: the
     * pilot expiry job is (re)scheduled or cancelled, and the manager is
     * restarted when the client mode has been newly entered.
     */
    protected void checkLicenseChanges(boolean fromPilot)
    {
        // Modes above MODE_PILOT are MODE_PRODUCTION (2) and MODE_CLIENT (3). A change to a pilot
        // license must not replace either of them.
        if (fromPilot && LicenseManager.licenseMode > LicenseManager.MODE_PILOT) {
            infoLog.println("A Pilot license for this host has been modified while the production license is in-use -> Ignore it."); //$NON-NLS-1$
            return;
        }

        infoLog.println("Check changes."); //$NON-NLS-1$
        // The old license is read before the refresh, so it can be compared with the new one and
        // restored if the restart fails.
        Hashtable oldLicense = LicenseUtil.readLicense();

        // A false result means the no-license mode has been set or shutdown has been called, so
        // there is no new license to compare.
        if (!refreshLicenseFromDirectory()) {
            return; // no changes to apply
        }

        Hashtable newLicense = LicenseUtil.readLicense();
        if (debugLog.isActive()) {
            Enumeration keys = newLicense.keys();
            debugLog.println("New License:"); //$NON-NLS-1$
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = (String)newLicense.get(key);
                debugLog.println(new StringBuffer("key: ").append(key).append(", value: ").append(value).toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        int oldLicenseMode = licenseMode;

        applyLicense(newLicense);

        // Handle expiry-date.

        if (oldLicenseMode == MODE_PILOT)
          if (licenseMode != MODE_PILOT)
            cancelExpiryJob();
          else if (licenseMode == MODE_PILOT) // handle Expiry Job; is only relevant for Pilot licenses.
          {
            String oldExpiryDate = (String)oldLicense.get(LicenseUtil.KEY_LIC_EXPIRY);
            String newExpiryDate = (String)newLicense.get(LicenseUtil.KEY_LIC_EXPIRY);

            if (!newExpiryDate.equals(oldExpiryDate)) {
                infoLog.println("Expiry date for pilot license has changed.");
                cancelExpiryJob();
                scheduleExpiryJob();
            }
          }

        // Entering pilot mode from any other mode needs a fresh expiry job; the branch above only
        // handles licenses that were already pilot.
        if (oldLicenseMode != MODE_PILOT && licenseMode == MODE_PILOT)
          scheduleExpiryJob();

        // Handle service changes
        if (oldLicenseMode != MODE_CLIENT && licenseMode == MODE_CLIENT) {
            try {
                restartManager();
            } catch (Exception e) {
                errorLog.println(new StringBuffer("Exception: ").append(e.getClass().getName()).append(": ").append(e.getMessage()).toString());
                if (oldLicenseMode == MODE_NO_LICENSE) {
                    errorLog.println("Restore `No License Mode'");
                    setNoLicenseMode();
                } else {
                    errorLog.println("Restore the current license");
                    LicenseUtil.setLicense(oldLicense);
                    applyLicense(oldLicense);
                }
                try
                {
                startManager();
                } catch(Exception ex)
                {
                    errorLog.println(new StringBuffer("Exception: ").append(ex.getClass().getName()).append(": ").append(ex.getMessage()).toString());
                    errorLog.println("could not recover...");
                    shutdown();

                }
            }
        } else {
            // Handle notice for any informative changes:
            if (oldLicenseMode != MODE_CLIENT && oldLicenseMode != MODE_NO_LICENSE) {
                String oldCustomerId = null;

                oldCustomerId = (String)oldLicense.get(LicenseUtil.KEY_LIC_CUSTOMER);

                String newCustomerId = (String)newLicense.get(LicenseUtil.KEY_LIC_CUSTOMER);

                if (!newCustomerId.equals(oldCustomerId)) {
                    infoLog.println("Customer id has changed.");
                }

                String oldSadValue = (String)oldLicense.get(LicenseUtil.KEY_LIC_USERSESSION);
                String newSadValue = (String)newLicense.get(LicenseUtil.KEY_LIC_USERSESSION);

                try {
                    if (oldSadValue.equals("")) { //$NON-NLS-1$
                        if (oldSadValue.equals("") && !newSadValue.equals("")) { //$NON-NLS-1$  //$NON-NLS-2$
                            infoLog.println("Maximum number of user sessions is newly specified.");
                        }
                    } else {
                        if (!newSadValue.equals("")) { //$NON-NLS-1$
                            int oldSadNum = new Integer(oldSadValue).intValue();
                            int newSadNum = new Integer(newSadValue).intValue();

                            if (newSadNum < oldSadNum) {
                                infoLog.println("Maximum number of user sessions has reduced.");
                            }
                        }
                    }
                } catch (Exception e)
                // We ignore parsing etc. errors.
                {
                }
            }
        }
    }

    /**
     * Sets the licensing mode from the license type.
     */
    private final boolean applyLicense(Hashtable license)
    {
        boolean ok = false;
        String type = (String)license.get(LicenseUtil.KEY_LIC_TYPE);

        // The flag is reset first so it stays set only while a "server" license is applied.
        componentLicense = false;
        
        if (type != null)
        {
            if (type.equals("server"))
            {
                licenseMode = MODE_CLIENT;
                
                licenseServerCorbaloc =
                    (String)license.get(LicenseUtil.KEY_LIC_CORBALOC);
                
                // Bit value 2 of the component value enables the component license: "3" gives 3 &
                // 2 = 2, so true, and "1" gives false. A non-numeric value makes parseInt throw
                // NumberFormatException.
                String componentLicValue = (String)license.get(LicenseUtil.KEY_LIC_COMPONENT);
                boolean componentLicFlag = false;
                componentLicFlag = ((componentLicValue != null) && 
                                 ((2 &
                                       Integer.parseInt(componentLicValue)) != 0));
                
                componentLicense = componentLicFlag;
            }
            else
            if (type.equals("production"))
              licenseMode = MODE_OBSOLETE;
            else // fallback: treat as pilot
              licenseMode = MODE_PILOT;
            ok = true;
        } else
        // type == null, not a correct license:
        {
            // A missing type still returns true, so the result is always true and callers can't
            // use it to reject a license.
            licenseMode = MODE_OBSOLETE;
            ok = true;
        }

        return ok;
    }

    /**
     * Returns hostId of this VM host.
     */
    public String getHostid()
    {
        return hostId;
    }

    /**
     * Returns directoryContext of this licensing system.
     */
    public DirContext getDirContext()
    {
        return directoryContext;
    }

    protected synchronized void shutdown()
    {
        // The expiry job is cancelled first so it can't run again while shutdown proceeds.
        cancelExpiryJob();
        errorLog.println("Shutting down the Licensing components...");
        errorLog.println("Shutting down request...");
        // 255 is the exit status handed to Main.shutdown.
        Main.shutdown(255);
    }

    /**
     * Increments failure count for the given key. When the maxmium of allowed
     * failures is exceeded, shutdown() will be called.
     */
    protected void incrementFailureCount(String key)
    {
        // The key must already be in failureCounts; only the expiryKeys entries are created, and
        // only in loadConfiguration when a directory server is set, so any other key or an
        // unconfigured directory makes the Integer unboxing throw NullPointerException. Shutdown
        // happens on the fourth failure in a row, because the count must exceed MAX_FAILURES (3).
        int count = ((Integer)failureCounts.get(key)).intValue() + 1;

        if (count > MAX_FAILURES) {
            shutdown();
        }

        failureCounts.put(key, new Integer(count));
    }

    /**
     * Resets failure count for the given key to 0.
     */
    protected void resetFailureCount(String key)
    {
        failureCounts.put(key, new Integer(0));
    }

  /**
     * Refresh licensing data from directory:
     * If no license could be read, the no-license mode is used on a supported
     * hardware platform, otherwise SAE shuts down unless in client mode; the
     * method then returns false.
     * Otherwise the license object is remembered and true is returned.
     */
    private final boolean refreshLicenseFromDirectory()
    {
      String licenseString =   //gets the umc_string or null
        (String)LicenseUtil.checkUpdate(directoryContext, licenseBaseDn, base32Encoding, hostId).get(0);

    // An empty or missing license selects the no-license mode on a supported hardware platform.
    // Otherwise SAE shuts down, except in client mode, where the License Server supplies the
    // license.
    if (licenseString == null || licenseString.equals("")) { // not a correct license:
        // Failed to fetch any valid license for this SAE:
        if (Main.checkHardwarePlatform()) {
            setNoLicenseMode();
        } else {
          if(licenseMode != MODE_CLIENT)
            shutdown();
        }
        return false;
    }
    else
      licenseAttributes.put(
        LicenseManager.UMC_LICENSE_OBJECT_CLASS,
        licenseString);
    return true;
  }

    /**
     * Verify if the directory has a UMC master license state object (as a
     * child of the licensing tree BASE node).
     */
    protected boolean hasLicenseStateObject()
    {
        boolean licenseStateExists = false;

        SearchControls searchControl =
            new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, null, false,
                false);

        NamingEnumeration licenseStates = null;

        try {
            // The search uses object scope on cn=@LicenseState under the base DN, so it only tests
            // whether that single entry exists. Any error counts as absent.
            licenseStates =
                directoryContext.search("cn=" + LICENSE_STATE_CN + "," +
                    licenseBaseDn, "objectclass=" + UMC_LICENSE_STATE_CLASS,
                    searchControl);

            if (licenseStates.hasMore()) {
                licenseStateExists = true;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (licenseStates != null) {
                    licenseStates.close();
                }
            } catch (NamingException e) {
            }
        }

        return licenseStateExists;
    }


  public static int getNumOfLoadedSspServices()
  {
    return sspServiceCount;
  }

  /**
   * Decrements the number of loaded services where SAE OAM service entity is used.
   *
   * @return  boolean  false if no service was loaded, true otherwise
   */
  public boolean removeSspService()
  {
    boolean ok = true;

    // The count never goes below 0, and a decrement at 0 returns false. The mode checks below
    // don't change the result.
    if ( sspServiceCount > 0 ) {
        sspServiceCount--;
        if (licenseMode == MODE_CLIENT) {
            ok = true;
        }
        else if ( licenseMode == MODE_PILOT )
          ok = true;
    } else
    ok = false;

    return ok;
  }

  /**
   * Accounts service sessions for the indicated VR name. In client mode the
   * License Server is asked for the license first.
   * @param name        name of the VR
   * @param count       number of service sessions
   * @param inc         passed to the License Server; if set, count replaces the stored number
   * @return              boolean  (true=ok, else error)
   */
  public synchronized boolean newServiceSession(String name, int count, boolean inc)
  {
      boolean ok = false;

      if (licenseMode == MODE_CLIENT) {
          try {
              // With inc set, count is taken as the VR's total: the License Server is asked for
              // exactly count and the stored number is replaced. Without inc, count is added to
              // the stored number first: stored 5 plus count 2 asks for 7 and stores 7. The map
              // changes only when the License Server grants the request.
              if (inc)
              {
                  ok = licenseServerClient.checkLicense("ServiceSession", name, count, inc);
                  if (ok)
                      serviceSessions.put(name, new Integer(count));
              }
              else
              {
                  Integer i = new Integer(count);
                  int num = count;

                  if(serviceSessions.containsKey(name))
                      num += ((Integer)serviceSessions.get(name)).intValue();

                  ok = licenseServerClient.checkLicense("ServiceSession", name, num, inc);
                  if (ok)
                    serviceSessions.put(name, new Integer(num));
              }
          } catch (UserException e) {
              // A rejected request from the License Server leaves ok false and the stored count
              // unchanged.
              errorLog.println(new StringBuffer("Exception: ").append(e).toString());
          }
      } else
      {

          // Outside client mode every request is granted and simply added to the VR's count.
          ok = true;

          if (serviceSessions.containsKey(name)) {
              Integer oldNum = (Integer)serviceSessions.get(name);

              serviceSessions.put(name, new Integer(oldNum.intValue() + count));
          } else {
              serviceSessions.put(name, new Integer(count));
          }
      }
      return ok;
  }


  /**
   * Removes one service session for indicated VR name.
   * @param name             name of the VR
   * @return               boolean  (true=ok, else error)
   */
  public synchronized boolean removeServiceSession(String name)
  {
      boolean ok = false;

      boolean svcChk = serviceSessions.containsKey(name);

      if (svcChk) {
          if (debugLog.isActive()) {
              debugLog.println(new StringBuffer("removeServiceSession() for vr = ").append(name).toString()); //$NON-NLS-1$
          }

          Integer numInSrValue = (Integer)serviceSessions.get(name);

          // A VR whose count has reached 0 keeps its map entry. A further removal only prints an
          // error and returns false, so the count never goes below 0.
          if (numInSrValue.intValue() > 0) { // 0 is not correct
              int numInSr = numInSrValue.intValue();
              if (licenseMode == MODE_CLIENT)
              {

                  // The License Server is told the new total, not the decrement: 3 active sessions
                  // are reported as 2.
                  ok = licenseServerClient.reduceLicense("ServiceSession", name, numInSr-1);
              } else
              {
                  ok = true;
              }
              if (ok)
                 serviceSessions.put(name, new Integer(numInSr - 1));
          } else {
              System.err.println(new StringBuffer("Illegal call removeServiceSession(): ").
                  append("numOfActiveServiceSessions = ").append(numInSrValue.intValue()).toString());
          }
      } else {
          System.err.println(new StringBuffer("No active service session on this VR = ").append(name).toString());
      }
      return ok;
  }

  synchronized int getActiveServiceSessions(String name)
  {
    Integer numInSrValue = (Integer)serviceSessions.get(name);

    // A VR that has never been accounted reports 0 active sessions.
    if (numInSrValue != null)
      return numInSrValue.intValue();
    else
      return 0;
  }

  /**
   * Whether any virtual router has an active service session.
   */
  synchronized boolean getActiveServiceSessions()
  {
    for (Iterator it = serviceSessions.values().iterator(); it.hasNext();)
      if (((Integer) it.next()).intValue() > 0)
        return true;
    return false;
  }

  /**
   * A copy of the active service session count per virtual router.
   */
  public synchronized Map getLicenseStats()
  {
    return new HashMap(serviceSessions);
  }

  /**
   * Always returns "true".
   *
   * @param srName
   * @param host
   * @param port
   * @return boolean  (true=ok, else error)
   */
  public synchronized boolean newCopsServer(String srName, String host, String port)
  {
    return true;
  }

  /**
   * Always returns "true".
   *
   * @param srName
   * @return boolean  (true=ok, else error)
   */
  public synchronized boolean removeCopsServer(String srName)
  {
    return true;
  }

  /**
   * @return  false while the License Server is being discovered
   */

  public boolean getLicsvrLastState() {
    // Requires a License Server client, which exists only after startManager has run in client
    // mode; otherwise this throws NullPointerException.
    return !licenseServerClient.isDiscovering();
  }

  /**
   * @return  Name of the host in the License Server reference, between "::"
   * and the last ":".
   */
  public String getLicServerName() {
    int sIndex;

    if (licenseServerCorbaloc == null) {
      return "";
    } else {
      // "corbaloc::lichost:2809" gives "lichost". With no ':' after the "::", lastIndexOf finds
      // the second ':' of "::" itself, and "" is returned.
      sIndex = licenseServerCorbaloc.indexOf("::");
      if (sIndex == -1)
        return "";

      // Extract substring from "::" to the last ":" which introduces portNr:
      int lastIndex = licenseServerCorbaloc.lastIndexOf(":");
      if (lastIndex == sIndex + 1)
        return "";
      return licenseServerCorbaloc.substring((sIndex + 2), lastIndex);
    }
  }

  /**
   * Stops the License Server client, if any.
   */
  public void stopLicSvrClient()
  {
    if (licenseServerClient != null)
      licenseServerClient.stop();
  }

  /**
   * Adds information of the VR served by the LicenseServerClient to the helper.
   */
  public void toXMLVrLicense(SAEObjectXMLHelper helper, String controlId)
  {
    licenseServerClient.fillStatus(helper, controlId);

    return;
  }

  /**
   * Adds information of the License Manager to the helper.
   */
  public void toXML(SAEObjectXMLHelper helper)
  {
    Map map = new HashMap();
    long expiryTime = LicenseUtil.getLicenseExpiryTime();
    String expiryStr;

    // Same conversion as getExpiryDate: seconds times 1000, and zero or less shows "Unlimited".
    if (expiryTime > 0) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
        expiryStr = simpleDateFormat.format(new Date(expiryTime * 1000));
    } else {
        expiryStr = "Unlimited"; //$NON-NLS-1$
    }

    String modeInfo = "Unknown";
    // The default case sits before MODE_CLIENT, so no-license, obsolete and production all report
    // "Obsolete". MODE_CLIENT jumps straight to its own case.
    switch( getLicMode() ){
    case MODE_PILOT :
      modeInfo = "Pilot";

      map.put(new String("Number of licensed users"),        new Long( LicenseUtil.getLimitOfNumOfUserSession() ));
      map.put(new String("Number of current users"),         new Long( UserManager.getInstance().getNumberCurrentUsers() ));
      map.put(new String("Expiry"),                           expiryStr);
      break;

    default :
        modeInfo = "Obsolete";

        map.put(new String("Obsolete license type"), "this is no longer supported.");
        break;

      case MODE_CLIENT :
        modeInfo = "Client";

        // This branch calls the License Server client and therefore needs it to exist.
        map.put(new String("License server state"),             (getLicsvrLastState() ? "Available" : "Not available"));
        map.put(new String("Number of licensed service session"), new Long(getNumLisencedServiceSession()));
    }
    map.put(new String("Mode"), modeInfo);

    helper.addSAEObject(new String("License Manager"),map);
  }

  /**
   * @return  number of licensed service sessions reported by the License Server client
   */
  public long getNumLisencedServiceSession()
  {
      return licenseServerClient.getLastUpdate();
  }


  /**
  ** Generic method for adding directory entries. It returns success/fail.
  */

  protected boolean createDirectoryEntry(String dnStrDir, Attributes attrs)
  {
    boolean created = false;

    try {
      directoryContext.createSubcontext(dnStrDir, attrs);
      created = true;
    } catch (Exception e) {
      // Every failure is reported with this message, whatever its cause, and false is returned.
      errorLog.println("specified object already exists in the directory.");
    }

    return created;
  }

  /**
  ** Generic method for removing existing directory entries. It returns success/fail.
  */

  protected boolean removeDirectoryEntry(String dnStr)
  {
    boolean removed = false;

    try {
      directoryContext.destroySubcontext(dnStr);
      removed = true;
    } catch (Exception e) {
      errorLog.println("specified object could not be removed from the directory.");
    }

    return removed;
  }


  /**
  ** Generic method for reading attributes of an object specified by the filter
  ** expression.
  ** Note that not all requested attributes need to be fetched.
  */

  protected Attributes searchLicenseAttributes(String filter, String[] requestedAttr)
  {
    SearchControls ctl = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, requestedAttr, false, false);

    NamingEnumeration answers = null;
    Attributes attrs = null;

    try {
      answers = directoryContext.search(licenseBaseDn, filter, ctl);
      // Only the first match is used. When there is no match, next() throws, the error is
      // swallowed and null is returned.
      SearchResult sr = (SearchResult)answers.next();
      attrs = sr.getAttributes(); // save what has been fetched.
    } catch (Exception e) {
    } finally {
      try {
        if (answers != null) {
          answers.close();
        }
      } catch (NamingException e) {
      }
    }

    return attrs;
  }

  /**
  ** Generic method for searching a set of objects and the specified attributes of
  ** each one under the licensing BASE Dn.
  */

  protected NamingEnumeration searchLicenseObjects(String filter, String[] requestedAttr)
  {
    SearchControls ctl = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, requestedAttr, false, false);

    NamingEnumeration answers = null;

    try {
      // The caller owns the returned enumeration and must close it. null means the search failed.
      answers = directoryContext.search(licenseBaseDn, filter, ctl);
    } catch (Exception e) {
      errorLog.println("could not retrieve licensing objects from the directory.");
    }

    return answers;
  }

  /**
  ** Generic method for checking whether the given DN is a license object.
  */

  protected boolean hasLicenseObject(String licenseDn)
  {
    boolean hasLicenseObj = false;
    SearchControls ctl = new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, null, false, false);
    NamingEnumeration answers = null;

    try {
      answers = directoryContext.search(licenseDn, "objectclass=" + UMC_LICENSE_OBJECT_CLASS, ctl);

      if (answers.hasMore()) {
        hasLicenseObj = true;
      }
    } catch (Exception e) {
      errorLog.println("could not retrieve license from the directory.");
    } finally {
      try {
        if (answers != null) {
          answers.close();
        }
      } catch (NamingException e) {
      }
    }

    return hasLicenseObj;
  }

  /**
  ** Generic method for replacing the given attributes of an object.
  ** It returns success or failure.
  ** @param objectName  DN of the object
  ** @param attrs       attributes to replace
  */

  protected boolean storeLicenseAttributes(String objectName, Attributes attrs)
  {
    boolean success = false;

    // an error in modifying attributes throws an exception:
    try {
      // REPLACE_ATTRIBUTE overwrites each given attribute with the values in attrs.
      directoryContext.modifyAttributes(objectName, DirContext.REPLACE_ATTRIBUTE, attrs);
      success = true;
    } catch (Exception e) {
      errorLog.println("could not store licensing attributes into the directory.");
    }

    return success;
  }

  /**
   * Returns the DN of the license state object for UMC_LICENSE_STATE_CLASS,
   * otherwise the stored license attribute value for the given id.
   */

  protected String getLicenseAttribute(String attributeId)
  {
    // The license state object has a fixed DN under the base DN. Every other id is read from
    // licenseAttributes, and null is returned when it isn't stored.
    if (attributeId.equals(UMC_LICENSE_STATE_CLASS)) {
      return new String("cn=" + LICENSE_STATE_CN + ',' + licenseBaseDn);
    } else {
      return (String)licenseAttributes.get(attributeId);
    }
  }

  public int getNumOfRequests() {
    if (licenseServerClient == null) return 0;
    return LicenseClient.requestCount;
  }

  public int getNumOfDeniedRequests() {
    if (licenseServerClient == null) return 0;
    return LicenseClient.shortfallCount;
  }

  public int lastRequestTime() {
    // The result is whole seconds since the last request, or -1 when there is no client or no
    // request yet.
    long diff = -1;
    if (licenseServerClient == null) return (int)diff;
    if (LicenseClient.lastRequestTime > 0)
        diff = (System.currentTimeMillis()-LicenseClient.lastRequestTime)/1000;
    return (int)diff;
  }

  public int leaseExpireTime() {
    long diff = -1;
    if (licenseServerClient == null) return (int)diff;

    // The value from getTotalGrants() is taken as a time in milliseconds here. The result is the
    // whole seconds until it, or -1 when there is no client or no positive value.
    if (licenseServerClient.getTotalGrants() > 0)
        diff = (licenseServerClient.getTotalGrants()-System.currentTimeMillis())/1000;
    return (int)diff;
  }



  public static void setNoLicenseMode()
  {
      // The license properties are removed before the user-session limit is set to "100", so that
      // removal can't clear the new limit.
      LicenseUtil.removeLicenseProperties();
      Main.theSystemProperties
      .setProperty(
              LicenseUtil.getUSLimitPropertyName(),
              "100");
      licenseMode = LicenseManager.MODE_NO_LICENSE;
      if (debugLog.isActive()) {
          debugLog.println(
          "Using `No License Mode' since no (valid) SAE License was found.");
    }
  }

  /**
   * Schedules the job that handles the expiry of the pilot license.
   */
  private final synchronized void scheduleExpiryJob()
  {
      Date expireTime = LicenseUtil.getLicenseExpiryDate();

      // A pilot license without an expiry date gets no job, and an existing job is left as it is.
      if (expireTime == null) { // no Expiry date specified for pilot license:

          if (debugLog.isActive()) {
              debugLog.println("Will not start Job for verifying pilot license expiry date since none is especified."); //$NON-NLS-1$
          }
          return;
      }
      
      // Any earlier job is cancelled so that only one expiry job is ever scheduled.
      if (expiryJob != null)
        expiryJob.cancel();

      expiryJob = new TimerJob(executor, expiryRunnable);
      
      // The job fires once at the expiry date and runs expiryRunnable through the executor.
      Main.getSystemTimer().schedule(expiryJob, expireTime);
      if (debugLog.isActive()) {
          debugLog.println("Sheduled a Job for verifying pilot license expiry date."); //$NON-NLS-1$
      }
  }

  /*
   * If scheduled, cancel the expire date Job.
   */
  private final synchronized void cancelExpiryJob()
  {
      if (expiryJob != null) {  // there is an expiry job scheduled
          expiryJob.cancel(); // attempt to cancel
          // Clearing the reference makes a later cancel a no-op and lets scheduleExpiryJob start
          // fresh.
          expiryJob = null;
          if (debugLog.isActive()) {
              debugLog.println("Removed sheduled job for verifying pilot license expiry date."); //$NON-NLS-1$
          }
      }
  }
  
  /**
   * Return true if component license feature is enabled
   */
  boolean isComponentLicense(){
      return componentLicense;
  }
      

  private final void initExpiryRunnable()
  {
    licenseServerThread = null;
    expiryJob = null;
      /**
       * Runs when the pilot license expires: the license is removed from the
       * directory, then the no-license mode is used or SAE shuts down.
       */
       this.expiryRunnable = new Runnable()
      {
        public final void run()
        {
            errorLog.println("Pilot License has expired.");
            // Remove the license-entry from directory:
            if (directoryContext != null) {
                if (debugLog.isActive())
                  debugLog.println("Will remove license from directory."); //$NON-NLS-1$
                
                String usedNodeId = (String)LicenseUtil.readLicense().get(LicenseUtil.KEY_LIC_NODEID);
                
                // The license entry's DN is cn=<node id from the license>,<licenseBaseDn>.
                String licObjDN = new StringBuffer("cn=").append(usedNodeId).append(',').append(licenseBaseDn).toString();
                
                removeDirectoryEntry(licObjDN);
              }
  
              // Use the no-license mode on a supported platform, otherwise shut down:
              if (Main.checkHardwarePlatform()) {
                setNoLicenseMode();
              } else {
                shutdown();
              }
            }
        };
  }
  
  // constructor
  public LicenseManager(Properties p, String hostId) throws Exception
  {
    // The log writers must be created before loadConfiguration, which writes to them. The executor
    // is created after it, so scheduleExpiryJob must not run until the constructor has returned.
    initExpiryRunnable();
    errorLog = LogWriter.getLogWriter("LicenseManager", (byte) 50); //$NON-NLS-1$
    debugLog = LogWriter.getLogWriter("LicenseManager", (byte) 10); //$NON-NLS-1$
    infoLog = LogWriter.getLogWriter("LicenseManager", (byte) 20); //$NON-NLS-1$

    // hostId is static, so each new instance overwrites the host id that all instances share.
    this.hostId = hostId;
    loadConfiguration(p); // gather values for current SAE
    executor = new ThreadedExecutor();
  }
}
