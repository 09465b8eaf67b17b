/*
 * Pairs a Subscriber with an int index; both fields are set by the constructor and read through
 * getters.
 */
package net.jalnero.smgt.sae.user;

import net.jalnero.smgt.sae.sae.Subscriber;

public class SubscriberSlot
{
    Subscriber subscriber;
    int index;

    public Subscriber getSubscriber() { return subscriber; }
    public int getIndex() { return index; }

    public SubscriberSlot(Subscriber subscriber, int index)
    {
        this.subscriber = subscriber;
        this.index = index;
    }

}
