package net.jalnero.smgt.sae.router;

import java.util.List;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.plugin.StateSynchronizable;

/**
 * Defines a Service Activation Point, a logical place defined by either a
 *  port, an interface, or in case of more abstraction, by an endpoint
 *  configuration unit.
 *
 *
 */
public interface ServiceActivationPoint extends StateSynchronizable {
    public InterfaceClassificationContext getICC();
    public String getRouterName();
    public String getInterfaceName();
    public RouterDriver getRouterDriver();
    public ProvisioningSet getDefaultProvisioningSet();
    public InterfaceSession getInterfaceSession();
    public void setInterfaceSession(InterfaceSession interfaceSession);
    public void publishStartEvent();
    public void publishStopEvent();
    public void publishInterimEvent();
    public void toXML(SAEObjectXMLHelper helper);
    /**
     * ServiceActivationPointXml tests this result with instanceof to choose the "detail" renderer.
     * Null, or an unmatched type, adds no detail.
     */
    public ServiceActivationPoint getImplClass();

    public InterfaceCapabilities getInterfaceCapabilities();
    public boolean isManaged();
    /**
     * Raw List, so element type is unchecked at compile time.
     */
    public List getAllSessions();

}
