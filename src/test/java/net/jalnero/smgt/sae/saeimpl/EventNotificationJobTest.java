/*
 * start() boots an SAE whose nasID is sae1 and builds a client ORB from the SAE's own system
 * properties. It reaches the EventNotification feature through the engine's published reference
 * and registers an anonymous RouterListener servant that turns each callback into a line in the
 * heard queue. The test drives the SAE through Admin, creating and deleting a sim router, and
 * through the feature's ipUp and ipDown. It checks the effects by polling the queue and the portal
 * User bean. The queue is the state shared between the ORB's callback threads and the test thread.
 */
package net.jalnero.smgt.sae.saeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.event.AttributeUnion;
import net.jalnero.smgt.sae.event.EventAttr;
import net.jalnero.smgt.sae.event.EventAttribute;
import net.jalnero.smgt.sae.event.EventNotification;
import net.jalnero.smgt.sae.event.EventNotificationHelper;
import net.jalnero.smgt.sae.event.RouterListenerHelper;
import net.jalnero.smgt.sae.event.RouterListenerPOA;
import net.jalnero.smgt.sae.event.UnknownRouter;
import net.jalnero.smgt.sae.portal.User;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * EventNotification as a remote client uses it: it registers a RouterListener of its own ORB,
 * is told when a (sim) router comes up and goes down, and reports a subscriber's address up and
 * down on that router, which logs the subscriber in and out.
 */
public class EventNotificationJobTest {
    private static SaeTestServer sae;
    private static ORB client;
    private static EventNotification events;
    /**
     * Listener callbacks arrive on ORB threads as "up|down <router> <info>" lines; poll with a
     * timeout lets the test wait for each one in turn.
     */
    private static final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void start() throws Exception {
        Properties extra = new Properties();
        // The test expects this value as the info of both router events and as the answer of
        // getSaeID.
        extra.setProperty("AccountingMgr.local.nasID", "sae1");
        extra.setProperty("Conf.classification.user", "uniqueID=unauthenticated,retailerName=default,o=Users,o=umc");
        sae = SaeTestServer.start(extra);
        client = ORB.init(new String[0], Main.theSystemProperties);
        POA poa = POAHelper.narrow(client.resolve_initial_references("RootPOA"));
        // Without an active POA manager, the SAE's calls to the listener would be queued rather
        // than dispatched.
        poa.the_POAManager().activate();
        events = EventNotificationHelper.narrow(ServiceActivationEngineHelper.narrow(
                client.string_to_object(Main.theSystemProperties.getProperty("SAEExt.ior")))
                .getFeature("EventNotification"));
        // The listener is registered before any router is created, so the up event of ev1 cannot
        // pass unheard.
        events.registerRouterListener(RouterListenerHelper.narrow(poa.servant_to_reference(new RouterListenerPOA() {
            public void routerUp(String routerName, String info) {
                heard.add("up " + routerName + " " + info);
            }

            public void routerDown(String routerName, String info) {
                heard.add("down " + routerName + " " + info);
            }
        })));
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.shutdown(false);
        if (sae != null) sae.stop();
    }

    /**
     * Only an UnknownUserException from setUserIp counts as no session; any other exception
     * propagates and fails the test.
     */
    private static boolean loggedIn(String ip) throws Exception {
        User user = new User();
        try {
            user.setUserIp(ip);
            return user.getUserSession() != null;
        } catch (net.jalnero.smgt.sae.portal.UnknownUserException none) {
            return false;
        }
    }

    @Test(timeout = 60000)
    public void routerEventsReachTheListenerAndAddressEventsLogIn() throws Exception {
        try {
            // An address event for a router name the SAE does not manage raises UnknownRouter.
            events.ipUp("nosuch", new byte[] { 127, 0, 0, 30 }, 0, new EventAttr[0]);
            fail("unknown router");
        } catch (UnknownRouter expected) {
        }
        Properties props = new Properties();
        props.setProperty("type", "aaa");
        props.setProperty("virtualRouterName", "default");
        props.setProperty("rootDir", sae.dir.getPath() + "/ev1");
        Admin.getInstance().newSimRouter("ev1", props);
        // Waits up to 20 s for the first callback; if poll times out it returns null, which fails
        // the comparison.
        assertEquals("up ev1 sae1", heard.poll(20, TimeUnit.SECONDS));
        assertEquals("sae1", events.getSaeID());
        assertTrue(Arrays.asList(events.getManagedRouterNames()).contains("ev1"));

        AttributeUnion name = new AttributeUnion();
        name.stringVal("ge-1/0/0.30");
        // The interface name travels as a string-valued attribute, and the same attributes are
        // sent with ipDown.
        EventAttr[] attrs = { new EventAttr(EventAttribute.EA_INTERFACE_NAME, name) };
        byte[] ip = { 127, 0, 0, 30 };
        events.ipUp("ev1", ip, 0, attrs);
        // The login is checked by polling after ipUp returns, every 100 ms, and the test fails
        // after 100 tries, about 10 s.
        for (int i = 0; !loggedIn("127.0.0.30"); i++) {
            assertTrue("not logged in", i < 100);
            Thread.sleep(100);
        }
        events.ipDown("ev1", ip, attrs);
        for (int i = 0; loggedIn("127.0.0.30"); i++) {
            assertTrue("not logged out", i < 100);
            Thread.sleep(100);
        }

        Admin.getInstance().deleteSimRouter("ev1");
        // Deleting the router must produce the matching down callback with the same info.
        assertEquals("down ev1 sae1", heard.poll(20, TimeUnit.SECONDS));
    }
}
