/*
 * Turns a directory entry into VR string forms of the form "vrName@routerPart". setAttributeNames
 * checks that the data type is Vr and that exactly one attribute, virtualRouterName, is named.
 * getStringForms takes the router part from the entry DN's orderedCimKeys component. It takes the
 * VR names from the entry's virtualRouterName attribute and joins each with the router part. It
 * returns null when either piece is missing or any step fails, so no partial result is published.
 */
package net.jalnero.smgt.gateway.nic.agent.dir.vr;

import java.util.List;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import net.jalnero.smgt.gateway.nic.agent.dir.DirAttributeProcessor;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.Vr;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;

public class VrAttributeProcessor
    implements DirAttributeProcessor {
    public static final String VR_NAME_LDAP_ATTR = "virtualRouterName";
    public static final String ERX_NAME_LDAP_ATTR = "orderedCimKeys";

    private static LogWriter error = LogWriter.getLogWriter(
        "VrAttributeProcessor",
        (byte) 50);
    
    /**
     * Method that sets the dat atype and attribute name
     * to be used by the attribute processor.
     */
    public void setAttributeNames(NetworkData dataType, List attrNames) {
        // The type is checked before the attribute list, so an unsupported data type is reported
        // first.
        if (!(dataType instanceof Vr)) {
            throw new RuntimeException(new StringBuffer("Invalid NetworkData (").
                                           append(dataType.getTypeName()).append(").").
                                           append("VrAttributeProcessor only supports Vr type.").
                                           toString());
        }
        
        // verifies if attribute name passed is supported or not
        if ((attrNames == null) || (attrNames.size() != 1)) {
            throw new RuntimeException("Invalid number of attributes passed to the VrAttributeProcessor.");
        }
        
        String attr = (String)attrNames.get(0);
        // The name is compared ignoring case and is not stored. getStringForms always reads the
        // fixed constant.
        if (!attr.equalsIgnoreCase(VR_NAME_LDAP_ATTR)) {
            throw new RuntimeException(new StringBuffer("Invalid attribute name ").append(attr)
                                           .append(" passed to the VrAttributeProcessor. ").
                                           append("Class not supports the ").append(VR_NAME_LDAP_ATTR).
                                           append(" attribute.").toString());
        }
    }

    public String[] getStringForms(String dnString, Attributes attrs) {
        try {
            // A DN that cannot be parsed goes to the catch block below and yields null.
            DN vrDN = new DN(dnString);
            String erxName = vrDN.getComponentValue(ERX_NAME_LDAP_ATTR);
            Attribute attr = attrs.get(VR_NAME_LDAP_ATTR);
            
            // if there is no erx name or no attribute we don't
            // have anything to publish...
            if ((erxName == null) || (attr == null)) {
                return null;
            }
            
            // Builds one form per attribute value. With values "vr1" and "vr2" and an
            // orderedCimKeys value of "r1", the result is "vr1@r1" and "vr2@r1". A value-less
            // attribute gives an empty array.
            String[] vrNames = new String[attr.size()];
            for (int i = 0; i < attr.size(); i++) {
                vrNames[i] = new StringBuffer()
                                 .append((String)attr.get(i))
                                 .append('@').append(erxName)
                                 .toString();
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
