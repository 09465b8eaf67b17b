package net.jalnero.smgt.sae.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.lib.util.Base64;

/**
 * <b> LDAPConfManager </b>provides methods to get Sae settings stored in LDAP
 * as well as functions for translating baseDN etc.
 */

public class LDAPConfManager implements IConfigManager, ConfigListener {

	private static final String BASE_DN_PROPERTY = "Directory.baseDN";
	private static final String DEFAULT_BASE_DN = "o=UMC";
	private static final String SAE_NAMESPACE_PROPERTY = "Config.SAE.namespace";
	private static final String TRUST_STORE_PROPERTY = "Security.ssl.trustcertstore";
	private static final String BASE_PLACEHOLDER = "<base>";

	private ConfigMgr configMgr;
	private String saeNameSpace;
	private File configFile, overrideFile;
	private Properties settings;
	private String baseDn;

	private LogWriter logWriter;

	/**
	 * Precedence, from highest to lowest, is the local config file, the config manager namespace,
	 * then the override file. The override file is only the defaults of settings, so it shows
	 * through getProperty and propertyNames but is not copied by putAll.
	 */
	public Properties getSettings() throws IOException {

		if (configMgr != null) {
			// This unregisters under the previous namespace before line 346 replaces it, so
			// repeated calls do not leave stale listeners.
			configMgr.unregisterConfigListener(saeNameSpace, this);
		}

		Properties override = null;
		if (overrideFile != null) {
			override = loadProperties(overrideFile);
		}
		Properties props = loadProperties(configFile);
		saeNameSpace = props.getProperty(SAE_NAMESPACE_PROPERTY);

		if (override != null) {
			settings = new Properties(override);
		} else {
			settings = new Properties();
		}

		String trustStore = props.getProperty(TRUST_STORE_PROPERTY);
		if (trustStore != null) {
			// The trust store is set JVM-wide before the config manager is created.
			System.setProperty("javax.net.ssl.trustStore", trustStore);
		}

		baseDn = props.getProperty(BASE_DN_PROPERTY);
		if (baseDn == null || baseDn.length() == 0) {
			baseDn = DEFAULT_BASE_DN;
		}

		// The local file is resolved first, so the factory receives translated DNs and decoded
		// values.
		resolveBaseDnPlaceholders(props);
		try {
			configMgr = ConfigMgrFactory.getConfigMgr(props);
			settings.putAll(configMgr.getConfig(saeNameSpace));
		} catch (ConfigUnavailableException e) {
			throw new IOException("Failed to load configurations for SAE. Got " +
					"exception " + e.toString());
		}
		// settings from the local config file override the ones from the config manager
		settings.putAll(props);
		// A second pass covers entries from the config manager and the override defaults.
		// setProperty copies resolved defaults into settings itself.
		resolveBaseDnPlaceholders(settings);
		// listen for config changes in the SAE namespace
		if ("true".equals(settings.getProperty("Main.auto-reconfigure", "true"))) {
			configMgr.registerConfigListener(saeNameSpace, this, false);
		}
		return settings;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.jalnero.smgt.sae.configuration.IConfigManager#saveSettings(java.util.Properties
	 * )
	 */
	public void saveSettings(Properties properties) throws IOException {
		throw new IOException("saveSettings not supported");
	}

	/**
	 * Decodes the passed String.
	 * 
	 * @param value
	 *            String input
	 * @return String decoded result
	 */
	private final String decodeValue(String value) {

		// The prefix "{BASE64}" is 8 characters. A bare prefix yields "". Decoded bytes use the
		// platform default charset.
		if (value.startsWith("{BASE64}")) {
			if (value.length() > 8) {
				value = new String(Base64.decode(value.substring(8)));
			} else {
				value = "";
			}
		}
		return value;
	}

	/**
	 * translates the passed Dn, i.e. replaces the <base> placeholder contained
	 * by the Dn with the configured baseDn
	 * 
	 * @param dn
	 *            the DN to translate
	 * @return the translated DN
	 */
	public String translateDn(String dn) {

		if (dn != null) {
			dn = dn.trim();
			int baseIndex = dn.indexOf(BASE_PLACEHOLDER);

			// Text after the first <base> is dropped. For example, "ou=x,<base>" with baseDn
			// "o=UMC" becomes "ou=x,o=UMC". A null dn is returned as null.
			if (baseIndex > -1) {
				String prefix = dn.substring(0, baseIndex);
				dn = new StringBuffer().append(prefix).append(baseDn)
						.toString();
			}
		}

		return dn;
	}

	/**
	 * Resolves the "<base>" placeholders in the settings and decodes
	 * "{BASE64}" values.
	 * 
	 * @param props
	 *            Properties
	 */
	private final void resolveBaseDnPlaceholders(Properties props) {

		Enumeration e = props.propertyNames();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = props.getProperty(key);
			// Only values whose trimmed form ends with <base> are translated. The Base64 check
			// then sees the translated value.
			if (value.trim().endsWith(BASE_PLACEHOLDER)) {
				value = translateDn(value);
				props.setProperty(key, value);
			}
			if(value.startsWith("{BASE64}")) {
				// handle base64-encoded values...
				props.setProperty(key, decodeValue(value));
			}
		}
	}

	private final Properties loadProperties(File file) throws IOException {

		FileInputStream fis = new FileInputStream(file);
		Properties props = new Properties();
		try {
			props.load(fis);
		} finally {
			fis.close();
		}
		return props;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.jalnero.smgt.lib.config.ConfigListener#configChanged(net.jalnero.smgt
	 * .lib.config.ConfigEvent)
	 */
	public void configChanged(ConfigEvent evt) {
		// On reload this keeps the existing config manager and listener and takes the namespace
		// config from the event. If a file cannot be read, the previous settings stay and
		// Main.reconfig is not called.
		Properties override = null;
		Properties props;
		try {
			if (overrideFile != null) {
				override = loadProperties(overrideFile);
			}
			props = loadProperties(configFile);
		} catch (IOException e) {
			e.printStackTrace();
			logWriter.println("reloading failed! (see stderr for stacktrace)"
					+ e);
			return;
		}
		if (override != null) {
			settings = new Properties(override);
		} else {
			settings = new Properties();
		}

		String trustStore = props.getProperty(TRUST_STORE_PROPERTY);
		if (trustStore != null) {
			System.setProperty("javax.net.ssl.trustStore", trustStore);
		}

		// baseDn is refreshed before resolving, so a changed Directory.baseDN takes effect.
		baseDn = props.getProperty(BASE_DN_PROPERTY);
		if (baseDn == null || baseDn.length() == 0) {
			baseDn = DEFAULT_BASE_DN;
		}

		settings.putAll(evt.getConfig());
		settings.putAll(props);
		resolveBaseDnPlaceholders(settings);
		Main.reconfig(settings);
	}

	/**
	 * gets the ConfigMgr of this LDAPConfManager
	 * 
	 * @return the ConfigMgr of this LDAPConfManager
	 */
	public ConfigMgr getConfigMgr() {
		return configMgr;
	}

	/**
	 * gets the current sae name space
	 * 
	 * @return the sae name space or NULL if no name space is configured
	 */
	public String getSaeNameSpace() {
		return saeNameSpace;
	}

	/**
	 * Unregisters the LDAPConfManager from the ConfigMgr
	 * 
	 */

	public void unregisterConfigListener() {
		if (configMgr != null) {
			configMgr.unregisterConfigListener(saeNameSpace, this);
		}
	}

	private final void initFields() {
		configFile = null;
		overrideFile = null;
		settings = null;
		baseDn = null;
	}

	/**
	 * creates a LDAPConfManager that uses the sae config path and an override
	 * path
	 * 
	 * @param configPath
	 *            the path to the sae config file
	 * @param overridePath
	 *            the path to the sae override settings file
	 */
	public LDAPConfManager(String configPath, String overridePath) {
		initFields();
		logWriter = LogWriter.getLogWriter("LDAPConfManager", (byte) 50);
		
		configFile = new File(configPath);

		// An empty override path is treated as having no override file.
		if (overridePath != null && !overridePath.equals("")) {
			overrideFile = new File(overridePath);
		}
	}

	/**
	 * creates a LDAPConfManager that uses the sae config path without an
	 * override path
	 * 
	 * @param configPath
	 *            the path to the sae config file
	 */
	public LDAPConfManager(String configPath) {
		initFields();
		logWriter = LogWriter.getLogWriter("LDAPConfManager", (byte) 50);
		configFile = new File(configPath);
	}
}
