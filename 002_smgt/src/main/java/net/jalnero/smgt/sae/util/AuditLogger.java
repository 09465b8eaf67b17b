package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
* This objects write audit messages into the audit log file.
* Depending on the CHANNEL different loggers are used to write into the log file.
*/
public class AuditLogger {
    /**
     * writeLine never checks this, so a line is handed to the writer whether or not the writer is
     * active.
     */
    public final boolean isActive(byte channel) {
        return writers[channel].isActive();
    }

    /**
     * The channel indexes writers directly. Only CHANNEL_LOW, CHANNEL_MEDIUM and CHANNEL_HIGH (0
     * to 2) are valid; other values throw ArrayIndexOutOfBoundsException.
     */
    private final void writeLine(byte channel, String message) {
        writers[channel].println(message);
    }

    /**
     * Writes an unsuccessful user login attempt into the audit log.
     * @param event A description for this audit event.
     * @param user0 A string value for user login defined by the talk about device.
     * @param user1 A string value for user login defined by the talk about device.
     * @param user2 A string value for user login defined by the talk about device.
     * @param router0 A string value for router identification defined by the talk about device.
     */
    public void logUserLoginDenied(String event, String user0, String user1, String user2, String router0) {
        // Every log method writes to the medium channel. Here the user strings fill value1 to
        // value3 and router0 goes into value6.
        writeLine(CHANNEL_MEDIUM, formatEvent(LOGIN_DENIED_EVENT, event, user0, user1, user2, null, null, router0));
    }

    /**
     * Writes a user login attempt with an unknown account into the audit log.
     * @param user0 A string value for user login defined by the talk about device.
     */
    public void logUnknownUser(String user0) {
        // There is no description, and the user goes into value3, not value1.
        writeLine(CHANNEL_MEDIUM, formatEvent(UNKNOWN_USER_EVENT,null,null,null, user0, null, null, null));
    }

    /**
     * Writes a denied service activation attempt into the audit log.
     * @param event A description for this audit event.
     * @param user0 A string value for user login defined by the talk about device.
     * @param user1 A string value for user login defined by the talk about device.
     * @param user2 A string value for user login defined by the talk about device.
     * @param user3 A string value for user login defined by the talk about device.
     * @param service A string value for an activated service defined by the talk about device.
     */
    public void logServiceActivationDenied(String event, String user0, String user1, String user2, String user3,
                                        String service) {
        // The service goes into value6, after the four user slots.
        writeLine(CHANNEL_MEDIUM, formatEvent(SERVICE_ACTIVATION_DENIED_EVENT,event, user0, user1, user2, user3, null, service));
    }

    public void logSelfSubscriptionDenied(String event, String user0, String user1, String user2, String user3) {
        writeLine(CHANNEL_MEDIUM, formatEvent(SELF_SUBSCRIPTION_DENIED_EVENT,event, user0, user1, user2, user3, null, null));
    }

    public void logEquipmentRegistrationDenied(String event, String user0, String user1, String user2) {
        // user2 goes into value5, which leaves value3 and value4 empty.
        writeLine(CHANNEL_MEDIUM, formatEvent(EQUIPMENT_REGISTRATION_DENIED_EVENT,event, user0, user1, null, null, user2, null));
    }

    /**
     * Builds eight comma-separated fields: the event kind, the description, then value1 to value6.
     * A null field becomes empty, so the field count never changes. For example,
     * UNKNOWN_USER_EVENT with value3 "bob" gives "Unknown User,,,,bob,,,".
     */
    private final String formatEvent(String header1, String header2, String value1, String value2, String value3,
                                String value4, String value5, String value6)
    {
        StringBuffer line = new StringBuffer();
        String comma = ",";
        line.append(header1);
        line.append(comma);
        if(header2 != null)
            line.append(header2);
        line.append(comma);
        if(value1 != null)
            line.append(value1);
        line.append(comma);
        if(value2 != null)
            line.append(value2);
        line.append(comma);
        if(value3 != null)
            line.append(value3);
        line.append(comma);
        if(value4 != null)
            line.append(value4);
        line.append(comma);
        if(value5 != null)
            line.append(value5);
        line.append(comma);
        if(value6 != null)
            line.append(value6);
        return line.toString();
    }

    /** Creates the audit log writers for the low, medium and high channels. */
    public AuditLogger(){
        // All three writers share the same prefix and differ only in the byte passed to
        // getLogWriter.
        writers[CHANNEL_LOW] = LogWriter.getLogWriter(PREFIX_STRING, (byte) 20);
        writers[CHANNEL_MEDIUM] = LogWriter.getLogWriter(PREFIX_STRING, (byte) 30);
        writers[CHANNEL_HIGH] = LogWriter.getLogWriter(PREFIX_STRING, (byte) 40);
    }

    // prefix used by every audit log writer
    private static final String PREFIX_STRING = "SAE-AUDIT:";

    public static final byte CHANNEL_LOW = 0;
    public static final byte CHANNEL_MEDIUM = 1;
    public static final byte CHANNEL_HIGH = 2;

    /**
     * Constant String defining an event for a user login attempt that was denied.
     */
    public static final String LOGIN_DENIED_EVENT = "User Login Denied";

    /**
     * Constant String defining an event for a user login attempt for an unknown
     * account.
     */
    public static final String UNKNOWN_USER_EVENT = "Unknown User";

    /**
     * Constant String defining an event for a service activation attempt that
     * was denied.
     */
    public static final String SERVICE_ACTIVATION_DENIED_EVENT = "Service Activation Denied";

    /**
     * Constant String defining an event for a self-subscription
     * activation attempt that was denied.
     */
    public static final String SELF_SUBSCRIPTION_DENIED_EVENT = "Self Subscription Denied";

    /**
     * Constant String defining an event for a equipment
     * registration attempt that was denied.
     */
    public static final String EQUIPMENT_REGISTRATION_DENIED_EVENT = "Equipment Registration Denied";
   

    /**
     * One writer per channel, indexed by the CHANNEL_ constants.
     */
    private LogWriter writers[] = new LogWriter[3];
}
