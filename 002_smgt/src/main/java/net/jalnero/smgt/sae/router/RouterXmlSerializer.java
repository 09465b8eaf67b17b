/*
 * Renders a RouterDriverList as a routers XML element through CliXMLHelper, either as the root of
 * a new document or nested under an existing root. toXml and toXmlInto both delegate to
 * appendRouters, which adds one child per driver from RouterDriverXml when the style is detail or
 * brief.
 */
package net.jalnero.smgt.sae.router;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * <p>A RouterXmlSerializer serialize router (use RouterDriver) info to XML.</p>
 */
public class RouterXmlSerializer 
{

/**
 * Starts a new document with routers as its root and returns it serialized as text.
 */
public static String toXml(RouterDriverList routerDrivers, String xmlStyle) 
{
   CliXMLHelper xml = new CliXMLHelper();
   
   appendRouters(routerDrivers, xml, null, xmlStyle);
   
   return xml.toXML();
}

public static CliXMLHelper toXmlInto(RouterDriverList routerDrivers, String xmlStyle,
   CliXMLHelper xmlHelper) 
{
   CliXMLHelper ret = null;
   
   // With no helper, a new document is started and routers becomes its root. Otherwise routers is
   // nested under the given helper's root, and that same helper is returned.
   if (xmlHelper == null) {
      ret = new CliXMLHelper();
      appendRouters(routerDrivers, ret, null, xmlStyle);
   } else {
      ret = xmlHelper;
      appendRouters(routerDrivers, ret, ret.getRoot(), xmlStyle);
   }
   return ret;
}

public static Element appendRouters(RouterDriverList routerDrivers,
   CliXMLHelper xmlHelpr, Element parent, String xmlStyle) 
{
   Element routers = null;
   
   // A null parent makes routers the document root, with the sdx namespace declaration and, when a
   // style is given, the sdx:style attribute.
   if (parent == null) {
      xmlHelpr.setRoot("routers");
      routers = xmlHelpr.getRoot();
      routers.setAttribute("xmlns:sdx", "http://xml.vendor.example/sdx");
      if (xmlStyle != null) {
         routers.setAttribute("sdx:style", xmlStyle);
      }
   } else {
      routers = xmlHelpr.createElementNS("routers");
      parent.appendChild(routers);
   }
   
   //Start translating router elements
   if ("detail".equals(xmlStyle)) {
      // Detail and brief run the same steps; any other style, including null, leaves routers with
      // no children.
      List objects = routerDrivers.getRouters();
      
      if (objects != null) {
         Class objC = objects.getClass();
		 Collection collObj = null;
		 // objects is declared a List, so the Collection test below always matches and, coming
		 // second, sets collObj.
		 if((mapClass==null?(mapClass=loadClass("[Ljava.util.Map;", false)):mapClass).isAssignableFrom(objC)) {
			collObj = ((Map)objects).values();
		 }
		 if((collectionClass==null?(collectionClass=loadClass("[Ljava.util.Collection;", false)):collectionClass).isAssignableFrom(objC)) {
			collObj = (Collection)objects;
		 }
		 
		 if(collObj != null){
			 Iterator iterator = collObj.iterator();
			 while (iterator.hasNext()) {
				RouterDriver object = (RouterDriver)iterator.next();
				routers.appendChild(RouterDriverXml.buildRouterDriverElement(object, xmlHelpr, routers, xmlStyle));
			 }
         }
      }
   }
   
   if ("brief".equals(xmlStyle)) {
      List objects = routerDrivers.getRouters();
      
      if(objects!=null){
         Class objC = objects.getClass();
		 Collection collObj = null;
		 if((mapClass==null?(mapClass=loadClass("[Ljava.util.Map;", false)):mapClass).isAssignableFrom(objC)) {
			collObj = ((Map)objects).values();
		 }
		 if((collectionClass==null?(collectionClass=loadClass("[Ljava.util.Collection;", false)):collectionClass).isAssignableFrom(objC)) {
			collObj = (Collection)objects;
		 }
		 
		 if(collObj != null){
			 Iterator iterator = collObj.iterator();
			 while (iterator.hasNext()) {
				RouterDriver object = (RouterDriver)iterator.next();
				routers.appendChild(RouterDriverXml.buildRouterDriverElement(object, xmlHelpr, routers, xmlStyle));
			 }
         }
      }
   }
   return routers;
}

static Class mapClass;  
static Class collectionClass;

/**
 * With mulDimArray false, returns the component type, so the descriptor [Ljava.util.Map; yields
 * Map itself. A missing class is rethrown as NoClassDefFoundError with the cause attached.
 */
static Class loadClass(String className, boolean mulDimArray) {
	try {
		Class c = Class.forName(className);
		if(!mulDimArray)c = c.getComponentType();
		return c;
	} catch(ClassNotFoundException e) {
		throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
	}
}

}
