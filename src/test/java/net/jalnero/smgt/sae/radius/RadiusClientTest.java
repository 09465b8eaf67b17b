package net.jalnero.smgt.sae.radius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.radiusSvr.RadiusServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The RADIUS client stack (RadiusPeerGroup, RadiusPeer, RadiusPacket) against the stand-in. */
public class RadiusClientTest {
    private static final String SECRET = "s3cret";
    private RadiusServerStandIn server;
    /**
     * Groups built by group(), kept so that stop() can unregister each one.
     */
    private final List groups = new ArrayList();
    /**
     * A bound socket that never reads or replies, standing in for a dead peer; only the failover
     * tests create it.
     */
    private DatagramSocket silent;

    @Before
    public void start() throws Exception {
        Map users = new HashMap();
        users.put("alice", "a-rather-long-password!");
        server = new RadiusServerStandIn(0, SECRET, users);
    }

    @After
    public void stop() {
        for (int i = 0; i < groups.size(); i++)
            RadiusPeerGroup.unregister((RadiusPeerGroup) groups.get(i));
        server.close();
        if (silent != null)
            silent.close();
    }

    /**
     * Builds a failover group with one peer per port, named peer0, peer1, and so on in port order,
     * all sharing one ephemeral local socket; the nanoTime suffix gives each registered group a
     * distinct name.
     */
    private RadiusPeerGroup group(int[] ports) throws Exception {
        RadiusPeerGroup g = new RadiusPeerGroup("test" + System.nanoTime(), RadiusPeerGroup.FAILOVER_MODE);
        Set sockets = new HashSet();
        sockets.add(RadiusSocket.forHostAndPort("127.0.0.1", 0, "RadiusLocalSocket"));
        for (int i = 0; i < ports.length; i++) {
            RadiusPeer p = new RadiusPeer("peer" + i);
            p.setAddress("127.0.0.1");
            p.setPortNumber(ports[i]);
            p.setSecret(SECRET);
            g.addPeer(p);
            p.setSockets(sockets);
        }
        g.setRetryInterval(3000);
        g.setAllRetryIntervals(300);
        // Peers are started last, after every peer has its address, port, secret and sockets.
        g.startPeers();
        groups.add(g);
        return g;
    }

    /**
     * Access-Request (code 1) with User-Name (type 1) and either a CHAP-Password or a
     * User-Password; the password stays unhidden until encryptPassword is called.
     */
    private static RadiusPacket access(String password, boolean chap) {
        RadiusPacket p = new RadiusPacket((byte) 1);
        p.addStringAttribute("alice", (byte) 1);
        if (chap)
            p.addChapPassword(password);
        else
            p.addPasswordAttribute(password);
        return p;
    }

    /**
     * MD5 over the three arrays in order, as the RFC 2865 password-hiding and CHAP formulas need.
     */
    private static byte[] md5(byte[] a, byte[] b, byte[] c) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(a);
        md.update(b);
        md.update(c);
        return md.digest();
    }

    private static byte[] range(byte[] b, int from, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, from, r, 0, len);
        return r;
    }

    @Test(timeout = 5000)
    public void papAndChapPasswordsAreEncodedAsRfc2865() throws Exception {
        RadiusPacket pap = access("a-rather-long-password!", false);
        pap.encryptPassword(SECRET.getBytes());
        byte[] b = pap.getBytes();
        // The Request Authenticator is bytes 4 to 19, after the code, identifier and two length
        // bytes.
        byte[] ra = range(b, 4, 16);
        // User-Name is the first attribute after the 20-byte header and takes 2 + 5 bytes, so
        // User-Password starts at offset 27.
        int at = 20 + 2 + "alice".length();
        assertEquals(2, b[at]);
        // The 23-byte password is zero-padded to the next multiple of 16, which is 32, plus 2
        // header bytes, giving 34.
        assertEquals(2 + 32, b[at + 1]);
        byte[] pw = new byte[32];
        System.arraycopy("a-rather-long-password!".getBytes(), 0, pw, 0, 23);
        byte[] c = new byte[32];
        byte[] last = ra;
        // Reference hiding: block one is XORed with MD5(secret + authenticator), block two with
        // MD5(secret + first cipher block).
        for (int i = 0; i < 32; i += 16) {
            byte[] x = md5(SECRET.getBytes(), last, new byte[0]);
            for (int j = 0; j < 16; j++)
                c[i + j] = (byte) (pw[i + j] ^ x[j]);
            last = range(c, i, 16);
        }
        assertArrayEquals(c, range(b, at + 2, 32));

        RadiusPacket chap = access("pw", true);
        chap.encryptPassword(SECRET.getBytes());
        b = chap.getBytes();
        assertEquals(3, b[at]);
        // CHAP-Password is type 3 with length 19: 2 header bytes, a 1-byte CHAP id and a 16-byte
        // response.
        assertEquals(19, b[at + 1]);
        // The expected response is MD5(CHAP id + password + challenge), where the challenge is the
        // Request Authenticator.
        assertArrayEquals(md5(new byte[] { b[at + 2] }, "pw".getBytes(), range(b, 4, 16)), range(b, at + 3, 16));
    }

    @Test(timeout = 10000)
    public void loginIsAcceptedOrRejectedByTheServer() throws Exception {
        RadiusPeerGroup g = group(new int[] { server.getPort() });
        // Code 2 is Access-Accept and 3 is Access-Reject; the PAP and CHAP forms must give the
        // same outcome.
        assertEquals(2, g.send(access("a-rather-long-password!", false), 3000).getCode());
        assertEquals(2, g.send(access("a-rather-long-password!", true), 3000).getCode());
        assertEquals(3, g.send(access("wrong", false), 3000).getCode());
        assertEquals(3, g.send(access("wrong", true), 3000).getCode());
    }

    @Test(timeout = 10000)
    public void accountingStartInterimStopReachTheServer() throws Exception {
        RadiusPeerGroup g = group(new int[] { server.getPort() });
        // Acct-Status-Type values: 1 start, 3 interim, 2 stop.
        int[] status = { 1, 3, 2 };
        for (int i = 0; i < status.length; i++) {
            RadiusPacket p = new RadiusPacket((byte) 4);
            p.addIntAttribute(status[i], (byte) 40);
            p.addStringAttribute("alice", (byte) 1);
            // Acct-Input-Octets (42) of 0, 1000 and 2000 ties each recorded request to the send
            // that produced it.
            p.addIntAttribute(1000 * i, (byte) 42);
            RadiusPacket r = g.send(p, 3000);
            assertNotNull("no Accounting-Response for status " + status[i], r);
            assertEquals(5, r.getCode());
        }
        assertEquals(0, server.getBadAuthenticators());
        List recs = server.getAccountingRequests();
        assertEquals(3, recs.size());
        for (int i = 0; i < status.length; i++) {
            Map attrs = (Map) recs.get(i);
            // The status arrives as a 4-byte big-endian integer, for example {0,0,0,3} for
            // interim.
            assertArrayEquals(new byte[] { 0, 0, 0, (byte) status[i] }, (byte[]) ((List) attrs.get(new Integer(40))).get(0));
            // The test never sets Acct-Delay-Time (41), so the client must have added it.
            assertNotNull("Acct-Delay-Time added", attrs.get(new Integer(41)));
            assertEquals(1000 * i, new java.math.BigInteger(1, (byte[]) ((List) attrs.get(new Integer(42))).get(0)).intValue());
        }
    }

    @Test(timeout = 10000)
    public void requestFailsOverToTheNextPeer() throws Exception {
        silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // Peer0 is the silent socket and peer1 the server; the 5000 ms budget must cover giving up
        // on peer0 and then asking peer1.
        RadiusPeerGroup g = group(new int[] { silent.getLocalPort(), server.getPort() });
        RadiusPacket r = g.send(access("a-rather-long-password!", false), 5000);
        assertNotNull("no answer after failover", r);
        assertEquals(2, r.getCode());
        silent.setSoTimeout(500);
        // receive throws SocketTimeoutException when nothing arrives within 500 ms, so returning
        // proves peer0 was tried.
        silent.receive(new java.net.DatagramPacket(new byte[4096], 4096)); // the first peer was tried
    }

    @Test(timeout = 10000)
    public void failoverPicksAPeerWithoutDefaultPeerAndAfterARemoval() throws Exception {
        // Two peers on the same server port, so whichever one failover picks answers.
        RadiusPeerGroup g = group(new int[] { server.getPort(), server.getPort() });
        g.setFailbackInterval(30); // no default peer named
        assertEquals(2, g.send(access("a-rather-long-password!", false), 3000).getCode());

        silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        g = group(new int[] { server.getPort(), server.getPort(), silent.getLocalPort() });
        g.setDefaultPeer("peer2");
        // Removing by address must return a result, and the following send must still get an
        // Access-Accept even though the named default, peer2, is the silent socket.
        assertNotNull(g.removePeer("127.0.0.1")); // peer0 goes; the current index was the last one
        assertEquals(2, g.send(access("a-rather-long-password!", false), 3000).getCode());
    }
}
