package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.router.junose.state.SharedContext;
import net.jalnero.smgt.sae.router.junose.state.SharedContextXML;

import org.w3c.dom.Element;

/**
 * Builds the JUNOSe (COPS-PR) driver details of a router: its shared policy context, its state
 * synchronization, its hot-standby role and its job queue.
 */
final class RouterXml {

    /**
     * Without a parent, the element is the root of the document, with the sdx namespace and the
     * optional style; with a parent, it is a plain child without them.
     */
    static Element buildElement(JunoseRouterDriver driver, CliXMLHelper helper, Element parent, String style) {
        Element result;
        if (parent == null) {
            helper.setRoot("junos-e-router-driver");
            result = helper.getRoot();
            result.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (style != null)
                result.setAttribute("sdx:style", style);
        } else {
            result = helper.createElementNS("junos-e-router-driver");
            parent.appendChild(result);
        }
        SharedContext shared = driver.getPolicyContext();
        if (shared != null)
            result.appendChild(SharedContextXML.appendSharedContextElement(shared, helper, result, style));
        StateSynchronizer sync = driver.getStateSync();
        if (sync != null)
            result.appendChild(StateSyncXml2.appendState(sync, helper, result, style));
        SaeRole role = driver.getConnectionStatus();
        if (role != null)
            result.appendChild(HotstandbyXml.buildElement(role, helper, result, style));
        if (driver.getJobQueue() != null)
            result.appendChild(JobQueueXml.appendJobQueue(driver.getJobQueue(), helper, result, style));
        return result;
    }

    private RouterXml() {
    }
}
