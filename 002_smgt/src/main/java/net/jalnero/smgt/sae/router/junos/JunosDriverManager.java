package net.jalnero.smgt.sae.router.junos;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.time.TimeSpec;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.router.DuplicateDriverException;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterDriverManager;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterLdapListener;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sae.util.HostUtil;
import net.jalnero.smgt.sysman.mi.RouterCommonMIPOA;

import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.CloseChannelException;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StartChannelException;
import org.beepcore.beep.core.StartChannelListener;
import org.beepcore.beep.profile.Profile;
import org.beepcore.beep.profile.ProfileConfiguration;
import org.beepcore.beep.transport.tcp.TCPSession;

/**
 * This class is responsible for managing network connections with Junos
 * routers.  It includes the logic for listening to a specific network
 * port, and creating JunosRouterDriver objects for each new connection
 * it receives from a router.
 **/
public final class JunosDriverManager
implements StartChannelListener, Profile, RouterDriverManager{

    public static final byte ROUTER_MODE_ONE = 0x01;
    public static final byte ROUTER_MODE_TWO = 0x02;
    public static final byte ROUTER_MODE_THREE = 0x03;
    
    /** Log to which debugging messages are written */
    private static LogWriter debugLog
    = LogWriter.getLogWriter("JunosDriverManager", (byte) 10);

    /** Log to which informational messages are written */
    private static LogWriter infoLog
    = LogWriter.getLogWriter("JunosDriverManager", (byte) 20);

    /** Log to which error messages are written */
    private static LogWriter errorLog
    = LogWriter.getLogWriter("JunosDriverManager", (byte) 50);

    /** URI identifying the BEEP profile supported by this service*/
    final static String PROFILE_URI
    = "http://jalnero.net/beep/jsdx-notification/1.0";

    /** Minimum version of Junos supported */
    private final static String JUNOS_VERSION = "6.4";
    
    /**
     * Name of the open-connection parameter holding the hostname of
     * the router trying to register with this system
     */
    private static final String HOSTNAME_KEY = "hostname";

    /**
     * Name of the open-connection parameter holding the previous SAE
     */
    private static final String PREVIOUS_SAE_KEY = "previous-sae";

    /** OS expected from client routers */
    private static final String JUNOS_OS = "junos";

    /** Unique instance of this class, for shutdown() and shutdownAll() */
    private static JunosDriverManager instance;

    /**
     * Unprotected TCP socket for incoming connections sent by Junos
     * routers.  May be null if there is no port configured.
     * 
     * @see #getBeepPort()
     */
    private final ServerSocket serverSocket;

    /**
     * TLS socket for incoming connections sent by Junos routers.
     * May be null if there is no port configured.
     */
    private final SSLServerSocket tlsServerSocket;
    
    final JunosRouterFactory factory;

    /** Holds profiles that we support */
    private final ProfileRegistry profileRegistry;

    /** Parser used for extracting information from BEEP messages */
    private BeepMessageParser parser;

    /** True during the life of the server, false after shutdown() is invoked*/
    private volatile boolean running;

    /**
     * Holds all the current RouterDriver objects that are associated with
     * connected routers.  This map is keyed with the hostname of each router.
     * The members of this collection must be kept synchronized.
     */
    private HashMap driversByRouter;

    /**
     * Sessions waiting to be closed by the session collector
     */
    private LinkedList pendingSessions;

    // inner class for scheduling configuration checks
    private class ConfigCheckTask extends TimerTask{
	final JunosDriverManager owner;

	public void run() {
	    owner.runConfigCheck();
	    owner.scheduleConfigCheck();
	}

	private ConfigCheckTask() {
	    super();
	    owner = JunosDriverManager.this;
	}
    }

    private class RouterCommonHandler extends RouterCommonMIPOA{
	final JunosDriverManager owner;
	
	RouterCommonHandler() {
	    super();
	    owner = JunosDriverManager.this;
	    
	    SspSM.getInstance().registerRouterCommon(this);
	}

	/** 
	 * @return The driver type reported for Junos routers
	 */      
	public int driverType(){
	    return 1;
	}

	public int numberCloseRequests(){
	    return owner.closeRequests;
	}
	
	public int numberConnectionsAccepted() {
	    return owner.getNumOfStartedChannels();
	}
	
	public int numberCurrentConnections() {
	    if(owner.driversByRouter == null) {
		return 0;
	    }
	    return owner.driversByRouter.size();
	}
	
	public int numberOpenRequests() {
	    return owner.openRequests;
	}
	public String serverAddress() {
	    ServerSocket s = owner.serverSocket != null
		? owner.serverSocket : owner.tlsServerSocket;
	    return s.getInetAddress().getHostAddress();
	}
	
	public int serverPort() {
	    return owner.factory.serverPort;
	}
	
	public int timeSinceLastRedirect() {
	    if(owner.lastRedirectTime == 0) {
		return 0;
	    }
	    return (int)((System.currentTimeMillis() - owner.lastRedirectTime) / 10);
	}
	
	/**
	 * Required to inherit from RouterCommonMIPOA
	 */
	public java.lang.String getClassName() {
	    return "RouterCommon";
	}
	
	public void unregister() {
	    SspSM.getInstance().unregisterRouterCommon(this);
	}
    }

    /**
     * Communities (unmodifiable sets of socket addresses) per router.
     * Entries for virtual routers are keyed as
     * &lt;Virtual-Router-Name&gt;@&lt;Router-Name&gt;, the default entry
     * of a router is keyed by &lt;Router-Name&gt; alone.  Keys are
     * compared case-insensitively.
     **/
    private Map communities;

    /** Total number of incoming connection request from routers */
    private int sessionRequestCount;

    /**
     * Number of channel start requests whose open-connection
     * parameters were parsed.
     */
    private int openRequests;

    /**
     * Number of close requests counted by the drivers.
     */
    private int closeRequests;
    
    /** Total number of channels that have been successfully started */
    private int startedChannels;

    /**
     *  Total number of channels that have been shutdown or otherwise
     *  closed.
     **/
    private int closedChannels;

    /**
     * Time of the last redirect. 0, no redirects.
     */
    private long lastRedirectTime;

    /**
     * Builds a TLS server socket factory, returns null if it can not be built (
     * and logs why in that case, so callers of this function can just assume
     * that the returned socket is not null.
     */
    private final SSLServerSocketFactory buildTlsSocketFactory(
									    final JunosRouterFactory f) {
	SSLServerSocketFactory factory = null;
	
	try {
	    char[] password = null;
	    
	    KeyStore keyStore;
	    
	    try {
		keyStore = KeyStore.getInstance(f.keystoreType);
	    } catch (KeyStoreException e) {
		infoLog.println("Unable to create TLS Server Socket facotry " 
			+" No TLS connections will be accepted " 
			+" Property Router.junos.keystore.type: " 
			+ f.keystoreType + " is not a valid keystore type");
		
		return null;
	    }
	    password = f.keystorePass.toCharArray();
	    
	    
	    SSLContext c = SSLContext.getInstance("TLS");
	    
	    // Load the keystore
	    FileInputStream keystoreIn = null;
	    try {
		keystoreIn = new FileInputStream(f.keystoreLocation);
		keyStore.load(keystoreIn, password);
	    } catch (IOException e) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted"
			+" IOException when loading the keystore from location: "
			+ f.keystoreLocation);
		return null;
	    } catch (NoSuchAlgorithmException e2) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted"
			+" NoSuchAlgorithmException when checking the"
			+"integrity of the keystore, password used: "
			+ password);
		return null;
	    } catch (CertificateException e3) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted"
			+" Problem loading one of the certificates in the keystore"
			+"Keystore location: " + f.keystoreLocation 
			+"Keystore password: " + password);
		return null;
	    } finally {
		if (keystoreIn != null) {
		    try {
			keystoreIn.close();
		    } catch (IOException ce) {
			// nothing more to do
		    }
		}
	    }
	    
	    KeyManagerFactory km;
	    try {
		km = KeyManagerFactory.getInstance(f.keystoreCertType);
	    } catch (NoSuchAlgorithmException e4) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted"
			+" Property Router.junos.certType: " 
			+ f.keystoreCertType + " is not a valid certificate type");
		return null;
	    }
	    
	    try {
		km.init(keyStore , password );
	    } catch (KeyStoreException e5) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted "
			+" problems initializing the keystore");
		return null;
	    } catch (NoSuchAlgorithmException e6) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted"
			+" Property Router.junos.certType: " 
			+ f.keystoreCertType + " is not a valid certificate type");
		return null;
	    } catch (UnrecoverableKeyException e7) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted"
			+" The key cannot be recovered - password may be wrong"
			+" Configured password is: " + password);
		return null;
	    }
	    
	    TrustManagerFactory trustManager;
	    try {
		trustManager = TrustManagerFactory.getInstance(f.keystoreCertType);
	    } catch (NoSuchAlgorithmException e8) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted"
			+" Property Router.junos.certType: " 
			+ f.keystoreCertType + " is not a valid certificate type");
		return null;
	    }
	    
	    try {
		trustManager.init(keyStore);
	    } catch (KeyStoreException e9) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted "
			+" problems initializing the keystore");
		return null;
	    }
	    
	    try {
		c.init(km.getKeyManagers(), trustManager.getTrustManagers(), null);
	    } catch (KeyManagementException e10) {
		infoLog.println("Unable to create TLS Server Socket facotry "
			+" No TLS connections will be accepted "
			+" Problems initializing the context");
		return null;
	    }       
	    factory = c.getServerSocketFactory();
	    
		    
	} catch ( Exception e ) {
	    debugLog.println(
	    	"Unable to create TLS Server Socket factory. No TLS connections "
	    	+ "will be accepted",e);
	}
	return factory;
    }

    /**
     * Schedule the next configuration check, if a schedule is configured.
     */
    final synchronized void scheduleConfigCheck() {
	TimeSpec s = factory.configCheckSchedule;
	cancelConfigCheck();
	if(s != null) {
	    Date d = s.getNextNonEventDate(new Date());

	    configCheckTask = new ConfigCheckTask();

	    d = s.getNextDate(d);
	    Main.getSystemTimer().schedule(configCheckTask, d);
	    infoLog.println("Next configuration checking scheduled for " + d);	
	}
    }

   /**
     * Unschedule the next configuration checking job, if necessary
     */
    final synchronized void cancelConfigCheck() {
	if(configCheckTask != null) {
	    configCheckTask.cancel();
	    configCheckTask = null;
	}
    }

    /** Next scheduled configuration checking job */
    private ConfigCheckTask configCheckTask;

    /** Number of currently configuration checks in progress */
    private int activeConfigChecks;
    
    /** Shutdown the entire server */
    public final void shutdown() {
	running = false;
	if(connectionListener != null){
	    connectionListener.interrupt();
	}
	if(tlsConnectionListener != null){
	    tlsConnectionListener.interrupt();
	}
	// closing the sockets unblocks the listeners waiting in accept()
	if(serverSocket != null){
	    try {
		serverSocket.close();
	    } catch (IOException e) {
		// the listener closes it as well
	    }
	}
	if(tlsServerSocket != null){
	    try {
		tlsServerSocket.close();
	    } catch (IOException e) {
		// the listener closes it as well
	    }
	}
	if(mibHandler != null){
	    mibHandler.unregister();
	}
    }

    /**
     * Shutdown down all running instances of this server
     */
    public static final void shutdownAll() {
	instance.shutdown();
    }

    /**
     * Always advertises the profile on incoming sessions
     */
    public final boolean advertiseProfile(final Session session)
    throws BEEPException {
	return true;
    }

    // methods inherited from StartChannelListener

    public final synchronized void startChannel(final Channel channel,
	    final String profile, final String embeddedMessage)
    throws StartChannelException {
	Properties props;

	// check if we got any xml from routers 
	if (debugLog.isActive()) {
	    debugLog.println(
		    "Parsing channel creation embedded message: " 
		    + embeddedMessage);
	}
	if(embeddedMessage == null || embeddedMessage.length() <= 0) {
	    infoLog.println("Failed to start channel " + channel.getNumber()
		    + ": missing open-connection parameters");

	    throw new StartChannelException(450,
		    "Profile " + PROFILE_URI + " requires open-connection parameters");
	}


	// attempting to parse router's xml
	try {
	    props = parser.parseProps(embeddedMessage);
	} catch (BEEPError e) {
	    throw new StartChannelException(e.getCode(), e.getDiagnostic());
	} catch (java.io.IOException ioe) {
	    infoLog.println("Failed to start channel " + channel.getNumber()
		    + ": unable to parse open-connection parameters due to " + ioe);
	    throw new StartChannelException(450,
		    "Unable to parse open-connection parameters");
	}

	openRequests++;
	
	if (debugLog.isActive()) {
	    debugLog.println("Parsed open-connection parameters: "
		    + props);
	}

	try {
	    validateOpenParameters(props);
	} catch (StartChannelException e) {
	    infoLog.println("Failed to start channel " + channel.getNumber()
		    + ": error code = " + e.getCode() + "; reason = "
		    + e.getDiagnostic());
	    throw e;
	}

	channel.setStartData(buildChannelStartData());

	/* Obtain the hostname of the system trying to register here*/
	String hostname	= props.getProperty(HOSTNAME_KEY).trim();

	// Make sure the local SAE is in the community for this router,
	//   if it is not refuse the connection
	if( !	HostUtil.containsLocalAddress((Set)communities.get(hostname))){
	
	    infoLog.println("Refused to manage router " + hostname + 
		    " since this SAE is not in the community for managing it,"
		    + " will shutdown current driver");
	    
	    SspSM.getInstance().sendRouterConnectionRejectedNotify("default@" + hostname);

	    throw new StartChannelException(450,
		"Router "+ hostname+ " is not configured for this SAE to manage");
	    
	}

	synchronized (driversByRouter) {
	    // Check to make sure a driver is not already running for this host
	    if (driversByRouter.containsKey(hostname)) {
		// This router already has a driver running
		infoLog.println("Refused to manage router " + hostname + 
		    " since there already is one registered;"
		    + " will shut down the current driver");
		
		SspSM.getInstance().sendRouterConnectionRejectedNotify("default@" + hostname);

		throw new StartChannelException(450,
		        "Router "+ hostname + " is already being managed by this SAE");
	    }
	}

	infoLog.println("Channel " + channel.getNumber() + " for profile "
		+ channel.getProfile() + " started");

	JunosRouterDriver driver;
	try {
	    String release = props.getProperty("release").trim();
	    if(debugLog.isActive()) {
		debugLog.println("About to create router driver for " + hostname);
	    }
	    
	    /* session store configuration for this router */
	    Properties p = (Properties)factory.sessionStoreProperties.clone();

	    String communityName =
		HostUtil.formatNonLocalAddresses((Set)communities.get(hostname));

	    if(communityName != null) {
		p.put("community", communityName);
	    }
	    
	    driver = new JunosRouterDriver(this, channel,  factory.keepAlive, 
		    			factory.messageTimeout, hostname, 
		    			release, props.getProperty(PREVIOUS_SAE_KEY), 
		    			factory.batchSize, factory.batchTime, 
		    			factory.sendCommitCheck,
		    			factory.clearFlowsVersion,
		    			factory.lspTrackingFile,
		    			factory.lspTrackingMatch,
		    			factory.lspTrackingEnable,
		    			SessionStoreFactory.getMasterStore(
		    				hostname, p));
	    
	} catch (BEEPException e) {
	    infoLog.println("Failed to start channel " + channel.getNumber()
		    + ": unable to create router driver due to " + e);
	    throw new StartChannelException(450,
		    "Unable to create router driver due to " + e);
	}  catch (Throwable t) {
	    errorLog.println("Unexpected exception while creating driver" 
		    + t);
	    t.printStackTrace();
	    throw new StartChannelException(450,
		    "Unable to create router driver due to " + t);
	}

	channel.setMessageListener(driver);
	synchronized (driversByRouter) {
	    try {
		RouterRegistry.getInstance().registerDriver(driver.getRouterName(), driver);
		driversByRouter.put(hostname, driver);
	    } catch (DuplicateDriverException e) {
		errorLog.println("Router driver " + hostname 
			+ " already present in global registry: "
			+ "shutting down new driver");

		SspSM.getInstance().sendRouterConnectionRejectedNotify("default@" + hostname);
		
		throw new StartChannelException(450,
		        "Router "+ hostname + " is already being managed by this SAE");
	    }	    
	}

	startedChannels++;
	
	if (debugLog.isActive()) {
	    debugLog.println("Done with channel " + channel.getNumber()
		    + " startup for profile " + channel.getProfile());
	}

	
	// Create the event object and send the event to the listeners
	RouterDriverHolder holder = new RouterDriverHolder(driver);
	
	Iterator listener = RouterRegistry.getInstance().getListeners(driver);
	RouterStateListener l;
	while (listener.hasNext()) {
	    l =   (RouterStateListener) listener.next();
	    try {	 	        
		l.routerConnected(holder);
	    } catch (RouterException e) {
		errorLog.println("RouterEventListener failed: " + e);
	    }
	}   
    }

    /**
     * Constructs the data that we want to send to Junos when it first
     * connects to the server.
     */
    private final String buildChannelStartData() {
	StringBuffer buff = new StringBuffer();

	// first send the version of the SSP software
	buff.append("<release>").append(Main.sspRelease).append("</release>\n");

	// second the keep alive interval
	buff.append("<keepalive>").append(factory.keepAlive);
	buff.append("</keepalive>");
	return buff.toString();
    }

    /**
     * Ensures that the properties parsed from the client-initiated open-connection
     * request contain a supported OS name, the supported releases, and required
     * parameters such as the hostname uniquely identifying the system.
     * 
     * @param props Open-connection parameters received by the client
     * @throws StartChannelException Containing error-code and error message to be
     * sent back to client
     */
    private final void validateOpenParameters(final Properties props)
    throws StartChannelException {
	String os = props.getProperty("os");
	
	if (os == null || !os.equalsIgnoreCase(JUNOS_OS)) {   
	    throw new StartChannelException(553, "Only handles JUNOS os");
	}
	
	String version = props.getProperty("release");
	boolean release = false;
	try {
	    JunosVersion v = new JunosVersion(version);
	    
	    if(v.compareToVersion(JUNOS_VERSION) >= 0) {
		release = true;   
	    }
	    
	} catch (JunosVersion.VersionException e) {
	    throw new StartChannelException(553, 
		    "Version provided by the router could not be parsed: " 
		    + version);
	}

	
	if (!release){
	    throw new StartChannelException(553, 
		    "The client must have be of release "+ JUNOS_VERSION + " or greater");
	}

	String hostname = props.getProperty(HOSTNAME_KEY);

	if(hostname == null || hostname.length() == 0) {
	    throw new StartChannelException(553, "The hostname parameter"
		+ " must be specified");
	}
    }
    
    public final synchronized void closeChannel(final Channel channel)
    throws CloseChannelException {
	infoLog.println("Closing channel " + channel.getNumber()
		+ " for profile " + channel.getProfile());
	JunosRouterDriver driver = null;

	String hostName = null;

	synchronized (driversByRouter) {

	    Iterator keys = driversByRouter.keySet().iterator();
	    
	    while(keys.hasNext()) {
		hostName = (String)keys.next();
		driver = (JunosRouterDriver)driversByRouter.get(hostName);
		if(driver.getChannel() == channel) {
		    // We've found the driver
		    break;
		}
		// Haven't found it, keep looking
		driver = null;
	    }

	    if(driver == null) {
		// The Driver is already shutdown, just return
		return;
	    }

	    channel.setMessageListener(null);
	    driversByRouter.remove(hostName);
	    
	    // remove this driver from the global registry
	    if(!RouterRegistry.getInstance().unregisterDriver(driver.getRouterName())) {
		errorLog.println("Inconsistent state: global router registry" +
			" does not contain router " + driver.getRouterName());
	    }
	    
	    // notify all listeners on this driver that a change in state has occured
	    RouterDriverHolder holder = new RouterDriverHolder(driver);
	    
	    Iterator listener = RouterRegistry.getInstance().getListeners(driver);
	    RouterStateListener l;
	    while (listener.hasNext()) {
		l =   (RouterStateListener) listener.next();
		try {
		    l.routerShutdown(holder);
		} catch (RouterException e) {
		    errorLog.println("RouterEventListener failed: " + e);
		} catch (Throwable t) {
		    errorLog.println("RouterEventListener failed with unexpected error:", t);
		}
	    }
	    
	    driver.onChannelClosing();
	}
	enqueueSession(channel.getSession());
    }

  public final StartChannelListener init(final String profile,
      final ProfileConfiguration config)
    throws BEEPException {
	String realProfile = profile.trim();

	if (!PROFILE_URI.equals(realProfile)) {
	    if (debugLog.isActive()) {
		debugLog.println("Could not initialize profile " + profile
			+ ": not supported");
	    }
	    throw new BEEPError(421,
		    "Profile " + profile + " not supported");
	}

	if (debugLog.isActive()) {
	    debugLog.println("Profile " + profile + " initialized");
	}

	return this;
    }

    public final void routerChanged(final String type, final String name,
	    final String chassisType, final String hostname) {
	
	if(type.equals("added")) {
	    // We are only interested in which VRs are attached to this device  
	    return;
	} else if(type.equals("deleted")
		|| (type.equals("changed")
			&& !chassisType.equals(JUNOS_OS))) {	
	    LinkedList list = new LinkedList();
	    
	    // This router is no longer being managed by JUNOS, or by us, shutdown any
	    // driver running for it and its associated VRs
	    synchronized(this){
		Iterator keys = communities.keySet().iterator();
		String tmpKey;
		
		while(keys.hasNext()) {
		    tmpKey = (String)keys.next();
		    if( !tmpKey.endsWith(name)) {
			continue;
		    }
		    
		    keys.remove();
		    
		    if(tmpKey.equalsIgnoreCase(name)) {
			tmpKey = "default@" + name;
		    }
		    try {
			JunosRouterDriver driver = (JunosRouterDriver)RouterRegistry.getInstance().getDriver(tmpKey);
			
			// collect the drivers, they are shut down outside
			// the synchronized block
			list.add(driver);
		    } catch (RouterDriverException re) {
			// no driver, not running
		    }
		}
	    }
	    
	    // Shut the drivers down outside the synchronized block
	    Iterator iter = list.iterator();
	    while(iter.hasNext()) {
		JunosRouterDriver driver = (JunosRouterDriver) iter.next();
		
		driver.shutdownDriver("No longer a community member");
	    }
	} else {
	    // Read the communities of the virtual routers of this device
	    ServiceLDAPDataManager dm = (ServiceLDAPDataManager)
		Main.theComponentRegistry.get("ServiceDataSource.component");
	    NamingEnumeration results = dm.getNetworkElements(
		    "orderedcimkeys=" + name + ',' + dm.getNetworkBaseDN(),
		    RouterLdapListener.virtualRouterFilter("*"));

	    if(results == null || !results.hasMoreElements()) {
		return;
	    }

	    try {
		synchronized(this) {
		    while(results.hasMore()) {
			SearchResult result = (SearchResult)results.nextElement();
			String vrName = (String)result.getAttributes()
				.get("virtualroutername").get();
			String key = vrName + '@' + name;

			if(!communities.containsKey(key)) {
			    Set managers = RouterLdapListener.extractSspHosts(result);
			    communities.put(key, HostUtil.parseSocketAddresses(managers));
			}
		    }
		}
	    } catch (NamingException e) {
		errorLog.println("Problem reading VR entry from directory: " + e
			+ "; ignoring change event for device " + name);
	    }
	}
    }

    public final void virtualRouterChanged(final String name,
	    final String virtualName, final Set community, final String phyRouter) {
	ServiceLDAPDataManager dm = (ServiceLDAPDataManager)
	Main.theComponentRegistry.get("ServiceDataSource.component");
	
	// Check that this entry belongs to a JUNOS router
	NamingEnumeration results =  dm.getNetworkElements(
		dm.getNetworkBaseDN(),RouterLdapListener.chassisFilter(
			JUNOS_OS, virtualName));

	if( results == null || ! results.hasMoreElements()){
	    // we have a non JUNOS router being updated, going ignore it
	    return;
	}

	JunosRouterDriver driverToShutdown = null;

	// Update our local map of communities, then either shut down the
	// driver if this SAE left the community, or update its session
	// store configuration
	synchronized(this) {
	    JunosRouterDriver driver;

	    Set parsed = HostUtil.parseSocketAddresses(community);
	    communities.put(virtualName, parsed);

	    if( !HostUtil.containsLocalAddress((Set)communities.get(virtualName))) {
		try{
		    // This SAE is out of the community, shut down the running driver
		    driver = (JunosRouterDriver)RouterRegistry.getInstance().getDriver(
		    "default@" +  virtualName );
		    driverToShutdown = driver;
		}catch(RouterDriverException re){
		    //not running
		}
	    } else {
		// Still a member of the community, update the running driver
		try {
		    driver = (JunosRouterDriver)RouterRegistry.getInstance().getDriver(
			    "default@" +  virtualName );
		    
		    if(driver != null){
			Properties p = (Properties)factory.sessionStoreProperties.clone();

			String communityName =HostUtil.formatNonLocalAddresses(parsed);
			
			if(communityName != null) {
			    p.put("community", communityName);
			}
			driver.updateSessionStoreConfig(p);
		    }
		}catch(RouterDriverException re){
		    //not running
		}	 
	    }
	}

	// we need to shutdown some driver
	if(driverToShutdown != null){
	    driverToShutdown.shutdownDriver("No longer a community member");
	}
    }
    
    public final void applicationManagerGroupChanged(String name, String
	    hostname, String chassisType, Set community) {
	// Nothing to do
    }

    public final void policyDecisionPointChanged(String name, String hostname,
	    String chassisType){
	// Nothing to do
    }

    public final void ldapListenerStart(){
	/* fetch list of routers from directory */
	ServiceLDAPDataManager dm = (ServiceLDAPDataManager)Main.theComponentRegistry.get("ServiceDataSource.component");
	NamingEnumeration results =  dm.getNetworkElements(dm.getNetworkBaseDN(),
	    									RouterLdapListener.chassisFilter(JUNOS_OS,null));
	
	
	if( results == null ){
	    debugLog.println("No JUNOS virtual router object defined in directory");
	    return;
	}
	
	/* for each router, read list of hosts */
	try{
	    while( results.hasMore() ){
		SearchResult result = (SearchResult)results.nextElement();

		Map chassisInfo = RouterLdapListener.parseRouterEntry(result);
		if(chassisInfo.isEmpty()) {
		    continue;
		}

		// The Ordered CIM Key is the Physical Router
		String key = (String) chassisInfo.get("orderedcimkeys");// Physical Router Name

		// Find default entry, default VR which all will use, unless a specific
		//  VR entry is entered. 
		
		NamingEnumeration defaultRouterResults =
		    dm.getNetworkElements("orderedcimkeys=" + key + "," + dm.getNetworkBaseDN(),
			RouterLdapListener.virtualRouterFilter("default"));
		
		if (defaultRouterResults == null || !defaultRouterResults.hasMoreElements()) {
		   continue;
		}


		SearchResult result2 = (SearchResult) defaultRouterResults.nextElement();
		Set managers;
		    
		managers = RouterLdapListener.extractSspHosts(result2);
		    
		communities.put(key, HostUtil.parseSocketAddresses(managers));
	    }
	}catch(Exception e){
	    errorLog.println("Failed to retrieve device entries due to " + e);
	}
	
    }

    // --- state machine loops
    /**
     * Reads a session from 'pendingSessions' and closes when the session
     * is in a state which is eligible to be requested to close
     *
     * @throws InterruptedException
     */
    private final synchronized void collectSession()
    throws InterruptedException {
	while (pendingSessions.isEmpty()) {
	    wait();
	}

	/*
	 * Unregister closed routers...
	 */
	synchronized(routersToClose) {
	    Iterator routers = routersToClose.iterator();
	    
	    while(routers.hasNext()) {
		String router = (String)routers.next();

		RouterDriver driver;
		synchronized(driversByRouter) {
		    driver = (RouterDriver)driversByRouter.remove(router);

		    if(driver == null) {
			continue;
		    }
		    
		    // remove this driver from the global registry
		    if(!RouterRegistry.getInstance().unregisterDriver(driver.getRouterName())) {
			errorLog.println("Inconsistent state: global router registry" +
				" does not contain router " + driver.getRouterName());
		    }
		    
		    // notify all listeners on this driver that a change in state has occured
		    RouterDriverHolder holder = new RouterDriverHolder(driver);
		    
		    Iterator listener = RouterRegistry.getInstance().getListeners(driver);
		    RouterStateListener l;
		    while (listener.hasNext()) {
			l =   (RouterStateListener) listener.next();
			try {
			    l.routerShutdown(holder);
			} catch (RouterException e) {
			    errorLog.println("RouterEventListener failed: " + e);
			} catch (Throwable t) {
			    errorLog.println("RouterEventListener failed with unexpected error:", t);
			}
		    }
		    
		}
	    }
	    routersToClose.clear();
	}
	
	// Shutdown the session
	
	closedChannels++;
	
	Session session = (Session) pendingSessions.removeFirst();
	int state = session.getState();

	// session states 5, 6 and 7: closing is already under way
	if ((state == 5)
		|| (state == 7)
		|| (state == 6)) {
	    if (debugLog.isActive()) {
		debugLog.println("Session closure already requested; ignoring");
	    }
	    return;
	}

	// If a session has terminated (state 8), then there's nothing we can do
	// to close it more gracefully. Just return back.
	if (state == 8) {
	    if (debugLog.isActive()) {
		debugLog.println("Session has already tore down.");
	    }
	    return;
	}

	// Try to close the BEEP session
	if (debugLog.isActive()) {
	    debugLog.println("Closing BEEP session");
	}

	// Interrupt the collector if the router does not acknowledge the
	// close request in time
	TimerTask closeTimer = new TimerTask() {
	    public final void run() {
		sessionCollector.interrupt();
	    }
	};

	int timeout = Math.min(
		factory.keepAlive * 1000,factory.messageTimeout);

	timer.schedule(closeTimer, timeout);
	try{
	    session.close();
	    infoLog.println("BEEP session closed");
	}catch(BEEPException e){
	    Socket sk = ((TCPSession) session).getSocket();
	    infoLog.println("Problems shutting down the session for router at "
			    + (sk != null ? sk.getRemoteSocketAddress().toString()
					  : "unknown")
			    + " due to " + e + ": forcing termination");
	    try {
	        if(session.getState() != 8){
		    session.terminate("Unable to close due to " + e);
	        }
	    } catch (Exception e2) {
	    }
	}catch(RuntimeException e){
	    debugLog.println("BEEP library threw an Exception " + e
	            + " while closing a BEEP session, ignoring it.");
	}

	closeTimer.cancel();
	// clear an interrupt from a timer that fired after the close completed
	Thread.interrupted();

    }

    final synchronized void updateSessionStoreConfigs() {
	Iterator drivers = driversByRouter.entrySet().iterator();
	while(drivers.hasNext()) {
	    
	    Map.Entry entry = (Map.Entry)drivers.next();
	    JunosRouterDriver driver = (JunosRouterDriver)entry.getValue();
	    Properties p = (Properties)factory.sessionStoreProperties.clone();
	    String communityName = HostUtil.formatNonLocalAddresses(
		    (Set)communities.get(entry.getKey()));
	    if(communityName != null) {
		p.put("community", communityName);
	    }
	    try {
	    	driver.updateSessionStoreConfig(p);
	    } catch(IllegalStateException ie) {
		// we are closing
		debugLog.println("Ignored session store IllegalStateException " + ie);
	    }
	}
    }
    
    
    /**
     * Enqueues a session for later closure by the session collector.
     */
    private final synchronized void enqueueSession(final Session session) {
	if (pendingSessions.isEmpty()) {
	    notify();
	}
	pendingSessions.add(session);
    }

    // routers whose drivers the session collector must unregister
    private LinkedList routersToClose;
    
    final void enqueueRouterClose(final Session session, String routerName) {
	synchronized(routersToClose) {
	    routersToClose.add(routerName);
	}
	enqueueSession(session);
    }
    
    // connection thread management
    private Thread sessionCollector;
    private Thread connectionListener;
    private Thread tlsConnectionListener;

    // -- scheduled task: starts a configuration check for each connected router
    private final void runConfigCheck() {
	if(!isConfigCheckIdle()) {
	    infoLog.println("Skipping configuration checking since"
		    + " previous job is not yet complete");
	    return;
	}
	
	synchronized(driversByRouter){
	    int i = 0;
	    Iterator drivers = driversByRouter.values().iterator();
	    while(drivers.hasNext()) { 
		++i;
		final JunosRouterDriver driver =
		    (JunosRouterDriver)drivers.next();

		new Thread("JunosConfCheck-" + i ) {
		    public final void run() {
			beginConfigCheck();
			try {
			    driver.doConfCheck(
			       factory.configCheckAction, true);
			} finally {
			    endConfigCheck();
			}
		    }
		}.start();
	    }
	}
    }
    
    private final synchronized boolean isConfigCheckIdle() {
	boolean res = false;
	if(activeConfigChecks == 0) {
	    res = true;
	}
	return res;
    }

    final synchronized void beginConfigCheck() {
	activeConfigChecks += 1;
    }

    final synchronized void endConfigCheck() {
	activeConfigChecks -= 1;
    }
    

    final String getVoidRouterSetting(){
	return factory.configGroup;
    }

    final String getNullRouterSetting(){
	return factory.sessionGroup;
    }    

    public final String getBeepPort() {
        return String.valueOf(factory.serverPort);
    }
    

    public final String getJunosVersion(){
	return JUNOS_VERSION;
    }

    public final Enumeration getBeepProfiles() {
        return profileRegistry.getProfiles();
    }

    /**
     * @return The number of session requests from routers of
     * all kinds so far  
     */
    public final int getNumOfSessionRequests() {
	return sessionRequestCount;
    }

    /**
     * @return The number of sessions that were activated
     * successfully so far
     */
    public final int getNumOfStartedChannels() {
	return startedChannels;
    }

    public final int getNumOfClosedChannels() {
	return closedChannels;
    }

    final synchronized void countCloseRequest(){
	closeRequests++;
    }
    
    final synchronized void setLastRedirectTime(long time){
	lastRedirectTime = time;
    }
    
    public final String toString() {
        return "JunosDriverManager";
    }

    private final void initState(){
	parser = new BeepMessageParser();
	running = true;
	driversByRouter = new HashMap(11);
	pendingSessions = new LinkedList();
	routersToClose = new LinkedList();
	timer = new java.util.Timer(true);
	communities = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	sessionRequestCount = 0;
	startedChannels = 0;
	closedChannels = 0;
	openRequests = 0;
	closeRequests = 0;
	lastRedirectTime = 0;
	mibHandler = null;
    }
    
    /**
     * Listens for Junos router connection requests, creates JunosRouterDriver
     * objects and initialize the monitoring of those routers.
     *
     * @throws IOException if a network error occurs
     * @throws BEEPException if a BEEP error occurs
     */
    public JunosDriverManager(JunosRouterFactory f) throws IOException, BEEPException {
	initState();

	factory = f;

	// initialize the TCP server socket
	if(factory.serverPort != 0) {
	    serverSocket = new ServerSocket(
		    factory.serverPort, factory.backlogConnections);
	} else {
	    serverSocket = null;
	}

	// initialize the TLS server socket
	if(factory.serverTlsPort != 0) {
	    SSLServerSocketFactory tlsSocketF = buildTlsSocketFactory(factory);
	    
	    if(tlsSocketF != null) {
		tlsServerSocket = 
		    (SSLServerSocket) tlsSocketF.createServerSocket(
			    factory.serverTlsPort);
		tlsServerSocket.setNeedClientAuth(factory.needClientAuth);
	    } else {
		tlsServerSocket = null;
	    }
	} else {
	    tlsServerSocket = null;
	}
	
	instance = this;    
	profileRegistry = new ProfileRegistry();
	profileRegistry.addStartChannelListener(
	        PROFILE_URI, this, null);

	if(tlsServerSocket == null && serverSocket == null) {
	    infoLog.println("JunosDriverManager is shutting down - " 
		    + "no sockets were configured to listen for incoming connections");
	} else {
	    if(serverSocket != null) {
		connectionListener = new ConnectionListener(serverSocket);
		connectionListener.setName("JunosConnectionListener");
		connectionListener.start();
	    }

	    if(tlsServerSocket != null) {
		tlsConnectionListener = new ConnectionListener(tlsServerSocket);
		tlsConnectionListener.setName("JunosTLSConnectionListner");
		tlsConnectionListener.start();
	    }

	    sessionCollector = new Thread("JunosSessionCollector") {
		public final void start() {
		    setDaemon(true);
		    setPriority(Thread.NORM_PRIORITY + 1);
		    super.start();
		}
		public final void run() {
		    if (debugLog.isActive()) {
			debugLog.println("Starting session collector");
		    }

		    try {
			while (running) {
			    collectSession();
			}
		    } catch (InterruptedException e) {
			// just fall through, that's OK
		    }

		    if (debugLog.isActive()) {
			debugLog.println("Terminating session collector");
		    }
		}
	    };
	    
	    sessionCollector.start();
	    
	    scheduleConfigCheck();
	    ldapListenerStart();
	    
	    mibHandler = new RouterCommonHandler();
	}
    }

    // inner class for accepting connections
    private class ConnectionListener extends Thread {
	final JunosDriverManager owner;
	ServerSocket listenSocket;

	public void run() {
	    infoLog.println("Started listening for connections on port: "
		    + listenSocket.getLocalPort());
	    
	    long errorTime = 0;
	    int errorCount = 0;
	    
	    for (;
	        owner.running;
	        /* nothing to do after each accept() */) {
		try {
		    Socket socket = listenSocket.accept();
		    InetAddress remoteAddress = socket.getInetAddress();

		    infoLog.println("Creating socket to handle TCP connection from "
			    + remoteAddress.getHostAddress() + ':' + socket.getPort());

		    owner.sessionRequestCount++;
		    TCPSession.createListener(socket, owner.profileRegistry);
		} catch (SocketTimeoutException e) {

		} catch (InterruptedIOException e) {
		    if (debugLog.isActive()) {
			debugLog.println("Interrupted while accepting connections");
		    }
		} catch (SSLException e) {
		    if (owner.running) {
			errorLog.println("Error while listening for Junos connection request: ", e);
		    }
		    // back off before accepting again
		    try{
			Thread.sleep(5000);
		    }catch(InterruptedException ie){
			// recieved some other interrupt, continue as normal
		    }
		} catch (Exception e) {
		    if (owner.running) {
			errorLog.println("Error while listening for Junos connection request: " + e);
		    }
		}
	    }
	    
	    try {
		listenSocket.close();
	    } catch (IOException e) {
		// do nothing, oh well
	    }

	    infoLog.println("Stopped listening for connections on port " + listenSocket.getLocalPort());

	    // we're done - inform the sessionCollector and shut down
	    owner.sessionCollector.interrupt();
	    owner.timer.cancel();
	    
	}
	
	ConnectionListener(ServerSocket socket) {
	    super();
	    owner = JunosDriverManager.this;
	    listenSocket = socket;
	}
    }    

    private Timer timer;
    private RouterCommonHandler mibHandler;

}
