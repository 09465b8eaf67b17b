package net.jalnero.smgt.sae.session;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.*;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingEvent;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.EquipRegLdapDataManager;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.plugin.PluginEventPublisher;
import net.jalnero.smgt.sae.portal.LoginException;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.portal.User;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.service.ServiceFragment;
import net.jalnero.smgt.sae.service.ServiceScopeLdapListener;
import net.jalnero.smgt.sae.service.VrLdapListener;
import net.jalnero.smgt.sae.user.CachedDhcpProfile;
import net.jalnero.smgt.sae.user.SubscriberRef;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.sae.util.ReadWriteLock2;
import net.jalnero.smgt.sae.sae.Attr;
import net.jalnero.smgt.sae.sae.SAEAccess;
import net.jalnero.smgt.sae.sae.SAEAccessHelper;
import net.jalnero.smgt.sae.sae.ScriptProcessor;
import net.jalnero.smgt.sae.sae.ScriptProcessorHelper;
import net.jalnero.smgt.sae.sae.ScriptSyntaxError;
import net.jalnero.smgt.sae.sae.Select;
import net.jalnero.smgt.sae.sae.ServiceActivationEngine;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;
import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.sae.SubscriberId;
import net.jalnero.smgt.sae.sae.SubscriberIteratorHolder;
import net.jalnero.smgt.sae.sae.TimedAddress;
import net.jalnero.smgt.sae.sspPlugin.AttributeUnion;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginAttributeType;
import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePOA;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * A subscriber session on a sim router, from login to logout, in an SAE started as sae.Main
 * starts it after its licence check (SaeTestServer).
 */
public class SubscriberSessionTest {
    private static SaeTestServer sae;
    /**
     * The DN that joe's sessions must report after an authenticated login.
     */
    private static final String JOE = "uniqueID=joe,retailerName=default,o=Users,o=umc";

    /** The events a remote tracking plug-in heard, as "event login service". */
    private static final List heard = Collections.synchronizedList(new ArrayList());
    /**
     * Serves the tracking plug-in; stop() shuts it down only after the SAE.
     */
    private static ORB pluginOrb;

    /** True when the plug-in heard a service session of gold start and stop on the interface. */
    private static boolean heardService(String intf) {
        boolean start = false, stop = false;
        // Iterating a synchronized list needs its lock held by hand, because track() adds to it
        // from ORB threads.
        synchronized (heard) {
            for (Object o : heard) {
                String e = (String) o;
                if (e.contains(" gold ") && e.contains(" joe ") && e.contains(" " + intf + " ")) {
                    // Each line opens with the event's number and a space, so startsWith tells a
                    // start from a stop even when one number is a prefix of another. Both must be
                    // found for the same interface.
                    start |= e.startsWith(PluginEventType._PE_START_SERVICE + " ");
                    stop |= e.startsWith(PluginEventType._PE_STOP_SERVICE + " ");
                }
            }
        }
        return start && stop;
    }

    @BeforeClass
    public static void startSae() throws Exception {
        // A tracking plug-in served by another ORB, as a remote plug-in runs.
        Properties op = new Properties();
        op.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        op.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        op.setProperty("OAIAddr", "127.0.0.1");
        // The plug-in ORB uses the same JacORB settings as a client ORB and binds to loopback, so
        // the SAE calls it as a remote plug-in.
        pluginOrb = ORB.init(new String[0], op);
        POA pluginPoa = POAHelper.narrow(pluginOrb.resolve_initial_references("RootPOA"));
        pluginPoa.the_POAManager().activate();
        String pluginIor = pluginOrb.object_to_string(pluginPoa.servant_to_reference(new PluginInterfacePOA() {
            public NameValue[] authorize(PluginEventType t, PluginContext c, NameValue[] args) {
                // A service's authorization answers with a session volume quota.
                if (t != PluginEventType.PE_AUTH_SERVICE)
                    return new NameValue[0];
                AttributeUnion quota = new AttributeUnion();
                quota.stringVal("500;1500");
                return new NameValue[] { new NameValue(PluginAttribute.PA_SESSION_VOLUME_QUOTA, quota) };
            }
            public void track(PluginEventType t, PluginContext c, NameValue[] args, SubscriptionInfoHolder info) {
                // The line is the event type's number followed by each string-valued argument
                // after a space; arguments of other types are left out.
                StringBuffer b = new StringBuffer(String.valueOf(t.value()));
                for (int i = 0; i < args.length; i++)
                    if (args[i].value.discriminator() == PluginAttributeType.PAT_STRING)
                        b.append(' ').append(args[i].value.stringVal());
                heard.add(b.toString());
            }
        }));
        // run() blocks, so the plug-in ORB answers the SAE's calls on its own thread.
        new Thread(pluginOrb::run, "plugin-orb").start();

        Properties extra = new Properties();
        try (InputStream in = SubscriberSessionTest.class.getResourceAsStream("sae-test.properties")) {
            extra.load(in);
        }
        // The accounting plug-in's files are later found in sae.dir by their acct name prefix.
        extra.setProperty("Plugin.acct.file", "<dir>/acct");
        // The SAE reaches the remote plug-in through this reference, so the plug-in is served
        // before the SAE starts.
        extra.setProperty("Plugin.remote.objectref", pluginIor);
        // The ScriptProcessor feature served by the Jython script processor.
        extra.setProperty("SAEExt.ScriptProcessor.class", "net.jalnero.smgt.sae.saeimpl.PythonScriptProcessor");
        sae = SaeTestServer.start(extra, "net/jalnero/smgt/sae/session/subscribers.ldif",
                "net/jalnero/smgt/sae/session/remote-auth.ldif");
    }

    @AfterClass
    public static void stop() {
        if (sae != null) sae.stop();
        // The SAE stops first, while the plug-in ORB can still answer it.
        if (pluginOrb != null) pluginOrb.shutdown(false);
    }

    @Test(timeout = 60000)
    public void loginActivateDeactivateLogout() throws Exception {
        // Admin hands its fields on by position: user address, login type, user name, service,
        // RADIUS class, router, interface, ...
        String r = Admin.loginSimulatedUser("127.0.0.2", "AUTH", "joe", null, null, "r1",
                "fe-0/0/0.1", null, null, null, null, null, null, null, null, null);
        assertTrue(r, r.contains("has been logged in"));
        UserManager um = UserManager.getInstance();
        // Counted while joe is logged in; logging out at the end must lower it by exactly one.
        int users = um.getNumberCurrentUsers();
        String shown = Admin.showOrLogoutUserByDn(Admin.SHOW_USER, null, false, "brief", 10);
        assertTrue(shown, shown.contains("<user-dn>" + JOE + "</user-dn>"));

        // The service's policy group is resolved with the service's substitution and the sim
        // router keeps the provisioning objects of the session.
        Subscription sub = new Subscription();
        sub.setUserIp("127.0.0.2");
        sub.setServiceName("gold");
        sub.setSessionTag("gold-tag");
        sub.setActive(true);
        assertTrue(sub.isActive());
        // A modification that names no session tag keeps the tag given at activation.
        Subscription change = new Subscription();
        change.setUserIp("127.0.0.2");
        change.setServiceName("gold");
        change.setInterimTime(600);
        // A second bean for the same address and service; sub, the first bean, then reads the tag
        // from the session.
        change.modify();
        assertEquals("gold-tag", sub.getSessionTag());
        User user = new User();
        user.setUserIp("127.0.0.2");
        assertEquals(Arrays.asList("gold"), Arrays.asList(user.getActiveSubscriptionNames()));
        UserSession us = user.getUserSession();
        ServiceSession ss = (ServiceSession) us.getServiceSessionsGivenSubscriptionName("gold").get(0);
        assertEquals(1, ss.getProvisioningSet().getProvisioningIds().size());
        assertTrue(ss.getProvisioningSet().toString(), ss.getProvisioningSet().toString().contains("GOLD"));
        sub.setActive(false);
        assertFalse(sub.isActive());
        // Deactivation removes the service session from the UserSession fetched earlier, so the
        // lookup by name comes back empty.
        assertTrue(us.getServiceSessionsGivenSubscriptionName("gold").isEmpty());
        // The retailer's tracking plug-in wrote the service session's records.
        String records = "";
        // Records appear asynchronously, so each 50 ms pass reads every acct file again, for up to
        // 100 passes. The same content may be appended more than once, and contains needs only one
        // copy.
        for (int i = 0; i < 100 && !records.contains("stop,joe,gold"); i++) {
            Thread.sleep(50);
            for (File f : sae.dir.listFiles())
                if (f.getName().startsWith("acct"))
                    records += new String(Files.readAllBytes(f.toPath()));
        }
        assertTrue(records, records.contains("stop,joe,gold"));
        // So did the remote plug-in, over CORBA: the service session's start and stop.
        for (int i = 0; i < 100 && !heardService("fe-0/0/0.1"); i++)
            Thread.sleep(50);
        assertTrue(heard.toString(), heardService("fe-0/0/0.1"));

        String out = Admin.showOrLogoutUserByIp(Admin.LOGOUT_USER, "127.0.0.2", false, "brief", 10);
        // Logging out by address reports how many users it logged out, here exactly one.
        assertTrue(out, out.contains("Number of logged out users: 1"));
        assertEquals(users - 1, um.getNumberCurrentUsers());
    }

    @Test(timeout = 60000)
    public void portalLoginChecksThePassword() throws Exception {
        Admin.loginSimulatedUser("127.0.0.3", "ADDR", null, null, null, "r1", "fe-0/0/0.2",
                null, null, null, null, null, null, null, null, null);
        User user = new User();
        user.setUserIp("127.0.0.3");
        // An ADDR login without a name gets the unauthenticated classification DN until the portal
        // login.
        assertEquals("uniqueID=unauthenticated,retailerName=default,o=Users,o=umc", user.getUserDn());
        try {
            user.login("joe", "wrong");
            fail("wrong password");
        } catch (LoginException expected) {
        }
        user.login("joe", "secret");
        // The login replaced the session at the address: a new bean finds the subscriber's.
        user = new User();
        user.setUserIp("127.0.0.3");
        assertEquals(JOE, user.getUserDn());
        // The portal lists the subscriber's services.
        assertTrue(Arrays.asList(user.getSubscriptionNames()).containsAll(Arrays.asList("gold", "marker")));
        // A bean moved to an address without a session no longer answers with joe's session.
        User moved = new User();
        moved.setUserIp("127.0.0.3");
        try {
            moved.setUserIp("127.0.0.99");
            fail("no session at 127.0.0.99");
        } catch (net.jalnero.smgt.sae.portal.UnknownUserException expected) {
        }
        // After the failed move, the bean answers null instead of the DN of the address it left.
        assertNull(moved.getUserDn());
        user.logout();
    }

    @Test(timeout = 60000)
    public void serviceSessionTimeoutEndsTheService() throws Exception {
        Admin.loginSimulatedUser("127.0.0.4", "AUTH", "joe", null, null, "r1", "fe-0/0/0.3",
                null, null, null, null, null, null, null, null, null);
        Subscription sub = new Subscription();
        sub.setUserIp("127.0.0.4");
        sub.setServiceName("gold");
        // The timeout is set before activation; the loop then waits up to 100 × 100 ms for the
        // service to end by itself.
        sub.setSessionTimeout(1);
        sub.setActive(true);
        assertTrue(sub.isActive());
        // pollUsage collects the counters, so getUsage has a value straight after activation.
        sub.pollUsage();
        assertNotNull(sub.getUsage());
        for (int i = 0; i < 100 && sub.isActive(); i++)
            Thread.sleep(100);
        assertFalse(sub.isActive());
    }

    /**
     * A scope the SAE could not load (say its precedence was not a number) is loaded by the
     * change event of its corrected entry, as the directory listener delivers it.
     */
    @Test(timeout = 60000)
    public void changedScopeThatWasNotLoadedIsLoaded() throws Exception {
        String base = ServiceLDAPDataManager.scopesBaseDn;
        BasicAttributes attrs = new BasicAttributes(true);
        attrs.put("precedence", "5");
        // Only the relative name is given; the listener joins it with base, which is why the scope
        // is looked up as "l=east," + base.
        SearchResult east = new SearchResult("l=east", null, attrs);
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, sae.ldap.getUrl());
        // Looking up the empty name gives the root context as an EventDirContext, which
        // NamingEvent takes as its source.
        EventDirContext ctx = (EventDirContext) new InitialDirContext(env).lookup("");
        new ServiceScopeLdapListener(base, new ReadWriteLock2())
                .objectChanged(new NamingEvent(ctx, NamingEvent.OBJECT_CHANGED, east, east, null));
        ctx.close();
        assertNotNull(AccessManager.getAccessManager().getLoadedScopes().getScope("l=east," + base));
    }

    @Test(timeout = 60000)
    public void scheduledActivationFires() throws Exception {
        Admin.loginSimulatedUser("127.0.0.5", "AUTH", "joe", null, null, "r1", "fe-0/0/0.4",
                null, null, null, null, null, null, null, null, null);
        User user = new User();
        user.setUserIp("127.0.0.5");
        net.jalnero.smgt.sae.portal.OneTimeScheduleEntry e = new net.jalnero.smgt.sae.portal.OneTimeScheduleEntry();
        e.setActions(new net.jalnero.smgt.sae.portal.Action[] { new net.jalnero.smgt.sae.portal.Action(1, "gold") });
        // An entry for the current minute is due: the time policy worker activates the service.
        user.addScheduleEntry(e);
        Subscription sub = new Subscription();
        sub.setUserIp("127.0.0.5");
        sub.setServiceName("gold");
        // Polls up to 200 × 100 ms, since the activation comes from the time policy worker and not
        // from this call.
        for (int i = 0; i < 200 && !sub.isActive(); i++)
            Thread.sleep(100);
        assertTrue(sub.isActive());
    }

    @Test(timeout = 60000)
    public void scriptServiceRunsItsScript() throws Exception {
        Admin.loginSimulatedUser("127.0.0.6", "AUTH", "joe", null, null, "r1", "fe-0/0/0.5",
                null, null, null, null, null, null, null, null, null);
        Subscription sub = new Subscription();
        sub.setUserIp("127.0.0.6");
        sub.setServiceName("marker");
        sub.setActive(true);
        // Each state is checked straight after its call, without polling.
        assertEquals("active marker", System.getProperty("marker"));
        sub.setActive(false);
        assertEquals("stopped", System.getProperty("marker"));
    }

    @Test(timeout = 60000)
    public void corbaSubscriberLoginAndService() throws Exception {
        Admin.loginSimulatedUser("127.0.0.7", "ADDR", null, null, null, "r1", "fe-0/0/0.6",
                null, null, null, null, null, null, null, null, null);
        // A client ORB reaches the SAE through the IOR it published.
        ORB client = ORB.init(new String[0], Main.theSystemProperties);
        try {
            ServiceActivationEngine sae = ServiceActivationEngineHelper.narrow(
                    client.string_to_object(Main.theSystemProperties.getProperty("SAEExt.ior")));
            SAEAccess access = SAEAccessHelper.narrow(sae.getFeature("SAEAccess"));
            SubscriberId id = new SubscriberId();
            // Looks up the ADDR session that this test created at 127.0.0.7.
            id.address(new TimedAddress("127.0.0.7", 0));
            Subscriber s = access.getSubscriber(id);
            try {
                s.login("joe", "wrong");
                fail("wrong password");
            } catch (net.jalnero.smgt.sae.sae.LoginException expected) {
            }
            s.login("joe", "secret");
            // A filter's hex escapes are UTF-8 octets (RFC 4515): \c3\a9 is the e-acute of joe's cn.
            assertTrue(access.findSubscriber("(attribute.cn=Jos\\c3\\a9)", 9,
                    new SubscriberIteratorHolder(), new IntHolder()).length > 0);
            SubscriberId gone = new SubscriberId();
            gone.sessionHandle("SAE:nosuch@default");
            try {
                access.getSubscriber(gone);
                fail("no session with this handle");
            } catch (net.jalnero.smgt.sae.sae.UnknownUserException expected) {
                assertEquals("SAE:nosuch@default", expected.userId);
            }
            // Fetched again after the login, which replaced the session at the address, so the
            // calls below act on joe's session.
            s = access.getSubscriber(id);
            s.activateService("gold", "", new Attr[0]);
            Subscription sub = new Subscription();
            sub.setUserIp("127.0.0.7");
            sub.setServiceName("gold");
            assertTrue(sub.isActive());
            // getUsage answers before any usage was collected.
            assertEquals(1, s.getUsage(new Select(new String[] { "serviceName" }, "")).length);
            // The authorization plug-in's quota is kept on the service session; a new quota is
            // taken only when its period starts and ends before the current one.
            assertEquals("500;1500", sub.getSessionVolumeQuota());
            s.setSessionVolumeQuota("gold", "", "600;1600");
            assertEquals("500;1500", sub.getSessionVolumeQuota());
            s.setSessionVolumeQuota("gold", "", "100;200");
            assertEquals("100;200", sub.getSessionVolumeQuota());
            s.deactivateService("gold", "");
            assertFalse(sub.isActive());
            s.logout();
            // SAEAccess.loginUser (address, login name, password) refuses a wrong password too.
            try {
                access.loginUser("127.0.0.7", "joe", "wrong");
                fail("wrong password");
            } catch (net.jalnero.smgt.sae.sae.LoginException expected) {
            }
            assertFalse(access.loginUser("127.0.0.7", "joe", "secret")); // false: accepted
            User user = new User();
            user.setUserIp("127.0.0.7");
            assertEquals(JOE, user.getUserDn());
            user.logout();
        } finally {
            // Shut down even when an assertion fails, so the client ORB does not outlive the test.
            client.shutdown(false);
        }
    }

    @Test(timeout = 60000)
    public void scriptProcessorInstallsAndExecutesAJythonScript() throws Exception {
        Admin.loginSimulatedUser("127.0.0.8", "AUTH", "joe", null, null, "r1", "fe-0/0/0.7",
                null, null, null, null, null, null, null, null, null);
        ORB client = ORB.init(new String[0], Main.theSystemProperties);
        try {
            ServiceActivationEngine engine = ServiceActivationEngineHelper.narrow(
                    client.string_to_object(Main.theSystemProperties.getProperty("SAEExt.ior")));
            // The feature is present because startSae set SAEExt.ScriptProcessor.class.
            ScriptProcessor sp = ScriptProcessorHelper.narrow(engine.getFeature("ScriptProcessor"));
            // The script uses the portal API: it reads the subscriber at the address it is given.
            sp.install("whois", "from net.jalnero.smgt.sae.portal import User\n"
                    + "def main(ip):\n    u = User()\n    u.setUserIp(ip)\n    return u.getUserDn()\n", false);
            assertTrue(Arrays.asList(sp.listInstalledScripts()).contains("whois"));
            // execute calls the script's main with the given arguments and returns its result,
            // here joe's DN at 127.0.0.8.
            assertEquals(JOE, sp.execute("whois", new String[] { "127.0.0.8" }));
            // A script that does not compile is neither kept nor put in place of the installed one.
            for (String name : new String[] { "broken", "whois" }) {
                try {
                    // The third argument is true only for whois, the name that is already
                    // installed; both calls must raise ScriptSyntaxError.
                    sp.install(name, "def main(:\n", name.equals("whois"));
                    fail("syntax error");
                } catch (ScriptSyntaxError expected) {
                }
            }
            assertFalse(Arrays.asList(sp.listInstalledScripts()).contains("broken"));
            // The file under var/$scripts still holds whois's first source, so the failed replace
            // left it in place.
            assertTrue(new String(Files.readAllBytes(new File(sae.dir, "var/$scripts/whois.py").toPath())).contains("getUserDn"));
            sp.uninstall("whois");
            assertFalse(Arrays.asList(sp.listInstalledScripts()).contains("whois"));
        } finally {
            client.shutdown(false);
        }
    }

    /** Equipment registered with a DHCP profile is found again by its MAC address or a filter. */
    @Test(timeout = 60000)
    public void registeredDhcpProfileIsLoadedBack() throws Exception {
        // The same MAC as the filter and the delete key below, 00:11:22:33:44:55.
        byte[] mac = { 0, 0x11, 0x22, 0x33, 0x44, 0x55 };
        net.jalnero.smgt.sae.portal.DhcpProfile p = new net.jalnero.smgt.sae.portal.DhcpProfile();
        p.setServerName("boot1");
        EquipRegLdapDataManager dm = EquipRegLdapDataManager.getInstance();
        dm.saveDhcpProfile(new CachedDhcpProfile(mac, "*", "*", "lab", p));
        CachedDhcpProfile back = (CachedDhcpProfile) dm.loadAuthProfile(mac, "default", "fe-0/0/0.9", null);
        assertEquals("boot1", back.getDhcpProfile().getServerName());
        back = (CachedDhcpProfile) dm.loadAuthProfileByFilter(mac, "(macAddress=00:11:22:33:44:55)");
        assertEquals("lab", back.getDescription());
        // Removes the saved profile again, so the directory is as it was before the test.
        dm.deleteAuthProfileWithPassword("00:11:22:33:44:55", null, null);
    }

    /** A virtual router's changed entry registers its new tracking plug-ins and drops the old. */
    @Test(timeout = 60000)
    public void changedVirtualRouterUpdatesItsTrackingPlugins() throws Exception {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, sae.ldap.getUrl());
        // Binds with the test server's credentials, because this test writes entries.
        env.put(Context.SECURITY_PRINCIPAL, net.jalnero.smgt.testutil.LdapTestServer.BIND_DN);
        env.put(Context.SECURITY_CREDENTIALS, net.jalnero.smgt.testutil.LdapTestServer.BIND_PASSWORD);
        EventDirContext ctx = (EventDirContext) new InitialDirContext(env).lookup("");
        BasicAttributes attrs = new BasicAttributes(true);
        attrs.put("objectClass", "nasGroup");
        attrs.put("trackPlug", "acct");
        ctx.createSubcontext("nasGroupName=r1,o=Network,o=umc", attrs).close();
        VrLdapListener listener = new VrLdapListener("o=Network,o=umc", new ReadWriteLock2());
        Binding r1 = new Binding("nasGroupName=r1", null);
        PluginEventPublisher pub = RouterRegistry.getInstance().getDriver("r1").getTrackingEventPublisher();
        PluginEventPublisher auth = RouterRegistry.getInstance().getDriver("r1").getAuthEventPublisher();
        // Set for the whole loop: the auth publisher must hold acct on every pass. It is removed
        // again after the loop.
        Main.theSystemProperties.setProperty("Vr.auth.plugins", "acct");
        // Three passes. First the entry as created, with acct; then trackPlug replaced by remote;
        // then the attribute removed. After each change event the tracking publisher must hold
        // exactly that list, and after the removal an empty one.
        String[] lists = { "acct", "remote", null };
        for (int i = 0; i < lists.length; i++) {
            // The first pass changes nothing and checks the entry as created.
            if (i > 0)
                ctx.modifyAttributes("nasGroupName=r1,o=Network,o=umc", new ModificationItem[] { lists[i] == null
                        ? new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("trackPlug"))
                        : new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("trackPlug", lists[i])) });
            // The listener receives only the relative name and joins it with its base,
            // o=Network,o=umc.
            listener.objectChanged(new NamingEvent(ctx, NamingEvent.OBJECT_CHANGED, r1, r1, null));
            List registered = new ArrayList();
            for (Iterator it = pub.snapshotPlugins(); it.hasNext();)
                registered.add(it.next());
            assertEquals(lists[i] == null ? Collections.EMPTY_LIST : Arrays.asList(lists[i]), registered);
            assertEquals("acct", auth.snapshotPlugins().next());
        }
        Main.theSystemProperties.remove("Vr.auth.plugins");
        // Removing the entry and the property leaves the shared SAE as other tests expect it.
        ctx.destroySubcontext("nasGroupName=r1,o=Network,o=umc");
        ctx.close();
    }

    /** getSubscribers(any) of a ref built from a service fragment needs no virtual router. */
    @Test(timeout = 60000)
    public void fragmentRefAnswersAnySubscriber() throws Exception {
        // A ref built from a bare ServiceFragment with both other arguments null must answer with
        // an empty result rather than fail.
        SubscriberRef ref = new SubscriberRef(new ServiceFragment(), null, null);
        assertTrue(ref.getSubscribers(0, true).isEmpty());
    }
}
