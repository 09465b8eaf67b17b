package net.jalnero.smgt.lib.des;

final  class DESNamingEnumeration$1
{
    /**
     * Keeps the DESNamingEnumeration that this object was created with.
     */
    final DESNamingEnumeration this$0;
    
    DESNamingEnumeration$1(DESNamingEnumeration desnamingenumeration_1_) {
        super();
        this$0 = desnamingenumeration_1_;
    }
}
