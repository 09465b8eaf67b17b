/*
 * Command-line driver that loads the XML file named by the first argument through XmlToSmgtObject
 * and prints its converted XML. It then runs a path query against the root XmlObject and prints
 * the root node name, the path and the number of hits.
 */
package net.jalnero.smgt.common.binding.xml;

import java.io.File;

import org.apache.xmlbeans.XmlObject;

public class XmlSearchDriver {

	
	public static void main(String[] args) {
		XmlToSmgtObject smgtObject = loadXmlFile(args);
		if (smgtObject == null) {
			return;
		}
		XmlEntry rootEntry = smgtObject.getRootEntry();
		XmlObject xmlObject = rootEntry.getXmlObject();
		searchPathBased(xmlObject,"child::body/container-class/child::*");
	}
	
	
	private final static XmlToSmgtObject loadXmlFile(String[] args) {
		// At least one argument is required. A load failure prints the stack trace and returns
		// null, which ends main.
		File xmlFile = new File(args[0]);
		try {
			XmlToSmgtObject smgtObject = new XmlToSmgtObject(xmlFile);
			System.out.println("***************************************");
			System.out.println(smgtObject.getRootSgmtObject().toXml());
			System.out.println("***************************************");
			return smgtObject;
		}catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
	}
	
	private final static void searchPathBased(XmlObject xmlObject,String strPath) {
		XmlObject[] results = xmlObject.selectPath(strPath);
		System.out.println("root object:"+xmlObject.getDomNode().getNodeName());
		System.out.println("search path:"+strPath);
		System.out.println("-----------");
		System.out.println("results length:"+results.length);
	}
	
	
}
