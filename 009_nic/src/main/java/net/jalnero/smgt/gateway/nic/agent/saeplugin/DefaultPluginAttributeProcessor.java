/*
 * Renders one configured plugin attribute from a list of name/value pairs as text.
 * setAttributeNames must run first to store that attribute. getStringForm then formats the first
 * matching pair by its value type: IP attributes go through AgentUtil, and opaque bytes become a
 * tagged Base64 string.
 */
package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import net.jalnero.smgt.gateway.nic.agent.AgentUtil;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginAttributeType;

/**
 * Default processor used for mapping NIC data to SAE 
 * attributes.
 */

public class DefaultPluginAttributeProcessor
	implements PluginAttributeProcessor {
	
	/**
	 * Set only by setAttributeNames; getStringForm dereferences it, so calling that first throws
	 * NullPointerException.
	 */
	private PluginAttribute aAttName;
	
	/**
	 * Set the attribute name that this processor will generate.
	 * This class only supports one attribute.
	 */
	public void setAttributeNames(NetworkData dataType,
		        PluginAttribute[] attrNames) {
		// Exactly one attribute is accepted; null, empty and multi-element arrays are rejected.
		if(attrNames == null || attrNames.length != 1) {
			throw new IllegalArgumentException("Invalid number of attributes specified for the default "+
				"attribute processor. Class only supports one attribute.");
		}
		this.aAttName = attrNames[0];
	}
	
	
	/**
	 * Converts the value into human readable form.
	 */
	public String getStringForm(NameValue[] aAttrs) {
		for(int i=0; i < aAttrs.length; i++) {
			// Attributes match by enum int value, so the first matching pair wins and later
			// duplicates are never read.
			if(aAttrs[i].name.value() == aAttName.value()) {
				// attributes 6 and 30 carry IP addresses
				if(aAttName.value() == PluginAttribute._PA_USER_IP_ADDRESS ||
					aAttName.value() == PluginAttribute._PA_NAS_IP) {
					// If the IP conversion throws, the exception is swallowed and formatting falls
					// through to the type switch.
					try {
						return AgentUtil.intIpToStringIp(aAttrs[i].value.longVal());
					} catch (Exception ignored) {}
				}
				switch (aAttrs[i].value.discriminator().value()) {
				case PluginAttributeType._PAT_LONG:
					return Integer.toString(aAttrs[i].value.longVal());
				case PluginAttributeType._PAT_LONG_LONG:
					return Long.toString(aAttrs[i].value.longLongVal());
				case PluginAttributeType._PAT_STRING:
					return aAttrs[i].value.stringVal();
				// Three opaque bytes encode to four Base64 characters, returned after the {BASE64}
				// prefix.
				case PluginAttributeType._PAT_OPAQUE:
					final String val =
						Base64.encode(aAttrs[i].value.opaqueVal());
					return "{BASE64}" + val;
				default:
					throw new IllegalArgumentException("String, numerical and opaque "
													   +"data are the only attribute types supported");
				}
			}
		}
		// Also reached for an empty array; a null array throws instead.
		return null;
	}

}
