/*
 * Exercises ConfigMgr through its factory with three backings: a watched properties file, a plain
 * Properties bootstrap, and an in-process LDAP directory from LdapTestServer. Config and group
 * listeners are lambdas that push every event onto one shared queue. next() takes events in
 * arrival order and checks their type, so each test spells out the exact sequence it expects.
 * Tests keep what they create in the fields, so tearDown can destroy the manager and then stop the
 * directory even after a failure.
 */
package net.jalnero.smgt.lib.config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchResultEntry;

import net.jalnero.smgt.testutil.LdapTestServer;

public class ConfigMgrTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigMgr mgr;
    private LdapTestServer ldap;
    /**
     * One queue for both listener kinds keeps the relative order of GroupEvents and ConfigEvents,
     * which the tests assert.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private final ConfigListener configListener = e -> events.add(e);
    private final GroupListener groupListener = e -> events.add(e);

    @After
    public void tearDown() {
        if (mgr != null) mgr.destroy();
        if (ldap != null) ldap.shutdown();
    }

    /** Replaces the file in one step, with a later modification time. */
    private static void write(File f, String text) throws Exception {
        // The text goes to a sibling .new file first so the move can replace the target
        // atomically, and a polling reader never sees a half-written file.
        File n = new File(f.getPath() + ".new");
        try (FileWriter w = new FileWriter(n)) { w.write(text); }
        // The new time is at least two seconds past the old one, so the change shows even with
        // coarse file timestamps or two writes in one second. For an old time of 10000 ms and a
        // clock of 10500 ms, the new time is 12000.
        n.setLastModified(Math.max(System.currentTimeMillis(), f.lastModified() + 2000));
        Files.move(n.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // Ten seconds is far longer than the 100 ms check interval the tests configure, so a null
        // here means the event never came.
        Object e = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no " + type.getSimpleName() + " arrived", e);
        assertTrue("unexpected " + e, type.isInstance(e));
        return type.cast(e);
    }

    @Test(timeout = 30000)
    public void fileBackedConfigNotifiesListenersOfChanges() throws Exception {
        File f = tmp.newFile("boot.properties");
        // Slashes in keys place properties in namespaces. a/b/z=3 belongs to /a/b, which also
        // inherits y from /a and x from the root, as the asserts below show.
        write(f, "Config.fileCheckInterval=100\nx=1\na/y=2\na/b/z=3\n");
        mgr = ConfigMgrFactory.getConfigMgr(new String[] {f.getPath()});

        assertEquals("1", mgr.getBootstrapProps().getProperty("x"));
        assertEquals("1", mgr.getConfig("").getProperty("x"));
        Properties ab = mgr.getConfig("/a/b");
        assertEquals("1", ab.getProperty("x"));
        assertEquals("2", ab.getProperty("y"));
        assertEquals("3", ab.getProperty("z"));
        // Only z is defined directly at a/b; the missing leading slash and the trailing slash
        // still name /a/b.
        assertEquals(Collections.singleton("z"), mgr.getUninheritedConfig("a/b/").keySet());
        assertEquals(Collections.singleton("/a/b"), mgr.getGroupMembership("/a"));

        // With true, the listener gets the current config at once, which is why a ConfigEvent is
        // queued before any change is made.
        mgr.registerConfigListener("/a", configListener, true);
        assertEquals("2", next(ConfigEvent.class).getConfig().getProperty("y"));
        // With false there is no initial event, so the next event in the queue comes from the file
        // change.
        mgr.registerGroupListener("/a", groupListener, false);

        // picked up by the file check, without reload()
        write(f, "Config.fileCheckInterval=100\nx=1\na/y=5\na/c/w=1\n");
        GroupEvent ge = next(GroupEvent.class);
        assertEquals("/a", ge.getGroupNamespace());
        assertEquals(Collections.singleton("/a/c"), ge.getAddedMembers());
        assertEquals(Collections.singleton("/a/b"), ge.getDeletedMembers());
        ConfigEvent ce = next(ConfigEvent.class);
        assertEquals(Collections.singleton("y"), ce.getModifiedProps());
        assertEquals("2", ce.getPreviousConfig().getProperty("y"));

        // the last listener leaves and another comes at once (under the manager's lock, as on
        // the update thread); a listener may reload
        synchronized (mgr) {
            mgr.unregisterGroupListener("/a", groupListener);
            mgr.unregisterConfigListener("/a", configListener);
            // This listener calls reload() from inside its own callback. The test passes only if
            // that nested reload neither fails nor stalls the next two events.
            mgr.registerConfigListener("/a", e -> {
                events.add(e);
                try { mgr.reload(); } catch (ConfigUnavailableException x) { fail(x.toString()); }
            }, false);
        }
        // Each write must produce its own event; y=6 and then y=7 show the listener still works
        // after its own reload.
        write(f, "Config.fileCheckInterval=100\nx=1\na/y=6\n");
        assertEquals("6", next(ConfigEvent.class).getConfig().getProperty("y"));
        write(f, "Config.fileCheckInterval=100\nx=1\na/y=7\n");
        assertEquals("7", next(ConfigEvent.class).getConfig().getProperty("y"));

        try {
            // A file-backed manager has no dynamic store, so setDynamicProps must throw
            // ConfigUnavailableException.
            mgr.setDynamicProps("/a", new Properties());
            fail("no dynamic store is configured");
        } catch (ConfigUnavailableException expected) {
        }
    }

    @Test(timeout = 10000)
    public void baseVariableIsReplacedEvenWhenTheBaseHoldsIt() throws Exception {
        // The baseDN itself holds <base>. dn is expanded once with the baseDN's value, and the
        // <base> this brings in stays as text, giving cn=b,ou=a,<base>.
        Properties boot = new Properties();
        boot.setProperty("Directory.baseDN", "ou=a,<base>");
        boot.setProperty("dn", "cn=b,<base>");
        mgr = ConfigMgrFactory.getConfigMgr(boot);
        assertEquals("cn=b,ou=a,<base>", mgr.getConfig("/").getProperty("dn"));
    }

    @Test(timeout = 30000)
    public void ldapBackedConfigReadsWritesAndWatchesTheDirectory() throws Exception {
        // LdapTestServer provides static and dynamic directory areas, and its bootstrapProps point
        // the manager at them.
        ldap = LdapTestServer.configDirectory();
        mgr = ConfigMgrFactory.getConfigMgr(ldap.bootstrapProps());

        assertEquals("a:/communities/monitors", mgr.getConfig("/monitors/m1").getProperty("citizens"));
        assertEquals(new HashSet<String>(java.util.Arrays.asList("/monitors/m1", "/monitors/m2")),
                     mgr.getGroupMembership("/monitors"));

        mgr.registerGroupListener("/dyn", groupListener, false);
        mgr.registerConfigListener("/dyn/n1", configListener, false);
        Properties p = new Properties();
        p.setProperty("electorEndpoint", "IOR:00");
        // Writing to an unknown namespace creates the member /dyn/n1, which sends a GroupEvent to
        // /dyn. It also adds a property, which sends a ConfigEvent, and the two arrive in that
        // order.
        mgr.setDynamicProps("/dyn/n1", p);
        assertEquals(Collections.singleton("/dyn/n1"), next(GroupEvent.class).getAddedMembers());
        assertEquals(Collections.singleton("electorEndpoint"), next(ConfigEvent.class).getAddedProps());
        assertEquals("IOR:00", mgr.getConfig("/dyn/n1").getProperty("electorEndpoint"));
        SearchResultEntry entry = ldap.server.getEntry("ou=n1,ou=dyn," + LdapTestServer.DYNAMIC_DN);
        // The stored value is in properties-file form, where a colon is escaped with a backslash;
        // hence the doubled backslash in the Java literal.
        assertTrue(entry.getAttributeValue("configProperties").contains("electorEndpoint=IOR\\:00"));

        // a change made in the directory by someone else arrives by polling
        mgr.registerConfigListener("/monitors/m1", configListener, false);
        // The change is made directly on the server, bypassing the manager, so only polling can
        // report it.
        ldap.server.modify("ou=m1,ou=monitors," + LdapTestServer.STATIC_DN,
                new Modification(ModificationType.ADD, "configProperties", "keepAliveTime=3"));
        ConfigEvent ce = next(ConfigEvent.class);
        assertEquals("/monitors/m1", ce.getConfigNamespace());
        assertEquals(Collections.singleton("keepAliveTime"), ce.getAddedProps());

        // an entry naming another namespace lands there, with its children
        ldap.server.add("dn: ou=alias," + LdapTestServer.STATIC_DN, "objectClass: organizationalUnit",
                "ou: alias", "configProperties: Config.namespace=/monitors/m9");
        ldap.server.add("dn: ou=sub,ou=alias," + LdapTestServer.STATIC_DN, "objectClass: organizationalUnit",
                "ou: sub", "configProperties: q=1");
        mgr.reload();
        assertEquals("1", mgr.getConfig("/monitors/m9/sub").getProperty("q"));
        assertNull(mgr.getConfig("/monitors/m9").getProperty("Config.namespace"));

        // Null properties remove the namespace: the member leaves /dyn, its property is reported
        // deleted, and the directory entry is removed.
        mgr.setDynamicProps("/dyn/n1", null);
        assertEquals(Collections.singleton("/dyn/n1"), next(GroupEvent.class).getDeletedMembers());
        assertEquals(Collections.singleton("electorEndpoint"), next(ConfigEvent.class).getDeletedProps());
        assertNull(ldap.server.getEntry("ou=n1,ou=dyn," + LdapTestServer.DYNAMIC_DN));

        try {
            Properties bad = new Properties();
            bad.setProperty("Config.namespace", "/x");
            // Config.namespace is refused in dynamic properties with IllegalArgumentException,
            // since in the directory that key relocates an entry, as the alias case showed.
            mgr.setDynamicProps("/dyn/n2", bad);
            fail("Config.namespace is reserved");
        } catch (IllegalArgumentException expected) {
        }
    }
}
