/*
 * Builds CLI XML for a Service, either as a new "service" root that carries the namespace and an
 * optional style attribute or as a child appended under an existing element. The style decides the
 * content. "brief" writes the name and active count. "detail" also writes activation errors,
 * activations, the definition maps and deactivations. Any other style, including null, produces an
 * empty service element. The service object's monitor is held while its values are read.
 */
package net.jalnero.smgt.sae.service;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class ServiceXmlBuilder {
    /**
     * Always starts a fresh document with "service" as its root.
     */
    public static String toXml(Service s,String style) {

        CliXMLHelper oXML = new CliXMLHelper();
        buildElement(s, oXML, null,style);
        return oXML.toXML();
    }

    /**
     * With no helper, a new document is created with a "service" root. Otherwise the service
     * element is appended under the helper's current root and the same helper is returned.
     */
    public static CliXMLHelper toXml(Service service, String style, CliXMLHelper oXML) {
        if (oXML==null) {
            oXML = new CliXMLHelper();
            buildElement(service, oXML, null, style);
        } else {
            buildElement(service, oXML, oXML.getRoot(),style);
        }
             
        return oXML;
    }

    /**
     * builds the XML information for a service.
     * @param service - Service
     * @param oXML - XMLHelper
     * @param element - parent element, or <code>null</code> to create a <code>service</code> root
     * @param style -possible Value <code>detail</code>, <code>brief</code> or <code>null</code>
     */
    public static Element buildElement(Service service, CliXMLHelper oXML, Element element, String style) {
        Element sElement = null;
        if (element==null) {
            oXML.setRoot("service");
            sElement = oXML.getRoot(); 
            sElement.setAttribute("xmlns:sdx","http://xml.jalnero.net/sdx");

            if (style!=null)
                sElement.setAttribute("sdx:style",style);
            
        } else {
            sElement = oXML.createElementNS("service");
            element.appendChild(sElement);
        }

        // Holding the service's monitor keeps the counters and definition consistent with any
        // other code that synchronizes on the same instance.
        synchronized(service) {
         
            // Detail output order: name, num-currently-active, activation-errors, activations,
            // attributes, deactivations; brief output stops after num-currently-active.
            if ("detail".equals(style)){
                if (service.getName() != null)
                sElement.appendChild(oXML.createElement("name", service.getName()));
            }
            
            if ("brief".equals(style)){
                if (service.getName() != null)
                sElement.appendChild(oXML.createElement("name", service.getName()));
            }                 

            if ("detail".equals(style)) 
                sElement.appendChild(oXML.createElement("num-currently-active", Integer.toString(service.numCurrentlyActive())));
            
            if ("brief".equals(style)) 
                sElement.appendChild(oXML.createElement("num-currently-active",
                                                        Integer.toString(service.numCurrentlyActive())));
            
            if ("detail".equals(style)) 
                sElement.appendChild(oXML.createElement("activation-errors",
                                                        Integer.toString(service.activationErrors())));
            
            if ("detail".equals(style)) 
                sElement.appendChild(oXML.createElement("activations",
                                                        Integer.toString(service.activations())));
            

            // Each definition entry becomes one map element, and each non-null key/value pair
            // becomes one mapelem element inside it.
            if ("detail".equals(style)) {
                List sDef = service.getDefinition();
                if (sDef!=null) {
                    Element attrs = oXML.createElement("attributes");
                    sElement.appendChild(attrs);
                    
                    Iterator it = sDef.iterator();
                    while (it.hasNext()) {
                        Map m = (Map) it.next();
                        
                        Element mapElem = oXML.createElementSdxNS("map");
                        attrs.appendChild(mapElem);
                        Iterator i2 = m.entrySet().iterator();
                        while (i2.hasNext()) {
                            Map.Entry  me = (Map.Entry)i2.next();
                            String key = me.getKey().toString();
                            Object value = me.getValue();
                            // Pairs with a null value are skipped and produce no mapelem.
                            if (key!=null && value !=null) {
                                Element mapelemE = oXML.createElementSdxNS("mapelem");
                                mapelemE.appendChild(oXML.createElementSdxNS("key",key));
                                // A String[] value such as {"x","y"} gives two value elements
                                // under one key; any other value is passed as a single object.
                                if (value instanceof String[]) {
                                    String[] ss = (String[]) value;
                                    for (int i=0;i<ss.length;i++) {
                                        mapelemE.appendChild(oXML.createElementSdxNS("value", ss[i]));
                                    }
                                } else {
                                    mapelemE.appendChild(oXML.createElementSdxNS("value", value));
                                }
                                mapElem.appendChild(mapelemE);
                            }
                        }
                    }
                }
            }

            if ("detail".equals(style)) 
                sElement.appendChild(oXML.createElement("deactivations",
                                                        Integer.toString(service.deactivations())));
        }
        return sElement;
    }    
}
