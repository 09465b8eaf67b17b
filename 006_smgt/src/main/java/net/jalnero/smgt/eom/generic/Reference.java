package net.jalnero.smgt.eom.generic;

import java.util.List;

/**
 * Operations of a Reference. A Reference is a class that can contain
 * other references.
 *
 */
public interface Reference {

    /**
     * Raw List; this interface does not fix the element type.
     */
    List getReferences();

    void setReferences(List references);

}
