/*
 * Holds a named profile of three glob patterns, for LSP name, LSP destination and path name. Each
 * is kept both as its text and as a compiled regex. Each setter compiles its glob immediately, so
 * a pattern stays null until its setter is called.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

import java.util.regex.Pattern;

public class NotificationProfile {

  private final String name;
  private String lspNameMatch;
  private String lspRouteMatch;
  private String pathNameMatch;
  private Pattern lspNamePat;
  private Pattern lspRoutePat;
  private Pattern pathNamePat;

  //
  // Utilities
  //
  private final static Pattern  globToPattern( String glob) {
    // Convert glob to regex
    String regex = Pattern.quote( glob).replace( "*", "\\E.*?\\Q");
    return( Pattern.compile( regex));
  }

  //
  // Getters and setters
  //
  public void setLspNameMatch( String lspNameMatch) {
    this.lspNameMatch = lspNameMatch;
    this.lspNamePat = globToPattern( lspNameMatch);
  }
  public void setLspRouteMatch( String lspRouteMatch) {
    this.lspRouteMatch = lspRouteMatch;
    this.lspRoutePat = globToPattern( lspRouteMatch);
  }
  public void setPathNameMatch( String pathNameMatch) {
    this.pathNameMatch = pathNameMatch;
    this.pathNamePat = globToPattern( pathNameMatch);
  }
  //
  public String getLspNameMatch() { return( this.lspNameMatch); }
  public Pattern getLspNamePat() { return( this.lspNamePat); }
  //
  public String getLspRouteMatch() { return( this.lspRouteMatch); }
  public Pattern getLspRoutePat() { return( this.lspRoutePat); }
  //
  public String getName() { return( this.name); }
  //
  public String getPathNameMatch() { return( this.pathNameMatch); }
  public Pattern getPathNamePat() { return( this.pathNamePat); }
  
  //
  // Constructors
  //
  public NotificationProfile( String name) {
    this.name = name;
  }   
}
