package net.jalnero.smgt.sae.session;

/**
 * The outcome of a modification of service session attributes: whether anything changed,
 * whether the router must be told (the substitutions, and so the policy, changed) and whether
 * the session timeout changed.
 */
class AttributeModification {

    boolean changed;

    boolean notifyRouter;

    boolean timeoutChanged;
}
