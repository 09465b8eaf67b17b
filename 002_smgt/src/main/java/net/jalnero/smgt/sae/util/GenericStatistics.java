/*
 * Carries no data; getType returns the instance's runtime class, so a subclass reports itself.
 */
package net.jalnero.smgt.sae.util;

public class GenericStatistics {

    public Class getType() 			{ return this.getClass(); }

    public GenericStatistics() {
    }

}
