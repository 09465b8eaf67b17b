/*
 * Manual test harness whose main first converts an in-memory sample document without mappings and
 * prints the result. It then converts two documents that differ only in whitespace and reports
 * whether their root objects are equal. Other helpers show conversion with a tag-to-class mapping
 * and a path query on the parsed root.
 */
package net.jalnero.smgt.common.binding.xml;

import java.io.File;
import java.util.Properties;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;

import org.apache.xmlbeans.XmlObject;

final class XmlSmgtObjectTest {
	public static final void main(String[] args) {
		testNoMappings(args);
		testEquality();
		
	}
	
	private final static void testMappings(String[] args) {
		File xmlFile = new File(args[0]);
		try {
			Properties props = new Properties();
			// Maps the services-configuration and service tags to one class name, so in mapping
			// mode those elements become containers and other elements become attributes.
			props.put("services-configuration", "net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");
			props.put("service", "net.jalnero.smgt.datalayer.impl.SmgtObjectImpl");
			XmlToSmgtObject smgtObject = new XmlToSmgtObject(xmlFile,props);
			System.out.println("*** Attributes:");
			// Prints the values held by the root object's attr1 attribute.
			System.out.println(((AttributeImpl)smgtObject.getRootSgmtObject().getAttribute("attr1")).getValues());
			System.out.println("*");
			System.out.println(smgtObject.getRootSgmtObject().toXml());
			System.out.println("*");
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private final static void testNoMappings(String[] args) {
		// Returns without any output unless a first argument is given.
		if (args == null || args.length < 1 || args[0] == null) {
			return;
		}
		
		File xmlFile = new File(args[0]);
		try {
			StringBuffer helloSample = new StringBuffer();
			helloSample.append("<hello>\n");
			helloSample.append(" <user-name>*</user-name>\n");
			helloSample.append(" <contents>\n");
			helloSample.append("  <name>Jordan</name>\n");
			helloSample.append("  <any/>\n");
			helloSample.append(" </contents>\n");
			helloSample.append("</hello>\n");
			
			XmlToSmgtObject smgtObject = new XmlToSmgtObject(helloSample.toString());
			smgtObject.getRootSgmtObject();
			System.out.println("************* STRING *******************\n");
			System.out.println(smgtObject.getRootSgmtObject().toXml()+'\n');
			System.out.println("***************************************\n");
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private final static void testEquality() {
		try {
			XmlToSmgtObject obj1 = new XmlToSmgtObject("<a><b></b></a>");
			// Same a/b structure with newlines and indentation added; the printed result shows
			// whether equals ignores that whitespace.
			XmlToSmgtObject obj2 = new XmlToSmgtObject("<a>\n" + 
										"   <b>\n" +
										"   </b>\n" +
										"</a>");
			boolean equals = obj1.getRootSgmtObject().equals(obj2.getRootSgmtObject());
			System.out.print("Object 1 is "+(!equals?"not ":"")+"equals object 2.");
			
		} catch (Exception e) {
			System.out.println("Failed to create objects due to "+e);
		}
	}
	
	private final static void testXPathSearch(String[] args) {
		File xmlFile = new File(args[0]);
		try {
			XmlToSmgtObject smgtObject = new XmlToSmgtObject(xmlFile);
			System.out.println("***************************************\n");
			System.out.println(smgtObject.getRootSgmtObject().toXml()+'\n');
			System.out.println("***************************************\n");

			
			XmlObject xmlObject = smgtObject.getRootEntry().getXmlObject();
			// The path is relative to the document-level root, so it selects service elements
			// under a top-level services-configuration element.
			XmlObject[] theObjects = xmlObject.selectPath("services-configuration/service");
			System.out.println("Number of Objects:"+theObjects.length);
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
