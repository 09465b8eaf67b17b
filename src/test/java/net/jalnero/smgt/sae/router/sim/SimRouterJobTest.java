package net.jalnero.smgt.sae.router.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.portal.User;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The router framework in an SAE started as sae.Main starts it after its licence check:
 * RouterComponent reads router.registry and brings up the sim driver of the
 * Router.sim.&lt;name&gt;.* settings; Admin creates and deletes sim routers; a service's
 * policies, translated for the router's type, are stored by the driver and come back
 * from its session store, with the interface and the sessions, when the router is
 * created again.
 */
public class SimRouterJobTest {
    private static SaeTestServer sae;

    @BeforeClass
    public static void startSae() throws Exception {
        Properties extra = new Properties();
        extra.setProperty("Router.sim.r1.type", "aaa");
        extra.setProperty("Router.sim.r1.virtualRouterName", "default");
        extra.setProperty("Conf.classification.user", "uniqueID=unauthenticated,retailerName=default,o=Users,o=umc");
        sae = SaeTestServer.start(extra, "net/jalnero/smgt/sae/router/sim/video.ldif");
    }

    @AfterClass
    public static void stop() {
        if (sae != null) sae.stop();
    }

    @Test(timeout = 60000)
    public void simRouterOfTheSettingsIsShown() throws Exception {
        assertTrue(RouterRegistry.getInstance().getDriver("r1") instanceof SimRouterDriver);
        String shown = Admin.showOrShutdownRouters(Admin.SHOW_ROUTER, null, "detail", 10);
        assertTrue(shown, shown.contains("<router-name>r1</router-name>"));
        assertTrue(shown, shown.contains("<router-type>aaa</router-type>"));
    }

    @Test(timeout = 60000)
    public void newSimRouterRestoresSessionsAndPoliciesAfterDelete() throws Exception {
        Properties props = new Properties();
        props.setProperty("type", "aaa");
        props.setProperty("virtualRouterName", "default");
        props.setProperty("rootDir", sae.dir.getPath() + "/r2");
        Admin.getInstance().newSimRouter("r2", props);
        SimRouterDriver r2 = (SimRouterDriver) RouterRegistry.getInstance().getDriver("r2");
        String r = Admin.loginSimulatedUser("127.0.0.20", "ADDR", null, null, null, "r2", "ge-1/0/0.7",
                null, null, null, null, null, null, null, null, null);
        assertTrue(r, r.contains("has been logged in"));
        assertFalse(r2.getSAPsByInterface("ge-1/0/0.7").isEmpty());
        // a service's policies, translated for the aaa type, are stored by the driver
        Subscription sub = new Subscription();
        sub.setUserIp("127.0.0.20");
        sub.setServiceName("video");
        sub.setActive(true);
        User user = new User();
        user.setUserIp("127.0.0.20");
        ServiceSession ss = (ServiceSession) user.getUserSession().getServiceSessionsGivenSubscriptionName("video").get(0);
        AAAProvisioningSet set = (AAAProvisioningSet) ss.getProvisioningSet();
        assertEquals(2, set.getProvisioningIds().size());
        assertTrue(set.toString(), set.toString().contains("rate=2048"));

        Admin.getInstance().deleteSimRouter("r2");
        try {
            RouterRegistry.getInstance().getDriver("r2");
            throw new AssertionError("deleted router still registered");
        } catch (RouterDriverException expected) {
        }

        Properties again = (Properties) props.clone();
        Admin.getInstance().newSimRouter("r2", again);
        SimRouterDriver restored = (SimRouterDriver) RouterRegistry.getInstance().getDriver("r2");
        assertNotNull(restored);
        assertFalse(restored.getSAPsByInterface("ge-1/0/0.7").isEmpty());
        // the user and service sessions come back from the store, the policies with them
        UserSession us = null;
        for (int i = 0; i < 100 && (us == null || us.getServiceSessionsGivenSubscriptionName("video").isEmpty()); i++) {
            Thread.sleep(50);
            User u = new User();
            u.setUserIp("127.0.0.20");
            us = u.getUserSession();
        }
        ServiceSession back = (ServiceSession) us.getServiceSessionsGivenSubscriptionName("video").get(0);
        AAAProvisioningSet rebuilt = (AAAProvisioningSet) back.getProvisioningSet();
        assertEquals(set, rebuilt);
        assertNotSame(set, rebuilt);
    }
}
