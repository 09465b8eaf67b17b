/*
 * Adds a name and four int counts to the base management operations: activations, deactivations,
 * the number currently active, and activation errors.
 */
package net.jalnero.smgt.sysman.mi;

public interface ServiceManagerMIOperations
        extends ManagementInterfaceOperations {
    String name();

    int activations();

    int deactivations();

    int numCurrentlyActive();

    int activationErrors();

} // interface ServiceManagerMIOperations
