/*
 * Holds a single reference to a RuleSetList, set when it is constructed.
 */
package net.jalnero.smgt.sae.router.junose.state;

final class RuleSetList$1 {
	final RuleSetList outer;

	RuleSetList$1(RuleSetList list) {
		outer = list;
	}
}
