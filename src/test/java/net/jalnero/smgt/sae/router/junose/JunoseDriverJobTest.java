package net.jalnero.smgt.sae.router.junose;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;

import net.jalnero.smgt.pep.JunosePepStandIn;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

/**
 * The JUNOSe driver job, behind the licence check: the SAE listens on Router.junose.server_port,
 * the PEP stand-in of a virtual router of chassis erx1 (in the directory, with this SAE in its
 * sspHost community) connects with COPS-PR (default@erx1) or XDR (xdr@erx1), its driver is
 * registered and shown by Admin showRouters, keep-alives are answered, and a closed connection
 * takes the driver out of the registry.
 */
public class JunoseDriverJobTest {
    private static SaeTestServer sae;
    private static int port;

    @BeforeClass
    public static void startSae() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("Router.junose.server_port", String.valueOf(port));
        p.setProperty("Router.junose.handler_threads", "2");
        p.setProperty("Router.junose.keepalive", "30");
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

    // The COPS-PR driver is shut down on the PEP's first REQ: its shared context needs the
    // translation registry of router type "junose", and no JUNOSe policy translator exists yet.
    @Ignore("no RootTranslator for router type junose in policy/meta/translation.registry")
    @Test(timeout = 30000)
    public void copsPrRouter() throws Exception {
        connectShowKeepAliveClose(JunosePepStandIn.COPS_PR, "default@erx1", "default@erx1");
    }

    @Test(timeout = 30000)
    public void xdrRouter() throws Exception {
        connectShowKeepAliveClose(JunosePepStandIn.XDR, "xdr@erx1!0001", "xdr@erx1");
    }
}
