/*
 * Declares an empty public interface that requires no methods of its implementers.
 */
package net.jalnero.smgt.sae.sessionStore;

public interface Marker {

}
