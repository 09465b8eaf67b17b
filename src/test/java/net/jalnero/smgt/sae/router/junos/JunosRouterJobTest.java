package net.jalnero.smgt.sae.router.junos;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Properties;

import net.jalnero.smgt.sae.saeimpl.AdminImpl;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

import org.beepcore.beep.core.BEEPError;

import stub.junos.JunosBeepRouter;

/**
 * The JUNOS driver in an SAE started as sae.Main starts it after its licence check
 * (SaeTestServer), with a router stand-in connecting over BEEP on 127.0.0.1.
 */
public class JunosRouterJobTest {
    private static SaeTestServer sae;
    private static int port;

    @BeforeClass
    public static void startSae() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("Router.junos.server_port", String.valueOf(port));
        p.setProperty("Router.junos.server_tls_port", "0");
        p.setProperty("Router.junos.backlog_connections", "5");
        p.setProperty("Router.junos.keepalive", "60");
        p.setProperty("Router.junos.message_timeout", "10000");
        p.setProperty("Router.junos.batch_time", "100");
        p.setProperty("Router.junos.keystore.location", "<dir>/none.jks");
        p.setProperty("Router.junos.keystore.storePass", "unused");
        sae = SaeTestServer.start(p, "net/jalnero/smgt/sae/router/junos/junos-router.ldif");
    }

    @AfterClass
    public static void stopSae() {
        if (sae != null) sae.stop();
    }

    /**
     * The router connects; the driver registers it and Admin showRouters lists it.
     * Ignored until a JUNOS policy translator exists: the driver is refused with "No policy
     * translation for router type junos" (policy/meta/translation.registry names none).
     */
    @Ignore("no RootTranslator for router type junos")
    @Test(timeout = 60000)
    public void routerConnectsAndShows() throws Exception {
        JunosBeepRouter router = new JunosBeepRouter("junos1", "9.1R1");
        router.setConfiguration("<configuration><groups><name>sdx</name></groups>"
                + "<groups><name>sdx-sessions</name></groups><interfaces><interface><name>ge-0/0/0</name>"
                + "<unit><name>0</name></unit></interface></interfaces></configuration>");
        router.connect("127.0.0.1", port);
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains("junos1"); i++) {
            Thread.sleep(100);
            shown = new AdminImpl().showRouters(null, "brief", 100);
        }
        assertTrue(shown, shown.contains("junos1"));
        assertEquals("RPY", router.keepalive());
    }

    /** A router whose directory entry does not name this SAE in its community is refused. */
    @Test(timeout = 60000)
    public void routerOutsideCommunityRefused() throws Exception {
        JunosBeepRouter router = new JunosBeepRouter("junos9", "9.1R1");
        try {
            router.connect("127.0.0.1", port);
            fail("channel started for a router no SAE manages");
        } catch (BEEPError e) {
            assertEquals(450, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains("not configured for this SAE"));
        }
        String shown = new AdminImpl().showRouters(null, "brief", 100);
        assertFalse(shown, shown.contains("junos9"));
    }
}
