/*
 * Serves the subscriber iterator operations by forwarding each call to a
 * SubscriberIteratorOperations delegate, optionally tied to a specific POA given at construction.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class SubscriberIteratorPOATie extends SubscriberIteratorPOA {
    private SubscriberIteratorOperations _delegate;
    private POA _poa;

    public SubscriberIterator _this() {
        return SubscriberIteratorHelper.narrow(_this_object());
    }

    public SubscriberIterator _this(ORB orb) {
        return SubscriberIteratorHelper.narrow(_this_object(orb));
    }

    public SubscriberIteratorOperations _delegate() {
        return this._delegate;
    }

    /**
     * Later calls go to the new delegate.
     */
    public void _delegate(SubscriberIteratorOperations operations) {
        this._delegate = operations;
    }

    /**
     * Uses the POA given to the two-argument constructor, otherwise the inherited default.
     */
    public POA _default_POA() {
        if (this._poa != null) {
            return this._poa;
        }

        return super._default_POA();
    }


    /**
     * The delegate must be set; its result and any exception pass through unchanged.
     */
    public Subscriber[] next_n(int count, BooleanHolder more) {
        return this._delegate.next_n(count, more);
    }

    /**
     * Only the delegate is told; the servant itself is not deactivated here.
     */
    public void destroy() {
        this._delegate.destroy();
    }

    public SubscriberIteratorPOATie(SubscriberIteratorOperations operations) {
        this._delegate = operations;
    }

    public SubscriberIteratorPOATie(SubscriberIteratorOperations operations, POA poa) {
        this._delegate = operations;
        this._poa = poa;
    }
}
