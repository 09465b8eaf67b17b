package net.jalnero.smgt.gateway.nic.agent.dir;

import java.util.List;
import java.util.Properties;

import javax.naming.directory.Attributes;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.config.ConfigEvent;

/**
 * Produces key/value mappings from the attributes of a directory entry.
 */
public interface DirAttributeCombinedProcessor {
	/**
	 * Immutable key/value pair produced by getMappings. DirAgentConnection reports each pair
	 * through the agent as new or deleted data.
	 */
	public class NicMapping {
		private String key;
		private String value;
		/**
		 * Returns the value portion of this mapping.
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Returns the key portion of this mapping.
		 */
		public String getKey() {
			return key;
		}

		/**
		 * Formats as key=value, so key "a" and value "b" give "a=b". A null field prints as
		 * "null".
		 */
		public String toString() {
			return (new StringBuffer()).append(key).append('=').append(value).toString();
		}

		public NicMapping(String key, String value) {
			this.key = key;
			this.value = value;
		}
	};

	/**
	 * Sets the key data type and the names of the attributes the keys are read from.
	 */
	public void setKeyAttributeNames(NetworkData key, List attrs);

	/**
	 * Sets the value data type and the names of the attributes the values are read from.
	 */
	public void setValueAttributeNames(NetworkData val, List attrs);

	/**
	 * Returns the mappings found in this entry.
	 */
	public NicMapping[] getMappings(String dn, Attributes attrs);

	/**
	 * Initializes the processor with the connection properties.
	 */
	public void init(Properties props);

	/**
	 * Used to detect if the reloading of the agent is required.
	 */
	public boolean isReloadRequired(ConfigEvent ev);
}
