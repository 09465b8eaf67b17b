/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** A received message (MSG, RPY, ERR, ANS or NUL) on a channel. */
public class Message {
    private final Channel channel;
    private final String type;
    private final int msgno;
    private final InputDataStream data;
    private int nextAnsno;

    Message(Channel channel, String type, int msgno, byte[] payload) {
        this.channel = channel;
        this.type = type;
        this.msgno = msgno;
        this.data = new InputDataStream(payload);
    }

    public Channel getChannel() {
        return channel;
    }

    public int getMsgno() {
        return msgno;
    }

    /** "MSG", "RPY", "ERR", "ANS" or "NUL". */
    public String getMessageType() {
        return type;
    }

    public InputDataStream getDataStream() {
        return data;
    }

    /** Answers this MSG with a positive reply. */
    public MessageStatus sendRPY(OutputDataStream stream) throws BEEPException {
        channel.getSession().sendFrames("RPY", channel.getNumber(), msgno, stream.getBytes());
        return new MessageStatus(msgno, MessageStatus.MESSAGE_STATUS_SENT);
    }

    /** Sends one answer of a one-to-many reply to this MSG. */
    public synchronized MessageStatus sendANS(OutputDataStream stream) throws BEEPException {
        channel.getSession().sendFrames("ANS", channel.getNumber(), msgno, stream.getBytes(), nextAnsno++);
        return new MessageStatus(msgno, MessageStatus.MESSAGE_STATUS_SENT);
    }

    /** Ends the answers to this MSG. */
    public MessageStatus sendNUL() throws BEEPException {
        channel.getSession().sendFrames("NUL", channel.getNumber(), msgno, new byte[0]);
        return new MessageStatus(msgno, MessageStatus.MESSAGE_STATUS_SENT);
    }
}
