/*
 * Decision template: content reporting type 6 and subtype 4.
 */
package net.jalnero.smgt.sae.copsxdr;

public class CopsXdrDecision extends CopsXdrContent {

  public byte getType() {
    return 6;
  }

  public byte getSubtype() {
    return 4;
  }
}
