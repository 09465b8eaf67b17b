package net.jalnero.smgt.sae.configuration;

import java.io.IOException;
import java.util.Properties;

/**
 * <b> IConfigManager </b>provides an interface for a Config Manager that allows access
 * to various kinds of config entries.
 * 
 */

public interface IConfigManager {

	/**
	 * returns the current sae settings as properties
	 * 
	 * @return properties containing the settings
	 * @throws IOException
	 */
	public Properties getSettings() throws IOException;

	/**
	 * store the given properties as sae settings
	 * 
	 * @param properties
	 *            the properties to be stored
	 * @throws IOException
	 */
	public void saveSettings(Properties properties) throws IOException;
}
