package net.jalnero.smgt.sae.router.junose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.pep.JunosePepStandIn;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.policy.po.junose.SingleProvisioningObject;
import net.jalnero.smgt.policy.translate.JunoseTranslator;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAttachmentEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyListEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRateLimitProfileEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleForwardEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleRateLimitEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpQosAttachmentEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpRuleSetEntry;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterDriverManager;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.junose.state.FloatingProvisioningContext;
import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;
import net.jalnero.smgt.sae.router.junose.state.JunosEProvisioningId;
import net.jalnero.smgt.sae.router.junose.state.QoSAttachmentProcessor;
import net.jalnero.smgt.sae.router.junose.state.SharedContext;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.sae.xdr.RateLimitProfileObject;
import net.jalnero.smgt.sae.xdr.RuleForward;
import net.jalnero.smgt.sae.xdr.RuleRateLimit;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JUNOSe driver job, behind the licence check: the SAE listens on Router.junose.server_port,
 * the PEP stand-in of a virtual router of chassis erx1 (in the directory, with this SAE in its
 * sspHost community) connects with COPS-PR (default@erx1) or XDR (xdr@erx1), its driver is
 * registered and shown by Admin showRouters, keep-alives are answered, and a closed connection
 * takes the driver out of the registry. An interface the PEP reports is classified (default
 * policy group junose-default), its subscriber (Conf.classification.user by interface name) is
 * logged in, and the subscriber's service gold is activated and deactivated; after a reconnect
 * the state synchronisation brings the sessions back.
 */
public class JunoseDriverJobTest {
    private static SaeTestServer sae;
    private static int port;
    private static final String ERUSER = "uniqueID=eruser,retailerName=default,o=Users,o=umc";
    private static final String XRUSER = "uniqueID=xruser,retailerName=default,o=Users,o=umc";

    @BeforeClass
    public static void startSae() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("Router.junose.server_port", String.valueOf(port));
        p.setProperty("Router.junose.handler_threads", "2");
        p.setProperty("Router.junose.keepalive", "30");
        p.setProperty("Conf.classification.user", ERUSER + "\n    ucc.interfaceName == \"FastEthernet3/0.2\"\n"
                + XRUSER + "\n    ucc.interfaceName == \"FastEthernet4/0.2\"\n"
                + "uniqueID=unauthenticated,retailerName=default,o=Users,o=umc");
        sae = SaeTestServer.start(p, "net/jalnero/smgt/sae/router/junose/junose-vr.ldif");
    }

    @AfterClass
    public static void stopSae() {
        if (sae != null) sae.stop();
    }

    private static boolean shown(String name) {
        String xml = Admin.showOrShutdownRouters(Admin.SHOW_ROUTER, null, "brief", 100);
        return xml.indexOf(name) >= 0;
    }

    private static boolean registered(String key) {
        try {
            return RouterRegistry.getInstance().getDriver(key) != null;
        } catch (RouterDriverException e) {
            return false;
        }
    }

    /**
     * The PEP connects with the client type and PEP id, is accepted (CAT), its driver "key" is
     * registered and shown, a keep-alive it sends is answered, and closing the connection takes
     * the driver out of the registry.
     */
    private static void connectShowKeepAliveClose(int clientType, String pepId, String key) throws Exception {
        while (registered(key)) Thread.sleep(50);
        JunosePepStandIn pep = new JunosePepStandIn("127.0.0.1", port, clientType, pepId, key,
                new String[] {"FastEthernet3/0.1"});
        assertTrue("no CAT", pep.await(7, 20000));
        while (!registered(key)) Thread.sleep(50);
        while (!shown(key)) Thread.sleep(50);

        int kas = Collections.frequency(pep.getReceived(), Integer.valueOf(9));
        pep.keepAlive();
        while (Collections.frequency(pep.getReceived(), Integer.valueOf(9)) == kas) Thread.sleep(50);
        assertTrue("driver gone before the close", registered(key));

        pep.close();
        while (registered(key)) Thread.sleep(50);
    }

    @Test(timeout = 30000)
    public void copsPrRouter() throws Exception {
        connectShowKeepAliveClose(JunosePepStandIn.COPS_PR, "default@erx1", "default@erx1");
    }

    @Test(timeout = 30000)
    public void xdrRouter() throws Exception {
        connectShowKeepAliveClose(JunosePepStandIn.XDR, "xdr@erx1!0001", "xdr@erx1");
    }

    /**
     * A chassis deleted from the directory (what RouterLdapListener hands to every driver manager)
     * shuts down the drivers of its virtual routers; a change event reads its community back.
     */
    @Test(timeout = 30000)
    public void deletedChassisShutsItsDriverDown() throws Exception {
        String key = "default@erx1";
        while (registered(key)) Thread.sleep(50);
        JunosePepStandIn pep = new JunosePepStandIn("127.0.0.1", port, JunosePepStandIn.COPS_PR, key, key,
                new String[0]);
        awaitSync(pep, key);
        RouterDriverManager manager = (RouterDriverManager) RouterRegistry.getInstance().getManagers().get("junose");
        try {
            manager.routerChanged("deleted", "erx1", "", "");
            while (registered(key)) Thread.sleep(50);
        } finally {
            manager.routerChanged("changed", "erx1", "junose", "");
            pep.close();
        }
    }

    private static boolean loggedIn(String userDn, String ifName) {
        return Admin.showOrLogoutUserByDn(Admin.SHOW_USER, userDn, false, "brief", 10).contains(ifName);
    }

    /**
     * After the state sync an interface the PEP reports is classified: its default policy group
     * (a forward rule in) is installed and the interface subscriber logged in. Activating the
     * subscriber's service installs its rate-limit profile and rule on the egress side;
     * deactivating it removes them again. Answers the decisions' objects of the interface's
     * default policy and of the service.
     */
    private static Collection[] activateAndDeactivate(int clientType, String pepId, String key, String ifName,
                                                      String userDn) throws Exception {
        while (registered(key)) Thread.sleep(50);
        JunosePepStandIn pep = new JunosePepStandIn("127.0.0.1", port, clientType, pepId, key, new String[0]);
        awaitSync(pep, key);
        pep.reportInterface(key, ifName, 2);
        while (!loggedIn(userDn, ifName)) Thread.sleep(100);
        Map before = pep.getInstalled();

        Subscription sub = new Subscription();
        sub.setUserDn(userDn);
        sub.setServiceName("gold");
        sub.setActive(true);
        assertTrue(sub.isActive());
        Map service = pep.getInstalled();
        service.keySet().removeAll(before.keySet());

        sub.setActive(false);
        assertFalse(sub.isActive());
        for (long end = System.currentTimeMillis() + 10000; !pep.getInstalled().equals(before)
                && System.currentTimeMillis() < end;) Thread.sleep(50);
        assertEquals(before, pep.getInstalled());
        pep.close();
        return new Collection[] {before.values(), service.values()};
    }

    /** COPS-PR: the JUNOSe IP PIB entries the policies translate to. */
    @Test(timeout = 60000)
    public void copsPrInterfaceSessionAndServiceActivation() throws Exception {
        Collection[] prcs = activateAndDeactivate(JunosePepStandIn.COPS_PR, "default@erx1", "default@erx1",
                "FastEthernet3/0.2", ERUSER);
        assertEquals(new HashSet(Arrays.asList(new String[] {JunoseIpPolicyRuleForwardEntry.oid, JunoseIpPolicyListEntry.oid,
                JunoseIpRuleSetEntry.oid, JunoseIpPolicyAttachmentEntry.oid, FrwkReferenceEntry.oid})), new HashSet(prcs[0]));
        assertEquals(new HashSet(Arrays.asList(new String[] {JunoseIpPolicyRateLimitProfileEntry.oid, JunoseIpPolicyRuleRateLimitEntry.oid,
                JunoseIpPolicyListEntry.oid, JunoseIpRuleSetEntry.oid, JunoseIpPolicyAttachmentEntry.oid, FrwkReferenceEntry.oid})),
                new HashSet(prcs[1]));
    }

    /** XDR: the rule objects (by object number) the policies translate to. */
    @Test(timeout = 60000)
    public void xdrInterfaceSessionAndServiceActivation() throws Exception {
        Collection[] objects = activateAndDeactivate(JunosePepStandIn.XDR, "xdr@erx1!0001", "xdr@erx1",
                "FastEthernet4/0.2", XRUSER);
        assertEquals(Collections.singleton(String.valueOf(new RuleForward().getOid())), new HashSet(objects[0]));
        assertEquals(new HashSet(Arrays.asList(new String[] {String.valueOf(new RateLimitProfileObject().getOid()),
                String.valueOf(new RuleRateLimit().getOid())})), new HashSet(objects[1]));
    }

    /**
     * State synchronisation after a reconnect: the PEP drops the connection with the interface
     * subscriber's service active and comes back reporting what it holds; the driver takes it
     * back, the subscriber and the active service return from the session store, and the router's
     * state stays as it was.
     */
    private static void reconnectKeepsSessions(int clientType, String pepId, String key, String ifName, String userDn)
        throws Exception {
        while (registered(key)) Thread.sleep(50);
        JunosePepStandIn pep = new JunosePepStandIn("127.0.0.1", port, clientType, pepId, key, new String[0]);
        awaitSync(pep, key);
        pep.reportInterface(key, ifName, 2);
        while (!loggedIn(userDn, ifName)) Thread.sleep(100);
        Subscription sub = new Subscription();
        sub.setUserDn(userDn);
        sub.setServiceName("gold");
        sub.setActive(true);
        Map installed = pep.getInstalled();

        pep.reconnect();
        while (registered(key) && !pep.getReceived().contains(Integer.valueOf(5))) Thread.sleep(50);
        awaitSync(pep, key);
        while (!loggedIn(userDn, ifName)) Thread.sleep(100);
        sub = new Subscription();
        sub.setUserDn(userDn);
        sub.setServiceName("gold");
        assertTrue("service back after the state sync", sub.isActive());
        assertEquals(installed, pep.getInstalled());
        sub.setActive(false);
        while (pep.getInstalled().size() == installed.size()) Thread.sleep(50);
        pep.close();
    }

    @Test(timeout = 60000)
    public void copsPrStateSyncAfterReconnect() throws Exception {
        reconnectKeepsSessions(JunosePepStandIn.COPS_PR, "default@erx1", "default@erx1", "FastEthernet3/0.2", ERUSER);
    }

    @Test(timeout = 60000)
    public void xdrStateSyncAfterReconnect() throws Exception {
        reconnectKeepsSessions(JunosePepStandIn.XDR, "xdr@erx1!0001", "xdr@erx1", "FastEthernet4/0.2", XRUSER);
    }

    private static void awaitSync(JunosePepStandIn pep, String key) throws Exception {
        assertTrue("no SSQ", pep.await(5, 20000));
        while (!registered(key) || ((AbstractRouterDriver) RouterRegistry.getInstance().getDriver(key)).isStateSyncInProgress())
            Thread.sleep(50);
    }

    /**
     * Attaches a new rate-limit profile of the rate to the interface as its QoS profile, in place of
     * the old attachment's profile if one is given, and commits it to the router.
     */
    private static List attachQosProfile(JunoseRouterDriver driver, SharedContext shared, InterfaceServiceActivationPoint sap,
                                         QoSAttachmentProcessor qos, JunoseRole role, long rate, List old) throws Exception {
        synchronized (sap) {
            FloatingProvisioningContext ctx = shared.createContext(sap);
            ctx.startAssignment();
            JunoseIpPolicyRateLimitProfileEntry profile = new JunoseIpPolicyRateLimitProfileEntry();
            profile.junoseIpPolicyRateLimitProfileCommittedRate.setValue(rate);
            SingleProvisioningObject po = new SingleProvisioningObject(profile);
            List pairs = Collections.singletonList(new JunoseProvisioningPair(
                    ctx.getProvisioningId(JunoseTranslator.RATE_LIMIT_PROFILE, po).provId, po, false));
            ctx.terminateAssignment();
            if (old == null)
                qos.installObjects(role, pairs, ctx.getTransaction(), sap);
            else
                qos.replaceObjects(role, pairs, old, ctx.getTransaction(), sap);
            driver.transactionManager.finishTransaction(ctx.getTransaction().getLastSecondary());
            return pairs;
        }
    }

    private static String prid(List pairs) {
        return ((JunosEProvisioningId) ((JunoseProvisioningPair) pairs.get(0)).getId()).asPrid().getValue();
    }

    /** The QoS profile attached to an interface is replaced by another: the router gets the new one in its place. */
    @Test(timeout = 60000)
    public void qosAttachmentReplacedByAnotherProfile() throws Exception {
        String key = "default@erx1";
        while (registered(key)) Thread.sleep(50);
        JunosePepStandIn pep = new JunosePepStandIn("127.0.0.1", port, JunosePepStandIn.COPS_PR, key, key, new String[0]);
        awaitSync(pep, key);
        pep.reportInterface(key, "FastEthernet3/0.2", 2);
        while (!loggedIn(ERUSER, "FastEthernet3/0.2")) Thread.sleep(100);
        JunoseRouterDriver driver = (JunoseRouterDriver) RouterRegistry.getInstance().getDriver(key);
        InterfaceServiceActivationPoint sap = null;
        for (Iterator it = driver.getAllSAPs().iterator(); sap == null;) {
            InterfaceServiceActivationPoint next = (InterfaceServiceActivationPoint) it.next();
            if ("FastEthernet3/0.2".equals(next.getICC().getInterfaceName())) sap = next;
        }
        JunoseRole role = new JunoseRole("qosAttachment", null, QoSAttachmentProcessor.class.getName(),
                Collections.singletonList(JunoseIpQosAttachmentEntry.oid), null, true, false, false);
        Field f = JunoseRouterDriver.class.getDeclaredField("policyContext");
        f.setAccessible(true);
        SharedContext shared = (SharedContext) f.get(driver);
        QoSAttachmentProcessor qos = new QoSAttachmentProcessor();
        qos.initialize(role, shared);

        List first = attachQosProfile(driver, shared, sap, qos, role, 1000, null);
        while (!pep.getInstalled().containsKey(prid(first))) Thread.sleep(50);
        assertTrue(pep.getInstalled().containsValue(JunoseIpQosAttachmentEntry.oid));
        List second = attachQosProfile(driver, shared, sap, qos, role, 2000, first);
        while (pep.getInstalled().containsKey(prid(first)) || !pep.getInstalled().containsKey(prid(second))) Thread.sleep(50);
        assertTrue(pep.getInstalled().containsValue(JunoseIpQosAttachmentEntry.oid));
        pep.close();
    }
}
