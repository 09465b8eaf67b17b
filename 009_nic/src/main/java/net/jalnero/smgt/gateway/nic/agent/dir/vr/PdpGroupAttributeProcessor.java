/*
 * Turns one directory entry's pdpGroup attribute into VR string forms. setAttributeNames checks
 * the configuration before use: the data type must be Vr, and exactly one attribute, pdpGroup,
 * must be named. getStringForms then prefixes each pdpGroup value with "default@". It returns null
 * when the attribute is missing or any step fails.
 */
package net.jalnero.smgt.gateway.nic.agent.dir.vr;

import java.util.List;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import net.jalnero.smgt.gateway.nic.agent.dir.DirAttributeProcessor;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.Vr;
import net.jalnero.smgt.lib.logging.LogWriter;

public class PdpGroupAttributeProcessor
    implements DirAttributeProcessor {
    public static final String VR_NAME_LDAP_ATTR = "pdpGroup";
    
    private static LogWriter error = LogWriter.getLogWriter(
        "PdpGroupAttributeProcessor",
        (byte) 50);

    /**
     * Method that sets the dat atype and attribute name
     * to be used by the attribute processor.
     */
    public void setAttributeNames(NetworkData dataType, List attrNames) {
        // The type check runs before the attribute list checks, so a wrong data type is reported
        // even if the list is also invalid.
        if (!(dataType instanceof Vr)) {
            throw new RuntimeException(new StringBuffer("Invalid NetworkData (").
                                           append(dataType.getTypeName()).append("). ").
                                           append("PdpGroupAttributeProcessor only supports Vr type.").
                                           toString());
        }
        
        // verifies if attribute name passed is supported or not
        if ((attrNames == null) || (attrNames.size() != 1)) {
            throw new RuntimeException("Invalid number of attributes passed to the PdpGroupAttributeProcessor.");
        }
        
        String attr = (String)attrNames.get(0);
        // The name is matched ignoring case, so "PDPGROUP" is accepted. It is only validated,
        // never stored.
        if (!attr.equalsIgnoreCase(VR_NAME_LDAP_ATTR)) {
            throw new RuntimeException(new StringBuffer("Invalid attribute name ").append(attr)
                                           .append(" passed to the PdpGroupAttributeProcessor. ").
                                           append("Class only supports the ").append(VR_NAME_LDAP_ATTR)
                                           .append(" attribute.").toString());
        }
    }

    public String[] getStringForms(String dnString, Attributes attrs) {
        try {
            // Always reads the fixed pdpGroup name, whatever case was passed to setAttributeNames.
            Attribute attr = attrs.get(VR_NAME_LDAP_ATTR);
            if (attr == null) {
                return null;
            }
            
            // Builds one string form per value, in attribute order. For example, the value "g1"
            // gives "default@g1". An attribute with zero values gives an empty array, not null.
            String[] vrNames = new String[attr.size()];
            for (int i = 0; i < attr.size(); i++) {
                vrNames[i] = new StringBuffer("default@")
                    .append((String)attr.get(i)).toString();
            }
            
            return vrNames;
        } catch (Exception e) {
            error.println(new StringBuffer("Failed to process attributes ").
                              append(attrs).append(" for entry ").
                              append(dnString).append("due to ").
                              append(e).toString());
        }

        return null;        
    }
}
