/*
 * Declares an empty interface, so implementing it adds no methods or constants.
 */
package net.jalnero.smgt.datalayer;

public interface Constraints {

}
