/*
 * Abstract SAE role: subclasses implement a text label and the opposite role, with shared
 * protected label strings for active and standby.
 */
package net.jalnero.smgt.sae.router.junose;

/**
 * Roles available to SAE.
 *
 */
public abstract class SaeRole {

  protected static final String ACTIVE_SAE = "active SAE";
  protected static final String STANDBY_SAE = "standby SAE";

  protected abstract String getLabel();
  protected abstract SaeRole getOpposite();

}
