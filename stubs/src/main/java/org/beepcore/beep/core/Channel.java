/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One channel of a session: its profile, its message listener and its MSGs awaiting replies. */
public class Channel {
    static final int WINDOW = 4096;

    private final Session session;
    private final int number;
    private final String profile;
    private volatile String startData;
    private volatile MessageListener messageListener;

    final Object sendLock = new Object();
    final Map<Integer, ReplyListener> pending = new HashMap<>();
    final ExecutorService msgExecutor;
    private int nextMsgno;
    // sequence space (RFC 3081 flow control): bytes sent, peer's window end, bytes received
    long sendSeq;
    long peerWindowEnd = WINDOW;
    long recvSeq;

    Channel(Session session, int number, String profile) {
        this.session = session;
        this.number = number;
        this.profile = profile;
        this.msgExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "BEEP channel " + number);
            t.setDaemon(true);
            return t;
        });
    }

    public int getNumber() {
        return number;
    }

    public String getProfile() {
        return profile;
    }

    public Session getSession() {
        return session;
    }

    /** Data returned in the reply to the peer's start request. */
    public void setStartData(String data) {
        startData = data;
    }

    public String getStartData() {
        return startData;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    /** Whether the channel is still open on an active session. */
    public boolean isSupported() {
        return session.isOpen(this);
    }

    /** Sends a MSG; its replies go to the listener (none: they are dropped). */
    public MessageStatus sendMSG(OutputDataStream stream, ReplyListener listener) throws BEEPException {
        int msgno;
        synchronized (sendLock) {
            synchronized (pending) {
                msgno = nextMsgno++;
                pending.put(msgno, listener);
            }
            try {
                session.sendFrames("MSG", number, msgno, stream.getBytes());
            } catch (BEEPException e) {
                synchronized (pending) {
                    pending.remove(msgno);
                }
                throw e;
            }
        }
        return new MessageStatus(msgno, MessageStatus.MESSAGE_STATUS_SENT);
    }

    public String toString() {
        return "Channel " + number + " (" + profile + ")";
    }
}
