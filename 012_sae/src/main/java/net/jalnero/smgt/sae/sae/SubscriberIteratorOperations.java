/*
 * Contract for pulling Subscriber arrays by count with a continuation flag, then destroy.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.BooleanHolder;

public interface SubscriberIteratorOperations {
    public abstract Subscriber[] next_n(int count, BooleanHolder more);

    public abstract void destroy();
}
