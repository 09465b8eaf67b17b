/*
 * Holds only a reference to the enclosing PolicyListSharingProcessor, set once by the constructor.
 */
package net.jalnero.smgt.sae.router.junose.state;

final class PolicyListSharingProcessor$1 {
    final PolicyListSharingProcessor outer ;
    
    PolicyListSharingProcessor$1( PolicyListSharingProcessor outer )
    {
        super() ;
        this.outer = outer ;
    }
}
