/*
 * Builds a CLI XML element named interface from an ICC's getters, adding one child per field that
 * has text; the brief style limits it to the four name fields.
 */
package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Renders the fields of a DefaultICC (or subclass) for CLI output as an "interface"
 * element; brief style shows the names only.
 */
public class DefaultIccXml {

    private DefaultIccXml() {
    }

    public static Element appendIccElements(DefaultICC icc, CliXMLHelper helper, Element parent, String style) {
        Element e = helper.createElementNS("interface");
        add(e, helper, "interface-name", icc.getInterfaceName());
        add(e, helper, "if-alias", icc.getIfAlias());
        add(e, helper, "if-desc", icc.getIfDesc());
        add(e, helper, "nas-port-id", icc.getNasPortId());
        // Only the exact text "brief" shortens the output; a null or any other style gives all
        // fields.
        if (!"brief".equals(style)) {
            add(e, helper, "if-index", String.valueOf(icc.getIfIndex()));
            add(e, helper, "interface-type", icc.getInterfaceType());
            // Addresses are written as host-address text; a null address passes null, which add
            // skips.
            add(e, helper, "ip-address", icc.getIpAddress() == null ? null : icc.getIpAddress().getHostAddress());
            add(e, helper, "ip-mask", String.valueOf(icc.getIpMask()));
            add(e, helper, "nas-ip", icc.getNasIp() == null ? null : icc.getNasIp().getHostAddress());
            add(e, helper, "session-id", icc.getSessionId());
            add(e, helper, "login-name", icc.getPppLoginName());
            add(e, helper, "service-bundle", icc.getServiceBundle());
            add(e, helper, "radius-class", icc.getRadiusClass());
        }
        return e;
    }

    private static void add(Element e, CliXMLHelper helper, String tag, String value) {
        // Null and empty values produce no child, so a field that is absent leaves no empty tag.
        if (value != null && value.length() > 0)
            e.appendChild(helper.createElement(tag, value));
    }
}
