/*
 * Serves a list of subscribers to a CORBA client in chunks. Each next_n call takes up to count
 * entries from the front of the pending list and sets more while any remain. destroy tells the
 * owning factory to remove this iterator. takeFirst returns true once after construction or after
 * any next_n call, then false.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.util.List;

import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.sae.SubscriberIteratorPOA;

import org.omg.CORBA.BooleanHolder;

/**
 * Hands out a list of subscribers in batches.
 */
public class SubscriberIteratorImpl extends SubscriberIteratorPOA {
    private List pending;
    private boolean first;
    private SubscriberIteratorFactory owner;

    public void destroy() {
	ExtInterfaceLogs.debugLog.println("Destroy iterator");

	owner.removeIterator(this);
    }

    public Subscriber[] next_n(int count, BooleanHolder more) {
	first = true;
	Subscriber[] returning;
	if (pending.size() > count) {
	    returning = new Subscriber[count];
	    pending.subList(0,count).toArray(returning);
	} else {
	    returning = new Subscriber[pending.size()];
	    pending.toArray(returning);
	}
	// The rest is kept as a subList view, e.g. 5 pending with count 2 returns 2 and leaves a view
	// of 3, with more set true.
	pending = pending.subList(returning.length, pending.size());

	boolean hasMore = false;
	if (pending.size() > 0) {
	    hasMore = true;
	}

	more.value = hasMore;

	return returning;
    }

    boolean takeFirst() {
	boolean returning = first;
	first = false;

	return returning;
    }

    SubscriberIteratorImpl(SubscriberIteratorFactory owner, List pending) {
	super();
	this.pending = pending;
	this.owner = owner;
	first = true;
    }
}
