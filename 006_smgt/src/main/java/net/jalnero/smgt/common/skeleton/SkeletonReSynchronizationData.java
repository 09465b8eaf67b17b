package net.jalnero.smgt.common.skeleton;

import java.util.Map;
import java.util.TreeMap;

import net.jalnero.smgt.common.xmljndi.SdxXmlDataBinding;

import org.w3c.dom.Document;

/**
 * The class immutable - contains the result of a re-synchronization: the 3 sets of signatures
 * (added, updated, removed), the resulting binding and the XML document.
 *
 */
public class SkeletonReSynchronizationData {
    /**
     * The inserted signatures.
     */
    private TreeMap insertedMap;
    /**
     * The updated signatures.
     */
    private TreeMap updatedMap;
    /**
     * The removed signatures.
     */
    private TreeMap deletedMap;
    /**
     * The resulted binding.
     */
    private SdxXmlDataBinding theNewBinding;

    private Document theXmlDocument;

    /**
     * Getter for the inserted signatures.
     */
    public Map getInsertedMap() {
        // The maps are stored and returned as passed, not copied. Only the references are fixed
        // after construction, and callers can still change the contents.
        return insertedMap;
    }

    /**
     * Getter for the updated signatures.
     */
    public Map getUpdatedMap() {
        return updatedMap;
    }

    /**
     * Getter for the removed signatures.
     */
    public Map getDeletedMap() {
        return deletedMap;
    }

    /**
     * Accessor method for the SkeletonDocument of the new binding.
     */
    public SkeletonDocument getSkeletonDocument() {
        // This throws NullPointerException when the object was built with a null binding.
        return theNewBinding.getSkeletonDocument();
    }

    /**
     * Accessor method for the new binding.
     *
     * @return XML and Skeleton encapsulated within an SdxXmlDataBinding.
     */
    public SdxXmlDataBinding getXmlDataBinding() {
        return theNewBinding;
    }

    /**
     * Accessor method for the stored XML document (DOM).
     *
     * @return the stored XML document.
     */
    public Document getXmlDocument() {
        return theXmlDocument;
    }

    /**
     * Initializes data members.
     */
    private final void initFields() {
        // theXmlDocument is not cleared here. The constructor assigns all five fields right after
        // this call anyway.
        insertedMap = null;
        updatedMap = null;
        deletedMap = null;
        theNewBinding = null;
    }

    /**
     * Creates an immutable SkeletonReSynchronizationData.
     *
     * @param insertedMap Map of the inserted signatures in TreeMap form.
     * @param updatedMap  Map of the updated signatures in TreeMap form.
     * @param deletedMap  Map of the removed signatures in TreeMap form.
     * @param theBinding  binding including XML and associated SkeletonDocument.
     * @param theXmlDocument the XML document.
     */
    public SkeletonReSynchronizationData(TreeMap insertedMap,
                                         TreeMap updatedMap, TreeMap deletedMap, SdxXmlDataBinding theBinding, Document theXmlDocument) {
        // Clear all
        initFields();

        // Set
        this.insertedMap = insertedMap;
        this.updatedMap = updatedMap;
        this.deletedMap = deletedMap;
        this.theNewBinding = theBinding;
        this.theXmlDocument = theXmlDocument;
    }

}
