/*
 * Holds a session's accounting data together with two flags: whether accounting is enabled, and
 * whether the state is interim. The data reference is fixed when the object is built, while both
 * flags can be changed later through setters.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.accounting.AccountingData2;

/**
 * Accounting data of a session together with its accounting-enabled and
 * interim flags.
 */
public class SessionAccountingState {

	
	/**
	 * Assigned only by the constructors; there is no setter.
	 */
	private           AccountingData2         accounting;

	private           boolean                 accountingEnabled;

	private           boolean                 interim;

	   //Accessors / Mutators

	public AccountingData2 getAccounting() {
		return this.accounting;
	}
	
	public boolean isAccountingEnabled() {
		return this.accountingEnabled;
	}
	
	public boolean isInterim() {
		return this.interim;
	}
	
	public void setAccountingEnabled(boolean enabled) {
		this.accountingEnabled = enabled;
	}
	
	public void setInterim(boolean interim) {
		this.interim = interim;
	}

	/**
	 *	Creates a state with the interim flag set.
	 */
	public SessionAccountingState(AccountingData2 accounting, boolean accountingState) {
		this.accounting         =  accounting;
		this.accountingEnabled  =  accountingState;
		// The two-argument form behaves like the three-argument form called with interim set to
		// true.
		this.interim            =  true;
	}
	public SessionAccountingState(AccountingData2 accounting, boolean accountingState, boolean interim) {
		this.accounting         =  accounting;
		this.accountingEnabled  =  accountingState;
		this.interim            =  interim;
	}
}
