package net.jalnero.smgt.policy.po.junos;

/**
 * Tells the names the SAE generated for configuration objects from names an operator
 * configured by hand.
 */
public interface JunosIdChecker {

    boolean isGenerated(String id);
}
