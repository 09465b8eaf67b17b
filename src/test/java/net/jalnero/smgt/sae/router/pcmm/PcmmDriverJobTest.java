package net.jalnero.smgt.sae.router.pcmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.sae.event.EventAttr;
import net.jalnero.smgt.sae.event.EventNotification;
import net.jalnero.smgt.sae.event.EventNotificationHelper;
import net.jalnero.smgt.sae.pcmm.enc.TransactionID;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.portal.User;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.pcmm.state.PcmmProvisioningId;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;
import net.jalnero.smgt.sae.saeimpl.AdminImpl;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.testutil.SaeTestServer;
import stub.cmts.CmtsDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PCMM driver job behind the licence check: an SAE with the pcmm router type configured and
 * a CMTS (the stand-in stub.cmts.CmtsDevice on 127.0.0.1) in the directory connects out to it.
 */
public class PcmmDriverJobTest {
    /**
     * Shared by every test and released in stop; the CMTS starts first so its port can go into the
     * directory entry.
     */
    private static CmtsDevice cmts;
    private static SaeTestServer sae;

    @BeforeClass
    public static void startSae() throws Exception {
        cmts = new CmtsDevice(0, "cmts1", (short) 1, (short) 0, new String[] {"gold"});
        cmts.start();
        // the CMTS and its default virtual router (community: this host) at the stand-in's port
        String ldif = "dn: orderedcimkeys=cmts1,o=Network,o=umc\nobjectClass: dlm1ManagedElement\n"
                + "orderedcimkeys: cmts1\ndlmModel: pcmm\ndlmOtherIdentifyingInfo: 127.0.0.1:" + cmts.getPort()
                + "\n\ndn: virtualRouterName=default,orderedcimkeys=cmts1,o=Network,o=umc\n"
                + "objectClass: umcVirtualRouter\nvirtualRouterName: default\nsspHost: 127.0.0.1:8801\n";
        // The LDIF is written under the location SaeTestServer's classes come from, at the same
        // relative path later handed to SaeTestServer.start.
        File classes = new File(SaeTestServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File res = new File(classes, "net/jalnero/smgt/sae/router/pcmm/cmts-job.ldif");
        // The package directory may not exist there yet; mkdirs returns false when it already
        // does, and that result is ignored.
        res.getParentFile().mkdirs();
        Files.write(res.toPath(), ldif.getBytes(StandardCharsets.US_ASCII));
        Properties p = new Properties();
        p.setProperty("Router.pcmm.keepalive", "3");
        p.setProperty("Router.pcmm.amid", "1");
        // the community the CMTS drivers join (Router.pcmm.community.name, default pcmm)
        p.setProperty("SAEExt.pcmm.class", "net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl");
        // every subscriber the CMTS's addresses log in is the cable subscriber cm1
        p.setProperty("Conf.classification.user", "uniqueID=cm1,retailerName=default,o=Users,o=umc");
        sae = SaeTestServer.start(p, "net/jalnero/smgt/sae/router/pcmm/cmts-job.ldif",
                "net/jalnero/smgt/sae/router/pcmm/pcmm-services.ldif");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the SAE before closing the CMTS; either can be null if startSae failed part way.
        if (sae != null) sae.stop();
        if (cmts != null) cmts.close();
    }

    /**
     * Polls c every 100 ms until it holds or ms have passed, then checks it once more, so a
     * condition that turns true right at the deadline still counts; with ms 0 the loop never runs
     * and only that final check decides.
     */
    private static boolean await(java.util.function.BooleanSupplier c, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100))
            if (c.getAsBoolean()) return true;
        return c.getAsBoolean();
    }

    private static boolean shown() {
        // Both the name default@cmts1 and the pcmm type must appear in the detail view, so shown
        // is false while the driver is out of the registry.
        String xml = new AdminImpl().showRouters("cmts1", "detail", 100);
        return xml.contains("<cmts-name>default@cmts1</cmts-name>") && xml.contains("<router-type>pcmm</router-type>");
    }

    @Test(timeout = 60000)
    public void connectsToCmtsShowsInAdminAndKeepsAlive() throws Exception {
        assertTrue("connection to the CMTS", await(() -> cmts.getConnections() > 0, 20000));
        assertTrue("showRouters lists the driver", await(PcmmDriverJobTest::shown, 20000));
        // The count is taken once and captured by the lambda, so the test needs at least two more
        // answered keep-alives within 10 s of this point.
        int kas = cmts.getKeepAlivesReceived();
        assertTrue("keep-alives answered", await(() -> cmts.getKeepAlivesReceived() >= kas + 2, 10000));
    }

    @Test(timeout = 90000)
    public void lostConnectionUnregistersAndReconnectsWithStateSync() throws Exception {
        assertTrue("registered", await(PcmmDriverJobTest::shown, 20000));
        // Connections are counted before the drop, so reconnecting means a count above this value,
        // not merely any open connection.
        int conns = cmts.getConnections();
        cmts.dropConnection();
        // The order matters: the driver must first leave the listing, then a new connection must
        // arrive, and only then must the driver be listed again.
        assertTrue("driver taken out", await(() -> !shown(), 10000));
        assertTrue("reconnected", await(() -> cmts.getConnections() > conns, 50000));
        assertTrue("registered again after the state sync", await(PcmmDriverJobTest::shown, 20000));
    }

    /** The subscriber at ip comes up behind the CMTS, as the provisioning system reports it (ipUp). */
    private static void subscriberUp(String ip) throws Exception {
        assertTrue("registered", await(PcmmDriverJobTest::shown, 20000));
        // Reaches the SAE's EventNotification feature through its own ORB and the IOR in
        // SAEExt.ior, the same way an outside provisioning system would.
        EventNotification en = EventNotificationHelper.narrow(ServiceActivationEngineHelper.narrow(
                sae.orb.string_to_object(sae.settings.getProperty("SAEExt.ior"))).getFeature("EventNotification"));
        // The virtual router default@cmts1 ties the address, passed as raw bytes, to this CMTS.
        en.ipUp("default@cmts1", java.net.InetAddress.getByName(ip).getAddress(), 0, new EventAttr[0]);
        // Login happens asynchronously, so the lookup is retried; an exception counts as not yet
        // logged in, and the DN prefix confirms the classification mapped the address to cm1.
        assertTrue("subscriber logged in", await(() -> {
            User u = new User();
            try {
                u.setUserIp(ip);
                return u.getUserDn().startsWith("uniqueID=cm1,");
            } catch (Exception e) {
                return false;
            }
        }, 20000));
    }

    private static Subscription subscription(String ip, String service) throws Exception {
        Subscription sub = new Subscription();
        sub.setUserIp(ip);
        sub.setServiceName(service);
        return sub;
    }

    @Test(timeout = 90000)
    public void activationSetsGatesAndDeactivationDeletesThem() throws Exception {
        subscriberUp("127.0.0.20");
        Subscription sub = subscription("127.0.0.20", "video");
        // Gates already on the CMTS are set aside so that only the ids this activation added are
        // compared.
        Set before = cmts.getGateIds();
        sub.setActive(true);
        assertTrue(sub.isActive());
        // the CMTS accepted both gates (the upstream one of its service class gold) and the
        // gate ids it allocated are those the service session holds
        User user = new User();
        user.setUserIp("127.0.0.20");
        ServiceSession ss = (ServiceSession) user.getUserSession().getServiceSessionsGivenSubscriptionName("video").get(0);
        // the downstream gate's profile took the service's substitution rate = 2000000
        String gates = ss.getProvisioningSet().toString();
        assertTrue(gates, gates.contains("ServiceClassNameTP(envelope=1, gold)") && gates.contains("BestEffortTP(envelope=1, 0,0,2000000,3044)"));
        Set held = new HashSet();
        // Each held gate id is boxed as an Integer so the set can be compared with the CMTS's gate
        // ids.
        for (Iterator i = ss.getProvisioningSet().getProvisioningIds().iterator(); i.hasNext();)
            held.add(Integer.valueOf(((PcmmProvisioningId) i.next()).getGateId().getId()));
        Set added = cmts.getGateIds();
        added.removeAll(before);
        // Exactly two new gates, one upstream and one downstream, and they are exactly the ids the
        // session holds.
        assertEquals(2, added.size());
        assertEquals(added, held);
        sub.setActive(false);
        assertFalse(sub.isActive());
        Set left = cmts.getGateIds();
        // retainAll keeps only the held ids still on the CMTS, so an empty result means
        // deactivation deleted both.
        left.retainAll(held);
        assertTrue("Gate-Delete took the gates " + left, left.isEmpty());
    }

    @Test(timeout = 90000)
    public void packetCableErrorFailsTheActivation() throws Exception {
        subscriberUp("127.0.0.21");
        Subscription sub = subscription("127.0.0.21", "platinum");
        // The gate count before activation shows afterwards that the failed Gate-Set left nothing
        // on the CMTS.
        int gates = cmts.getGateIds().size();
        try {
            sub.setActive(true);
            fail("the CMTS offers no service class platinum");
        } catch (Exception expected) {
            // the CMTS's Gate-Set-Err: error 11, undefined service class name
            assertTrue(expected.toString(), expected.toString().contains("PacketCableError(code=11,"));
        }
        // The subscription stays inactive after the rejected activation.
        assertFalse(sub.isActive());
        assertEquals("no gate left on the CMTS", gates, cmts.getGateIds().size());
    }

    /** A SAP whose session timeout is scheduled, as recovery schedules it, still gives its state. */
    @Test(timeout = 60000)
    public void sapWithScheduledTimeoutGivesItsState() throws Exception {
        // Needs no driver or connection; the finally block cancels the timeout whether or not the
        // assertion passes.
        PcmmSAP sap = new PcmmSAP();
        sap.scheduleTimeout(60000);
        try {
            assertNotNull("opaque state", sap.getOpaqueState());
        } finally {
            sap.cancelTimeout();
        }
    }

    /** A second CMTS with another community leaves the first driver's session store community. */
    @Test(timeout = 90000)
    public void secondCmtsKeepsTheFirstDriversStoreCommunity() throws Exception {
        assertTrue("registered", await(PcmmDriverJobTest::shown, 20000));
        CmtsDevice cmts2 = new CmtsDevice(0, "cmts2", (short) 1, (short) 0, new String[] {"gold"});
        cmts2.start();
        String address = "127.0.0.1:" + cmts2.getPort();
        sae.ldap.server.add("dn: orderedcimkeys=cmts2,o=Network,o=umc", "objectClass: dlm1ManagedElement",
                "orderedcimkeys: cmts2", "dlmModel: pcmm", "dlmOtherIdentifyingInfo: " + address);
        sae.ldap.server.add("dn: virtualRouterName=default,orderedcimkeys=cmts2,o=Network,o=umc",
                "objectClass: umcVirtualRouter", "virtualRouterName: default", "sspHost: 127.0.0.1:8801",
                "sspHost: 127.0.0.3:8801");
        // Tells the pcmm manager about the addition directly, with the same address as the
        // directory entry.
        PcmmDriverManager manager = (PcmmDriverManager) RouterRegistry.getInstance().getManagers().get("pcmm");
        manager.routerChanged("added", "cmts2", "pcmm", address);
        try {
            // the properties the driver's recovery hands to its session store (this host left out)
            Field props = PcmmRouterDriver.class.getDeclaredField("sessionStoreProperties");
            // Reads cmts1 driver's private sessionStoreProperties by reflection; its community
            // must still be empty after cmts2's two-SAE community is added.
            props.setAccessible(true);
            Object cmts1Driver = RouterRegistry.getInstance().getDriver("default@cmts1");
            assertEquals("", ((Properties) props.get(cmts1Driver)).getProperty("community"));
        } finally {
            // Removes cmts2 from the manager and closes it even when the assertion fails, so it
            // does not stay with the shared SAE.
            manager.routerChanged("deleted", "cmts2", "pcmm", address);
            cmts2.close();
        }
    }

    /** A Gate-Cmd-Err and the PDP-Config replies free the transaction ids of their requests. */
    @Test
    public void errorAndConfigRepliesFreeTheirTransactionIds() {
        // A fresh manager with no SAE; the second TransactionID field is the reply's command, so a
        // Gate-Set id (4) is completed by a Gate-Cmd-Err (16) and a PDP-Config id (17) by its ack
        // (18).
        PcmmTransactionManager transactions = new PcmmTransactionManager();
        short gateSet = transactions.newTransactionId((short) 4).getTransId();
        assertTrue("Gate-Cmd-Err", transactions.completesTransaction(new TransactionID(gateSet, (short) 16)));
        short config = transactions.newTransactionId((short) 17).getTransId();
        assertTrue("PDP-Config-Ack", transactions.completesTransaction(new TransactionID(config, (short) 18)));
        // An id completes only once; the repeated ack finds it already freed and returns false.
        assertFalse("freed once", transactions.completesTransaction(new TransactionID(config, (short) 18)));
    }
}
