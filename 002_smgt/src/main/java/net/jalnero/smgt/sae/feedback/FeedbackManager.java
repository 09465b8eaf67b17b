package net.jalnero.smgt.sae.feedback;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ComponentFactory;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;

/**
 * Publishes this SAE's admin URL entry in an LDAP directory and keeps it current through a
 * self-rescheduling timer task. The most recently constructed instance is the one getInstance
 * returns.
 */
public class FeedbackManager implements Component
{
	/**
	 * Keep "umcUrl" and "top" as the first two entries. bindUrl uses only those two when there is
	 * no IOR, and all four when there is one.
	 */
	private static final String[] objectClasses =
	{ "umcUrl", "top", "corbaObjectReference", "corbaObject" };

	private static final String umcHostAttr = "umcHost";

	private static final String umcPortAttr = "umcPort";

	private static final String protocolAttr = "protocol";

	public static final String adminAddressProperty = "ent.feedback.admin.address";

	public static final String adminPortProperty = "ent.feedback.admin.port";

	public static final String adminProtocolProperty = "ent.feedback.admin.protocol";

	public static final String urlUpdateIntervalProperty = "ent.feedback.urlupdateinterval";

	public static final String adminBaseDnProperty = "ent.feedback.admin.baseDN";

	private static final String feedbackDesProperty = "ent.feedback.des";

	// prefix under which the ent.feedback.des keys are copied
	private static final String defaultDesProperty = "net.jalnero.smgt.des";

	private static LogWriter log = LogWriter.getLogWriter("FeedbackManager", (byte) 50);

	private static LogWriter debugLog = LogWriter.getLogWriter("FeedbackManager", (byte) 20);

	/**
	 * ldapDn and baseDn are static and are rewritten by every init call, so all instances share
	 * the last configured values.
	 */
	private static String ldapDn;

	private static String baseDn;

	private static FeedbackManager instance = null;

	public static FeedbackManager getInstance()
	{
		return instance;
	}

	// How often to refresh the url. Timer task that runs every so often refreshes this.
	private long updateIntervalMs;

	private DirContext dirContext;

	private String adminAddress;

	private String adminPort;

	private String adminProtocol;

	private boolean active;

	// Incremented by activate; tasks from an earlier activate stop when it no longer matches.
	private int generation;

	/**
	 * Replaces the attributes of an existing entry, or binds a new entry when none exists. With no
	 * directory context it throws CommunicationException, which UrlUpdateTask treats as a reason
	 * to retry sooner.
	 */
	private final synchronized void bindUrl() throws NamingException
	{
		if (dirContext != null)
		{
			Attributes attr = new BasicAttributes();
			attr.put(umcPortAttr, adminPort);
			attr.put(protocolAttr, adminProtocol);
			String corbaIor = Main.theSystemProperties.getProperty("SAEExt.ior");
			if (corbaIor != null)
			{
				attr.put("corbaIor", corbaIor);
				Attribute oc = new BasicAttribute("objectclass");
				for (int i = 0; i < objectClasses.length; i++)
					oc.add(objectClasses[i]);
				attr.put(oc);
			}
			else
			{
				Attribute oc = new BasicAttribute("objectclass");
				// Only "umcUrl" and "top" are used here; the corba object classes go with the
				// corbaIor attribute.
				for (int i = 0; i < 2; i++)
					oc.add(objectClasses[i]);
				attr.put(oc);
				debugLog.println("SAE on " + ldapDn + " does not have IOR property.");
			}
			try
			{
				// If the directory already has our entry, replace its attributes; otherwise bind a new one.
				dirContext.getAttributes(ldapDn, new String[0]);
				// REPLACE_ATTRIBUTE changes only the attributes in attr, so umcHost keeps its
				// stored value on an existing entry.
				dirContext.modifyAttributes(ldapDn, dirContext.REPLACE_ATTRIBUTE, attr);
			}
			catch (NameNotFoundException nnfe)
			{
				// umcHost is written only when the entry is created, and it holds the same address
				// that forms ldapDn.
				attr.put(umcHostAttr, adminAddress);
				dirContext.bind(ldapDn, null, attr);
			}
		}
		else
		{
			// no directory context available
			throw new CommunicationException("No connection to LDAP server");
		}
	}

	/**
	 * dirContext must be non-null because there is no check here; shutdown checks before calling.
	 * A missing entry is not treated as an error.
	 */
	private final synchronized void unbindUrl() throws NamingException
	{
		try
		{
			dirContext.unbind(ldapDn);
		}
		catch (NameNotFoundException nnfe)
		{
			// entry not present; nothing to remove.
		}
	}

	public void refreshUrl() throws NamingException
	{
		bindUrl();
	}

	/**
	 * Looks up the corbaIor attribute of the directory entry for the given
	 * host. The hostname is resolved to its IP address to build the entry name.
	 * 
	 * @param hostname Host to which we want to connect.
	 * @return value of the corbaIor attribute, or null if the lookup fails.
	 */
	public synchronized String lookupUrl(String hostname)
	{
		StringBuffer dn = new StringBuffer(umcHostAttr);
		try
		{
			InetAddress inetAddress = InetAddress.getByName(hostname);
			dn.append('=').append(inetAddress.getHostAddress()).append(',').append(
				baseDn);
			String dnname = dn.toString();
			Attributes attrs = dirContext.getAttributes(dnname, new String[]
			{ "corbaIor" });
			Attribute resultAttr = attrs.get("corbaIor");
			return (String) resultAttr.get();
		}
		catch (Exception nnfe)
		{
			return null;
		}
	}

	/**
	 * The DN is built the same way as in lookupUrl. Resolution and unbind failures are swallowed,
	 * so the caller is never told whether anything was removed.
	 */
	public synchronized void removeUrl(String hostname)
	{
		StringBuffer dn = new StringBuffer(umcHostAttr);
		try
		{
			InetAddress inetAddress = InetAddress.getByName(hostname);
			dn.append('=').append(inetAddress.getHostAddress()).append(',').append(
				baseDn);
			String dnname = dn.toString();
			dirContext.unbind(dnname);
		}
		catch (Exception nnfe)
		{
			// failures to resolve or unbind are ignored.
		}
	}

	/**
	 * Router.real.portal.address and the base DN are required. Only Config.* keys, with the prefix
	 * stripped, and the renamed ent.feedback.des* keys reach the JNDI environment; every other key
	 * is dropped. Safe to call again through reconfigure.
	 */
	public synchronized void init(Properties cfgProps, Map attrSetMap)
		throws ConfigurationException
	{
		// validate properties
		Vector keys = new Vector();
		Vector values = new Vector();
		keys.addElement("Router.real.portal.address");
		values.addElement(cfgProps.getProperty("Router.real.portal.address"));
		keys.addElement(adminBaseDnProperty);
		values.addElement(cfgProps.getProperty(adminBaseDnProperty));
		ComponentFactory.validateParameters("Feedback manager", values,
			keys);

		// copy Config.* props without the Config. prefix
		Properties newProps = copyWithPrefix(cfgProps, "Config.", "", true);

		// copy ent.feedback.des* keys under the net.jalnero.smgt.des prefix.
		Properties desProps = copyWithPrefix(cfgProps,
			feedbackDesProperty, defaultDesProperty, true);
		// putAll runs after the Config.* copy, so a renamed des key overrides a Config.* key of
		// the same name.
		newProps.putAll(desProps);

		newProps.setProperty(adminAddressProperty,
			cfgProps.getProperty("Router.real.portal.address"));

		newProps.setProperty(adminBaseDnProperty, cfgProps.getProperty(
			adminBaseDnProperty));

		// validate the optional update interval
		try
		{
			String uii = cfgProps.getProperty(urlUpdateIntervalProperty);
			// Parsed here only to reject bad input early; the value is parsed again below.
			if (uii != null)
				Long.parseLong(uii);
			else
				uii = "3600";
			newProps.setProperty(urlUpdateIntervalProperty, uii);
		}
		catch (NumberFormatException nfe)
		{
			throw new ConfigurationException("Invalid value ["
				+ urlUpdateIntervalProperty + "] " + nfe.getMessage());
		}

		// put the properties into typed fields.
		updateIntervalMs = Long.parseLong(newProps.getProperty(
			urlUpdateIntervalProperty)) * 1000;
		adminAddress = newProps.getProperty(adminAddressProperty);
		StringBuffer dn = new StringBuffer(umcHostAttr);
		baseDn = newProps.getProperty(adminBaseDnProperty);

		if (baseDn == null)
		{
			log.println("Missing property " + adminBaseDnProperty
				+ ". Using default value " + "ou=sspadmurls,o=servers,o=umc");
			baseDn = "ou=sspadmurls,o=servers,o=umc";
		}

		// Unlike lookupUrl, this uses the configured address as given, without resolving it.
		// Entries this SAE writes match lookups only if the address is already an IP.
		dn.append('=').append(adminAddress).append(',').append(baseDn);
		ldapDn = dn.toString();

		try
		{
			// The new context is created before the old one is closed, so a failed create leaves
			// the previous context in use.
			InitialDirContext ctx = new InitialDirContext(newProps);
			if (this.dirContext != null)
			{
				// replace the context.
				this.dirContext.close();
			}
			this.dirContext = ctx;
		}
		catch (NamingException ex)
		{
			// Only logged. dirContext stays as it was, possibly null, in which case bindUrl throws
			// CommunicationException and the task keeps retrying.
			log.println(
				"Failed to create directory context due to " + ex, ex);
		}
	}

	public void reconfigure(Properties props, Map attrSetMap)
		throws ConfigurationException
	{
		init(props, attrSetMap);
	}

	/**
	 * Delay 0 runs the first bind at once. Each run schedules its own successor, and every call
	 * starts a new chain that replaces any earlier one.
	 */
	public synchronized void activate(Map attrSetMap)
	{
		this.active = true;
		this.generation++;
		UrlUpdateTask uut = new UrlUpdateTask();
		Main.getSystemTimer().schedule(uut, 0);
	}

	public synchronized boolean isActive()
	{
		return this.active;
	}

	/**
	 * Clearing active makes the next pending task return without rescheduling, which ends the
	 * chain. The directory context is left open.
	 */
	public synchronized void shutdown(Map attrSetMap)
	{
		this.active = false;
		if (dirContext != null)
		{
			try
			{
				unbindUrl();
			}
			catch (NamingException ne)
			{
				log.println(
					"Failed to remove ssp url during shutdown: " + ne);
            }
		}
	}

	public String getName()
	{
		return "Feedback Manager";
	}

	/**
	 * Copies the properties whose keys start with oldKeyPrefix into a new
	 * properties object, replacing that prefix with newKeyPrefix.
	 * The values are unchanged.
	 * Keys without the prefix are copied unchanged unless removeOthers is
	 * true, in which case they are omitted.
	 * @param cfgProps The property set to copy from
	 * @param oldKeyPrefix Prefix to look for in the keys
	 * @param newKeyPrefix Prefix that replaces oldKeyPrefix in the new keys
	 * @param removeOthers Specifies whether keys without the prefix are omitted.
	 * @return new properties containing the copied keys.
	 */
	private final static Properties copyWithPrefix(Properties cfgProps, String oldKeyPrefix,
		String newKeyPrefix, boolean removeOthers)
	{
		// Example: prefix "Config." replaced by "" turns "Config.java.naming.provider.url" into
		// "java.naming.provider.url". All keys must be Strings, or the cast fails.
		Properties newProps = new Properties();
		Iterator it = cfgProps.keySet().iterator();
		int oldPrefixLen = oldKeyPrefix.length();
		while (it.hasNext())
		{
			String propName = (String) it.next();
			// Keys with the prefix get the new prefix; others are copied only if not removed.
			if (propName.startsWith(oldKeyPrefix))
			{
				newProps.setProperty(newKeyPrefix + propName.substring(
					oldPrefixLen),
					cfgProps.getProperty(propName));
			}
			else if(!removeOthers)
			{
				newProps.setProperty(propName,
					cfgProps.getProperty(propName));
			}
		}
		return newProps;
	}

	/**
	 * Takes a space separated list of hosts and builds an ldap:// URL for each,
	 * appending the default port to hosts that have no port.
	 * @param rawUrl space separated hosts, optionally with ports
	 * @param defaultPort port used for hosts without one
	 * @return the first URL, and the remaining URLs joined with ';' (empty if none)
	 */
	private final static String[] buildLdapUrls(String rawUrl, String defaultPort)
	{
		StringTokenizer st = new StringTokenizer(rawUrl, " ");
		List validAddrs = new ArrayList();
		StringBuffer ldapUrlBuf = null;
		while (st.hasMoreTokens())
		{
			ldapUrlBuf = new StringBuffer("ldap://");
			String tmpStr = st.nextToken();
			ldapUrlBuf.append(tmpStr);
			// if there is no port spec
			if (tmpStr.indexOf(':') < 0)
			{
				ldapUrlBuf.append(':').append(defaultPort);
			}
			validAddrs.add(ldapUrlBuf.toString());
		}
		String[] tmpUrls = new String[2];
		tmpUrls[0] = (String) validAddrs.get(0);
		if (validAddrs.size() > 1)
		{
			ldapUrlBuf = new StringBuffer((String) validAddrs.get(1));
			for (int i = 2; i < validAddrs.size(); i++)
			{
				ldapUrlBuf.append(';').append((String) validAddrs.get(i));
			}
			tmpUrls[1] = ldapUrlBuf.toString();
		}
		else
		{
			tmpUrls[1] = "";
		}
		return tmpUrls;
	}

	/**
	 * Port and protocol are fixed here; the shown config handling never changes them.
	 */
	private final void initDefaults()
	{
		dirContext = null;
		adminPort = "8443";
		adminProtocol = "https";
		active = false;
	}

	/**
	 * Each construction replaces the static instance, so the last one built wins.
	 */
	public FeedbackManager()
	{
		initDefaults();
		instance = this;
	}

	/**
	 * A TimerTask cannot be scheduled twice, so every run schedules a new task. Success waits the
	 * full interval; CommunicationException and ServiceUnavailableException wait one tenth of it.
	 */
	public class UrlUpdateTask extends TimerTask
	{
		private final int gen = generation;

		public void run()
		{
			synchronized (FeedbackManager.this)
			{
				try
				{
					if (!FeedbackManager.this.isActive() || gen != generation)
						return;

					bindUrl();
					// The next run is scheduled only after bindUrl succeeds.
					Main.getSystemTimer().schedule(new UrlUpdateTask(),
						updateIntervalMs);
					// next run is after some time.
				}
				catch (CommunicationException cex)
				{
					// With the default interval this is 360,000 ms, or 6 minutes.
					Main.getSystemTimer().schedule(new UrlUpdateTask(),
						updateIntervalMs / 10);
				}
				catch (ServiceUnavailableException suex)
				{
					// retry sooner while the directory is unavailable.
					Main.getSystemTimer().schedule(new UrlUpdateTask(),
						updateIntervalMs / 10);
				}
				catch (Exception ex)
				{
					// No reschedule here: any other failure stops updates until activate is called
					// again.
					log.println(
						"Failed to update ssp url to the directory: " + ex);
				}
			}
		}
	}

}
