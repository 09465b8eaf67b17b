/*
 * IDL struct of four public arrays: index pairs, two nested attribute arrays and one flat
 * attribute array. The no-argument constructor leaves all four null, and the full constructor
 * stores the given array references as they are.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

public final class ReadResult implements IDLEntity {

	public ReadResult() {
	}

	public ReadResult(IdxPair[] theResult, Attr[][] theSubscription, Attr[][] theService, Attr[] theAttributes) {
		this.result = theResult;
		this.subscription = theSubscription;
		this.service = theService;
		this.attributes = theAttributes;
	}

	public IdxPair[] result;
	public Attr[][] subscription;
	public Attr[][] service;
	public Attr[] attributes;
}
