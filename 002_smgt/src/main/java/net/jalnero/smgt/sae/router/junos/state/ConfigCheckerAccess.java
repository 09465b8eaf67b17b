package net.jalnero.smgt.sae.router.junos.state;

/**
 * Holds a reference back to a <code>ConfigChecker</code> instance.
 */

final class ConfigCheckerAccess{
    // Reference back to the
    // original ConfigChecker instance
    final ConfigChecker owner;

    /**
     * The owner is final and fixed for the life of this object.
     */
    ConfigCheckerAccess(ConfigChecker owner){
        this.owner = owner;
    }

}
