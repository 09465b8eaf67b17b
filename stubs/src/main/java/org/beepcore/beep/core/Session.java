/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A BEEP session: the greeting, channel 0 management (start and close) and the MSG/RPY/ERR/ANS/NUL
 * frames with SEQ flow control. MSGs are handed to each channel's listener on the channel's own
 * thread; replies on one session thread; channel 0 replies are taken by the reading thread.
 */
public abstract class Session {
    public static final int SESSION_STATE_INITIALIZED = 0;
    public static final int SESSION_STATE_GREETING_SENT = 1;
    public static final int SESSION_STATE_ACTIVE = 2;
    /**
     * The library also defines states 3 and 4, tuning-pending and tuning, for a session being
     * tuned (as by TLS or SASL); this stub has neither constant and no tuning, so getState never
     * gives 3 or 4 and goes straight from ACTIVE to the closing states.
     */
    public static final int SESSION_STATE_CLOSE_PENDING = 5;
    public static final int SESSION_STATE_CLOSING = 6;
    public static final int SESSION_STATE_CLOSED = 7;
    public static final int SESSION_STATE_ABORTED = 8;

    private static final String XML = "application/beep+xml";

    private final ProfileRegistry registry;
    private final Map<Integer, Channel> channels = new HashMap<>();
    private final Map<Integer, CompletableFuture<Message>> managementReplies = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> partial = new HashMap<>();
    private final ExecutorService replyExecutor;
    private final CompletableFuture<List<String>> peerGreeting = new CompletableFuture<>();
    private volatile int state = SESSION_STATE_INITIALIZED;
    private int nextChannel;
    private InputStream in;
    private OutputStream out;

    protected Session(ProfileRegistry registry, boolean initiator) {
        this.registry = registry;
        this.nextChannel = initiator ? 1 : 2;
        channels.put(0, new Channel(this, 0, null));
        replyExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "BEEP replies");
            t.setDaemon(true);
            return t;
        });
    }

    /** Sends the greeting and starts reading frames. */
    protected void start(InputStream in, OutputStream out) throws BEEPException {
        this.in = in;
        this.out = out;
        StringBuilder greeting = new StringBuilder("<greeting>");
        for (java.util.Enumeration e = registry.getProfiles(); e.hasMoreElements();) {
            String uri = (String) e.nextElement();
            if (registry.getStartChannelListener(uri).advertiseProfile(this)) {
                greeting.append("<profile uri='").append(escape(uri)).append("'/>");
            }
        }
        sendFrames("RPY", 0, 0, xml(greeting.append("</greeting>").toString()));
        state = SESSION_STATE_GREETING_SENT;
        Thread reader = new Thread(this::readFrames, "BEEP session reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the transport below the session. */
    protected abstract void closeTransport();

    public int getState() {
        return state;
    }

    public ProfileRegistry getProfileRegistry() {
        return registry;
    }

    /** The profiles the peer offered in its greeting (waits for it). */
    public List<String> getPeerProfiles() throws BEEPException {
        return await(peerGreeting);
    }

    public Channel startChannel(String profile) throws BEEPException {
        return startChannel(profile, null);
    }

    /** Asks the peer to start a channel for the profile, with optional start data. */
    public Channel startChannel(String profile, String data) throws BEEPException {
        await(peerGreeting);
        Channel channel;
        synchronized (channels) {
            channel = new Channel(this, nextChannel, profile);
            nextChannel += 2;
            channels.put(channel.getNumber(), channel);
        }
        String body = "<start number='" + channel.getNumber() + "'><profile uri='" + escape(profile) + "'>"
                + cdata(data) + "</profile></start>";
        Message reply;
        try {
            reply = request(body);
        } catch (BEEPException e) {
            removeChannel(channel);
            throw e;
        }
        Element root = parse(reply);
        if (!"profile".equals(root.getTagName())) {
            removeChannel(channel);
            throw new StartChannelException(500, "unexpected reply to start: " + root.getTagName());
        }
        channel.setStartData(root.getTextContent().length() > 0 ? root.getTextContent() : null);
        return channel;
    }

    /** Closes the session in an orderly way: the peer closes its channels and agrees. */
    public void close() throws BEEPException {
        int previous = state;
        state = SESSION_STATE_CLOSE_PENDING;
        try {
            request("<close number='0' code='200'/>");
        } catch (BEEPError e) {
            state = previous;
            throw e;
        }
        state = SESSION_STATE_CLOSED;
        shutdown();
    }

    /** Drops the session at once. */
    public void terminate(String reason) {
        state = SESSION_STATE_ABORTED;
        shutdown();
    }

    // ---- frames

    final boolean isOpen(Channel channel) {
        synchronized (channels) {
            return state == SESSION_STATE_ACTIVE && channels.get(channel.getNumber()) == channel;
        }
    }

    final void sendFrames(String type, int number, int msgno, byte[] payload) throws BEEPException {
        sendFrames(type, number, msgno, payload, 0);
    }

    final void sendFrames(String type, int number, int msgno, byte[] payload, int ansno) throws BEEPException {
        Channel channel;
        synchronized (channels) {
            channel = channels.get(number);
        }
        if (channel == null || state >= SESSION_STATE_CLOSED) {
            throw new BEEPException("channel " + number + " is not open");
        }
        synchronized (channel.sendLock) {
            int offset = 0;
            do {
                int size;
                long seqno;
                synchronized (channel) {
                    while (channel.sendSeq >= channel.peerWindowEnd) {
                        if (state >= SESSION_STATE_CLOSED) {
                            throw new BEEPException("session is closed");
                        }
                        try {
                            channel.wait(1000);
                        } catch (InterruptedException e) {
                            throw new BEEPException(e);
                        }
                    }
                    size = (int) Math.min(payload.length - offset, channel.peerWindowEnd - channel.sendSeq);
                    seqno = channel.sendSeq;
                    channel.sendSeq += size;
                }
                boolean more = offset + size < payload.length;
                String header = type + " " + number + " " + msgno + " " + (more ? "*" : ".") + " " + seqno
                        + " " + size + ("ANS".equals(type) ? " " + ansno : "") + "\r\n";
                writeFrame(header, payload, offset, size, true);
                offset += size;
            } while (offset < payload.length);
        }
    }

    private void writeFrame(String header, byte[] payload, int offset, int size, boolean trailer)
            throws BEEPException {
        try {
            synchronized (out) {
                out.write(header.getBytes(StandardCharsets.US_ASCII));
                out.write(payload, offset, size);
                if (trailer) {
                    out.write("END\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            }
        } catch (IOException e) {
            throw new BEEPException(e);
        }
    }

    private void readFrames() {
        try {
            for (;;) {
                String[] h = readLine().split(" ");
                int number = Integer.parseInt(h[1]);
                Channel channel;
                synchronized (channels) {
                    channel = channels.get(number);
                }
                if (h[0].equals("SEQ")) {
                    if (channel != null) {
                        synchronized (channel) {
                            channel.peerWindowEnd = Long.parseLong(h[2]) + Long.parseLong(h[3]);
                            channel.notifyAll();
                        }
                    }
                    continue;
                }
                byte[] payload = in.readNBytes(Integer.parseInt(h[5]));
                if (payload.length < Integer.parseInt(h[5]) || !readLine().equals("END")) {
                    throw new IOException("bad frame trailer");
                }
                if (channel == null) {
                    continue; // frames of a channel already closed
                }
                channel.recvSeq += payload.length;
                try {
                    writeFrame("SEQ " + number + " " + channel.recvSeq + " " + Channel.WINDOW + "\r\n", payload, 0, 0, false);
                } catch (BEEPException e) {
                    // the peer closed its side after sending: what it sent is still read
                }
                String key = h[0] + " " + number + " " + h[2];
                ByteArrayOutputStream buf = partial.computeIfAbsent(key, k -> new ByteArrayOutputStream());
                buf.writeBytes(payload);
                if (h[3].equals(".")) {
                    partial.remove(key);
                    dispatch(new Message(channel, h[0], Integer.parseInt(h[2]), buf.toByteArray()));
                }
            }
        } catch (Exception e) {
            if (state < SESSION_STATE_CLOSE_PENDING) { // not closed by this side
                state = SESSION_STATE_ABORTED;
                List<Channel> open;
                synchronized (channels) {
                    open = new ArrayList<>(channels.values());
                }
                for (Channel c : open) {
                    StartChannelListener l = c.getProfile() == null ? null
                            : registry.getStartChannelListener(c.getProfile());
                    if (l != null) {
                        try {
                            l.closeChannel(c);
                        } catch (CloseChannelException ignored) {
                        }
                    }
                }
            }
            if (state < SESSION_STATE_CLOSED) {
                state = SESSION_STATE_ABORTED;
            }
            shutdown();
        }
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n';) {
            if (c < 0 || line.length() > 200) {
                throw new IOException("session input ended");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void dispatch(Message m) {
        Channel channel = m.getChannel();
        if (channel.getNumber() == 0) {
            if (m.getMessageType().equals("MSG")) {
                channel.msgExecutor.execute(() -> manage(m));
            } else if (!peerGreeting.isDone()) {
                List<String> profiles = new ArrayList<>();
                NodeList list = parse(m).getElementsByTagName("profile");
                for (int i = 0; i < list.getLength(); i++) {
                    profiles.add(((Element) list.item(i)).getAttribute("uri"));
                }
                if (state == SESSION_STATE_GREETING_SENT) {
                    state = SESSION_STATE_ACTIVE;
                }
                peerGreeting.complete(profiles);
            } else {
                CompletableFuture<Message> f;
                synchronized (managementReplies) {
                    f = managementReplies.remove(m.getMsgno());
                }
                if (f != null) {
                    f.complete(m);
                }
            }
            return;
        }
        if (m.getMessageType().equals("MSG")) {
            channel.msgExecutor.execute(() -> {
                MessageListener l = channel.getMessageListener();
                try {
                    if (l == null) {
                        throw new BEEPError(500, "no listener for messages on channel " + channel.getNumber());
                    }
                    l.receiveMSG(m);
                } catch (BEEPError e) {
                    try {
                        sendFrames("ERR", channel.getNumber(), m.getMsgno(), xml(e.toXml()));
                    } catch (BEEPException ignored) {
                    }
                }
            });
            return;
        }
        ReplyListener l;
        synchronized (channel.pending) {
            l = m.getMessageType().equals("ANS") ? channel.pending.get(m.getMsgno())
                    : channel.pending.remove(m.getMsgno());
        }
        if (l != null) {
            replyExecutor.execute(() -> {
                try {
                    switch (m.getMessageType()) {
                    case "RPY": l.receiveRPY(m); break;
                    case "ERR": l.receiveERR(m); break;
                    case "ANS": l.receiveANS(m); break;
                    default: l.receiveNUL(m);
                    }
                } catch (AbortChannelException e) {
                    // the listener gave up on this reply
                }
            });
        }
    }

    // ---- channel 0

    private Message request(String body) throws BEEPException {
        Channel zero;
        synchronized (channels) {
            zero = channels.get(0);
        }
        CompletableFuture<Message> f = new CompletableFuture<>();
        synchronized (zero.sendLock) {
            int msgno;
            synchronized (managementReplies) {
                msgno = nextManagementMsgno++;
                managementReplies.put(msgno, f);
            }
            sendFrames("MSG", 0, msgno, xml(body));
        }
        Message reply = await(f);
        if (reply.getMessageType().equals("ERR")) {
            Element e = parse(reply);
            throw new BEEPError(Integer.parseInt(e.getAttribute("code")), e.getTextContent());
        }
        return reply;
    }

    private int nextManagementMsgno;

    /** Answers the peer's start and close requests. */
    private void manage(Message m) {
        String reply;
        try {
            Element root = parse(m);
            int number = Integer.parseInt(root.getAttribute("number"));
            if (root.getTagName().equals("start")) {
                reply = startRequested(number, root.getElementsByTagName("profile"));
            } else if (root.getTagName().equals("close")) {
                reply = closeRequested(number);
            } else {
                throw new BEEPError(500, "unknown request " + root.getTagName());
            }
        } catch (BEEPError e) {
            sendQuietly("ERR", m.getMsgno(), e.toXml());
            return;
        }
        sendQuietly("RPY", m.getMsgno(), reply);
        if (state == SESSION_STATE_CLOSING) {
            state = SESSION_STATE_CLOSED;
            shutdown();
        }
    }

    private String startRequested(int number, NodeList profiles) throws BEEPError {
        synchronized (channels) {
            if (number <= 0 || number % 2 == nextChannel % 2 || channels.containsKey(number)) {
                throw new BEEPError(501, "channel number " + number + " is not available");
            }
        }
        for (int i = 0; i < profiles.getLength(); i++) {
            Element p = (Element) profiles.item(i);
            String uri = p.getAttribute("uri");
            StartChannelListener l = registry.getStartChannelListener(uri);
            if (l == null) {
                continue;
            }
            Channel channel = new Channel(this, number, uri);
            synchronized (channels) {
                channels.put(number, channel);
            }
            try {
                l.startChannel(channel, uri, p.getTextContent());
            } catch (StartChannelException e) {
                removeChannel(channel);
                throw e;
            } catch (RuntimeException e) {
                removeChannel(channel);
                throw new BEEPError(550, String.valueOf(e));
            }
            return "<profile uri='" + escape(uri) + "'>" + cdata(channel.getStartData()) + "</profile>";
        }
        throw new BEEPError(550, "none of the requested profiles is supported");
    }

    private String closeRequested(int number) throws BEEPError {
        List<Channel> closing = new ArrayList<>();
        synchronized (channels) {
            for (Channel c : channels.values()) {
                if (c.getNumber() != 0 && (number == 0 || c.getNumber() == number)) {
                    closing.add(c);
                }
            }
        }
        if (number != 0 && closing.isEmpty()) {
            throw new BEEPError(550, "channel " + number + " is not open");
        }
        for (Channel c : closing) {
            StartChannelListener l = registry.getStartChannelListener(c.getProfile());
            if (l != null) {
                l.closeChannel(c);
            }
            removeChannel(c);
        }
        if (number == 0) {
            state = SESSION_STATE_CLOSING;
        }
        return "<ok/>";
    }

    private void sendQuietly(String type, int msgno, String body) {
        try {
            sendFrames(type, 0, msgno, xml(body));
        } catch (BEEPException ignored) {
            // the session is going away
        }
    }

    private void removeChannel(Channel c) {
        synchronized (channels) {
            channels.remove(c.getNumber());
        }
        c.msgExecutor.shutdown();
    }

    private void shutdown() {
        closeTransport();
        replyExecutor.shutdown();
        List<CompletableFuture<Message>> waiting;
        synchronized (managementReplies) {
            waiting = new ArrayList<>(managementReplies.values());
            managementReplies.clear();
        }
        BEEPException gone = new BEEPException("session closed");
        for (CompletableFuture<Message> f : waiting) {
            f.completeExceptionally(gone);
        }
        peerGreeting.completeExceptionally(gone);
        synchronized (channels) {
            for (Channel c : channels.values()) {
                c.msgExecutor.shutdown();
                synchronized (c) {
                    c.notifyAll();
                }
            }
        }
    }

    private static <T> T await(CompletableFuture<T> f) throws BEEPException {
        try {
            return f.get();
        } catch (InterruptedException e) {
            throw new BEEPException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof BEEPException ? (BEEPException) e.getCause() : new BEEPException(e.getCause());
        }
    }

    private static byte[] xml(String body) {
        OutputDataStream s = new OutputDataStream();
        s.setContentType(XML);
        s.add(body.getBytes(StandardCharsets.UTF_8));
        return s.getBytes();
    }

    private static Element parse(Message m) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(m.getDataStream().getInputStream()).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("bad channel 0 message: " + e);
        }
    }

    private static String cdata(String data) {
        return data == null || data.isEmpty() ? "" : "<![CDATA[" + data.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }
}
