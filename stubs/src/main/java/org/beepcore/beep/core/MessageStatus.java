/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** The outcome of sending a MSG: its number and whether it went out. */
public class MessageStatus {
    public static final int MESSAGE_STATUS_SENT = 1;
    public static final int MESSAGE_STATUS_NOT_SENT = 2;

    private final int msgno;
    private final int status;

    MessageStatus(int msgno, int status) {
        this.msgno = msgno;
        this.status = status;
    }

    public int getMsgno() {
        return msgno;
    }

    public int getMessageStatus() {
        return status;
    }
}
