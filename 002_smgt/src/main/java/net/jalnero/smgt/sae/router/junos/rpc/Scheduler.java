/*
 * Plain holder for a named scheduler's transmit rate, percent, remainder and exact settings, all
 * kept as unparsed strings.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

public class Scheduler {
  
  private String name;
  private String transmitRate;
  private String percent;
  private String remainder;
  private String exact;

  //
  // Getters and setters
  //
  public void setName( String name) {
    this.name = name;
  }
  public String getName() { return( this.name); }

  public void setTransmitRate( String transmitRate) {
    this.transmitRate = transmitRate;
  }
  public String getTransmitRate() { return( this.transmitRate); }

  public void setPercent( String percent) {
    this.percent = percent;
  }
  public String getPercent() { return( this.percent); }

  public void setRemainder( String remainder) {
    this.remainder = remainder;
  }
  public String getRemainder() { return( this.remainder); }

  public void setExact( String exact) {
    this.exact = exact;
  }
  public String getExact() { return( this.exact); }

  //
  // Constructor and initialization
  //
  private final void initialize() {
    // Every field starts as "" rather than null, so an unset value reads back as an empty string
    // from its getter.
    this.name = "";
    this.transmitRate = "";
    this.percent = "";
    this.remainder = "";
    this.exact = "";
  }
  public Scheduler() {
    this.initialize();
  }
}
