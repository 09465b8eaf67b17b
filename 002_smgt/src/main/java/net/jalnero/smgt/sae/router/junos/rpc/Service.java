/*
 * Groups the configuration elements of one service, such as policers, filters, rules and pools,
 * under an integer type code. Static helpers scan a configuration element for objects of a given
 * type. getPSetId builds a slash path with one "#name" per matching object, and getObjects pairs
 * each object's name with one of its element children. Both choose the tag to search from the type
 * code. Both return an empty result for Generic or any unknown code.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Service {
  /**
   * The static helpers compare these type codes with ==, and initialize sets Generic as the
   * default.
   */
  public static int Generic = 0;
  public static int Firewall = 1;
  public static int StatefulFirewall = 2;
  public static int Nat = 3;
  public static int ServiceSet = 4;
  private int type;
  private List policers;
  private List filters;
  private List rules;
  private List pools;
  private String serviceInterface;

  //
  // Getters and setters
  //
  public void setType( int type) {
    this.type = type;
  }
  public int getType() { return( this.type); }

  public void addPolicer( Element policer) {
    this.policers.add( policer);
  }
  public List getPolicers() { return( this.policers); }
  
  public void addFilter( Element filter) {
    this.filters.add( filter);
  }
  public List getFilters() {
    return( this.filters);
  }
  public void addRule( Element rule) {
    this.rules.add( rule);
  }
  public List getRules() { return( this.rules); }

  public void addPool( Element pool) {
    this.pools.add( pool);
  }
  public List getPools() { return( this.pools); }

  public void setServiceInterface( String unit) {
    this.serviceInterface = unit;
  }
  public String getServiceInterface() { return( this.serviceInterface); }

  public static String getPSetId( int type, Element svcout) {
    StringBuffer result = new StringBuffer();
    String elements = "";

    if( type == Firewall) {
      result.append( "/firewall");
      elements = "filter";
    }
    else if( type == StatefulFirewall) {
      result.append( "/services/stateful-firewall");
      elements = "rule";
    }
    else if( type == Nat) {
      result.append( "/services/nat");
      elements = "pool";
    }
    else if( type == ServiceSet) {
      result.append( "/services/service-set");
      elements = "service-set";
    }
    else {
      return( "");
    }

    // Matches every descendant with the tag. Each match adds "#" plus the text of its first
    // non-empty name descendant; two filters f1 and f2 give "/firewall#f1#f2". With no matches,
    // only the prefix, such as "/firewall", is returned.
    NodeList children = svcout.getElementsByTagName( elements);
    for( int j = 0; j < children.getLength(); j++) {
      Node current = children.item( j);
      if( current.getNodeType() != Node.ELEMENT_NODE ||
          !current.hasChildNodes())
        continue;
    
      // Search for name
      NodeList nodeList = ( (Element) current).getElementsByTagName( "name");
      for( int i = 0; i < nodeList.getLength(); i++) {
        Node data = nodeList.item( i);
        if( data.getNodeType() != Node.ELEMENT_NODE ||
            !data.hasChildNodes())
          continue;
        
        String name = data.getFirstChild().getNodeValue();
        result.append( "#").append( name);
        break;
      }
    }
    return( result.toString());
  }
  public static List getObjects( int type, Element svcout) {
    List objects = new ArrayList();
    StringBuffer objsId = new StringBuffer();
    String elements = "";
  
    if( type == Firewall) {
      objsId.append( "term");
      elements = "term";
    }
    else if( type == StatefulFirewall) {
      objsId.append( "/services/stateful-firewall");
      elements = "rule";
    }
    else if( type == Nat) {
      objsId.append( "/services/nat");
      elements = "pool";
    }
    else if( type == ServiceSet) {
      objsId.append( "/services/service-set");
      elements = "service-set";
    }
    else {
      return( objects);
    }
    // For each non-empty match, the direct name child gives the key. objectMap ends as the last
    // other element child that has children, because name children are skipped before that
    // assignment. The pair is added as a one-entry map only when both were found. The Firewall
    // type searches term elements.
    NodeList children = svcout.getElementsByTagName( elements);
    for( int j = 0; j < children.getLength(); j++) {
      Node object = children.item( j);
      if( object.getNodeType() != Node.ELEMENT_NODE ||
          !object.hasChildNodes())
        continue;
      
      NodeList nodeList = object.getChildNodes();
      String objectName = "";
      Element objectMap = null;
      for( int i = 0; i < nodeList.getLength(); i++) {
        Node data = nodeList.item( i);
        if( data.getNodeType() == Node.ELEMENT_NODE &&
            data.getNodeName().equals( "name")) {
          objectName = data.getFirstChild().getNodeValue();
          continue;
        }
        if( data.getNodeType() != Node.ELEMENT_NODE ||
                    !data.hasChildNodes())
          continue;
        objectMap = (Element) data;
      }
      if( !objectName.equals( "") && objectMap != null) {
        Map matchMap = new HashMap();
        matchMap.put( objectName, objectMap);
        objects.add( matchMap);
      }
    }
  return( objects);
  }

  //
  // Constructor and initialization
  //
  private final void initialize() {
    this.type = Service.Generic;
    this.policers = new ArrayList();
    this.filters = new ArrayList();
    this.rules = new ArrayList();
    this.pools = new ArrayList();
    this.serviceInterface = "";
  }
  public Service() {
    this.initialize();
  }
}
