package net.jalnero.smgt.sae.router.sim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl;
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

    /** The driver of that name once it has opened its master session store. */
    private static ProxyRouterDriver withStore(String name) throws InterruptedException {
        for (int i = 0; i < 300; i++, Thread.sleep(100)) {
            ProxyRouterDriver driver = (ProxyRouterDriver) ProxyDriverManager.getInstance().getDriver(name);
            if (driver != null && driver.getSessionStoreManager().getSessionStore() != null)
                return driver;
        }
        throw new AssertionError(name + " has no session store");
    }

    /** The settings the driver's session store runs with, community included. */
    private static String storeSettings(ProxyRouterDriver driver) throws Exception {
        Object store = driver.getSessionStoreManager().getSessionStore();
        Field config = store.getClass().getDeclaredField("config");
        config.setAccessible(true);
        return String.valueOf(config.get(store));
    }

    /** A reload's Router.proxy.sessionStore settings reach the store of a running driver. */
    @Test(timeout = 60000)
    public void reloadReachesTheStoreOfARunningDriver() throws Exception {
        ProxyRouterDriver driver = withStore("default@px1");
        Properties p = new Properties();
        p.setProperty("sessionStore.maxQueueOps", "77");
        ProxyDriverManager.getInstance().reload(p);
        String settings = storeSettings(driver);
        assertTrue(settings, settings.contains("maxQueueOps=77"));
    }

    /**
     * px2's driver is made from the manager's own session store settings, as it has no router IP;
     * its community, with a second SAE, stays out of px1's store on a reload.
     */
    @Test(timeout = 60000)
    public void reloadKeepsEachStoreItsOwnCommunity() throws Exception {
        ProxyRouterDriver driver = withStore("default@px1");
        for (int i = 0; i < 300 && ProxyDriverManager.getInstance().getDriver("default@px2") == null; i++)
            Thread.sleep(100);
        ProxyDriverManager.getInstance().reload(new Properties());
        String settings = storeSettings(driver);
        assertTrue(settings, settings.contains("community=[]"));
    }

    /**
     * A proxy VR added for this host whose driver cannot join the community (a community manager
     * without an ORB): the driver is taken out of the registry and the manager again.
     */
    @Test(timeout = 60000)
    public void driverThatCannotJoinTheCommunityIsNotLeftRegistered() throws Exception {
        ProxyDriverManager manager = ProxyDriverManager.getInstance();
        Field community = ProxyDriverManager.class.getDeclaredField("communityManager");
        community.setAccessible(true);
        Object joined = community.get(manager);
        community.set(manager, new CommunityManagerImpl());
        try {
            manager.virtualRouterChanged("added", "px1", Collections.singleton("127.0.0.1:3288"), "other");
        } finally {
            community.set(manager, joined);
        }
        assertFalse(RouterRegistry.getInstance().getRouterNames(false).contains("other@px1"));
        assertNull(manager.getDriver("other@px1"));
    }

    /**
     * This SAE leaves px2's community and comes back: the driver is deactivated, and a new one
     * takes the registry's place of the old.
     */
    @Test(timeout = 60000)
    public void driverLeavingAndRejoiningTheCommunityIsCreatedAgain() throws Exception {
        ProxyDriverManager manager = ProxyDriverManager.getInstance();
        for (int i = 0; i < 300 && manager.getDriver("default@px2") == null; i++)
            Thread.sleep(100);
        manager.virtualRouterChanged("changed", "px2", new HashSet(Arrays.asList("127.0.0.2:3288")), "default");
        assertNull(manager.getDriver("default@px2"));
        manager.virtualRouterChanged("changed", "px2",
                new HashSet(Arrays.asList("127.0.0.1:3288", "127.0.0.2:3288")), "default");
        assertNotNull(manager.getDriver("default@px2"));
        assertSame(manager.getDriver("default@px2"), RouterRegistry.getInstance().getDriver("default@px2"));
    }
}
