package net.jalnero.smgt.sae.plugin;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.Password;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.util.FilterEscaper;

/**
 * An LdapAuthenticator authenticates the user in an <code>AuthPluginEvent</code> against 
 * a <code>SearchResult</code> obtained from a LDAP search operation or a LDAP bind operation.
 * 
 * When LDAP search is used to authenticate the user, the entry whose nameAttr
 * matches the username is looked up and the password held in its pwdAttr
 * attribute is checked against the user-entered password.
 * 
 * LDAP Bind-based authentication on the other hand will not compare the 
 * password with any password value. Instead it will try to bind to the 
 * directory using the entry returned as a result of performing LDAP search.
 *  
 * 
 * LDAP properties of interest are the following:
 * <ul>
 * <li> <b> host </b> <br>
 *      Description: the directory servers; the first one is the primary server,
 *                   the others are backup servers<br>
 *      Definiteness: optional<br> 
 * 		Remark:       encoded as a space-delimited list of host[:port]; the port
 *                    defaults to 389<br>
 *                    defaults to the SAE's default LDAP servers
 * </li> <p>
 * 
 * <li> <b> bindDN </b> <br>
 *      Description: used to bind in order to connect to the directory<br>
 *     Definiteness: optional <br>
 *          Remark:  defaults to the SAE's default LDAP bind DN<br>
 * </li> <p>
 * 
 * <li> <b> bindPW </b> <br>
 *      Description: the password used as credential for binding to the 
 *                   LDAP directory<br>
 *          Definite: optional<br>
 *        Remark:   defaults to the SAE's default LDAP credential<br>
 * </li> <p>
 * 
 * <li> <b> baseDN </b><br>
 *      Description: the root of the tree to search<br> 
 *       Definite:   optional<br>
 *       Remark:     if absent, the retailer DN of the event is used<br>
 * </li> <p>
 * 
 * 
 * <li> <b> method </b> <br>
 *      Description: whether to use LDAP search- or LDAP bind-based authentication<br>
 *       Definite:   optional<br>
 *       Remark:     "bind" selects bind; anything else defaults to search<br>
 * </li> <p>
 * 
 * 
 * <li> <b> nameAttr </b> <br>
 *      Description: the attribute name used to match against the username<br>
 *       Definite:   optional<br>
 *       Remark:     defaults to uid<br>
 * </li> <p>
 * 	                    
 * <li> <b> pwdAttr </b> <br>
 *      Description: the attribute containing the user password<br>
 * 		 Definite:   optional<br>
 * 		 Remark:     only used if method is search; defaults to userPassword<br>
 * </li> <p>
 * 
 * <li> <b> filter </b> <br>
 * 		 Description:  A LDAP search filter that is used to limit the entries to scan.
 * 		 Definite:     optional<br>
 * 		 Remark:       The filter is appended to the username match inside a
 *                     conjunction.
 * 		 Examples:     An example of filter used to scan only for objects
 *                     whose object classes are inetOrgPerson: <br>
 *                     <code>
 *                     filter=(objectClass=inetOrgPerson)
 *                     </code>
 * </li> <p>
 *  
 * 
 * <li> <b> sessionVolumeQuotaAttr </b> <br>
 *      Description: an optional subscriber attribute where the session volume quota
 *                   entitlement is contained<br>
 *       Definite:   optional<br>
 * </li> <p>
 * 
 * <li> <b> serviceBundleAttr </b> <br>
 *      Description: an optional subscriber attribute where the service bundle
 *                   is contained <br>
 *       Definite:   optional  <br>
 * </li> <p>
 * 
 * 
 * <li> <b> des.enable_blacklist </b> <br>
 *      Description: passed on to the DES connection when given<br>
 *       Definite:   optional <br>
 * </li> <p>
 * 
 * <li> <b> des.signatureDN </b> <br>
 *      Description: the DN under which the signature resides <br>
 *       Definite:   optional  <br>
 *       Remark:     defaults to Directory.baseDN <br> 
 * </li> <p>
 * 
 * <li> <b> securityProtocol </b> <br>
 *      Description: "ldaps" uses SSL to connect to the directory <br>
 *       Definite:   optional <br>
 * </li> <p>
 * 
 * <li> <b> operationTimeout </b> <br>
 *      Description: the time limit for the search operation <br>
 *       Definite:   optional, if absent or invalid, defaults to 0 meaning no timeout <br>
 * </li> <p>
 * </ul>
 */
public class LdapAuthenticator implements AuthPluginEventListener {
	/**
	 * Authentication method: LDAP search.
	 */
    public static final short LDAPSEARCH = 0;
    
    /**
     * Authentication method: LDAP bind.
     */
    public static final short LDAPBIND = 1;
    
    
    
    private short authMethod;
    private List hosts;
    
    private String searchFilter;
    
    /**
     * The subscriber's context under which LDAP search operation is to be 
     * started.
     */
    private String baseDN;
    
    
    /**
     * DN for binding to initialize the directory connection before any 
     * authentication may be performed.
     */
    private String bindDN;
    
    /**
     * Password to initialize the LDAP connection.
     */
    private String bindPassword;
    
    /**
     * Attribute matched against the username that the user entered.
     */
    private String nameAttribute;
    
    /**
     * Attribute that contains the password. The retrieved value here from
     * the directory is checked against the password in the 
     * <code>AuthPluginEvent</code>
     */
    private String passwordAttribute;
    
    /**
     * Attribute that specifies the service bundle entitled to the subscriber.
     * If given, the service bundle of a <code>UserAuthPluginEvent</code>
     * will be set to the value given in this attribute.
     */
    private String serviceBundleAttribute;

    private String signatureDN;
    
   /**
    * Attribute that specifies the session volume entitled to the subscriber.
    * If given, the session volume quota of a <code>ServiceAuthPluginEvent</code>
    * will be set to the value in this attribute.
    */
    private String sessionVolumeQuotaAttribute;
    
    /**
     * Value passed on for the provider blacklist. Null means it is not set.
     */
    private String blacklistEnabled;
    
    /**
     * Security protocol for the communication to the directory.
     * Null means insecured. Only "ldaps" (case-insensitive) is recognized;
     * any other value falls back to a plain socket.
     */
    private String securityProtocol;
    
    private String pluginName;
    
    Hashtable env;
    
    Hashtable bindEnv;
    
    /**
     * The directory context used for searching.
     */
    DirContext context;
    
    /**
     * A context used by this class when it does bind-based authentication.
     */
    DirContext bindContext;
    
    /**
     * Subtree scope and the operation timeout used for searching.
     */
    SearchControls searchControls;
    
    LogWriter log;
    
    LogWriter debugLog;
    
   /**
    * Initializes LDAP plugin by configuring the directory context used 
    * internally and connecting to the directory.
    *
    * @param pluginInstanceName the name with which this plugin is recognized
    * @param props configuration properties in name-value pairs
    * @return an object that contains the methods in PluginEventListener
    */
    public PluginEventListener init( 	String pluginInstanceName, Properties props) {
        String key = new String( "Plugin."+pluginInstanceName + '.');
        
        String s = props.getProperty( key + "method");

        if( s == null) {
        	authMethod = LDAPSEARCH;
        } else {
        	authMethod = s.equalsIgnoreCase( "bind") ? LDAPBIND : LDAPSEARCH;
        }
        
        // hosts list
        hosts = new LinkedList();
        String tmp = props.getProperty( key + "host", Main.getDefaultLdapServers());
        if (tmp != null) {
          tmp = tmp.trim();
          int idx;
          while (tmp != null) {
            idx = tmp.indexOf(" ");
            if (idx == -1) {
              hosts.add(tmp);
              tmp = null;
              break;
            }
            hosts.add(tmp.substring(0, idx));
            tmp = tmp.substring(idx+1);
          }
        }
        
        // optional attributes
        serviceBundleAttribute = props.getProperty( key + "serviceBundleAttr");
        sessionVolumeQuotaAttribute = props.getProperty( key + 
        		"sessionVolumeQuotaAttr");
        
        bindDN = props.getProperty( key + "bindDN", Main.getDefaultLdapBindDN());
        bindPassword = props.getProperty( key + "bindPW", Main.getDefaultLdapCredential());
        securityProtocol = props.getProperty( key + "securityProtocol");
        baseDN = props.getProperty( key + "baseDN");
        signatureDN = props.getProperty( key +"des.signatureDN", 
        		                                 props.getProperty( "Directory.baseDN"));
        blacklistEnabled = props.getProperty( key +"des.enable_blacklist");
        
        nameAttribute = props.getProperty( key + "nameAttr", "uid");

        searchFilter = props.getProperty( key + "filter", "");
        
        if( authMethod == LDAPSEARCH) {
	        passwordAttribute = props.getProperty( key + "pwdAttr", "userPassword");
        }
        
        String operationTimeout = props.getProperty( key + "operationTimeout");
        
        int timeout = 0;
        try {
        	timeout = Integer.parseInt( operationTimeout);
        } catch( NumberFormatException e) {
        	if( debugLog.isActive()) {
        		debugLog.println("Invalid value for operation timeout: ["+
        				operationTimeout+
        		        "]. No operation timeout " +
        				"will be used.");
        	}
        }
        
        searchControls = new SearchControls( SearchControls.SUBTREE_SCOPE,
        	0, 	timeout, null, true, false);
        
        this.pluginName = pluginInstanceName;
        
        configureConnection();
        
        boolean connectionOk = connect();
        if( !connectionOk) {
        	// return null to indicate plugin init failure
        	return null;
        }
        
        return this;
    }
    
    
    
    /**
     * Closes the directory contexts.
     */
    public void shutdown() {
        try {
            if( this.context != null) {
                this.context.close();
                this.context = null;
            }
        } catch( NamingException e) {
            // ignored
        }
        try {
            if( this.bindContext != null) {
                this.bindContext.close();
                this.bindContext = null;
            }
        } catch( NamingException e) {
            // ignored
        }
    	
    }
    
    /**
     * Authenticate the user in <code>AuthPluginEvent</code> against
     * a LDAP directory. If something goes wrong, <code>denyAuthorization()</code> is 
     * called with the the reason. The exception is if this plugin
     * cannot identify the attributes that should be set to retrieve subscriber 
     * entitlements such as service bundle or session volume quota.
     * 
     * @param event session setup intercepted by this object.
     */
    public void authorize( AuthPluginEvent event) {
        String baseDnTemp;
        
        if( debugLog.isActive()) {
        	debugLog.println( "LDAP auth: " + event.getUid());
        }
        
        baseDnTemp = baseDN;
        
        if( baseDnTemp == null) {
        	baseDnTemp = event.getRetailerDn();
        	if( baseDnTemp == null) {
        		denyWithLog( "During ldap-based authentication, no base DN was found.",
                         event);
        		return;
        	}
        }
        
        if( authMethod == LDAPSEARCH)  {
            if( event.getUid() == null || event.getUid().length() == 0) {
            	denyWithLog( "During ldap search-based authentication, no username was provided.",
                         event);
            	return;
            }
            
            NamingEnumeration en = null;
            try {
                String filter = "(&(" +
                  this.nameAttribute +
                  "=" +
                  FilterEscaper.escape( event.getUid()) +
                  ")" + searchFilter + ")";
                
                en = this.context.search( baseDnTemp, 
                	filter, this.searchControls);
                
                if( !en.hasMore()) {
                    denyWithLog( "During ldap search-based authentication, no entry was found.",
                             event);
                	return;
                }
                
                SearchResult result = (SearchResult)en.next();
                if( en.hasMore()) {
                    denyWithLog( "During ldap search-based authentication, more than one entry was found.",
                             event);
                	return;
                }
                
                Attributes attributes = result.getAttributes();
                
                Attribute passwordAttr = attributes.get( this.passwordAttribute);
                
                if( passwordAttr != null) {
                    String directoryPassword;
                    
                    if( passwordAttr.get() instanceof String) {
                        directoryPassword = new String( (String)passwordAttr.get());
                    } else {
                        directoryPassword = new String( (byte[])passwordAttr.get());
                    }
                    
                    if( !new Password( directoryPassword).isValid( event.getPassword())) {
                        denyWithLog( "Ldap search-based authentication failed: Password does not match",
                                 event);
                    }
                } else {
                	// if would be quite confusing to let a user be authenticated 
                	// against an empty password
                	if( event.getPassword() != null && 
                	    event.getPassword().length() != 0) {
                        denyWithLog( "Ldap search-based authentication failed: Password does not match.",
                                 event);
                	}
                }
                
                if( (event instanceof UserAuthPluginEvent) && serviceBundleAttribute != null) {
                	Attribute att = attributes.get( serviceBundleAttribute);
                	if( att != null) {
                		((UserAuthPluginEvent)event).setServiceBundle( 
                			(String)att.get());
                	}
                }
                
                if( (event instanceof ServiceAuthPluginEvent) && sessionVolumeQuotaAttribute != null) {
                	Attribute att = attributes.get( sessionVolumeQuotaAttribute);
                	if( att != null) {
                		((ServiceAuthPluginEvent)event).setSessionVolumeQuota( 
                				(String)att.get());
                	}
                }
                
            } catch( NamingException ne){
                denyWithLog( "Ldap search-based authentication failed: "+ne,
                    event);
            } finally {
                closeEnumeration( en);
            }
        } else {
            // check username and password
            if( event.getUid() == null || event.getUid().length() == 0) {
            	denyWithLog( "Ldap bind-based authentication failed: no username was provided.",
                         event);
            	return;
            }
            if( event.getPassword() == null || event.getPassword().length() == 0) {
            	denyWithLog( "Ldap bind-based authentication failed: no password provided.",
                         event);
            	return;
            }
            
            // obtain the distinguished name of the search result and 
            // do simple bind to the diectory using the distinguished name and
            // password in the AuthPluginEvent
            String serviceBundle = null;
            String sessionVolumeQuota = null;
            NamingEnumeration en = null;
            try {
            	String filter = "(&(" +
                    this.nameAttribute + 
                    "=" +
                    FilterEscaper.escape( event.getUid()) + 
                    ")" + searchFilter + ")";
                en = this.context.search( baseDnTemp,
                        filter,
                	this.searchControls);
                
                if( !en.hasMore()) {
                    denyWithLog( "During ldap bind-based authentication, no entry was found.",
                             event);
                	return;
                }
                SearchResult result = (SearchResult)en.next();
                
                if( en.hasMore()) {
                    denyWithLog( "During ldap bind-based authentication, more than one entry was found.",
                             event);
                	return;
                }
                
                String userDN = new String( result.getName() + ',' + baseDnTemp);
                
                if( (event instanceof UserAuthPluginEvent) && serviceBundleAttribute != null) {
                	Attributes attributes = result.getAttributes();
                	Attribute att = attributes == null ? 
                		null : 
                		attributes.get( serviceBundleAttribute);
                	if( att != null) {
                		serviceBundle = (String)att.get();
                	}
                }
                
                if( (event instanceof ServiceAuthPluginEvent) && sessionVolumeQuotaAttribute != null) {
                	Attributes attributes = result.getAttributes();
                	Attribute att = attributes == null ? 
                		null :
                    	attributes.get( sessionVolumeQuotaAttribute);
                	if( att != null) {
                		sessionVolumeQuota = (String)att.get();
                	}
                }
                
                // the search portion finished properly
                // now do ldap bind based authentication
                this.bindEnv = new Hashtable( this.env);
                this.bindEnv.put( Context.SECURITY_PRINCIPAL, userDN);
                this.bindEnv.put( Context.SECURITY_CREDENTIALS, event.getPassword());
                this.bindEnv.put( "net.jalnero.smgt.des.connection_manager_id",
                	this.pluginName + "-LdapAuthenticatorBind");
                // obtain a connection to the directory using userDN 
                // and password in the AuthPluginEvent
                // getting the connection will perform the bind
                boolean connected = bindConnect();
                
                if( !connected) {
                    denyWithLog( "Ldap bind-based authentication failed.",
                             event);
                }
                
            } catch( NamingException ne){
                denyWithLog( "Ldap bind-based authentication failed: "+ne,
                    event);
                return;
            } finally {
                closeEnumeration( en);
            }
            if( serviceBundle != null) {
            	((UserAuthPluginEvent)event).setServiceBundle( serviceBundle);
            }
            if( sessionVolumeQuota != null) {
            	((ServiceAuthPluginEvent) event).setSessionVolumeQuota( sessionVolumeQuota);
            }
        }
    }
    
    private static void closeEnumeration( NamingEnumeration en) {
        if( en != null) {
            try {
                en.close();
            } catch( NamingException e) {
                // ignored
            }
        }
    }
    
    private final void denyWithLog( String reason, AuthPluginEvent ape) {
    	ape.denyAuthorization( reason);
    	if( debugLog.isActive()) {
    		debugLog.println( reason + 
    			" Event: " + ape +
    			'.');
    	}
    }
    
    
    /**
     * Set the DES provider connection parameters before connecting to the directory.
     */
    private final void configureConnection() {
    	
        // use the first listed host
        // setup primary and backup attributes
        int firstColonPosition;
        String hostName = "localhost";
        int hostPort = 389;

        if( hosts.size() > 0) {
            String hostAndPort = (String)(((LinkedList) hosts).getFirst());
            firstColonPosition = hostAndPort.indexOf( ":");
            if( firstColonPosition != -1) {
                hostName = hostAndPort.substring( 0, 
                	firstColonPosition);
                hostPort = Integer.parseInt( hostAndPort.substring( firstColonPosition + 1,
                    hostAndPort.length()));				
            } else {
                hostName = hostAndPort;					
            }
        }
        
        this.env.put( Context.INITIAL_CONTEXT_FACTORY, 
                      "net.jalnero.smgt.lib.des.DESInitialContextFactory");
        this.env.put( Context.SECURITY_AUTHENTICATION, "simple");
        
        if( bindDN != null) {
            this.env.put( Context.SECURITY_PRINCIPAL, bindDN);
            this.env.put( Context.SECURITY_CREDENTIALS, bindPassword);
        }
        
        // set protocol only if it was requested to use s ecured socket
        if( this.securityProtocol != null) {
            if ( securityProtocol.equalsIgnoreCase( "ldaps" )) {
                this.env.put( Context.SECURITY_PROTOCOL, "ssl" );
            } else {
              log.println( "Unknown security protocol: " + securityProtocol +
                  ". Use plain socket to connect to the directory instead.");	
            }
        } else { // there is no security protocol at all
            this.env.remove( Context.SECURITY_PROTOCOL);
        }
        
        // primary server URL
        this.env.put( Context.PROVIDER_URL, 
                      new StringBuffer().append( "ldap://").
                          append( hostName).append( ':').
                          append( hostPort).toString());
        
        // Disable DES connection-level eventing.
        this.env.put( "net.jalnero.smgt.des.enable_eventing", "false");
        
        // delegate to the JNDI LDAP provider
        this.env.put( "net.jalnero.smgt.des.delegate_factory_initial", 
        	"com.sun.jndi.ldap.LdapCtxFactory");
        
        this.env.put( "net.jalnero.smgt.des.connection_manager_id",
                  this.pluginName + "-LdapAuthenticator");
        this.env.put( "net.jalnero.smgt.des.signatureDN", this.signatureDN);
        
        if( this.blacklistEnabled != null) {
            this.env.put( "net.jalnero.smgt.des.enable_blacklist", 
                this.blacklistEnabled);
        }
        
        /*This allows cascading between the primary and backup servers*/ 
        if( hosts.size() > 1) {
            StringBuffer sb = null;
            
            for( Iterator i = hosts.listIterator( 1); i.hasNext();) {
                int hostColon;
                int port= 389;
                String hosttemp;
                String host;
                hosttemp = (String)i.next();
                hostColon = hosttemp.indexOf(":");
                if( hostColon != -1) { //there is a port number
                    host = hosttemp.substring( 0, hostColon);
                    port = Integer.parseInt( hosttemp.substring( hostColon+1, 
                        hosttemp.length()));				
                } else {
                    host = hosttemp;					
                }
                
                if( sb == null) {
                  sb = new StringBuffer().append( "ldap://").
                  append( host).append( ':').
                  append( port);
                } else {
                  sb.append( ";ldap://").
                  append( host).append( ':').
                  append( port);
                }
            }
            this.env.put( "net.jalnero.smgt.des.backup_provider_urls", sb.toString());
        }
        
        // Do not share the connection with other plugins.
        this.env.put( "net.jalnero.smgt.des.share_connection", "false");
        
    }
    
    /**
     * Connect to the primary directory if there is no connection yet or 
     * the connection is lost.
     *
     * @return true if a connection can be set up. Otherwise, false.
     */
    private final boolean connect() {
        // if there is an open connection, make sure it is closed first
        try {
        	if( this.context != null) {
        		this.context.close();
        		this.context = null;
        	}
        } catch( NamingException e) {
        	// ignored
        }
        
        // the number of attempts to set up a connection
        short retryNumber = 10;
        boolean connected = false;
        while( retryNumber-- > 0) {
            try {
                this.context = new InitialDirContext( this.env);
                connected = true;
                break;
            } catch( NamingException ne) {
                String urls = (String)this.env.get( Context.PROVIDER_URL);
                String backupUrls = (String)this.env.get( "net.jalnero.smgt.des.backup_provider_urls");
                if( backupUrls != null && backupUrls.length() > 0) {
                    urls = new StringBuffer().append( "primary server: ").
                      append( urls).
                      append( ", backup servers: ").
                      append( backupUrls).toString();
                }
                log.println( "LDAP Connection error: " + ne + 
                    ". Failed to connect to " + urls);
                    
                if (retryNumber > 0)
                {
                    // wait 10 seconds before the next attempt
                    try
                    {
                        Thread.sleep( 10000);
                    }
                    catch (InterruptedException e) {}
                }
            }
        }
        
        return connected;
    }
    
    /**
     * Always create a new connection bound with the credentials in bindEnv.
     *
     * @return true if the connection, and thus the bind, succeeded.
     */
    private final boolean bindConnect() {
        try {
        	if( this.bindContext != null) {
        		this.bindContext.close();
        		this.bindContext = null;
        	}
        } catch( NamingException e) {
        	// no need to check errors as a close is to be done anyway
        }
        
        try {
            this.bindContext = new InitialDirContext( this.bindEnv);
        } catch( NamingException ne) {
        	return false;
        }
        try {
            this.bindContext.close();
        } catch( NamingException e) {
            // the bind already succeeded
        }
        this.bindContext = null;
		return true;
    }
    

    
    private final void initFields() {
        this.bindDN = null;
        this.bindPassword = null;
        
        this.nameAttribute = null;
        this.passwordAttribute = null;
        this.serviceBundleAttribute = null;
        this.sessionVolumeQuotaAttribute = null;
        this.blacklistEnabled = null;
    	
        this.securityProtocol = null;
        this.pluginName ="";
        
        this.env = new Hashtable();
        this.context = null;
        this.bindContext = null;
        
        this.log = LogWriter.getLogWriter( "LdapAuthenticator", (byte) 50); 
        this.debugLog = LogWriter.getLogWriter( "LdapAuthenticator", (byte) 10);
        
    }
    
    /**
     * Constructs an object that can authenticate user in a session setup 
     * against a LDAP directory.
     */
    public LdapAuthenticator() {
        initFields();    	
    }
    
}
