package net.jalnero.smgt.sae.router.sim;

import static org.junit.Assert.assertTrue;

import java.util.Properties;

import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The proxy driver in an SAE started as sae.Main starts it after its licence check: the
 * proxy router of the directory whose community holds this host gets a driver, which
 * joins the community and, alone in it, is elected master.
 */
public class ProxyRouterJobTest {
    private static SaeTestServer sae;

    @BeforeClass
    public static void startSae() throws Exception {
        Properties p = new Properties();
        p.setProperty("SAEExt.PROXYCommunityManager.class", "net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl");
        p.setProperty("SAEExt.PROXYCommunityManager.blackout_time", "1");
        p.setProperty("SAEExt.PROXYCommunityManager.heartbeat", "1");
        p.setProperty("Router.proxy.community.name", "PROXYCommunityManager");
        p.setProperty("Router.proxy.sessionStore.rootDir", "<dir>/proxy");
        sae = SaeTestServer.start(p, "net/jalnero/smgt/sae/router/sim/proxy.ldif");
    }

    @AfterClass
    public static void stop() {
        if (sae != null) sae.stop();
    }

    @Test(timeout = 60000)
    public void proxyDriverJoinsItsCommunityAndIsElected() throws Exception {
        ProxyRouterDriver driver = null;
        for (int i = 0; i < 300 && driver == null; i++) {
            if (RouterRegistry.getInstance().getRouterNames().contains("default@px1"))
                driver = (ProxyRouterDriver) RouterRegistry.getInstance().getDriver("default@px1");
            else
                Thread.sleep(100);
        }
        assertTrue(String.valueOf(RouterRegistry.getInstance().getRouterNames()), driver != null);
        boolean master = false;
        for (int i = 0; i < 300 && !master; i++) {
            master = driver.getCommunityMember().isMaster() > 0;
            if (!master)
                Thread.sleep(100);
        }
        assertTrue("elected master", master);
    }
}
