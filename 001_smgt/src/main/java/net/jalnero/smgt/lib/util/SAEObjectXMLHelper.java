package net.jalnero.smgt.lib.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *
 * A class that can be used to add SAE Objects in an XML file.
 *
 */
public class SAEObjectXMLHelper {

    //The xml DTD header information
    private static final String HEADER =
      "<?xml version='1.0' encoding='UTF8'?>" +
      "<!DOCTYPE saeObjects [" +
      "<!ELEMENT data (name,value+)>" +
      "<!ELEMENT name (#PCDATA)>" +
      "<!ELEMENT saeObject (data+)>" +
      "<!ATTLIST saeObject name NMTOKEN #REQUIRED>" +
      "<!ELEMENT saeObjects (saeObject+)>" +
      "<!ELEMENT value (#PCDATA)>" +
      "]>";

    //The xml tags/attributes
    private static final String XMLROOT = "saeObjects";
    private static final String SAEOBJECT = "saeObject";
    private static final String SAEOBJECTNAMEATTR = "name";

    private static final String DATAELEMENT       = "data";
    private static final String DATANAMEELEMENT   = "name";
    private static final String DATAVALUEELEMENT  = "value";


    //if any of the data is null - then the value will be marked as
    //following String in the XML tree.
    private static final String EMPTY      = "N/A";

    //The XML document to which all of the SAE objects need to be added to
    Document xmldoc;

    //Map of sae object name, objects with same name is a list of Maps
    //(in case there are object with same name) (synchronized block)
    private Map contents;

    //Imp variables to help appending
    Element root;

    private static DocumentBuilder builder;
    private static DocumentBuilder mergeBuilder;
    private static Transformer tr;
    private static XMLErrorHandler errHandler;

    static {
      try {
      // Find the implementation
      DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
      // Create the builder for creating objects
      builder = dfactory.newDocumentBuilder();

      DocumentBuilderFactory.newInstance().setValidating(true);
      mergeBuilder = dfactory.newDocumentBuilder();
      errHandler = new XMLErrorHandler();
      mergeBuilder.setErrorHandler( errHandler );

      TransformerFactory xFormFactory = TransformerFactory.newInstance();
      tr = xFormFactory.newTransformer();
      } catch ( ParserConfigurationException e ) {
        throw new RuntimeException(e);
      } catch ( TransformerConfigurationException e ) {
        throw new RuntimeException(e);
      }
    }


    /**
     * Add an SAE object containing the contents given in the second map with
     * the name given in the first argument.
     */
    public synchronized void addSAEObject(String objectToAdd, Map contentsofObject) {
      //Add an SAE Object and its contents
      //check if it exists in the map
      if (contents.containsKey(objectToAdd)) {
        List tempList = (List)contents.get(objectToAdd);
        tempList.add(contentsofObject);
      } else {
        List tempList = new ArrayList();
        tempList.add(contentsofObject);
        contents.put(objectToAdd,tempList);
      }
    }

    /**
     * Add an SAE object with the object name and contents in a map.
     *
     * @param objectname the name attribute of the new saeObject element
     * @param contentsofObject the data entries of the object, may be null
     */
    private final void addObject(String objectname, Map contentsofObject) {
      Element aSaeObject = xmldoc.createElement(SAEOBJECT);
      aSaeObject.setAttribute(SAEOBJECTNAMEATTR, objectname);

      root.appendChild(aSaeObject);

      if (contentsofObject != null) {
        Iterator it = contentsofObject.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry en = (Map.Entry) it.next();
          Object name = en.getKey();
          Object value = en.getValue();
          if (value == null) {
            value = EMPTY;
          }
          aSaeObject.appendChild(appendData(name, value));
        }
      }
    }

    /**
     * Build a data element from a name and a value and return it to the caller.
     *
     * @param name Object to take a toString().
     * @param value a single value or an Object[] of values
     * @return the new data element
     */
    private final Element appendData(Object name, Object value) {

        Element data = xmldoc.createElement(DATAELEMENT);

        //Add the name of the attribute
        this.appendName(data, name.toString());

        //Add the value(s) Hardcoded - if there are multiple values -
        // then the value will have multiple value tags
        if (value instanceof Object[]) {
          this.appendValues(data, (Object[]) value);
        } else {
          this.appendValue(data, value.toString());
        }
        return data;
      }

      private final void appendName(Element data, String name) {
        Element dataName = xmldoc.createElement(DATANAMEELEMENT);
        dataName.appendChild(xmldoc.createTextNode(name.toString()));
        data.appendChild(dataName);
      }

      private final void appendValues(Element data, Object[] values) {
        if (values.length > 0)
          for (int ind = 0; ind < values.length; ++ind)
            this.appendValue(data, values[ind].toString());
        else {
          this.appendValue(data, EMPTY);
        }
      }

      private final void appendValue(Element data, String value) {
        Element dataValue = xmldoc.createElement(DATAVALUEELEMENT);
        dataValue.appendChild(xmldoc.createTextNode(this.formatXMLStr(value.
          toString())));
        data.appendChild(dataValue);
      }

    /**
     * Replace characters that are not allowed in XML with a space
     */
    private final String formatXMLStr(String input) {
      if (input == null)
        return null;
      char[] chars = input.toCharArray();
      int len = chars.length;
      for (int i = 0; i < len; i++) {
        char ch = chars[i];
        if (Character.isHighSurrogate(ch) && i + 1 < len
            && Character.isLowSurrogate(chars[i + 1])) {
          i++;
          continue;
        }
        if ( /* Invalid XML characters are replaced by spaces */
            (ch >= 0x00 && ch <= 0x08) || (ch >= 0x0B && ch <= 0x0C) ||
            (ch >= 0x0E && ch <= 0x1F) || (ch >= 0x7F && ch <= 0x84) ||
            (ch >= 0x86 && ch <= 0x9F) || (ch >= 0xD800 && ch <= 0xDFFF) ||
            (ch >= 0xFFFE && ch <= 0xFFFF) || (ch >= 0x110000)
        /*a char never exceeds 0xFFFF, so the last check never matches*/) {
          chars[i] = ' ';
        }
      }
      return new String(chars);
    }

    /**
     * Call to get the XML string that was created by adding one of the above
     * mentioned data/objects
     *
     * @return an XML string that contains all the elements added so far
     */
    public synchronized String toXML() {
      //Turn the contents into the document that is being maintained here

      Set keys = contents.keySet();
      Iterator ri = keys.iterator();
      while (ri.hasNext()) {
        String name = (String) ri.next();
        List aList = (List)contents.get(name);

        //for every name get the objects, and for every object get the contents
        for (Iterator i = aList.iterator(); i.hasNext(); ) {
          Map m = (Map)i.next();
          addObject(name,m);
        }
        ri.remove();
      }
      StringWriter writer = new StringWriter();

      try {
        synchronized (SAEObjectXMLHelper.class) {
          tr.transform(
            new DOMSource(xmldoc),
            new StreamResult(writer));
        }
      } catch (TransformerException e) {
        //this is NOT VERY BAD!  It means that there was bad data
        //stored in the xml object which tried to be serialized
        //- but simply won't let that be done and throws this
        //exception.  So rather than lock up all...we'll append
        //nothing - a small loss for overall system stability.
      }


      return writer.toString().replaceFirst(
        "<" +
        "\\?xml version=.* encoding=.*" +
        "\\?" +
        ">", "");
    }


    /**
     * Parse the given forest of saeObject elements and append them to the
     * document being built.
     * 
     * @param newdata A forest to add to our half baked forest.
     */
    public synchronized void appendXML( String newdata )
      throws IOException, SAXParseException, SAXException          
    {
      if ( newdata == null ) {
        return;
      }

      newdata = newdata.trim();

      if ( newdata.length() == 0 ) {
        //nothing to add.  Ok.
        return;
      }

      //create another String buffer to avoid appending HEADER to every XML
      StringBuffer tempBuff = new StringBuffer(HEADER);
      tempBuff.append(newdata);

      Document aDoc = null;
      //try creating a DOM instance with this
      StringReader rawReader = new StringReader( tempBuff.toString() );
      InputSource curData = new InputSource( rawReader );
      synchronized (SAEObjectXMLHelper.class) {
        aDoc = builder.parse(curData);
      }

      SAXParseException err = errHandler.cleanError();
      //the errhandler caught an error!
      if ( err != null ) {
        throw err;
      }

      //grab the nodes need to write
      NodeList nl = aDoc.getElementsByTagName(SAEOBJECT);

      int size = nl.getLength();
      for (int inc =0; inc < size; inc++) {
        Node temp = nl.item(inc);

        Node newNode = xmldoc.importNode(temp,true);

        root.appendChild(newNode);
      }
    }


    public List getContent(String attrName) {
      return (List)contents.get(attrName);
    }

    public SAEObjectXMLHelper() {
        synchronized (SAEObjectXMLHelper.class) {
          xmldoc = builder.newDocument();
        }
        root   = xmldoc.createElement(XMLROOT);
        xmldoc.appendChild(root);
        contents = new HashMap();
    }

    private static class XMLErrorHandler implements ErrorHandler {
      private SAXParseException error;

      XMLErrorHandler() {
      }

      public void error(SAXParseException err) throws SAXException {
        error = err;
      }

      public void fatalError(SAXParseException err) throws SAXException {
        error = err;
      }

      public void warning(SAXParseException err) throws SAXException {
      }

      public SAXParseException cleanError() {
        return error;
      }
    }
}
