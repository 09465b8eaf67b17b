package net.jalnero.smgt.sae.classify;

import net.jalnero.smgt.sae.router.DhcpClassificationContext;

/**
 * Interface definition for DHCP classifiers
 */
public interface DhcpClassifier {
    /** Used as key for blackboard storage. */
    static final String componentKey = "ClassifyDhcp.component";

    /**
     * Read classifier specification data into memory.
     * @param classifierData The classifier specification
     */
    void loadClassifierData(String classifierData);

    /**
     * Classify a DHCP context and return the label of the most appropriate profile specification.
     * @param context DHCP attributes of the request
     * @return classifier label
     */
    String classify(DhcpClassificationContext context);
}
