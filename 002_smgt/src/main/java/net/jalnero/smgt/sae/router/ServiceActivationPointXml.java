/*
 * Renders a service activation point as a service-activation-point element through CliXMLHelper.
 * The style string picks the content: "brief" adds interface-name and router-name children, and
 * "detail" hands off to a builder chosen by the runtime class of getImplClass(). Any other style,
 * null included, leaves the element without children. toXML builds a fresh document, while
 * renderInto either starts one or nests the element under the helper's existing root.
 */
package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class ServiceActivationPointXml
{

    public static String toXML(ServiceActivationPoint sap, String style)
    {
	CliXMLHelper helper = new CliXMLHelper();
	buildElement(sap, helper, null, style);
	return helper.toXML();
    }

    public static CliXMLHelper renderInto(ServiceActivationPoint sap, 
					  String style,
					  CliXMLHelper helper)
    {
	// Without a helper the point becomes the root of a new document; with one it is nested under
	// that helper's root element.
	if (helper == null)
	{
	    helper = new CliXMLHelper();
	    buildElement(sap, helper, null, style);
	}
	else
	{
	    buildElement(sap, helper, helper.getRoot(), style);
	}
	return helper;
    }
    public static Element buildElement(ServiceActivationPoint sap, 
				       CliXMLHelper helper,
				       Element root,
				       String style)
    {
	Element sap_element;
	// Only a root element gets the sdx namespace declaration and the style attribute; a nested one
	// is made with createElementNS and gets neither attribute.
	if (root == null)
	{
	    helper.setRoot("service-activation-point");
	    sap_element = helper.getRoot();
	    sap_element.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
	    if (style != null)
	    {
		sap_element.setAttribute("sdx:style", style);
	    }
	}
	else
	{
	    sap_element = helper.createElementNS("service-activation-point");
	    root.appendChild(sap_element);
	}

	if ("brief".equals(style) && sap.getInterfaceName() != null)
	{
	    sap_element.appendChild(helper.createElement("interface-name", sap.getInterfaceName()));
	}

	if ("detail".equals(style))
	{
	    // The detail blocks test getImplClass() against four implementation classes in turn and
	    // append the element returned by the matching builder; a null implementation adds nothing.
	    ServiceActivationPoint impl = sap.getImplClass();
	    if (impl != null)
	    {
		if (impl instanceof net.jalnero.smgt.sae.router.sim.SimServiceActivationPoint)
		{
		    sap_element.appendChild(net.jalnero.smgt.sae.router.sim.SimSapXml.buildXml((net.jalnero.smgt.sae.router.sim.SimServiceActivationPoint)sap.getImplClass(), helper, sap_element, style));
		}
	    }
	}

	if ("detail".equals(style))
	{
	    ServiceActivationPoint impl = sap.getImplClass();
	    if (impl != null)
	    {
		if (impl instanceof net.jalnero.smgt.sae.router.pcmm.PcmmSAP)
		{
		    sap_element.appendChild(net.jalnero.smgt.sae.router.pcmm.PcmmSAPXml.buildElement((net.jalnero.smgt.sae.router.pcmm.PcmmSAP)sap.getImplClass(), helper, sap_element, style));
		}
	    }
	}

	// In brief style router-name follows interface-name; either is skipped when its value is null.
	if ("brief".equals(style) && sap.getRouterName() != null)
	{
	    sap_element.appendChild(helper.createElement("router-name", sap.getRouterName()));
	}

	if ("detail".equals(style))
	{
	    ServiceActivationPoint impl = sap.getImplClass();
	    if (impl != null)
	    {
		if (impl instanceof net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint)
		{
		    sap_element.appendChild(net.jalnero.smgt.sae.router.junos.RouterXmlBuilder.buildXml((net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint)sap.getImplClass(), helper, sap_element, style));
		}
	    }
	}

	if ("detail".equals(style))
	{
	    ServiceActivationPoint impl = sap.getImplClass();
	    if (impl != null)
	    {
		if (impl instanceof net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint)
		{
		    sap_element.appendChild(net.jalnero.smgt.sae.router.junose.state.ServiceActivationPointXML.appendSapElement((net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint)sap.getImplClass(), helper, sap_element, style));
		}
	    }
	}

	return sap_element;
    }
}
