package net.jalnero.smgt.sae.xdr;

/** Finds the state atom that holds the object a policy rule id names. */
public interface FactoryCallback {
    /** The atom of id; it must exist. */
    Object getAtomByRuleId(PolicyRuleId id);

    /** The atom of id, or null. */
    Object lookupByRuleId(PolicyRuleId id);
}
