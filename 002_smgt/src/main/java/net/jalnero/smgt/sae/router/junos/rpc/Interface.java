/*
 * Holds one router interface read from a configuration tree, plus static helpers that turn
 * interface names into DOM elements and into pipe-separated location paths, and back again. A
 * physical interface keeps its unit configuration elements in a map keyed by unit name.
 * getLogInterface clones the physical object and points the clone at one unit element, and
 * getDescription and getService then read from that unit. Names take the form "major.minor", such
 * as "ge-0/0/0.100", where the text after the first dot is the unit. Angle brackets around names
 * are stripped on input and added back when paths are built.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.sae.router.junos.JunosConfigParser;
import net.jalnero.smgt.sae.router.junos.JunoScriptHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Interface implements Cloneable {

  private String name;
  private String accountingProfile;
  private List applyGroups;
  private String description;
  private boolean disable;
  private String mtu;
  private String speed;
  /**
   * Maps unit name to its configuration element. Names added through addUnit(String) map to null,
   * and the key "router" holds a forwarding-options element.
   */
  private Map units;
  private Map attributes;
  /**
   * Set only on clones made by getLogInterface. It stays null on the physical object, and also
   * when the requested unit is unknown or was added by name only.
   */
  private Element unitElement; // Representing unit belonging to a logical interface

  /************************************************************************/
  /* Methods to retrieve and set interface name                           */
  /************************************************************************/
  public void setName( String name) {
    this.name = name;
    // Strips one pair of enclosing angle brackets, so "<ge-0/0/0>" is stored as "ge-0/0/0". A null
    // name throws here.
    if(this.name.startsWith("<") && this.name.endsWith( ">")) {
      this.name = this.name.substring(1, this.name.length() - 1);
    }
  }
  public String getName() { return( this.name); }
  public Interface getLogInterface( String unitName) {
    Interface logIf = null;

    // Get clone copy
    try {
      // Object.clone is shallow, so the clone shares the units map, the applyGroups list and the
      // attributes map with this object. Only unitElement and name are replaced on the clone.
      logIf = (Interface) this.clone();
      logIf.unitElement = (Element) units.get( unitName);
      // The ".unit" suffix is added only for a unit that has an element; for example, "ge-0/0/0"
      // with unit "100" becomes "ge-0/0/0.100". Otherwise the clone keeps the physical name and a
      // null unitElement.
      if( (Element) units.get( unitName) != null) {
        logIf.setName( this.name + '.' + unitName);
      }
    }
    catch( CloneNotSupportedException e) {}
    
    // Returns null only if clone throws, which Object.clone does not do for a class that
    // implements Cloneable.
    return( logIf);
  }

  /************************************************************************/
  /* Methods to retrieve and set name of accounting profile               */
  /************************************************************************/
  public void setAccountingProfile( String profName) {
    this.accountingProfile = profName;
  }
  public String getAccountingProfile() { return( this.accountingProfile); }
  
  /************************************************************************/
  /* Methods to retrieve and set list of interface groups                 */
  /************************************************************************/
  public void addApplyGroups( Group group) {
    this.applyGroups.add( group);
  }
  public List getApplyGroups() { return( this.applyGroups); }

  /************************************************************************/
  /* Methods to retrieve and set interface description                    */
  /************************************************************************/
  public void setDescription( String description) {
    this.description = description;
  }
  public String getDescription() {
    String attr = "";
    String descr = "";
    
    // A description that was set explicitly takes priority over any unit description.
    if( this.description.length() > 0) {
      return( this.description);
    }

    // No global description defined.
    // Search for logical unit interface description
    if( name.indexOf( ".") <= 0) return( descr);
    
    attr = name.substring( name.indexOf( ".") + 1);
    Element unitElem = (Element) units.get( attr);
    if( unitElem == null) return( descr);
    
    // getElementsByTagName searches all descendants, so a nested description element can match.
    // The first match with child nodes supplies the text.
    NodeList children = unitElem.getElementsByTagName( "description");
    for( int i = 0; i < children.getLength(); i++) {
      Node current = children.item( i);
      if( !current.hasChildNodes()) continue;
      descr = JunosConfigParser.getNodeText( current.getChildNodes());
      break;
    }
    return( descr);
  }

  /************************************************************************/
  /* Methods to retrieve and disable                                      */
  /************************************************************************/
  public void setDisable() { this.disable = true; }
  public boolean getDisable() { return( this.disable); }
 
  /************************************************************************/
  /* Methods to retrieve and set MTU                                      */
  /************************************************************************/
  public void setMtu( String mtu) {
    this.mtu = mtu;
  }
  public String getMtu() { return( this.mtu); }
  
  /************************************************************************/
  /* Methods to retrieve and set speed                                    */
  /************************************************************************/
  public void setSpeed( String speed) {
    this.speed = speed;
  }
  public String getSpeed() { return( this.speed); }
  
  /************************************************************************/
  /* Methods to retrieve and set unit                                     */
  /************************************************************************/

  //
  // Add unit by name.
  public void addUnit( String unit) {
    // Units registered by name map to null. getUnit therefore returns null for them, and
    // getLogInterface leaves the clone with the physical name.
    if( unit.startsWith("<") && unit.endsWith( ">")) {
      unit = unit.substring(1, unit.length() - 1);
    }
    units.put( unit, (Object) null);
  }
  //
  // Add unit from its configuration element.
  public void addUnit( Element unit) {
    String unitName = "";
    NodeList children = unit.getChildNodes();
    
    // Each direct child called "name" registers the whole unit element under its text. That
    // child's first child must be a text node.
    for( int i = 0; i < children.getLength(); i++) {
      Node current = children.item( i);
      if( current.getNodeName().equals( "name")) {
        unitName = current.getFirstChild().getNodeValue();
        if( unitName.startsWith("<") && unitName.endsWith( ">")) {
          unitName = unitName.substring(1, unitName.length() - 1);
        }
        units.put( unitName, (Object) unit);
      }
    }
  }
  
  //
  // Add units from configuration under 'forwarding-options' element.
  public void addSpecialUnit( Element unit) {
    // Accepts only a forwarding-options element and stores it under the fixed key "router",
    // replacing any earlier one.
    if( unit.getNodeName().equals( "forwarding-options")) {
      units.put( "router", (Object) unit);
    }
  }
  public Iterator getUnits() {
    // Keys come from a HashMap, so the iteration order is unspecified.
    return( units.keySet().iterator());
  }
  public Element getUnit( String unit) {
    return( (Element) units.get( unit));
  }
  public Element getService() {
    NodeList paramElements = null;
    Element family = null;

    // Meaningful only on clones from getLogInterface. Returns the unit's first family descendant,
    // or null when there is no unit element, no family element, or that first family element is
    // empty.
    if( unitElement == null) return( family);

    paramElements = unitElement.getElementsByTagName( "family");
    if( paramElements.getLength() == 0) return( null);

    family = (Element) paramElements.item( 0);
    if( !family.hasChildNodes())  return( null);

    return( family);
  }

  /************************************************************************/
  /* Interface builder                                                    */
  /************************************************************************/
  public static Element buildElement( Document doc, String ifName) {
    String ifMajorName = "";
    String ifMinorName = "";
    
    // A dot at index 0 is not treated as a separator. "ge-0/0/0.100" yields an interface with name
    // "ge-0/0/0" plus a unit with name "100"; "ge-0/0/0" yields only the name child.
    if( ifName.indexOf( ".") > 0) {
      ifMajorName = ifName.substring( 0, ifName.indexOf( "."));
      ifMinorName = ifName.substring( ifName.indexOf( ".") + 1);
    }
    else {
      ifMajorName = ifName;
    }

    Element e = doc.createElement( "interface");
    Element n = doc.createElement( "name");
    n.appendChild( doc.createTextNode( ifMajorName));
    e.appendChild( n);
    
    // ifMinorName is never null here, so the unit child is added exactly when text followed the
    // dot.
    if( ifMinorName != null && ifMinorName.length() > 0) {
      Element u = doc.createElement( "unit");
      n = doc.createElement( "name");
      n.appendChild( doc.createTextNode( ifMinorName));
      u.appendChild( n);
      e.appendChild( u);
    }

    return( e);
  }

  /************************************************************************/
  /* Xpath as location namespaces                                         */
  /************************************************************************/
  public static String getInterfaceNS( String ifName) {
    // "ge-0/0/0.100" gives "interfaces|interface#<ge-0/0/0>|unit#<100>", and "ge-0/0/0" gives
    // "interfaces|interface#<ge-0/0/0>|unit". Null or "" gives only "interfaces|interface". Unlike
    // buildElement, a leading dot also splits the name here.
    StringBuffer retpath = new StringBuffer( "interfaces|interface");
    if( ifName != null && ifName.length() > 0) {
      String ifMajorName = ifName;
      String ifMinorName = "";
      if( ifName.indexOf( ".") != -1) {
        ifMajorName = ifMajorName.substring( 0, ifName.indexOf( "."));
        ifMinorName = ifName.substring( ifName.indexOf( ".") + 1);
      }
      retpath.append( "#").append( "<").append( ifMajorName).append( ">");
      retpath.append( "|").append( "unit");
      if( !ifMinorName.equals( "")) {
        retpath.append( "#").append( "<").append( ifMinorName).append( ">");
      }
    }
    return( retpath.toString());
  }
  /**
   * Same layout as the one-argument form, but built under the given parent path. Under a parent
   * starting with "class-of-service|interfaces" no angle brackets are added, giving for example
   * "class-of-service|interfaces#ge-0/0/0|unit#100".
   */
  public static String getInterfaceNS( String parent, String ifName) {
    StringBuffer retpath = new StringBuffer( parent);
    if( ifName != null && ifName.length() > 0) {
      String ifMajorName = ifName;
      String ifMinorName = "";
      if( ifName.indexOf( ".") != -1) {
        ifMajorName = ifMajorName.substring( 0, ifName.indexOf( "."));
        ifMinorName = ifName.substring( ifName.indexOf( ".") + 1);
      }
      retpath.append( "#");
      if( !parent.startsWith( "class-of-service|interfaces")) retpath.append( "<");
      retpath.append( ifMajorName);
      if( !parent.startsWith( "class-of-service|interfaces")) retpath.append( ">");
      retpath.append( "|").append( "unit");
      if( !ifMinorName.equals( "")) {
        retpath.append( "#");
        if( !parent.startsWith( "class-of-service|interfaces")) retpath.append( "<");
        retpath.append( ifMinorName);
        if( !parent.startsWith( "class-of-service|interfaces")) retpath.append( ">");
      }
    }
    return( retpath.toString());
  }
  /**
   * Reverses getInterfaceNS. It drops the prefix plus one separator character, then takes the text
   * before the first "|" as the interface and the text after the last "#" as the unit. With prefix
   * "interfaces|interface", the path "interfaces|interface#<ge-0/0/0>|unit#<100>" leaves
   * "<ge-0/0/0>|unit#<100>", which gives "ge-0/0/0.100".
   */
  public static String getInterfaceName( String prefix, String ifNS) {
    String ifName = null;
    String unitName = null;
    
    StringBuffer s = new StringBuffer( ifNS);
    if( prefix.length() > 0) {
      s.delete( 0, prefix.length() + 1);
    }
    int pos = s.indexOf( "|");
    if( pos < 0) {
      ifName = s.toString();
    }
    else {
      ifName = s.substring( 0, pos);
      // A path ending in "|unit" has no "#" after the first "|", so only the physical name is
      // returned.
      if( s.lastIndexOf( "#") > pos) {
        unitName = s.substring( s.lastIndexOf( "#") + 1);
        if( unitName.startsWith( "<") && unitName.endsWith( ">")) {
          unitName = unitName.substring( 1, unitName.length() - 1);
        }
      }
    }
    if( ifName.startsWith( "<") && ifName.endsWith( ">")) {
      ifName = ifName.substring( 1, ifName.length() - 1);
    }
    if( unitName != null) {
      ifName = ifName + '.' + unitName;
    }
    return( ifName);
  }
  /**
   * Collects one location id per named service found under each direction tag of the service set.
   * Each id has the form "major|family|inet|service|<direction tag>|<child tag>#<name text>". A
   * null service set gives an empty list.
   */
  public static List getServiceIds( String ifName, Element serviceset) {
    List ids = new ArrayList();

    // Do not return any service id when service set is null
    if( serviceset == null) {
      return( ids);
    }
    
    // ifName must contain a dot, otherwise substring throws. Only the part before the dot is kept.
    String ifMajorName = ifName.substring( 0, ifName.indexOf( ".")); 
    StringBuffer xlocSvc = new StringBuffer( ifMajorName);
    String direction = "";
    
    xlocSvc.append("|");
    xlocSvc.append( "family|inet").append("|");
    xlocSvc.append( "service");
                
    int i = 0;
    for( i = 0; i < JunoScriptHandler.DIRECTIONS.length; i++) {
      direction = JunoScriptHandler.DIRECTIONS[ i];
      NodeList family = serviceset.getElementsByTagName( direction);
      StringBuffer xlocService = new StringBuffer( xlocSvc.toString());
      for( int j = 0; j < family.getLength(); j++) {
        Node serviceNode = family.item( j);
        if( serviceNode.getNodeType() != Node.ELEMENT_NODE ||
            !serviceNode.hasChildNodes())
          continue;
          NodeList children = serviceNode.getChildNodes();
          for( int k = 0; k < children.getLength(); k++) {
            Node service = children.item( k);
            if( service.getNodeType() != Node.ELEMENT_NODE ||
                !service.hasChildNodes())
              continue;
            
            NodeList serChildren = service.getChildNodes();
            for( int l = 0; l < serChildren.getLength(); l++) {
              Node child = serChildren.item( l);
              if( child.getNodeName().equals( "name")) {
                // Truncating back to the prefix makes each id start fresh, instead of growing onto
                // the previous id.
                xlocService.setLength( xlocSvc.length());
                xlocService.append("|");
                xlocService.append( serviceNode.getNodeName()).append("|");
                xlocService.append( service.getNodeName()).append("#");
                xlocService.append( JunosConfigParser.getNodeText( child.getChildNodes()));
                ids.add( xlocService.toString());
              }
            }
          }
        }
    }
    return( ids);
  }
  
  /************************************************************************/
  /* Constructor and initialization                                       */
  /************************************************************************/
  private final void initialize() {
    // mtu and speed start as "0" and the other strings as "", so the string getters return
    // non-null values on a fresh object.
    this.name = "";
    this.accountingProfile = "";
    this.applyGroups = new ArrayList();
    this.description = "";
    this.disable = false;
    this.mtu = "0";
    this.speed = "0";
    this.units = new HashMap();
    this.attributes = new HashMap();
  }
  public Interface() {
    this.initialize();
  }
}
