/*
 * Reads LDAP entries through the inherited directory connection and turns each added or deleted
 * entry into key reports, or key/value reports, on the owning DirClientAgent. init stores the
 * agent and sets up the connection for the agent's number of data types. It then builds the
 * processors from the properties: either one combined mapping processor, or a key processor plus a
 * value processor when there are two data types. reportNewData and reportDeletedData choose their
 * path by which of these fields are set, so init must run before any entry is reported. On a
 * configuration change the processors are rebuilt before the reload decision is made.
 */
package net.jalnero.smgt.gateway.nic.agent.dir;

import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import net.jalnero.smgt.gateway.nic.agent.HostedAgent;
import net.jalnero.smgt.gateway.nic.agent.active.ActiveAgent;
import net.jalnero.smgt.gateway.nic.agent.active.NicDataSource;
import net.jalnero.smgt.gateway.nic.agent.util.DirConnection;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.Util;

/**
 * Directory connection that turns LDAP entries into data reported to the agent,
 * using configurable attribute processors.
 */
public class DirAgentConnection extends DirConnection implements NicDataSource {
	
	/**
	 * Default processor, named by AG_ATTR_PROCESSOR_DEFAULT. It reads every value of a single
	 * attribute, so an attribute with three values yields a three-element array.
	 */
	public static class DefaultAttributeProcessor implements DirAttributeProcessor {
		private String attrName;
		/**
		 * Returns null when the entry lacks the attribute or reading a value fails, and
		 * reportNewData then skips the entry. Each value is cast to String.
		 */
		public String[] getStringForms(String dn, Attributes attrs) {
			Attribute attribute = attrs.get(attrName);
			if (attribute == null) return null;
			String[] attrStrings = new String[attribute.size()];
			try {
				for (int i = 0; i < attribute.size(); i++)
					attrStrings[i] = (String) attribute.get(i);
				return attrStrings;
			} catch (NamingException e) {
				err.println("DefaultAttributeProcessor failed in accessing the ldap attributes for entry " + dn +
							" due to " + e);
				return null;
			}
		}

		public void setAttributeNames(NetworkData dataType, List attrNames) {
			// Exactly one name is accepted. Null, an empty list or two names such as cn and uid
			// throw before any entry is read.
			if (attrNames == null || attrNames.size() != 1)
				throw new IllegalArgumentException("Invalid number of attributes specified for the default " +
												   "attribute processor. Class only supports one attribute.");
			this.attrName = (String) attrNames.get(0);
		}
	}
												   

	/**
	 * Set only when no mapping processor is configured. It supplies the keys in both the one-type
	 * and the two-type paths.
	 */
	private DirAttributeProcessor keyProcessor;
	/**
	 * Built only for two data types when no mapping processor is configured.
	 */
	private DirAttributeProcessor valProcessor;
	/**
	 * Non-null only when the mapping property names a class. When set, it takes over from both
	 * per-attribute processors in reporting.
	 */
	private DirAttributeCombinedProcessor mappingProcessor;
	private DirClientAgent theAgent;
	
	/**
	 * Returns null when the property is absent, and instantiateProcessors then falls back to
	 * separate key and value processors. The named class needs a public no-argument constructor.
	 * Any failure to load or construct it is rethrown as a RuntimeException, while failures in
	 * init or the setters propagate as thrown.
	 */
	private final DirAttributeCombinedProcessor instantiateMappingProcessor(String propName,
																			List keyAttrs,
																			NetworkData key,
																			List valAttrs,
																			NetworkData value) {
		String classname = theProperties.getProperty(propName);
		DirAttributeCombinedProcessor processor = null;
		if (classname != null) {
			try {
				Class klass = Class.forName(classname);
				processor = (DirAttributeCombinedProcessor) klass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("Failed to instantiate attribute processor class: " + classname +
										   " due to " + e);
			} 
			processor.init(theProperties);
			processor.setKeyAttributeNames(key, keyAttrs);
			processor.setValueAttributeNames(value, valAttrs);
		}
		return processor;
	}

	private final DirAttributeProcessor instantiateAttrProcessor(String propName,
																 List attrs,
																 NetworkData data) {
		// Without the property the nested default class is loaded, so this method never returns
		// null.
		String classname = theProperties.getProperty(propName, DirAgentConstants.AG_ATTR_PROCESSOR_DEFAULT);
		DirAttributeProcessor processor = null;
		try {
			Class klass = Class.forName(classname);
			processor = (DirAttributeProcessor) klass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Failed to instantiate attribute processor class: " + classname +
									   " due to " + e);
		} 
		processor.setAttributeNames(data, attrs);
		return processor;
	}

	private final void instantiateProcessors() {
		List keyAttrs = Util.readDelimitedProperty(theProperties.getProperty(DirAgentConstants.AG_KEY_ATTR_NAMES_PR), ",");
		// Value attribute names are read, and a mapping processor considered, only when the agent
		// has two data types.
		if (theAgent.getNumOfDataTypes() == 2) {
			List valAttrs = Util.readDelimitedProperty(theProperties.getProperty(DirAgentConstants.AG_VAL_ATTR_NAMES_PR), ",");
			mappingProcessor = instantiateMappingProcessor(DirAgentConstants.AG_MAPPING_PROCESSOR_PR,
														   keyAttrs,
														   theAgent.getKeyDataType(),
														   valAttrs,
														   theAgent.getValDataType());
			if (mappingProcessor == null)
				valProcessor = instantiateAttrProcessor(DirAgentConstants.AG_VAL_PROCESSOR_PR,
														valAttrs,
														theAgent.getValDataType());
		}
		// With one data type this is the only processor built.
		if (mappingProcessor == null)
			keyProcessor = instantiateAttrProcessor(DirAgentConstants.AG_KEY_PROCESSOR_PR,
													keyAttrs,
													theAgent.getKeyDataType());
	}

	/**
	 * The agent must be a DirClientAgent or the cast fails. The superclass is initialized before
	 * the processors are built.
	 */
	public void init(ActiveAgent anAgent, Properties props) {
		theAgent = (DirClientAgent) anAgent;
		super.init(props, anAgent.getNumOfDataTypes());
		instantiateProcessors();
	}

	/**
	 * Rebuilds the processors from the new configuration first, so isReloadRequired consults the
	 * new mapping processor. A reload is reported when the connection settings, the mapping
	 * processor or the caller's flag call for one. Otherwise the directory listener is recreated
	 * here and false is returned.
	 */
	public boolean configChanged(ConfigEvent ev, boolean agentReloadReq) {
		init(theAgent, ev.getConfig());
		boolean reloadRequired = false;
		if (isReloadRequired(ev) || agentReloadReq) 
			reloadRequired = true;
		if (!reloadRequired)
			createDirListener();
		return reloadRequired;
	}

	protected void reportNewData(String dn, Attributes attrs) {
		if (mappingProcessor != null) {
			DirAttributeCombinedProcessor.NicMapping[] mappings = mappingProcessor.getMappings(dn, attrs);
			// A null mapping array means nothing is reported for the entry.
			for (int i = 0; mappings != null && i < mappings.length; i++)
				theAgent.reportNewData(mappings[i].getKey(), mappings[i].getValue());
		} else if (theAgent.getNumOfDataTypes() == 1) {
			String[] keys = keyProcessor.getStringForms(dn, attrs);
			// An entry without keys is logged and skipped rather than reported.
			if (keys == null) {
				info.println("Skipping entry " + dn + ". Entry has no key values defined or formats are invalid.");
				return;
			}
			for (int i = 0; i < keys.length; i++)
				theAgent.reportNewData(keys[i]);
		} else {
			String[] keys = keyProcessor.getStringForms(dn, attrs);
			String[] values = valProcessor.getStringForms(dn, attrs);
			if (keys == null || values == null) {
				// There is no netDataValue or a netDataKey or the format of these is invalid.
				info.println("Skipping entry " + dn +
						". Entry has no key/value attributes defined or formats are invalid.");
				return;
			}
			// Every key is paired with every value. Keys a and b with value x give two reports,
			// (a, x) and (b, x).
			for (int i = 0; i < keys.length; i++)
				for (int j = 0; j < values.length; j++)
					theAgent.reportNewData(keys[i], values[j]);
		}
	}

	/**
	 * For two data types each key is paired with every value: 2 keys and 3 values give 6
	 * deletions.
	 */
	protected void reportDeletedData(String dn, Attributes attrs, boolean notify) {
		if (mappingProcessor != null) {
			DirAttributeCombinedProcessor.NicMapping[] mappings = mappingProcessor.getMappings(dn, attrs);
			for (int i = 0; mappings != null && i < mappings.length; i++)
				theAgent.reportDeletedData(mappings[i].getKey(), mappings[i].getValue(), notify);
		} else if (theAgent.getNumOfDataTypes() == 1) {
			String[] keys = keyProcessor.getStringForms(dn, attrs);
			// Unlike reportNewData, a null key array is ignored without logging.
			for (int i = 0; keys != null && i < keys.length; i++)
				theAgent.reportDeletedData(keys[i], notify);
		} else {
			String[] keys = keyProcessor.getStringForms(dn, attrs);
			String[] values = valProcessor.getStringForms(dn, attrs);
			// Nothing is deleted unless both keys and values were found.
			if (keys == null || values == null) return;
			for (int i = 0; keys != null && i < keys.length; i++)
				for (int j = 0; j < values.length; j++)
					theAgent.reportDeletedData(keys[i], values[j], notify);
		}
	}

	/**
	 * True when the inherited connection check or the configured mapping processor asks for a
	 * reload.
	 */
	protected boolean isReloadRequired(ConfigEvent ev) {
		// Check to see if any of the connection settings have changed.
		boolean result = false;
		if (super.isReloadRequired(ev) ||
			(mappingProcessor != null && mappingProcessor.isReloadRequired(ev)))
			result = true;
		return result;
	}

	/**
	 * Exposes the agent that init stored, typed as HostedAgent.
	 */
	protected net.jalnero.smgt.gateway.nic.agent.HostedAgent getAgent() {
		return this.theAgent;
	}
}
