/*
 * Two JacORB ORBs run in one JVM. start() gives the server ORB three dynamic-proxy servants
 * wrapped in POATie skeletons, turns the engine's reference into a string and runs that ORB on its
 * own thread. The client ORB turns the string back into a stub. The engine servant hands out the
 * SAEAccess and Admin references by name, so the tests reach those two only through getFeature.
 * Each servant answers by fixed rules, so a test can check that a value or exception comes back
 * unchanged after marshalling. start() sets the static ORB and engine fields once and every test
 * reads them.
 */
package net.jalnero.smgt.sae.sae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Properties;

import net.jalnero.smgt.sae.admin.Admin;
import net.jalnero.smgt.sae.admin.AdminHelper;
import net.jalnero.smgt.sae.admin.AdminOperations;
import net.jalnero.smgt.sae.admin.AdminPOATie;
import net.jalnero.smgt.sae.admin.CommandException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The SAE's CORBA API as a remote client sees it: a server ORB serves the engine, its SAEAccess
 * feature and Admin through the skeletons (POA, POATie) and a second ORB calls them through the
 * helpers and stubs, so every argument, result, out parameter, union branch and user exception
 * crosses the wire.
 */
public class SaeCorbaApiTest {
    private static ORB serverOrb, clientOrb;
    private static ServiceActivationEngine engine;

    /**
     * Both ORBs are built here with the same settings; OAIAddr binds the object adapter to the
     * loopback address, so the references it issues point at 127.0.0.1.
     */
    private static ORB orb() {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        p.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        p.put("OAIAddr", "127.0.0.1");
        return ORB.init(new String[0], p);
    }

    /**
     * One handler stands in for a whole Operations interface by switching on the called method's
     * name; the unchecked cast holds because the proxy implements exactly that one type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T servant(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, h);
    }

    /** Describes the branch the union arrived with, as the server saw it. */
    private static String describe(SubscriberId id) {
        // Reads the discriminator first and then only that branch's accessor; a discriminator
        // outside the four listed falls to "other:" with its numeric value. For example, the login
        // name "joe" gives "login:joe".
        switch (id.discriminator().value()) {
        case SubscriberIdType._SIT_DN: return "dn:" + id.dn();
        case SubscriberIdType._SIT_LOGIN_NAME: return "login:" + id.login_name();
        case SubscriberIdType._SIT_SESSION_HANDLE: return "handle:" + id.sessionHandle();
        case SubscriberIdType._SIT_IF_INDEX: return "ifIndex:" + id.if_index().vrName + "/" + id.if_index().index;
        default: return "other:" + id.discriminator().value();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        serverOrb = orb();
        POA poa = POAHelper.narrow(serverOrb.resolve_initial_references("RootPOA"));
        // A POA manager starts in the holding state, in which requests are queued rather than
        // dispatched, so it is activated before any reference is handed out.
        poa.the_POAManager().activate();

        // getSubscriber never returns a subscriber. A login-name id raises NonUniqueUserException
        // and any other id raises UnknownUserException. Both carry describe(id) as the server
        // computed it, and the client compares that with its own describe of the id it sent.
        SAEAccessOperations access = servant(SAEAccessOperations.class, (proxy, m, a) -> {
            switch (m.getName()) {
            case "getSubscriber":
                SubscriberId id = (SubscriberId) a[0];
                if (id.discriminator() == SubscriberIdType.SIT_LOGIN_NAME)
                    throw new NonUniqueUserException(describe(id), "two users");
                throw new UnknownUserException(describe(id), "no user");
            case "findSubscriber":
                ((IntHolder) a[3]).value = ((Integer) a[1]).intValue() + 1;
                return new Subscriber[0];
            default:
                throw new org.omg.CORBA.NO_IMPLEMENT(m.getName());
            }
        });
        AdminOperations admin = servant(AdminOperations.class, (proxy, m, a) -> {
            switch (m.getName()) {
            // Echoes the three arguments in order, so the client sees each one's type and value
            // arrive intact: (true, "brief", 3) gives "users true brief 3".
            case "showUsers": return "users " + a[0] + " " + a[1] + " " + a[2];
            case "completeRouterNames": return new String[] { a[0] + "1", a[0] + "2" };
            case "showThreads": throw new CommandException("busy");
            default: throw new org.omg.CORBA.NO_IMPLEMENT(m.getName());
            }
        });
        // The references are made before the engine servant so that its handler can capture them;
        // SAEFeatureHelper.narrow turns each into the SAEFeature type that getFeature returns.
        final org.omg.CORBA.Object accessRef = poa.servant_to_reference(new SAEAccessPOATie(access));
        final org.omg.CORBA.Object adminRef = poa.servant_to_reference(new AdminPOATie(admin));
        ServiceActivationEngineOperations sae = servant(ServiceActivationEngineOperations.class, (proxy, m, a) -> {
            // getFeatureNames takes no arguments, so it is answered before a[0] is read. Every
            // other call is treated as getFeature with the name in a[0], and an unknown name
            // raises FeatureNotInstalled.
            if (m.getName().equals("getFeatureNames"))
                return new String[] { "SAEAccess", "Admin" };
            if ("SAEAccess".equals(a[0])) return SAEFeatureHelper.narrow(accessRef);
            if ("Admin".equals(a[0])) return SAEFeatureHelper.narrow(adminRef);
            throw new FeatureNotInstalled((String) a[0]);
        });
        String ior = serverOrb.object_to_string(poa.servant_to_reference(new ServiceActivationEnginePOATie(sae)));
        // run() blocks, so the server ORB serves requests on its own thread while the test thread
        // acts as the client.
        new Thread(serverOrb::run, "server-orb").start();

        clientOrb = orb();
        // The client reaches the engine only through the stringified reference, so every call is
        // marshalled even though both ORBs share one process.
        engine = ServiceActivationEngineHelper.narrow(clientOrb.string_to_object(ior));
    }

    @AfterClass
    public static void stop() {
        if (clientOrb != null) clientOrb.shutdown(false);
        if (serverOrb != null) serverOrb.shutdown(false);
    }

    @Test(timeout = 20000)
    public void featuresAndSubscriberLookups() throws Exception {
        assertArrayEquals(new String[] { "SAEAccess", "Admin" }, engine.getFeatureNames());
        try {
            engine.getFeature("Nope");
            fail("unknown feature");
        } catch (FeatureNotInstalled expected) {
        }
        SAEAccess access = SAEAccessHelper.narrow(engine.getFeature("SAEAccess"));

        SubscriberId byHandle = new SubscriberId();
        byHandle.sessionHandle("h-42");
        SubscriberId byDn = new SubscriberId();
        byDn.dn("uniqueID=1,o=Users,o=umc");
        SubscriberId byIndex = new SubscriberId();
        byIndex.if_index(new InterfaceIndex(7, "default"));
        // The three ids use three different union branches; each must come back in
        // UnknownUserException with a userId equal to the client's describe of that same id.
        for (SubscriberId id : new SubscriberId[] { byHandle, byDn, byIndex }) {
            try {
                access.getSubscriber(id);
                fail("no subscriber");
            } catch (UnknownUserException e) {
                assertEquals(describe(id), e.userId);
            }
        }
        SubscriberId byLogin = new SubscriberId();
        byLogin.login_name("joe");
        try {
            access.getSubscriber(byLogin);
            fail("ambiguous subscriber");
        } catch (NonUniqueUserException e) {
            assertEquals("login:joe", e.userId);
        }

        IntHolder remaining = new IntHolder();
        assertEquals(0, access.findSubscriber("(uid=*)", 9, new SubscriberIteratorHolder(), remaining).length);
        assertEquals(10, remaining.value);
    }

    @Test(timeout = 20000)
    public void adminCommands() throws Exception {
        Admin admin = AdminHelper.narrow(engine.getFeature("Admin"));
        assertEquals("users true brief 3", admin.showUsers(true, "brief", 3));
        assertArrayEquals(new String[] { "e1", "e2" }, admin.completeRouterNames("e"));
        try {
            admin.showThreads();
            fail("command failed");
        } catch (CommandException e) {
            assertEquals("busy", e.message);
        }
    }
}
