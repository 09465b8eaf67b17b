/*
 * Parses one MPLS LSP element into an immutable record of path name, destination address and
 * bandwidth. The node constructor walks the element's direct children and reads name,
 * destination-address and mpls-lsp-path. It passes the path element to retrieveBandwidth, which
 * turns a bandwidth with a unit suffix into a plain decimal string. A missing name aborts
 * construction with a ParseException.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

import java.text.ParseException;

import net.jalnero.smgt.sae.router.junos.JunosSyslogConfigHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MplsLsp {
  private final String pathName;
  private final String lspRoute;
  private final String lspName;
  private final String bandwidth;

  public String retrieveBandwidth( Node pathNode)
    throws ParseException {
    // Starts with "0" and appends each bandwidth child's text in order. So no bandwidth gives "0",
    // and "10M" becomes "010M" and then "010000000", which parses and is returned with its leading
    // zero.
    StringBuffer bw = new StringBuffer( "0");
    
    NodeList nodeList = pathNode.getChildNodes();
    for( int j = 0; j < nodeList.getLength(); j++) {
      Node cnode  = nodeList.item( j);
      if( cnode.getNodeType() != Node.ELEMENT_NODE)
        continue;
      
      if( cnode.getNodeName().equals( "bandwidth")) { 
        bw.append( JunosSyslogConfigHandler.getNodeText( cnode));
      }
    }
    // Each suffix is replaced only once, at its first occurrence. A result that still is not a
    // long raises ParseException; for example, "1.5G" becomes "01.5000000000".
    replaceFirst( bw, "bps", "");
    replaceFirst( bw, "k", "000");
    replaceFirst( bw, "M", "000000");
    replaceFirst( bw, "G", "000000000");
    
    String bandwidth = bw.toString();
    try {
      Long.parseLong( bandwidth);
    }
    catch( NumberFormatException e) {
      String msg = "Bandwidth is not valid: " + bandwidth;
      throw( new ParseException( msg, 0));
    }
    return( bandwidth);
  }
  private final static void replaceFirst( StringBuffer bw, String what, String toReplace) {
    int pos = bw.indexOf( what);
    if( pos < 0) return;
    
    bw.replace( pos, pos + what.length(), toReplace);
  }
  public static String getValue( NodeList nodeList) {
    String retValue = "";
    
    for( int i = 0; i < nodeList.getLength(); i++) {
      Node current = nodeList.item( i);
      // Returns the first text child that is not blank after trimming, or "" when there is none.
      // Element children are skipped.
      if( current.getNodeType() == Node.TEXT_NODE) {
        String value = current.getNodeValue().trim();
        if( value.length() > 0) {
          retValue = value;
          break;
        }
      }
    }
    return( retValue);
  }

  //
  // Utility method
  //
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append( "pathName=").append( pathName).append( ",lspRoute=").append( lspRoute);
    buf.append( ",lspName=").append( lspName);
    return( buf.toString());
  }
  
  //
  // Getters
  //
  public String getPathName() { return( this.pathName); }
  public String getLspRoute() { return( this.lspRoute); }
  public String getLspName() { return( this.lspName); }
  public String getBandwidth() { return( this.bandwidth); }
  
  //
  // Constructors
  //
  public MplsLsp( String pathName, String lspRoute, String lspName, String bandwidth) {
    this.pathName = pathName;
    this.lspRoute = lspRoute;
    this.lspName = lspName;
    this.bandwidth = bandwidth;
  }   
  
  public MplsLsp( Node mplsLspNode) throws ParseException {
    String pathName = "";
    String lspName = "";
    String lspRoute = "";
    String bandwidth = "";
    boolean hasName = false;
    
    NodeList nodeList = mplsLspNode.getChildNodes();
    for( int j = 0; j < nodeList.getLength(); j++) {
      Node current  = nodeList.item( j);
      if( current.getNodeType() != Node.ELEMENT_NODE)
        continue;
      
      // Path name and LSP name both come from the name child. A repeated child of any kind
      // overwrites the earlier value.
      if( current.getNodeName().equals( "name")) {
        hasName = true;
        pathName = JunosSyslogConfigHandler.getNodeText( current);
        lspName = pathName;
      }
      else if( current.getNodeName().equals( "destination-address")) { 
        lspRoute = JunosSyslogConfigHandler.getNodeText( current);
      }
      else if( current.getNodeName().equals( "mpls-lsp-path")) { 
        bandwidth = retrieveBandwidth( current);
      }
    }
    this.pathName = pathName;
    this.lspName = lspName;
    this.lspRoute =lspRoute;
    this.bandwidth = bandwidth;
    // The name check runs only after every child has been read, so an invalid bandwidth fails
    // first, with its own message.
    if( !hasName) {
      String msg = "Could not extract MPLS data";
      throw( new ParseException( msg, 0));
    }
  }
}
