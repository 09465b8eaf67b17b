package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import net.jalnero.smgt.gateway.nic.data.LoginName;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;

/**
 * Processor for domain name. The login name
 * contains only the user name and the domain
 * is taken from a separate attribute; both are
 * combined into one string.
 */

public class DomainProcessor
	implements PluginAttributeProcessor {
	
	private PluginAttribute domainAttribute;
	private PluginAttribute loginAttribute;
	
	/**
	 * Set the attribute name that this processor will generate.
	 * Expect username and domain name as parameter.
	 * LoginName data type is expected as input for the attribute generation.
	 */
	public void setAttributeNames(NetworkData dataType,
		        PluginAttribute[] attrNames) {
		if(attrNames == null || attrNames.length != 2) {
			throw new IllegalArgumentException("Invalid number of attributes specified for the DomainProcessor "+
				"attribute processor. Class only supports two attribute.");
		}
		if(!(dataType instanceof LoginName)) {
			throw new IllegalArgumentException("Invalid data type expected.");
		}
		// Order does not matter: value 15 is taken as the domain attribute and value 7 as the
		// login attribute; both must be present.
		for(int i=0;  i < 2; i++) {
			if(attrNames[i].value() == PluginAttribute._PA_DOMAIN) {
				domainAttribute = attrNames[i]; 
			} else if(attrNames[i].value() == PluginAttribute._PA_LOGIN_NAME) {
				loginAttribute = attrNames[i];
			}
		}
		if(loginAttribute == null || domainAttribute == null) {
			throw new IllegalArgumentException("Invalid attributes specifed.");
		}
	}
	
	
	/**
	 * Converts the value into human readable form.
	 * Returns null if no login name is found.
	 */
	public String getStringForm(NameValue[] aAttrs) {
		String domain = null;
		String loginName = null;
		// If an attribute appears more than once, the last occurrence wins.
		for(int i=0; i < aAttrs.length; i++) {
			if(aAttrs[i].name.value() == this.domainAttribute.value()) {
				domain = aAttrs[i].value.stringVal();
			} else if(aAttrs[i].name.value() == this.loginAttribute.value()) {
				
				loginName = aAttrs[i].value.stringVal();
			}	
		}
		if(loginName == null) {
			return null;
		}
		// Login and domain are joined by one space, e.g. "user" and "dom" give "user dom"; without
		// a domain, only the login is returned.
		return domain == null ? loginName : (loginName + ' ' + domain);
	}
}
