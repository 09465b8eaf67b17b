package net.jalnero.smgt.sae.classify;

import net.jalnero.smgt.sae.session.UserClassificationContext;

/**
 * Classify a user context
 */
public interface UserClassifier {
    /** Used as key for blackboard storage. */
    static final String componentKey = "ClassifyUser.component";

    /**
     * Read classifier specification data into memory.
     * @param classifierData The classifier specification
     */
    void loadClassifierData(String classifierData);

    /**
     * Classify a user context and return the label of the most appropriate profile specification.
     * @param context user classification context
     * @return classifier label
     */
    String classify(UserClassificationContext context);
}
