package net.jalnero.smgt.radiusSvr;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an outside RADIUS server (RFC 2865/2866), for runs and tests on this machine: a
 * UDP server on 127.0.0.1 with one shared secret and a table of user passwords. It answers an
 * Access-Request with Access-Accept when the User-Password (PAP) or CHAP-Password matches the
 * user's password, else Access-Reject; it answers an Accounting-Request whose authenticator is
 * right with Accounting-Response and keeps its attributes. As a NAS's dynamic authorization server
 * (RFC 5176) it answers a Disconnect- or CoA-Request whose authenticator is right with an ACK when
 * its User-Name is one of the users, else with a NAK (Error-Cause 503, session context not
 * found), and keeps its attributes. Requests with a bad authenticator are dropped, as the RFCs say.
 * Start: java net.jalnero.smgt.radiusSvr.RadiusServerStandIn PORT SECRET [USER=PASSWORD ...]
 */
public class RadiusServerStandIn implements Runnable {
    private final DatagramSocket socket;
    private final byte[] secret;
    private final Map users;
    private final List accounting = Collections.synchronizedList(new ArrayList());
    private final List dynamic = Collections.synchronizedList(new ArrayList());
    private volatile int badAuthenticators;

    public RadiusServerStandIn(int port, String secret, Map users) throws IOException {
        this.socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        this.secret = secret.getBytes("ISO-8859-1");
        this.users = users;
        Thread t = new Thread(this, "RadiusServerStandIn-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The attributes (type to list of values) of each accepted Accounting-Request, in order. */
    public List getAccountingRequests() {
        return accounting;
    }

    /** The attributes of each Disconnect- or CoA-Request taken, in order. */
    public List getDynamicRequests() {
        return dynamic;
    }

    public int getBadAuthenticators() {
        return badAuthenticators;
    }

    public void close() {
        socket.close();
    }

    public void run() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] reply = handle(p.getData(), p.getLength());
                if (reply != null)
                    socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
            } catch (IOException e) {
                // closed or a bad datagram: go on until closed
            }
        }
    }

    private byte[] handle(byte[] b, int n) {
        int len = ((b[2] & 0xff) << 8) | (b[3] & 0xff);
        if (n < 20 || len < 20 || len > n)
            return null;
        Map attrs = new HashMap();
        for (int i = 20; i + 1 < len && (b[i + 1] & 0xff) >= 2; i += b[i + 1] & 0xff) {
            byte[] v = new byte[(b[i + 1] & 0xff) - 2];
            System.arraycopy(b, i + 2, v, 0, Math.min(v.length, len - i - 2));
            List l = (List) attrs.get(new Integer(b[i] & 0xff));
            if (l == null)
                attrs.put(new Integer(b[i] & 0xff), l = new ArrayList());
            l.add(v);
        }
        byte[] ra = new byte[16];
        System.arraycopy(b, 4, ra, 0, 16);
        int code;
        if (b[0] == 1) {
            code = authenticate(attrs, ra) ? 2 : 3;
        } else if (b[0] == 4 || b[0] == 40 || b[0] == 43) {
            byte[] copy = new byte[len];
            System.arraycopy(b, 0, copy, 0, len);
            for (int i = 4; i < 20; i++)
                copy[i] = 0;
            if (!MessageDigest.isEqual(md5(copy, secret), ra)) {
                badAuthenticators++;
                return null;
            }
            if (b[0] == 4) {
                accounting.add(attrs);
                code = 5;
            } else {
                dynamic.add(attrs);
                code = first(attrs, 1) != null && users.containsKey(new String(first(attrs, 1))) ? b[0] + 1 : b[0] + 2;
            }
        } else {
            return null;
        }
        byte[] reply = new byte[code == 42 || code == 45 ? 26 : 20];
        reply[0] = (byte) code;
        reply[1] = b[1];
        reply[3] = (byte) reply.length;
        if (reply.length > 20) { // Error-Cause: Session Context Not Found
            reply[20] = 101;
            reply[21] = 6;
            reply[24] = 503 >> 8;
            reply[25] = (byte) (503 & 0xff);
        }
        System.arraycopy(ra, 0, reply, 4, 16);
        System.arraycopy(md5(reply, secret), 0, reply, 4, 16);
        return reply;
    }

    private boolean authenticate(Map attrs, byte[] ra) {
        String user = first(attrs, 1) == null ? null : new String(first(attrs, 1));
        String password = user == null ? null : (String) users.get(user);
        if (password == null)
            return false;
        byte[] pw = password.getBytes();
        byte[] pap = first(attrs, 2);
        byte[] chap = first(attrs, 3);
        if (pap != null && pap.length % 16 == 0 && pap.length > 0) {
            byte[] plain = new byte[pap.length];
            byte[] last = ra;
            for (int i = 0; i < pap.length; i += 16) {
                byte[] x = md5(secret, last);
                for (int j = 0; j < 16; j++)
                    plain[i + j] = (byte) (pap[i + j] ^ x[j]);
                last = new byte[16];
                System.arraycopy(pap, i, last, 0, 16);
            }
            int end = plain.length;
            while (end > 0 && plain[end - 1] == 0)
                end--;
            return end == pw.length && new String(plain, 0, end).equals(password);
        }
        if (chap != null && chap.length == 17) {
            byte[] challenge = first(attrs, 60) != null ? first(attrs, 60) : ra;
            byte[] expected = md5(new byte[] { chap[0] }, pw, challenge);
            byte[] got = new byte[16];
            System.arraycopy(chap, 1, got, 0, 16);
            return MessageDigest.isEqual(expected, got);
        }
        return false;
    }

    private static byte[] first(Map attrs, int type) {
        List l = (List) attrs.get(new Integer(type));
        return l == null ? null : (byte[]) l.get(0);
    }

    private static byte[] md5(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (int i = 0; i < parts.length; i++)
                md.update(parts[i]);
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static void main(String[] args) throws Exception {
        Map users = new HashMap();
        for (int i = 2; i < args.length; i++)
            users.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        RadiusServerStandIn s = new RadiusServerStandIn(Integer.parseInt(args[0]), args[1], users);
        System.out.println("RADIUS stand-in on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
