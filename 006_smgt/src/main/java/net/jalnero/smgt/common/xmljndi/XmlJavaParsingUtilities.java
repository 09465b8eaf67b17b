package net.jalnero.smgt.common.xmljndi;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.jalnero.smgt.lib.logging.LogWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlJavaParsingUtilities {

	public static LogWriter err = 
		   LogWriter.getLogWriter("DataLayer.XmlJavaParsingUtilities", 
								  (byte) 50);
	
	/** Text line separator string. 
	 */
	public static final String line_separator = System.getProperty("line.separator");	
	
	public static Document createDOMDocument(String strXmlData, boolean bValidate)
			throws Exception 
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setValidating(bValidate);
			// Block external entities; the external DTD is still needed when validating
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			if (!bValidate)
			{
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}

			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader strRd = new StringReader(strXmlData);
			InputSource is = new InputSource(strRd);
			
			Document xmlMessage = builder.parse(is);
			xmlMessage.getDocumentElement().normalize();
	        
			return xmlMessage;
		}
		catch (Exception ex)
		{

			err.println("Failed in parsing XML string " + strXmlData + 
					" due to " + ex,
					 ex);
			throw new Exception(ex);
		}
	}

	public static Document createDOMDocument(File file, boolean bValidate)
		throws Exception 
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(bValidate);
			// Block external entities; the external DTD is still needed when validating
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			if (!bValidate)
			{
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
            
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmlMessage = builder.parse(file);
			
			xmlMessage.getDocumentElement().normalize();
			
			return xmlMessage;
		}
		catch (Exception ex)
		{
		  
			err.println("Failed in parsing XML file " + file.getName() + 
					 " due to " + ex,
					 ex);
			 throw new Exception(ex);
		}
	}
	

	public static Document createDOMDocument(InputStream file, boolean bValidate)
	throws Exception 
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        factory.setValidating(bValidate);
			// Block external entities; the external DTD is still needed when validating
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			if (!bValidate)
			{
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
	        
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmlMessage = builder.parse(file);
			
			xmlMessage.getDocumentElement().normalize();
			
			return xmlMessage;
		}
		catch (Exception ex)
		{
		  
			err.println("Failed in parsing XML file " + 
					" due to " + ex,
					ex);
		 throw new Exception(ex);
		}
	}
	/**
	 * Get the value of the first child node of the first descendant element
	 * with the given name
	 * 
	 * @param parentNode
	 * @param nodeName
	 * @return String possibly empty
	 */
	public static String getNodeValue(Element parentNode, String nodeName) {
		NodeList nodeList = parentNode.getElementsByTagName(nodeName);

		if (nodeList.getLength() >= 1)
		{
			Element node = (Element) nodeList.item(0);
			Node textNode = node.getFirstChild();
			if (textNode != null)
			{
				return textNode.getNodeValue();
			}

		}
		return "";
	}

	/**
	 * Check if an element has element child nodes
	 * @param aElement Element to be checked
	 * @return true if aElement has at least one element child
	 *         false otherwise
	 * */
	public static boolean hasElementChild(Element aElement)
	{
		NodeList nl = aElement.getChildNodes();

		for(int i = 0; i < nl.getLength(); i++)
		{
			if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				return true;
			}
		}

		return false;
	}

	public static String getFirstTagName(Element parentNode) {

		NodeList nodeList = parentNode.getChildNodes();
		if (nodeList != null)
		{
			
			Node node = nodeList.item(0);
			while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			{
				node = node.getNextSibling();
			}
			if (node != null)
			{
				return node.getNodeName();
			}

		}
		return null;
	}

	public static List getElementsByTagNameStartsWith(Document document, String tagNameStart)
	{
		List ret = new ArrayList();
		
		NodeList nodeList = document.getChildNodes();
		for (int i=0; i < nodeList.getLength(); i++)
		{
			Node currNode = nodeList.item(i);
			ret.addAll(getElementsByTagNameStartsWith(currNode, tagNameStart, true, true));
		}
		
		return ret;
	}
	
	/**
	 * Encode the reserved xml characters for a value
	 *
	 * @param theValue value whose xml reserved characters are to be encoded
	 */
	public static String xmlEncode(String theValue)
	{
		String theEncodedValue = theValue;

		if(theEncodedValue != null)
		{
			for(int i=0; i < Constants.XML_RESERVED_CHARS.length; i++)
			{
				if(theEncodedValue.indexOf(Constants.XML_RESERVED_CHARS[i][0]) != -1)
				{
					theEncodedValue = theEncodedValue.replaceAll(
							Constants.XML_RESERVED_CHARS[i][0], 
							Constants.XML_RESERVED_CHARS[i][1]);
				}
			}
		}

		return theEncodedValue;
	}
	
	public static List getElementsByTagNameStartsWith(Node node, String tagNameStart, boolean bRecursive, boolean bSkipGivenNode)
	{
		List ret = new ArrayList();
		
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element elem = (Element)node;
			String tagName = elem.getTagName();
			if (tagName.startsWith(tagNameStart) && !bSkipGivenNode)
			{
				ret.add(elem);
			}
		}

		NodeList nodeList = node.getChildNodes();
		for (int i=0; i < nodeList.getLength(); i++)
		{
			Node currNode = nodeList.item(i);
			if (bRecursive)
			{
				ret.addAll(getElementsByTagNameStartsWith(currNode, tagNameStart, bRecursive, false));
			}
			else
			{
				if (currNode.getNodeType() == Node.ELEMENT_NODE)
				{
					Element elem = (Element)currNode;
					String tagName = elem.getTagName();
					if (tagName.startsWith(tagNameStart))
					{
						ret.add(elem);
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 
	 * replace / to ;slash;
	 */
	public static String encodeSlash(String strValue)
	{
		if (strValue != null)
		{
			if (strValue.indexOf('/') != -1)
			{
				strValue = strValue.replaceAll("/", ";slash;");
			}
		}
		
		return strValue;
	}

	/**
	 * 
	 * replace ;slash; to /
	 */	
	public static String decodeSlash(String strValue)
	{
		if (strValue != null)
		{
			if (strValue.indexOf(";slash;") != -1)
			{
				strValue = strValue.replaceAll(";slash;", "/");
			}
		}
		
		return strValue;
	}
	
	/**
	 * Trim the leading and trailing white spaces from a string. If string contains only the white space characters, then it returns null
	 * @param str the String to be trimmed
	 * @return the trimmed String or null if only white space characters
	 */
	public static String trimWhiteSpace(String str){
		if(str == null) {
			return null;
		}
		String strValue = str.trim();
		
		boolean isWhiteSpace = true;
		int j = 0;
		
		while (isWhiteSpace) {
			if(strValue != null && strValue.length() > j) {
				char ch = strValue.charAt(j++);
				if(!Character.isWhitespace(ch))
					isWhiteSpace = false;
			}
			else {
				break;
			}
		}
		
		if(!isWhiteSpace)
			return strValue;
		else return null;
	}	

}
