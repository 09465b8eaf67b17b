package net.jalnero.smgt.sae.sysman;

/**
 * {@link TimeAccounting} is used to track operations that may take ambiguous
 * amounts of time.
 * 
 * 
 */
public class TimeAccounting
{

    // //////////////////////////////////////////////////
    //-- static fields //
    // //////////////////////////////////////////////////

    /** Category define Ssp handling time. */
    public static final int OTHER = 0;

    /** Category define ERX time. */
    public static final int ERX = 1;

    /** Category define Ldap time. */
    public static final int LDAP = 2;

    /** Maximum categories. */
    public static final int CAT_MAX = LDAP;

    /** Category names in ordinal order */
    public static String[] CATNAME =
    {
        "SSP=", ", ERX=", ", LDAP="
    };

    // //////////////////////////////////////////////////
    //-- instance fields //
    // //////////////////// ////////////////////////////

    /** array of accumulated times for each category. */
    public long[] timeTable;

    /** Time of the last reset. */
    public long lastReset;

    /** Optionally tracked message. */
    public StringBuffer message;

    // //////////////////////////////////////////////////
    //-- public methods //
    // //////////////////////////////////////////////////

    /** Reinitializes the tracker for a new task. */
    public void reset ()
    {
        // Clears every category, including OTHER, restarts the OTHER clock and drops the message.
        for (int i = timeTable.length - 1; i >= 0; --i) {
            timeTable[i] = 0;
        }
        this.lastReset = System.currentTimeMillis();
        this.message = null;
    }

    /**
     * Retrieves the requested tracker attribute. When asking for the running
     * category "OTHER", the time since now and last reset is returned.
     */
    public long getTimeFor (int catagory)
    {
        if (catagory != OTHER) {
            // A category outside 0..CAT_MAX throws ArrayIndexOutOfBoundsException.
            return timeTable[catagory];
        }
        // OTHER is the time since reset minus everything charged elsewhere. For example, 200 ms
        // elapsed with ERX 30 and LDAP 50 gives 200 - 80 = 120.
        return System.currentTimeMillis() - lastReset + timeTable[OTHER];
    }

    /** Updates the specific tracker with the provided time. */
    public void addTimeFor (int category, long time)
    {
        // Subtracting from OTHER keeps all categories summing to the elapsed time. Adding to OTHER
        // itself therefore has no net effect.
        timeTable[category] += time;
        timeTable[OTHER] -= time;
    }

    /** Gets the optional message, or an empty string if there is none. */
    public String getMessage ()
    {
        if (this.message != null) {
            return this.message.toString();
        }
        return "";
    }

    /** Adds a arbitrary message to this thread's info record. */
    public void addMessage (String messageToAdd)
    {
        if (message == null) {
            message = new StringBuffer(messageToAdd);
        } else if (message.length() < 230) {
            message.append(messageToAdd);
        }
    }

    /** Gives a string representation of the tracker. */
    public String toString ()
    {
        StringBuffer sb = new StringBuffer("TimeTable{");
        // Iterates 0..CAT_MAX, so CATNAME needs CAT_MAX + 1 entries. Each name carries its own
        // separator, giving for example "TimeTable{SSP=120ms, ERX=30ms, LDAP=50ms}".
        for (int i = 0; i <= CAT_MAX; ++i) {
            sb.append(CATNAME[i])
                .append(getTimeFor(i))
                .append("ms");
        }
        if (message != null) {
            sb.append(" ,msg=\"")
                .append(message)
                .append("\"");
        }
        sb.append("}");
        return sb.toString();
    }

    // //////////////////////////////////////////////////
    //-- private methods //
    // //////////////////////////////////////////////////

    /** Alocates the time tracker array. */
    private final void initTimeTable ()
    {
        // CAT_MAX is the highest index, not a count, hence the + 1 to make three slots.
        this.timeTable = new long[CAT_MAX + 1];
    }

    // //////////////////////////////////////////////////
    //-- Construction //
    // //////////////////// ////////////////////////////

    /** Constructs a new tracker and initializes it to its default state. */
    public TimeAccounting ()
    {
        initTimeTable();
        this.lastReset = System.currentTimeMillis();
    }

}
