package net.jalnero.smgt.lib.subst.internalif;

import java.util.Collection;
import java.util.List;

import net.jalnero.smgt.lib.subst.SubstitutionFormatException;

/** Parses substitutions and acquires parameter values. */
public interface InternalSubstEngine {

    InternalSubst createSubstitution(String text) throws SubstitutionFormatException;

    /**
     * Builds a substitution from its pieces; val null gives a free variable. With validate set, a
     * grounded value must evaluate.
     */
    InternalSubst createSubstitution(String var, String rename, String val, boolean defaulted,
            String comment, boolean validate) throws SubstitutionFormatException;

    /** Parses every text; one bad text fails the whole call. */
    List createSubstitutions(Collection texts) throws SubstitutionFormatException;

    List createSubstitutions(String[] texts) throws SubstitutionFormatException;

    /**
     * Sorts substitutions into free (no value), defaulted (value with "!") and fixed (value
     * without "!"); a null list drops that kind.
     */
    void classify(List params, List free, List defaulted, List fixed);

    /**
     * Gives each variable of formal (once, in order of first appearance) its value: the one that
     * actual gives, else the formal's own. In both lists an earlier entry wins over a later one,
     * unless the later carries "!". References to other variables are resolved from actual and
     * from the acquired values; what stays unresolved leaves the result ungrounded.
     */
    List acquireParams(List formal, List actual) throws SubstitutionFormatException;
}
