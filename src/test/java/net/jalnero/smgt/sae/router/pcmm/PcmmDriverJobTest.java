package net.jalnero.smgt.sae.router.pcmm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import net.jalnero.smgt.sae.saeimpl.AdminImpl;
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
        File classes = new File(SaeTestServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File res = new File(classes, "net/jalnero/smgt/sae/router/pcmm/cmts-job.ldif");
        res.getParentFile().mkdirs();
        Files.write(res.toPath(), ldif.getBytes(StandardCharsets.US_ASCII));
        Properties p = new Properties();
        p.setProperty("Router.pcmm.keepalive", "3");
        p.setProperty("Router.pcmm.amid", "1");
        // the community the CMTS drivers join (Router.pcmm.community.name, default pcmm)
        p.setProperty("SAEExt.pcmm.class", "net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl");
        sae = SaeTestServer.start(p, "net/jalnero/smgt/sae/router/pcmm/cmts-job.ldif");
    }

    @AfterClass
    public static void stop() throws Exception {
        if (sae != null) sae.stop();
        if (cmts != null) cmts.close();
    }

    private static boolean await(java.util.function.BooleanSupplier c, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100))
            if (c.getAsBoolean()) return true;
        return c.getAsBoolean();
    }

    private static boolean shown() {
        String xml = new AdminImpl().showRouters("cmts1", "detail", 100);
        return xml.contains("<cmts-name>default@cmts1</cmts-name>") && xml.contains("<router-type>pcmm</router-type>");
    }

    @Test(timeout = 60000)
    public void connectsToCmtsShowsInAdminAndKeepsAlive() throws Exception {
        assertTrue("connection to the CMTS", await(() -> cmts.getConnections() > 0, 20000));
        assertTrue("showRouters lists the driver", await(PcmmDriverJobTest::shown, 20000));
        int kas = cmts.getKeepAlivesReceived();
        assertTrue("keep-alives answered", await(() -> cmts.getKeepAlivesReceived() >= kas + 2, 10000));
    }

    @Test(timeout = 90000)
    public void lostConnectionUnregistersAndReconnectsWithStateSync() throws Exception {
        assertTrue("registered", await(PcmmDriverJobTest::shown, 20000));
        int conns = cmts.getConnections();
        cmts.dropConnection();
        assertTrue("driver taken out", await(() -> !shown(), 10000));
        assertTrue("reconnected", await(() -> cmts.getConnections() > conns, 50000));
        assertTrue("registered again after the state sync", await(PcmmDriverJobTest::shown, 20000));
    }
}
