package net.jalnero.smgt.sae.aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.diameter.avp.*;
import net.jalnero.smgt.diameter.diameterSvr.DiameterServerStandIn;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.diameter.DiameterDriverManager;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;
import net.jalnero.smgt.sae.router.diameter.ISEDriverManager;
import net.jalnero.smgt.sae.router.diameter.IseRouterDriver;
import net.jalnero.smgt.sae.saeimpl.AdminImpl;
import net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * The Diameter driver jobs behind the licence check: an SAE with the aaa router type (a nasGroup
 * hosted by this host) and the ise router type (a chassis whose VR names this host) registers
 * both drivers with the Diameter server stand-in, and they show in Admin showRouters; requests
 * the stand-in hands the aaa driver (AAR, ACR, STR) run a subscriber session. The driver names the server's port 8806; the SAE's ORB reaches the stand-in's
 * free loopback port through JacORB's jacorb.net.socket_factory setting (Redirect below).
 */
public class AaaDriverJobTest {
    private static ORB serverOrb;
    private static DiameterServerStandIn diameter;
    private static SaeTestServer sae;
    /**
     * Written on the JUnit thread in startSae before the SAE starts and read by Redirect on the
     * threads that open sockets; volatile makes that write visible to them.
     */
    static volatile int standInPort;

    /** Client sockets of the SAE's ORB: 127.0.0.1:8806 goes to the stand-in's port. */
    public static class Redirect extends org.jacorb.orb.factory.DefaultSocketFactory {
        private static int port(String host, int port) {
            return "127.0.0.1".equals(host) && port == 8806 ? standInPort : port;
        }
        /**
         * Both socket paths, with and without a timeout, go through port(), so no connection
         * reaches 8806 directly.
         */
        public Socket createSocket(String host, int port) throws IOException {
            return super.createSocket(host, port(host, port));
        }
        protected Socket doCreateSocket(String host, int port, int timeout) throws IOException {
            return super.doCreateSocket(host, port(host, port), timeout);
        }
    }

    @BeforeClass
    public static void startSae() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            standInPort = s.getLocalPort();
        }
        serverOrb = ORB.init(new String[0], DiameterServerStandIn.orbProperties(standInPort));
        diameter = DiameterServerStandIn.start(serverOrb);
        // ORB.run blocks while serving requests, so it gets its own thread and returns only after
        // shutdown in stop.
        new Thread(serverOrb::run, "standin-orb").start();
        String ldif = "dn: nasGroupName=nas1,o=Network,o=umc\nobjectClass: nasGroup\n"
                + "nasGroupName: nas1\nhostedBy: 127.0.0.1\n\ndn: uniqueID=alice,retailerName=default,o=Users,o=umc\n"
                + "objectClass: umcUser\nobjectClass: umcSubscriber\nuniqueID: alice\nloginName: alice\n"
                + "\ndn: uniqueID=bob,retailerName=default,o=Users,o=umc\n"
                + "objectClass: umcUser\nobjectClass: umcSubscriber\nuniqueID: bob\nloginName: bob\n"
                + "\ndn: uniqueID=carol,retailerName=default,o=Users,o=umc\nobjectClass: umcUser\n"
                + "objectClass: umcSubscriber\nuniqueID: carol\nloginName: carol\n"
                + "\ndn: serviceName=video,uniqueID=carol,retailerName=default,o=Users,o=umc\n"
                + "objectClass: sspServiceProfile\nserviceName: video\nsspState: Subscribed\n"
                + "\ndn: serviceName=video,ou=Services,o=Services,o=umc\nobjectClass: sspService\n"
                + "serviceName: video\nsspType: Normal\npolicyGroupRef: policyGroupName=rate-limit,o=Policies,o=UMC\n"
                + "\ndn: orderedcimkeys=ise1,o=Network,o=umc\nobjectClass: dlm1ManagedElement\norderedcimkeys: ise1\n"
                + "dlmModel: intelligentServiceEdge\ndlmOtherIdentifyingInfo: 127.0.0.1\n"
                + "objectClass: umcClassificationProfile\ninterfaceClassification: policyGroupName=rate-limit,o=Policies,o=UMC\n"
                + "\ndn: virtualRouterName=default,orderedcimkeys=ise1,o=Network,o=umc\n"
                + "objectClass: umcVirtualRouter\nvirtualRouterName: default\nsspHost: 127.0.0.1\n";
        // The LDIF is written into the directory the test classes were loaded from, so
        // SaeTestServer.start can load it by resource path; this only works when that location is
        // a directory, not a jar.
        File classes = new File(SaeTestServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File res = new File(classes, "net/jalnero/smgt/sae/aaa/nasgroup-job.ldif");
        res.getParentFile().mkdirs();
        Files.write(res.toPath(), ldif.getBytes(StandardCharsets.US_ASCII));
        Properties p = new Properties();
        // Each router type names its community manager through Router.<type>.community.name, and
        // that name has to match the SAEExt.<name> keys set here.
        p.setProperty("SAEExt.AAACommunityManager.class", "net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl");
        p.setProperty("SAEExt.AAACommunityManager.blackout_time", "1");
        p.setProperty("SAEExt.AAACommunityManager.heartbeat", "1");
        p.setProperty("Router.aaa.community.name", "AAACommunityManager");
        p.setProperty("SAEExt.ISECommunityManager.class", "net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl");
        p.setProperty("SAEExt.ISECommunityManager.blackout_time", "1");
        p.setProperty("Router.ise.community.name", "ISECommunityManager");
        try (ServerSocket s = new ServerSocket(0)) { // hostedBy without a port takes this one
            p.setProperty("Router.sessionStore.storeServerPort", String.valueOf(s.getLocalPort()));
        }
        // Each DN line is followed by an indented condition on the user's login or user name;
        // alice's DN comes last with no condition.
        p.setProperty("Conf.classification.user", "uniqueID=bob,retailerName=default,o=Users,o=umc\n"
                + "    \"bob\" in (ucc.loginName, ucc.userName)\nuniqueID=carol,retailerName=default,o=Users,o=umc\n"
                + "    \"carol\" in (ucc.loginName, ucc.userName)\nuniqueID=alice,retailerName=default,o=Users,o=umc");
        // Hands Redirect's class name to the SAE's JacORB, so the SAE's client sockets are created
        // through port().
        p.setProperty("jacorb.net.socket_factory", Redirect.class.getName());
        sae = SaeTestServer.start(p, "net/jalnero/smgt/sae/aaa/nasgroup-job.ldif");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null checks keep a startSae that failed before these were set from adding a
        // NullPointerException here.
        if (sae != null) sae.stop();
        if (serverOrb != null) serverOrb.shutdown(false);
    }

    /** The request of that command code the SAE sent the stand-in for that session, or null. */
    private static Message sent(int code, String sessionId) {
        for (Object o : diameter.getSentMessages()) {
            Message m = (Message) o;
            List ids = (List) AVPCodec.decode(m.avps).get(SessionId.KEY);
            // The low 24 bits of the header word are the command code, the top 8 the flags:
            // 0x80000109 & 0xFFFFFF gives 0x109, that is 265.
            if ((m.commandFlagsAndCode & 0xFFFFFF) == code && ids != null
                    && sessionId.equals(((SessionId) ids.get(0)).getStringValue()))
                return m;
        }
        return null;
    }

    /**
     * Polls every 100 ms until the deadline, then checks once more, so a condition that turns true
     * right at the end still counts and ms = 0 means a single check.
     */
    private static boolean await(java.util.function.BooleanSupplier c, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100))
            if (c.getAsBoolean()) return true;
        return c.getAsBoolean();
    }

    @Test(timeout = 60000)
    public void registersWithDiameterServerAndShowsInAdmin() throws Exception {
        assertTrue("registered with the Diameter server", diameter.awaitRegistered(30000));
        String[] shown = new String[1];
        // A lambda cannot assign a local, so the one-element array keeps the last output for the
        // failure message.
        boolean listed = await(() ->
                (shown[0] = new AdminImpl().showRouters("nas1", "brief", 10)).contains("nas1"), 20000);
        assertTrue("showRouters lists nas1: " + shown[0], listed);
    }

    @Test(timeout = 60000)
    public void iseDriverRegistersAndShowsInAdmin() throws Exception {
        assertTrue("both drivers registered", await(() -> diameter.getClientCount() >= 2, 30000));
        String[] shown = new String[1];
        boolean listed = await(() ->
                (shown[0] = new AdminImpl().showRouters("default@ise1", "brief", 10)).contains("default@ise1"), 20000);
        assertTrue("showRouters lists default@ise1: " + shown[0], listed);
    }

    /**
     * An initial AAR (service activation via auth) creates the session and logs the subscriber
     * in; an ACR start record is accounted; an STR ends the session.
     */
    @Test(timeout = 60000)
    public void aarStartsSessionAcrIsAccountedStrEndsIt() throws Exception {
        assertTrue("both drivers registered", await(() -> diameter.getClientCount() >= 2, 30000));
        DiameterRouterDriver nas1 = (DiameterRouterDriver) RouterRegistry.getInstance().getDriver("nas1");
        // alice has no condition in the classification script; her AVPs carry service activation
        // 2, unlike carol's 3 below.
        List avps = Arrays.asList(new SessionId("router-peer;1;7"), new OriginHost("router-peer"),
                new OriginRealm("router.realm"), new UserName("alice"), new JuniperIfName("ge-0/0/0.7"),
                new NasIpAddress(new byte[] {127, 0, 0, 1}), new FramedIpAddress(new byte[] {127, 0, 0, 7}),
                new JuniperServiceActivation(2));
        Message answer = diameter.deliver("nas1", 265, 0, avps, 30000);
        assertNotNull("AAA answer", answer);
        Map got = AVPCodec.decode(answer.avps);
        assertEquals(265, answer.commandFlagsAndCode & 0xFFFFFF);
        assertEquals("router-peer;1;7", ((SessionId) ((List) got.get(SessionId.KEY)).get(0)).getStringValue());
        // first round: DIAMETER_MULTI_ROUND_AUTH with the user-session-id the SAE made
        assertEquals(1001, ((ResultCode) ((List) got.get(ResultCode.KEY)).get(0)).getValue());
        // Kept so the ACR below carries the same user-session id, which ties the accounting record
        // to this session.
        List userSessionIds = (List) got.get(JuniperUserSessionId.KEY);
        assertNotNull("Juniper-User-Session-Id", userSessionIds);
        assertNotNull("session kept by the driver", nas1.getSessionById("router-peer;1;7"));
        String users = new AdminImpl().showUsers(false, "brief", 10);
        assertTrue("subscriber logged in: " + users, users.contains("alice"));

        // a user-level accounting start record is accounted and answered 2001
        answer = diameter.deliver("nas1", 271, 0, Arrays.asList(new SessionId("router-peer;1;7"),
                new OriginHost("router-peer"), new OriginRealm("router.realm"), new AccountingRecordType(2),
                new AccountingRecordNumber(0), new AccountingSessionId("acct-7"),
                (JuniperUserSessionId) userSessionIds.get(0)), 30000);
        assertNotNull("AC answer", answer);
        assertEquals(271, answer.commandFlagsAndCode & 0xFFFFFF);
        assertEquals(2001, ((ResultCode) ((List) AVPCodec.decode(answer.avps).get(ResultCode.KEY)).get(0)).getValue());

        // an STR for the session is answered 2001 and ends the subscriber's session
        answer = diameter.deliver("nas1", 275, 0, Arrays.asList(new SessionId("router-peer;1;7"),
                new OriginHost("router-peer"), new OriginRealm("router.realm"), new TerminationCause(1)), 30000);
        assertNotNull("ST answer", answer);
        got = AVPCodec.decode(answer.avps);
        assertEquals(2001, ((ResultCode) ((List) got.get(ResultCode.KEY)).get(0)).getValue());
        // The logout is awaited for up to 10 s rather than checked at once, as the STR's answer
        // can come before the session is removed.
        assertTrue("subscriber logged out",
                await(() -> !new AdminImpl().showUsers(false, "brief", 10).contains("alice"), 10000));
    }

    /**
     * A subscriber logged out through the API: the SAE sends the router an ASR for the session;
     * the router's STR (as a router answers an ASR) ends it and the logout returns.
     */
    @Test(timeout = 60000)
    public void logoutThroughApiSendsAsr() throws Exception {
        assertTrue("both drivers registered", await(() -> diameter.getClientCount() >= 2, 30000));
        Message answer = diameter.deliver("nas1", 265, 0, Arrays.asList(new SessionId("router-peer;1;8"),
                new OriginHost("router-peer"), new OriginRealm("router.realm"), new UserName("bob"),
                new JuniperIfName("ge-0/0/0.8"), new NasIpAddress(new byte[] {127, 0, 0, 1}),
                new FramedIpAddress(new byte[] {127, 0, 0, 8}), new JuniperServiceActivation(2)), 30000);
        assertNotNull("AAA answer", answer);
        assertTrue("bob logged in", new AdminImpl().showUsers(false, "brief", 10).contains("bob"));
        // logoutUserByLoginName does not return until the router ends the session, so it runs on
        // another thread while the test answers as the router.
        Thread logout = new Thread(() -> new AdminImpl().logoutUserByLoginName("bob"));
        logout.start();
        // 274 is the ASR; the test waits for it before sending the STR that a router sends in
        // reply.
        assertTrue("ASR sent for the session", await(() -> sent(274, "router-peer;1;8") != null, 20000));
        answer = diameter.deliver("nas1", 275, 0, Arrays.asList(new SessionId("router-peer;1;8"),
                new OriginHost("router-peer"), new OriginRealm("router.realm"), new TerminationCause(6)), 30000);
        assertEquals(2001, ((ResultCode) ((List) AVPCodec.decode(answer.avps).get(ResultCode.KEY)).get(0)).getValue());
        // join waits at most 10 s; isAlive then tells whether the logout really returned.
        logout.join(10000);
        assertTrue("logout returned", !logout.isAlive());
        assertTrue("bob logged out", !new AdminImpl().showUsers(false, "brief", 10).contains("bob"));
    }

    /**
     * A service activated through the API on a subscriber session that allows activation by PPR
     * (Juniper-Service-Activation 3) and is permanent (accounting started): the SAE pushes the
     * service's policies to the router in a PPR and the service is active once the PPA arrives.
     */
    @Test(timeout = 60000)
    public void serviceActivationThroughApiSendsPpr() throws Exception {
        assertTrue("both drivers registered", await(() -> diameter.getClientCount() >= 2, 30000));
        Message answer = diameter.deliver("nas1", 265, 0, Arrays.asList(new SessionId("router-peer;1;9"),
                new OriginHost("router-peer"), new OriginRealm("router.realm"), new UserName("carol"),
                new JuniperIfName("ge-0/0/0.9"), new NasIpAddress(new byte[] {127, 0, 0, 1}),
                new FramedIpAddress(new byte[] {127, 0, 0, 9}), new JuniperServiceActivation(3)), 30000);
        // The answer's user-session id is reused in the ACR, which makes the session permanent as
        // the javadoc requires.
        List userSessionIds = (List) AVPCodec.decode(answer.avps).get(JuniperUserSessionId.KEY);
        answer = diameter.deliver("nas1", 271, 0, Arrays.asList(new SessionId("router-peer;1;9"),
                new OriginHost("router-peer"), new OriginRealm("router.realm"), new AccountingRecordType(2),
                new AccountingRecordNumber(0), new AccountingSessionId("acct-9"), new FramedIpAddress(new byte[] {127, 0, 0, 9}),
                (JuniperUserSessionId) userSessionIds.get(0)), 30000);
        assertEquals(2001, ((ResultCode) ((List) AVPCodec.decode(answer.avps).get(ResultCode.KEY)).get(0)).getValue());
        // setActive(true) runs the activation; the PPR is looked up right after it returns, so by
        // then it must already have been sent.
        Subscription sub = new Subscription();
        sub.setUserIp("127.0.0.9");
        sub.setServiceName("video");
        sub.setActive(true);
        assertTrue("service active", sub.isActive());
        Message ppr = sent(288, "router-peer;1;9");
        assertNotNull("PPR sent for the session", ppr);
        // The policy definition is the second AVP in the install; its template name rate-limit
        // comes from the video service's policyGroupRef.
        JuniperPolicyInstall install = (JuniperPolicyInstall) ((List) AVPCodec.decode(ppr.avps).get(JuniperPolicyInstall.KEY)).get(0);
        assertEquals("rate-limit", ((JuniperPolicyDefinition) install.getAVPs().get(1)).getJuniperTemplateName().getStringValue());
    }

    /**
     * The ise peer answers the SAE's full-sync SRQ, hands over its one session in a sync AAR
     * (Juniper-Request-Type 3, Juniper-Synchronization 3, which starts the synchronization), then
     * sends an initial AAR (Juniper-Request-Type 2): the session starts and the answer installs
     * its default policy, the group the interface classification names.
     */
    @Test(timeout = 60000)
    public void iseAarStartsSessionAndInstallsDefaultPolicy() throws Exception {
        assertTrue("both drivers registered", await(() -> diameter.getClientCount() >= 2, 30000));
        IseRouterDriver ise = (IseRouterDriver) RouterRegistry.getInstance().getDriver("default@ise1");
        // Polls until the driver reports that the full sync was acknowledged, before any AAR is
        // delivered.
        assertTrue("full sync acknowledged", await(ise::isSyncRequired, 20000));
        Message answer = diameter.deliver("default@ise1", 265, 0, Arrays.asList(new SessionId("router-peer;2;0"),
                new OriginHost("router-peer"), new OriginRealm("router.realm"), new JuniperRequestType(3),
                new JuniperSynchronization(3), new JuniperIfName("ge-1/0/0.0"),
                new NasIpAddress(new byte[] {127, 0, 0, 1}), new FramedIpAddress(new byte[] {127, 0, 0, 20})), 30000);
        assertEquals(2001, ((ResultCode) ((List) AVPCodec.decode(answer.avps).get(ResultCode.KEY)).get(0)).getValue());
        // A new session id marks a separate, initial request, unlike the sync AAR above.
        answer = diameter.deliver("default@ise1", 265, 0, Arrays.asList(new SessionId("router-peer;2;1"),
                new OriginHost("router-peer"), new OriginRealm("router.realm"), new JuniperRequestType(2),
                new JuniperIfName("ge-1/0/0.1"), new NasIpAddress(new byte[] {127, 0, 0, 1}),
                new FramedIpAddress(new byte[] {127, 0, 0, 21})), 30000);
        Map got = AVPCodec.decode(answer.avps);
        assertEquals("router-peer;2;1", ((SessionId) ((List) got.get(SessionId.KEY)).get(0)).getStringValue());
        assertEquals(1001, ((ResultCode) ((List) got.get(ResultCode.KEY)).get(0)).getValue());
        // The default policy comes from ise1's interfaceClassification, rate-limit, not from any
        // subscription.
        JuniperPolicyInstall install = (JuniperPolicyInstall) ((List) got.get(JuniperPolicyInstall.KEY)).get(0);
        JuniperPolicyDefinition def = (JuniperPolicyDefinition) install.getAVPs().get(1);
        assertEquals("rate-limit", def.getJuniperTemplateName().getStringValue());
        assertNotNull("session kept by the driver", ise.getSessionById("router-peer;2;1"));
        String users = new AdminImpl().showUsers(false, "detail", 10);
        assertTrue("subscriber session started: " + users, users.contains("<user-ip>127.0.0.21</user-ip>"));
    }

    /**
     * A VR added for this host whose driver cannot join the community (a community manager
     * without an ORB): the driver registered for the name is taken out again.
     */
    @Test(timeout = 60000)
    public void iseDriverThatCannotJoinTheCommunityIsNotLeftRegistered() throws Exception {
        // Reads the private driverConfig of the registered default@ise1 driver to reach its
        // ISEDriverManager.
        java.lang.reflect.Field config = DiameterRouterDriver.class.getDeclaredField("driverConfig");
        config.setAccessible(true);
        ISEDriverManager manager = (ISEDriverManager) config.get(RouterRegistry.getInstance().getDriver("default@ise1"));
        java.lang.reflect.Field community = DiameterDriverManager.class.getDeclaredField("communityManager");
        community.setAccessible(true);
        // The working community manager is saved and put back in finally, so the other tests on
        // the shared SAE keep it.
        Object joined = community.get(manager);
        community.set(manager, new CommunityManagerImpl());
        try {
            // Announces a new VR named other on ise1 hosted by this host, which would register a
            // driver named other@ise1.
            manager.virtualRouterChanged("added", "ise1", Collections.singleton("127.0.0.1"), "other");
        } finally {
            community.set(manager, joined);
        }
        // The name must be gone from the registry after the failed join.
        assertFalse(RouterRegistry.getInstance().getRouterNames(false).contains("other@ise1"));
    }
}
