/*
 * Renders a SimServiceActivationPoint as an XML element named sim-SAP. toXml and writeXml decide
 * whether the element starts a new document or goes under an existing helper's root, then delegate
 * to buildXml. In detail style the element holds the interface classification context, the default
 * provisioning set and one child per user session. In brief style it holds only the classification
 * context, and other styles give an empty element. Nested content comes from the XML writers of
 * those types, each given this element as parent.
 */
package net.jalnero.smgt.sae.router.sim;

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

public class SimSapXml
{

    /**
     * Lazily filled holders for the Map and Collection class objects; access is unsynchronized,
     * but a race only makes two threads load and store the same Class.
     */
    static Class mapClassCache;
    static Class collectionClassCache;

    public SimSapXml()
    {
    }

    /**
     * Builds into a new helper, so the element is the document root, and returns the serialized
     * text.
     */
    public static String toXml(SimServiceActivationPoint sap, String style)
    {
        CliXMLHelper helper = new CliXMLHelper();
        buildXml(sap, helper, null, style);
        return helper.toXML();
    }

    /**
     * A null helper gets a new document; otherwise the element goes under the helper's root, and
     * that same helper is returned.
     */
    public static CliXMLHelper writeXml(SimServiceActivationPoint sap, String style, CliXMLHelper helper)
    {
        if(helper == null)
        {
            helper = new CliXMLHelper();
            buildXml(sap, helper, null, style);
        } else
        {
            buildXml(sap, helper, helper.getRoot(), style);
        }
        return helper;
    }

    public static Element buildXml(SimServiceActivationPoint sap, CliXMLHelper helper, Element parent, String style)
    {
        Object tchild = null;
        Element root;
        // Only a root element declares the sdx namespace and records the style attribute.
        if(parent == null)
        {
            helper.setRoot("sim-SAP");
            root = helper.getRoot();
            root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if(style != null)
                root.setAttribute("sdx:style", style);
        } else
        {
            root = helper.createElementNS("sim-SAP");
            parent.appendChild(root);
        }
        // The detail block here and the brief block below both write the classification context,
        // so exactly one of them adds it for those two styles.
        if("detail".equals(style))
        {
            InterfaceClassificationContext tiicc = sap.getICC();
            if(tiicc != null && (tiicc instanceof InterfaceClassificationContext))
                root.appendChild(InterfaceClassificationContextXml.buildInterfaceClassificationElement(sap.getICC(), helper, root, style));
        }
        if("brief".equals(style))
        {
            InterfaceClassificationContext briicc = sap.getICC();
            if(briicc != null && (briicc instanceof InterfaceClassificationContext))
                root.appendChild(InterfaceClassificationContextXml.buildInterfaceClassificationElement(sap.getICC(), helper, root, style));
        }
        // The default provisioning set is written in detail style only.
        if("detail".equals(style))
        {
            ProvisioningSet tdPs = sap.getDefaultProvisioningSet();
            if(tdPs != null && (tdPs instanceof ProvisioningSet))
                root.appendChild(ProvisioningSetXML.toXML(sap.getDefaultProvisioningSet(), helper, root, style));
        }
        if("detail".equals(style))
        {
            List allSessions = sap.getAllSessions();
            if(allSessions != null)
            {
                Class allSessionsClass = allSessions.getClass();
                Collection allSessionsCollection = null;
                Class mapClass = mapClassCache;
                if(mapClass == null)
                {
                    // The array-class name resolves to Map[], and loadClass with false returns its
                    // component type, so the cache ends up holding Map itself.
                    mapClass = mapClassCache = loadClass("[Ljava.util.Map;", false);
                }
                // A List that also implements Map would supply its values here.
                if(mapClass.isAssignableFrom(allSessionsClass))
                {
                    allSessionsCollection = ((Map)allSessions).values();
                }
                Class _clsColl = collectionClassCache;
                if(_clsColl == null)
                {
                    collectionClassCache = _clsColl = loadClass("[Ljava.util.Collection;", false);
                }
                // Every List is a Collection, so this check succeeds for any non-null list and
                // replaces Map values chosen above with the list itself.
                if(_clsColl.isAssignableFrom(allSessionsClass))
                {
                    allSessionsCollection = (Collection)allSessions;
                }
                if(allSessionsCollection != null)
                {
label0:
                    {
                        // Iterates until the iterator is exhausted, then breaks out of the labeled
                        // block. Each element must be a UserSession, or the cast throws
                        // ClassCastException.
                        Iterator i$ = allSessionsCollection.iterator();
                        do
                        {
                            if(!i$.hasNext())
                                break label0;
                            UserSession session = (UserSession)i$.next();
                            root.appendChild(UserSessionXmlWriter.appendSessionXml(session, helper, root, style));
                        } while(true);
                    }
                }
            }
        }
        return root;
    }

    // Loads the named class; unless isArray is set, returns the component type of the array class.
    static Class loadClass(String cls, boolean isArray)
    {
        // For example, "[Ljava.util.Collection;" with isArray false yields Collection.class, while
        // true would return the array class itself.
        try
        {
            Class valTypeCls = Class.forName(cls);
            if(!isArray)
                valTypeCls = valTypeCls.getComponentType();
            return valTypeCls;
        }
        catch(ClassNotFoundException e)
        {
            // A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as
            // its cause, an unchecked error callers need not declare.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
}
