/*
 * Ties a schedule entry to a single event time in milliseconds. Both constructors and setEventTime
 * rebuild the inherited scheduledTime from that time plus a default TimeSpec, so the two stay in
 * step. The id is derived from the event time, so calling setId on the base class does not change
 * what getId returns.
 */
package net.jalnero.smgt.sae.portal;

/**
 * An instance of class <code>OneTimeScheduleEntry</code> holds a set of 
 * actions together with the exact time at which they are to be performed once.
 * Its id is the event time.
 */
public class OneTimeScheduleEntry extends ScheduleEntry {

    private long eventTime;

    public void setEventTime( long eventTime ) {
        this.eventTime = eventTime;
        scheduledTime = new ScheduledTime( new TimeSpec( this.eventTime ), new TimeSpec() );

    }

    public long getEventTime() {
        return eventTime;
    }

    /**
     * An event time of 1500 gives the id "1500".
     */
    public String getId() {
        return String.valueOf( eventTime );
    }

    public ScheduledTime getScheduledTime() {
        return scheduledTime;
    }

    /**
	 * @see java.lang.Object#toString()
	 */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "OneTimeScheduleEntry bean {" );
        sb.append( "\n  RW ScheduledTime=" ).append( scheduledTime );
        sb.append( "\n  RW EventTime=" ).append( eventTime );
        sb.append( "\n  RW Actions= [" );
        // Needs a non-null actions array; the no-argument constructor supplies an empty one.
        for ( int i = 0; i < actions.length; i++ ) {
            sb.append( "\n    " ).append( i ).append( " : " ).append( actions[ i ] );
        }
        sb.append( "\n  ]" );
        sb.append( "\n}" );
        return sb.toString();
    }

    public OneTimeScheduleEntry() {
        // Defaults the event to the moment of construction.
        eventTime = System.currentTimeMillis();
        scheduledTime = new ScheduledTime( new TimeSpec( eventTime ), new TimeSpec() );
        actions = new Action[ 0 ];
    }

    public OneTimeScheduleEntry( long eventTime, Action[] actions ) {
        this.eventTime = eventTime;
        this.actions = actions;
        scheduledTime = new ScheduledTime( new TimeSpec( this.eventTime ), new TimeSpec() );
    }

}
