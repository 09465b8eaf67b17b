/*
 * Pairs a naming event with the listener that should receive it and the time of the change,
 * comparable by that time.
 */
package net.jalnero.smgt.lib.des;

import javax.naming.event.NamingEvent;
import javax.naming.event.NamingListener;

public class EventListenerPair implements Comparable
{
    NamingEvent event;

    NamingListener listener;

    long changeTime;

    public EventListenerPair(NamingEvent event, NamingListener listener,
            long changeTime)
    {
        this.event = event;
        this.listener = listener;
        this.changeTime = changeTime;
    }
    
    /**
     * Orders ascending by changeTime, so an earlier change sorts first and equal times compare as
     * 0; passing anything other than a pair raises ClassCastException.
     */
    public int compareTo(Object obj)
    {
        EventListenerPair a = this;
        EventListenerPair b = (EventListenerPair)obj;
        if (a.changeTime < b.changeTime)
        {
            return -1;
        } 
        else if (a.changeTime > b.changeTime) 
        {
            return 1;
        } 
        else 
        { 
            return 0; 
        }
    }

}
