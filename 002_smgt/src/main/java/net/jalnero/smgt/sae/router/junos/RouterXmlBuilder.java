package net.jalnero.smgt.sae.router.junos;

import java.util.Iterator;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.ProvisioningSetXML;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.session.UserSessionXmlWriter;

import org.w3c.dom.Element;

/**
 * Renders the JUNOS details of a service activation point for the CLI: its identifier,
 * whether its session is active, its default provisioning set and, in detail style,
 * the user sessions on it.
 */
public class RouterXmlBuilder {

    private RouterXmlBuilder() {
    }

    public static Element buildXml(AbstractJunosServiceActivationPoint sap, CliXMLHelper helper, Element parent, String style) {
        Element e = helper.createElementNS("junos-sap");
        e.appendChild(helper.createElement("identifier", sap.getIdentifier()));
        e.appendChild(helper.createElement("session-active", String.valueOf(sap.isSessionActive())));
        ProvisioningSet ps = sap.getDefaultProvisioningSet();
        if (ps != null)
            e.appendChild(ProvisioningSetXML.toXML(ps, helper, e, style));
        if ("detail".equals(style)) {
            for (Iterator it = sap.getAllSessions().iterator(); it.hasNext();)
                e.appendChild(UserSessionXmlWriter.appendSessionXml((UserSession) it.next(), helper, e, style));
        }
        return e;
    }
}
