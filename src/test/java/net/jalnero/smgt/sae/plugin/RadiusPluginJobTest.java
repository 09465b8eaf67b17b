package net.jalnero.smgt.sae.plugin;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.*;

import net.jalnero.smgt.radiusSvr.RadiusServerStandIn;
import net.jalnero.smgt.sae.dhcp.DhcpAuthEventImpl;
import net.jalnero.smgt.sae.dhcp.DhcpManager;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.portal.LoginException;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.portal.User;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketDelegate;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketFailedAccessException;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketHandler;
import net.jalnero.smgt.sae.radiuslib.RadiusPluginEvent;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RADIUS plug-ins of an SAE started behind its licence check (SaeTestServer), against the
 * RADIUS stand-in: subscribers of a sim router log in through the authentication plug-ins
 * (RadiusAuthPluginEventListener sends PAP; CustomRadiusAuth with a packet handler and
 * FlexibleRadiusAuthPluginEventListener with its expressions send CHAP); their sessions are
 * tracked by RadiusTrackingPluginEventListener, whose first peer is silent, and the flexible
 * tracking plug-in; a script service sends dynamic RADIUS requests; DhcpManager's publisher
 * authorises a DHCP discover.
 */
public class RadiusPluginJobTest {
    private static final String SECRET = "s3cret";
    private static SaeTestServer sae;
    private static RadiusServerStandIn radius;
    private static DatagramSocket silent, dead;

    /**
     * A site's packet handler: for the CHAP retailer's logins User-Name and CHAP-Password, for
     * accounting (of service video) "custom-" and the login name and Acct-Session-Id.
     */
    public static class ChapHandler implements RadiusPacketHandler {
        public boolean formatRequest(RadiusPacketDelegate p, int key, RadiusPluginEvent e)
                throws RadiusPacketFailedAccessException {
            if (e.getPassword() != null) {
                p.append("USER-NAME", e.getUid());
                p.append("CHAP-PASSWORD", e.getPassword());
            } else {
                p.append("USER-NAME", "custom-" + e.getLoginName());
                p.append("ACCT-SESSION-ID", e.getSessionId());
            }
            p.append("NAS-IDENTIFIER", "sae");
            return true;
        }

        public boolean handleResponse(RadiusPacketDelegate p, int key, RadiusPluginEvent e) {
            return true;
        }
    }

    /** A hosted tracking plug-in (a servant in the SAE's ORB) with only the no-argument constructor. */
    public static class HostedTracker extends net.jalnero.smgt.sae.sspPlugin.PluginInterfacePOA {
        public net.jalnero.smgt.sae.sspPlugin.NameValue[] authorize(net.jalnero.smgt.sae.sspPlugin.PluginEventType t,
                net.jalnero.smgt.sae.sspPlugin.PluginContext c, net.jalnero.smgt.sae.sspPlugin.NameValue[] a) {
            return a;
        }

        public void track(net.jalnero.smgt.sae.sspPlugin.PluginEventType t, net.jalnero.smgt.sae.sspPlugin.PluginContext c,
                net.jalnero.smgt.sae.sspPlugin.NameValue[] a, net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder h) {
        }
    }

    @BeforeClass
    public static void startSae() throws Exception {
        Map users = new HashMap();
        users.put("alice", "a-rather-long-password!");
        users.put("bob", "chap-pw");
        users.put("carol", "flex-pw");
        radius = new RadiusServerStandIn(0, SECRET, users);
        silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        dead = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Properties p = new Properties();
        p.setProperty("Router.sim.r1.virtualRouterName", "default");
        p.setProperty("Router.sim.r1.type", "pcmm");
        p.setProperty("Conf.classification.user", "uniqueID=alice,retailerName=default,o=Users,o=umc\n"
                + "    \"alice\" in (ucc.loginName, ucc.userName)\n"
                + "uniqueID=bob,retailerName=chap,o=Users,o=umc\n    \"bob\" in (ucc.loginName, ucc.userName)\n"
                + "uniqueID=carol,retailerName=flex,o=Users,o=umc\n    \"carol\" in (ucc.loginName, ucc.userName)\n"
                + "uniqueID=unauthenticated,retailerName=default,o=Users,o=umc");
        p.setProperty("AccountingMgr.interim.accounting.running", "true");
        p.setProperty("AccountingMgr.local.address", "127.0.0.1");
        p.setProperty("Retailer.auth.plugins", "radauth");
        p.setProperty("Dhcp.auth.plugins", "radauth");
        plugin(p, "radauth", RadiusAuthPluginEventListener.class, new int[] { radius.getPort() });
        plugin(p, "deadauth", RadiusAuthPluginEventListener.class, new int[] { dead.getLocalPort() });
        p.setProperty("Plugin.deadauth.local.timeout", "500");
        plugin(p, "chapauth", CustomRadiusAuth.class, new int[] { radius.getPort() });
        p.setProperty("Plugin.chapauth.handler.class", ChapHandler.class.getName());
        plugin(p, "customacct", CustomRadiusAccounting.class, new int[] { radius.getPort() });
        p.setProperty("Plugin.customacct.handler.class", ChapHandler.class.getName());
        plugin(p, "radacct", RadiusTrackingPluginEventListener.class, new int[] { silent.getLocalPort(), radius.getPort() });
        p.setProperty("Plugin.radacct.username", "login-name");
        p.setProperty("Plugin.radacct.defaultPeer", "1");
        // the extension interpreter imports lib/dynRadius.py and lib/flexRadius.py (copied, as
        // Jython writes compiled classes beside them)
        java.nio.file.Path lib = java.nio.file.Files.createTempDirectory("lib");
        for (String script : new String[] { "dynRadius.py", "flexRadius.py" })
            java.nio.file.Files.copy(java.nio.file.Paths.get("002_smgt/lib", script), lib.resolve(script));
        p.setProperty("Extension.path", lib.toString());
        p.setProperty("dynRadius.script", "dynRadius");
        p.setProperty("flexRadius.script", "flexRadius");
        // flexible plug-ins: CHAP logins of retailer flex, accounting of service video
        plugin(p, "flexauth", FlexibleRadiusAuthPluginEventListener.class, new int[] { radius.getPort() });
        p.setProperty("Plugin.flexauth.attr.userauth.1", "event.getUid()");
        p.setProperty("Plugin.flexauth.attr.userauth.3", "event.getPassword()");
        p.setProperty("Plugin.flexauth.attr.userauth.32", "localNasId");
        plugin(p, "flexacct", FlexibleRadiusTrackingPluginEventListener.class, new int[] { radius.getPort() });
        p.setProperty("Plugin.flexacct.attr.svcacct.1", "'flex-' + event.getLoginName()");
        p.setProperty("Plugin.flexacct.attr.svcacct.8", "event.getUserIpAddress()");
        p.setProperty("Plugin.flexacct.attr.svcstop.46", "event.getSessionTime()");
        p.setProperty("Plugin.hosted.class", HostedTracker.class.getName());
        p.setProperty("AccountingMgr.local.nasID", "sae-test"); // DynRadiusServerComponent's
        System.setProperty("nas.port", String.valueOf(radius.getPort()));
        sae = SaeTestServer.start(p, "net/jalnero/smgt/sae/plugin/radius.ldif");
    }

    /** A RADIUS plug-in whose peers 1, 2, ... are UDP ports of this machine. */
    private static void plugin(Properties p, String name, Class type, int[] ports) {
        String pre = "Plugin." + name + ".";
        p.setProperty(pre + "class", type.getName());
        p.setProperty(pre + "local.address", "127.0.0.1");
        p.setProperty(pre + "local.port", "0");
        p.setProperty(pre + "local.timeout", "3000");
        p.setProperty(pre + "local.retryInterval", "300");
        p.setProperty(pre + "loadBalancingMode", "failover");
        for (int i = 0; i < ports.length; i++) {
            p.setProperty(pre + "peer." + (i + 1) + ".remote.address", "127.0.0.1");
            p.setProperty(pre + "peer." + (i + 1) + ".remote.port", String.valueOf(ports[i]));
            p.setProperty(pre + "peer." + (i + 1) + ".remote.password", SECRET);
        }
    }

    @AfterClass
    public static void stop() {
        if (sae != null) sae.stop();
        if (radius != null) radius.close();
        if (silent != null) silent.close();
        if (dead != null) dead.close();
    }

    /** A subscriber at the address, logged in by address only (unauthenticated). */
    private static User unauthenticated(String ip, String intf) throws Exception {
        Admin.loginSimulatedUser(ip, "ADDR", null, null, null, "r1", intf,
                null, null, null, null, null, null, null, null, null);
        User user = new User();
        user.setUserIp(ip);
        return user;
    }

    @Test(timeout = 60000)
    public void papLoginIsAcceptedOrRejectedByTheRadiusServer() throws Exception {
        User user = unauthenticated("127.0.0.2", "fe-0/0/0.1");
        try {
            user.login("alice", "wrong");
            fail("the RADIUS server rejects a wrong password");
        } catch (LoginException expected) {
        }
        user.login("alice", "a-rather-long-password!");
        user = new User();
        user.setUserIp("127.0.0.2");
        assertEquals("uniqueID=alice,retailerName=default,o=Users,o=umc", user.getUserDn());
        user.logout();
    }

    /** A CHAP login of a retailer whose plug-in, custom or flexible, builds the request. */
    private static void chapLogin(String ip, String intf, String login, String password, String dn) throws Exception {
        User user = unauthenticated(ip, intf);
        try {
            user.login(login, "wrong");
            fail("the RADIUS server rejects a wrong CHAP password");
        } catch (LoginException expected) {
        }
        user.login(login, password);
        user = new User();
        user.setUserIp(ip);
        assertEquals(dn, user.getUserDn());
        user.logout();
    }

    @Test(timeout = 60000)
    public void chapLoginThroughTheCustomPluginsHandler() throws Exception {
        chapLogin("127.0.0.3", "fe-0/0/0.2", "bob@chap", "chap-pw", "uniqueID=bob,retailerName=chap,o=Users,o=umc");
    }

    @Test(timeout = 60000)
    public void chapLoginThroughTheFlexiblePluginsExpressions() throws Exception {
        chapLogin("127.0.0.6", "fe-0/0/0.5", "carol@flex", "flex-pw", "uniqueID=carol,retailerName=flex,o=Users,o=umc");
    }

    /**
     * The accounting records the stand-in took with the status type for the address; only those
     * of service sessions when counted (they carry Acct-Input-Octets).
     */
    private static List records(int status, long ip, boolean counted) {
        List r = new ArrayList();
        synchronized (radius.getAccountingRequests()) {
            for (Object o : radius.getAccountingRequests()) {
                Map attrs = (Map) o;
                if (number(attrs, 40) == status && number(attrs, 8) == ip && (!counted || number(attrs, 42) >= 0))
                    r.add(attrs);
            }
        }
        return r;
    }

    private static long number(Map attrs, int type) {
        List l = (List) attrs.get(Integer.valueOf(type));
        return l == null ? -1 : new BigInteger(1, (byte[]) l.get(0)).longValue();
    }

    private static String text(Map attrs, int type) {
        List l = (List) attrs.get(Integer.valueOf(type));
        return l == null ? null : new String((byte[]) l.get(0));
    }

    private static List await(int status, boolean counted, int n) throws InterruptedException {
        List r = records(status, 0x7f000004L, counted);
        for (int i = 0; i < 100 && r.size() < n; i++) {
            Thread.sleep(100);
            r = records(status, 0x7f000004L, counted);
        }
        return r;
    }

    @Test(timeout = 60000)
    public void accountingStartInterimStopReachTheNextPeer() throws Exception {
        User user = unauthenticated("127.0.0.4", "fe-0/0/0.3");
        user.login("alice", "a-rather-long-password!");
        Subscription sub = new Subscription();
        sub.setUserIp("127.0.0.4");
        sub.setServiceName("video");
        sub.setActive(true);
        assertTrue(sub.isActive());
        List interim = await(3, true, 1);
        assertFalse("no interim record", interim.isEmpty());
        sub.setActive(false);
        List stops = await(2, true, 1);
        assertFalse("no stop record", stops.isEmpty());
        Map stop = (Map) stops.get(stops.size() - 1);
        assertEquals("alice", text(stop, 1));
        assertTrue(stop.toString(), number(stop, 46) >= 0); // Acct-Session-Time
        assertEquals(0, number(stop, 42)); // the sim router counts no octets
        assertEquals(0, number(stop, 52));
        int alice = 0;
        for (Object start : await(1, false, 3))
            alice += "alice".equals(text((Map) start, 1)) ? 1 : 0;
        assertEquals(2, alice); // the user's and the service's
        // the flexible and the custom plug-in's records, built by their expressions and handler
        for (String name : new String[] { "flex-alice", "custom-alice" }) {
            String status = "";
            for (int i = 0; i < 100 && !status.endsWith("2"); i++, Thread.sleep(50)) {
                status = "";
                synchronized (radius.getAccountingRequests()) {
                    for (Object o : radius.getAccountingRequests())
                        if (name.equals(text((Map) o, 1)))
                            status += number((Map) o, 40);
                }
            }
            assertTrue(name + " " + status, status.matches("13*2")); // start, interims, stop
        }
        assertEquals(0, radius.getBadAuthenticators());
        // the first peer, which never answers, was tried first
        silent.setSoTimeout(500);
        silent.receive(new DatagramPacket(new byte[4096], 4096));
        user = new User();
        user.setUserIp("127.0.0.4");
        user.logout();
    }

    /**
     * A script service sends dynamic RADIUS requests through its ServiceSessionInfo (DynRadiusClient,
     * DynRadiusPlugin with the request's attribute expressions): a CoA-Request naming the
     * subscriber and the NAS-Identifier that DynRadiusServerComponent set is acknowledged; a
     * Disconnect-Request naming a session the NAS does not know is refused.
     */
    @Test(timeout = 60000)
    public void scriptServiceSendsCoaAndDisconnectRequests() throws Exception {
        User user = unauthenticated("127.0.0.5", "fe-0/0/0.4");
        user.login("alice", "a-rather-long-password!");
        Subscription sub = new Subscription();
        sub.setUserIp("127.0.0.5");
        sub.setServiceName("coa");
        sub.setActive(true);
        assertEquals("44", System.getProperty("coa")); // CoA-ACK
        Map coa = (Map) radius.getDynamicRequests().get(0);
        assertEquals("alice", text(coa, 1));
        assertEquals("sae-test", text(coa, 32));
        sub.setActive(false);
        assertEquals("42", System.getProperty("coa")); // Disconnect-NAK
        assertEquals("nobody", text((Map) radius.getDynamicRequests().get(1), 1));
        assertEquals(0, radius.getBadAuthenticators());
        user = new User();
        user.setUserIp("127.0.0.5");
        user.logout();
    }

    /** A hosted plug-in class without the (name, properties) constructor is made with the plain one. */
    @Test
    public void hostedPluginWithTheNoArgumentConstructorIsLoaded() {
        assertTrue(PluginManager.getInstance().getPlugin("hosted") instanceof HostedPluginAdapter);
    }

    /** A site's handler names an attribute id above 127 (RADIUS ids run to 255) with its content type. */
    @Test
    public void packetDelegateTakesAttributeIdsAbove127() throws Exception {
        net.jalnero.smgt.sae.radius.RadiusPacket packet = new net.jalnero.smgt.sae.radius.RadiusPacket((byte) 4);
        new RadiusPacketDelegateImpl(packet).append("200.string", "x");
        assertEquals("x", new String(packet.getBytesAttribute((byte) 200)));
    }

    /**
     * A DHCP discover of a device registered with login credentials, as the JUNOSe driver's
     * address context hands it to DhcpManager's publisher (Dhcp.auth.plugins): authorised by the
     * RADIUS server with the device's password, refused with a wrong one, and refused when the
     * publisher of a retailer's own list (dhcpAuthPlug) names a plug-in whose server never answers.
     */
    @Test(timeout = 60000)
    public void dhcpDiscoverIsAuthorisedThroughDhcpManager() throws Exception {
        byte[] mac = { 0, 0x11, 0x22, 0x33, 0x44, 0x55 };
        // giaddr 10.0.0.1, DHCP-Message-Type DISCOVER, Requested-IP 192.168.1.5
        byte[] raw = { 10, 0, 0, 1, 53, 1, 1, 50, 4, (byte) 192, (byte) 168, 1, 5 };
        String[] passwords = { "a-rather-long-password!", "wrong" };
        for (int i = 0; i < passwords.length; i++) {
            DhcpAuthEventImpl ev = new DhcpAuthEventImpl(null, new DhcpProfile(), mac,
                    new DhcpPacketImpl(raw), "alice", null, passwords[i]);
            DhcpManager.getInstance().getPublisher().publishAuthorizeEvent(ev);
            ev.join();
            assertEquals(passwords[i], i == 0, ev.isAuthorized());
        }
        DhcpAuthEventImpl ev = new DhcpAuthEventImpl(null, new DhcpProfile(), mac,
                new DhcpPacketImpl(raw), "alice", null, passwords[0]);
        DhcpManager.createPublisher(sae.settings, "deadauth").publishAuthorizeEvent(ev);
        ev.join();
        assertFalse("no answer", ev.isAuthorized());
        dead.setSoTimeout(500);
        dead.receive(new DatagramPacket(new byte[4096], 4096)); // it was asked
    }
}
