/*
 * Report template that overrides only the subtype, returning 5.
 */
package net.jalnero.smgt.sae.copsxdr;

public class CopsXdrReport extends CopsXdrContent {

  public byte getSubtype() {
    return 5;
  }
}
