/*
 * Holds a named piece of state as a string and hands it out as bytes.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

public class State {

  String  name;
  String data;

  //
  // Getters and setters
  //
  public void setName( String name) {
    this.name = name;
  }
  public String getName() { return( this.name); }
  
  public void setData( String data) {
    this.data = data;
  }
  /**
   * String.getBytes uses the platform default charset, so the bytes depend on the JVM's encoding.
   */
  public byte[] getData() { return( this.data.getBytes()); }
  
  //
  // Constructor and initialization
  //
  private final void initialize() {
    this.name = "";
    this.data = "";
  }
  public State() {
    this.initialize();
  }
}
