/*
 * Starts a JacORB NameServer and the SaePluginAgent host as separate JVMs from NicTestSupport,
 * whose in-memory directory holds the agent's configuration. A client ORB then polls the naming
 * service until the expected name resolves to a live SyncPluginInterface. The state-sync variant
 * also calls restartComplete and scans the logs for an uncaught thread exception. The other tests
 * drive PersistentEventing and InMemoryStateStore directly in this JVM and check subscriber counts
 * after stops, a VR reset and removals.
 */
package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.NicTestSupport;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Event;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.InMemoryStateStore;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.PersistentEventing;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Subscriber;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.sae.sspPlugin.AttributeUnion;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterfaceHelper;

import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The standalone SaePluginAgent host starts its plug-in agent, which binds its SAE port in the
 * naming service (JacORB's NameServer) under the agent's plug-in naming context.
 */
public class SaePluginAgentTest {

    @Test(timeout = 90000)
    public void bindsSaePortInNamingService() throws Exception {
        // With neither mirroring nor state sync, the agent binds saePort under its
        // pluginNamingCtx.
        assertBound(false, false, "nicPlugins/sae1/saePort");
    }

    /** With mirroring on, the agent binds its mirror port as <host>.mirrorPort. */
    @Test(timeout = 90000)
    public void bindsMirrorPortWhenMirroring() throws Exception {
        assertBound(true, false, "nicPlugins/sae1/sa1.mirrorPort");
    }

    /**
     * A standalone state-sync agent has no host: an SAE restartComplete, which queues a VR reset
     * for the other agents on the agent's thread, leaves that thread running.
     */
    @Test(timeout = 90000)
    public void stateSyncAgentOutlivesRestartComplete() throws Exception {
        // State sync on: the same binding is checked, then restartComplete is sent.
        assertBound(false, true, "nicPlugins/sae1/saePort");
    }

    /**
     * The agent's persistent eventing: a stop for an unknown subscriber leaves the count, and a VR
     * reset removes every subscriber of that VR (more of them than one B-tree page holds).
     */
    @Test(timeout = 60000)
    public void vrResetRemovesAllItsSubscribers() throws Exception {
        // pair() instantiates network data types, which requires the factory to be initialized
        // first.
        NetworkDataFactory.initialize();
        File dir = Files.createTempDirectory("events").toFile();
        Properties props = new Properties();
        props.setProperty("eventDbFilename", new File(dir, "ev").getPath());
        PersistentEventing ev = new PersistentEventing(props);
        try {
            ev.initiate(false, null, null, null);
            // With i % 3 == 2 going to vr2, this starts 100 vr2 and 200 vr1 subscribers.
            for (int i = 0; i < 300; i++)
                ev.incomingEventArrived(event(PluginEventType.PE_START_USER, i, i % 3 == 2 ? "vr2" : "vr1"));
            // Subscriber 999 was never started, so this stop must leave the count alone.
            ev.incomingEventArrived(event(PluginEventType.PE_STOP_USER, 999, "vr1"));
            // Events are handled off this thread; the loop below waits for this last start, and
            // the test relies on events being handled in arrival order.
            ev.incomingEventArrived(event(PluginEventType.PE_START_USER, 300, "vr2"));
            while (ev.getSubscriberInfo("ag", pair(300)) == null)
                Thread.sleep(100);
            // 300 + 1 started, none removed by the stop of the unknown subscriber.
            assertEquals(301, ev.getDataSize("ag"));
            ev.incomingEventArrived(new Event("vr1"));
            // A second marker shows the reset ahead of it has been handled.
            ev.incomingEventArrived(event(PluginEventType.PE_START_USER, 301, "vr2"));
            while (ev.getSubscriberInfo("ag", pair(301)) == null)
                Thread.sleep(100);
            // Only the 100 vr2 subscribers remain; all 200 of vr1 must be gone.
            for (int i = 0; i < 300; i++)
                assertEquals("subscriber " + i, i % 3 == 2, ev.getSubscriberInfo("ag", pair(i)) != null);
        } finally {
            // Shut the eventing down before deleting its database files.
            ev.shutdown("ag");
            for (File f : dir.listFiles())
                f.delete();
            dir.delete();
        }
    }

    /**
     * A PE event whose router-name attribute carries the VR and whose session id is "s" + i, for
     * subscriber "ag" keyed by pair(i).
     */
    private static Event event(PluginEventType type, int i, String vr) throws Exception {
        AttributeUnion vrName = new AttributeUnion(), session = new AttributeUnion();
        vrName.stringVal(vr);
        session.stringVal("s" + i);
        return new Event(type, new NameValue[] { new NameValue(PluginAttribute.PA_ROUTER_NAME, vrName),
            new NameValue(PluginAttribute.PA_SESSION_ID, session) }, new Subscriber("ag", pair(i)));
    }

    private static DataPair pair(int i) throws Exception {
        return new DataPair(NetworkDataFactory.instantiate("Ip", "10.5." + i / 250 + "." + (i % 250 + 1)),
            NetworkDataFactory.instantiate("LoginName", "user" + i));
    }

    /**
     * mirror and stateSync pick the extra agent configuration; name is the path that must resolve
     * in the naming service.
     */
    private void assertBound(boolean mirror, boolean stateSync, String name) throws Exception {
        NicTestSupport nic = new NicTestSupport();
        Process naming = null, agent = null;
        ORB orb = null;
        try {
            int port = NicTestSupport.freePort();
            // The OAPort option is for the NameServer only; clearing jvmArgs afterwards keeps the
            // agent off that port.
            nic.jvmArgs.add("-DOAPort=" + port);
            naming = nic.start("org.jacorb.naming.NameServer");
            nic.jvmArgs.clear();
            String ns = "corbaloc::127.0.0.1:" + port + "/NameService";
            nic.jvmArgs.add("-DORBInitRef.NameService=" + ns);
            nic.namespace("/hosts/sa1", "agent=/agents/sae1",
                "Logger.out.class=stream", "Logger.out.stream=stdout", "Logger.out.filter=/20-127");
            // pluginNamingCtx is the context the bound names live under, hence the nicPlugins/sae1
            // prefix.
            nic.namespace("/agents/sae1", "networkDataTypes=Ip,LoginName",
                "key.pluginAttributeNames=PA_USER_IP_ADDRESS", "value.pluginAttributeNames=PA_LOGIN_NAME",
                "eventSharingEnabled=false", "pluginNamingCtx=nicPlugins/sae1", "pushtoServer=/realms/r1/s1",
                "eventDbFilename=" + new File(nic.dir, "var/sae1.db").getAbsolutePath());
            if (mirror) {
                // saeagent.hostname sa1 supplies the host part of sa1.mirrorPort.
                nic.namespace("/agents/sae1", "pluginMirroringEnabled=true", "redundancyCommunity=/communities/sae",
                    "saeagent.hostname=sa1");
                nic.namespace("/communities/sae", "members=sa1", "keepAliveTime=5");
            }
            if (stateSync)
                nic.namespace("/agents/sae1", "stateSyncEnabled=true");
            // Written before the agent starts, since the agent reads it through the
            // Config.bootstrapFilename path relative to the work folder.
            nic.bootstrap("saeagent.hostname=sa1");
            agent = nic.start("net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgent",
                "-DConfig.bootstrapFilename=etc/default.properties");

            Properties props = new Properties();
            props.setProperty("ORBInitRef.NameService", ns);
            orb = ORB.init(new String[0], props);
            org.omg.CORBA.Object bound = null;
            // Up to 100 tries, 300 ms apart (about 30 s), well within the 90 s timeout; a failed
            // lookup while the NameServer or the binding is not up yet is retried.
            for (int i = 0; i < 100 && bound == null; i++) {
                try {
                    NamingContextExt root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
                    bound = root.resolve_str(name);
                } catch (Exception e) {
                    Thread.sleep(300);
                }
            }
            assertTrue(name + " not bound\n" + nic.log(), bound != null);
            // The name must narrow to the plug-in interface and the object behind it must still
            // exist.
            assertTrue(SyncPluginInterfaceHelper.narrow(bound) != null && !bound._non_existent());
            if (stateSync) {
                SyncPluginInterfaceHelper.narrow(bound).restartComplete("vr1", true);
                // Gives the agent's thread time to process the queued reset before the logs are
                // scanned.
                Thread.sleep(2000);
                assertFalse(nic.log(), nic.log().contains("Exception in thread"));
            }
        } finally {
            // Tear down the client ORB, then the agent, then the NameServer through close, which
            // also stops the directory and deletes the temporary folders.
            if (orb != null)
                orb.shutdown(false);
            if (agent != null) {
                agent.destroy();
                agent.waitFor();
            }
            nic.close(naming);
        }
    }

    /** Removing one of two subscribers under one ID (two sessions of one address) counts one less. */
    @Test(timeout = 10000)
    public void inMemoryStoreCountsEachRemovedSubscriber() throws Exception {
        NetworkDataFactory.initialize();
        InMemoryStateStore store = InMemoryStateStore.getInstance();
        // Both subscribers share pair(1) as their ID and differ only in session.
        Subscriber a = new Subscriber("mem", pair(1)), b = new Subscriber("mem", pair(1));
        a.setSessionId("s1");
        b.setSessionId("s2");
        store.addSubscriber("mem", a);
        store.addSubscriber("mem", b);
        store.removeSubscriber("mem", a);
        // Removing a removes only that subscriber, not every subscriber under the shared ID.
        assertEquals(1, store.getDataSize("mem"));
        store.removeSubscriber("mem", b);
        assertEquals(0, store.getDataSize("mem"));
    }
}
