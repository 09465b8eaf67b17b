/*
 * Renders an interface service activation point as a DOM tree under a junos-e-sap element, using a
 * CliXMLHelper to build and serialize it. Both entry points go through appendSapElement, which
 * either makes the element the document root or hangs it under a given parent. The style string
 * picks the content: "detail" adds the classification context, the default provisioning set and
 * each user session, "brief" adds only the classification context, and any other value, null
 * included, leaves the element empty apart from its root attributes.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.ProvisioningSetXML;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceClassificationContextXml;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.session.UserSessionXmlWriter;

import org.w3c.dom.Element;

public class ServiceActivationPointXML
{
	/**
	 * Builds a fresh document whose root is the SAP element and returns it serialized.
	 */
	public static String toXML(InterfaceServiceActivationPoint i, String style)
	{
		CliXMLHelper helper = new CliXMLHelper();
		appendSapElement( i, helper, null, style);
		return helper.toXML();
	}

	/**
	 * With no helper, a new one is made and the SAP element becomes its root; with a helper, the
	 * element is appended under that helper's existing root, so several points can share one
	 * document. The helper used is returned.
	 */
	public static CliXMLHelper toXmlWithHelper(InterfaceServiceActivationPoint self, String style, CliXMLHelper helper)
	{
		if(helper == null) {
			helper = new CliXMLHelper();
			appendSapElement(self, helper, null, style);
		}
		else
			appendSapElement(self, helper, helper.getRoot(), style);
		return helper;
	}
	
	public static Element appendSapElement(InterfaceServiceActivationPoint i, CliXMLHelper helper, Element parent, String style)
	{
		Element currentElement = null;
		// Only a root element carries the sdx namespace declaration and the sdx:style attribute; a
		// nested element gets neither.
		if (parent == null) {
			helper.setRoot("junos-e-sap");
			currentElement = helper.getRoot();
			currentElement.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
			if (style != null)
				currentElement.setAttribute("sdx:style", style);
		}
		else {
			currentElement = helper.createElementNS("junos-e-sap");
			parent.appendChild(currentElement);
		}
		// Begin  <interface-classification-context>
		if ("detail".equals(style)) {
			InterfaceClassificationContext icc = i.getICC();
			if (icc != null && icc instanceof InterfaceClassificationContext) {
				Element child = InterfaceClassificationContextXml
						.buildInterfaceClassificationElement(i.getICC(),
								helper, currentElement, style);
				currentElement.appendChild(child);
			}
		}

		if ("brief".equals(style)) {
			InterfaceClassificationContext icc = i.getICC();
			if (icc != null && icc instanceof InterfaceClassificationContext) {
				Element child = InterfaceClassificationContextXml
						.buildInterfaceClassificationElement(i.getICC(),
								helper, currentElement, style);
				currentElement.appendChild(child);
			}
		}
		
		if ("detail".equals(style)) {
			ProvisioningSet pvs = i.getDefaultProvisioningSet();
			if (pvs != null && pvs instanceof ProvisioningSet) {
				Element child = ProvisioningSetXML.toXML(i
						.getDefaultProvisioningSet(), helper, currentElement,
						style);
				currentElement.appendChild(child);
			}
		}

		// Append the users session list
		if( "detail".equals( style )) {
			List sss = i.getAllSessions();
			if( sss != null ) {
				// Resolve the session list to a collection, whether it is a Map or a Collection
				Class cls = sss.getClass();
				Collection collection = null;
				// first sss is a Map?
				Class mapClass = ServiceActivationPointXML.mapClassRef;
				if (mapClass == null) {
					mapClass = ServiceActivationPointXML.loadClass("[Ljava.util.Map;", false);
					ServiceActivationPointXML.mapClassRef = mapClass;
				}
				if( mapClass.isAssignableFrom(cls) )
					collection = ((Map)sss).values();
				// lastly see if it is a Collection?
				Class collectionClass = ServiceActivationPointXML.collectionClassRef;
				if (collectionClass == null) {
					collectionClass = ServiceActivationPointXML.loadClass("[Ljava.util.Collection;", false);
					ServiceActivationPointXML.collectionClassRef = collectionClass;
				}
				// This check runs after the Map check, so it wins when the object is both; since
				// the sessions come back as a List, it always passes here.
				if( collectionClass.isAssignableFrom(cls) )
					collection = (Collection)sss;
				if( collection != null ) {
					Iterator iter = collection.iterator();
					while( iter.hasNext() )
						currentElement.appendChild(UserSessionXmlWriter.appendSessionXml((UserSession)iter.next(),helper,currentElement,style));
				}
			}
		}
		return currentElement;
	}

	 /**
	  * Loads the named class and, with isArray false, returns the element type of that array
	  * class, so a name like [Ljava.util.Map; yields java.util.Map. A missing class is rethrown as
	  * NoClassDefFoundError carrying the original exception as its cause.
	  */
	 static Class loadClass(String className, boolean isArray)
	 {
		try {
			Class clazz = Class.forName(className);
			if(isArray)
				return clazz;
			else
				return clazz.getComponentType();
		} catch( ClassNotFoundException e ) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	 }
	 static Class mapClassRef;
	 static Class collectionClassRef;}
