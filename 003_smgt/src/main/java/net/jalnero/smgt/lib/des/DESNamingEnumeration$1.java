/*
 * Holds a final reference to the DESNamingEnumeration passed to its constructor.
 */
package net.jalnero.smgt.lib.des;

final  class DESNamingEnumeration$1
{
    final DESNamingEnumeration enumeration;
    
    DESNamingEnumeration$1(DESNamingEnumeration owner) {
        super();
        enumeration = owner;
    }
}
