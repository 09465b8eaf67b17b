/*
 * Base schedule entry holding an id, a ScheduledTime and an array of actions, all exposed through
 * plain setters and getters that store the given references. Subclasses such as
 * OneTimeScheduleEntry set the protected fields directly and may derive the id differently.
 */
package net.jalnero.smgt.sae.portal;

/**
 * An instance of class <code>ScheduleEntry</code> identifies a set of 
 * actions together with the times at which they are to be performed.
 */
public class ScheduleEntry {

    protected String id;
    protected ScheduledTime scheduledTime;
    protected Action[] actions;

    public String getId() {
        return id;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public void setActions( Action[] actions ) {
        this.actions = actions;
    }

    public Action[] getActions() {
        return actions;
    }

    public ScheduledTime getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime( ScheduledTime scheduledTime ) {
        this.scheduledTime = scheduledTime;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "ScheduleEntry bean {" );
        sb.append( "\n  RW ScheduledTime=" ).append( scheduledTime );
        sb.append( "\n  RW Actions= [" );
        // Needs a non-null actions array; the no-argument constructor starts with an empty one and
        // a default ScheduledTime, and leaves id null.
        for ( int i = 0; i < actions.length; i++ )
            sb.append( "\n    " ).append( i ).append( " : " ).append( actions[ i ] );
        sb.append( "\n  ]" );
        sb.append( "\n}" );
        return sb.toString();
    }

    public ScheduleEntry() {
        scheduledTime = new ScheduledTime();
        actions = new Action[ 0 ];
    }

    /**
     * Stores the arguments unchecked, so null values pass straight through.
     */
    public ScheduleEntry( String id, ScheduledTime scheduledTime, Action[] actions ) {
        this.id = id;
        this.scheduledTime = scheduledTime;
        this.actions = actions;
    }
}
