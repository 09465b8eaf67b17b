/*
 * Orders PolicyRuleId objects by String ordering of their name fields, giving lexicographic,
 * case-sensitive sorting.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sae.xdr.PolicyRuleId;

/**
 * Class which compares PolicyRuleIds by name.
 *
 */

public class PolicyRuleIdComparator
    implements java.util.Comparator
{

    public
    PolicyRuleIdComparator() {
    }

    public boolean
    equals(Object other) {
	// Every instance imposes the same ordering, so any two are equal.
	return (other instanceof PolicyRuleIdComparator);
    }

    public int
    compare(Object o1, Object o2) {
	PolicyRuleId e1 = (PolicyRuleId) o1;
	PolicyRuleId e2 = (PolicyRuleId) o2;
	return e1.name.compareTo(e2.name);
    }

}
