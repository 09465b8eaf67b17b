/*
 * Drives DES through plain JNDI. Each test builds an InitialDirContext whose environment names
 * DESInitialContextFactory, a provider URL, the bind identity and a connection-manager id, with
 * sysman turned off. A schema-less InMemoryDirectoryServer holding o=UMC and ou=test is started
 * once for the class and shared by every test, and each test uses a different manager id. The
 * tests cover reads and writes with fake deletion, relative lookups on a subcontext, failover to a
 * backup URL, and polling-based events for changes made over a separate LDAP connection.
 */
package net.jalnero.smgt.lib.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * DES jobs over an in-process LDAP server: JNDI contexts from DESInitialContextFactory.
 */
public class DESJobTest {

    private static InMemoryDirectoryServer ldap;
    private static int port;

    @BeforeClass
    public static void startLdap() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=UMC");
        // With no schema, the server accepts attributes and object classes such as usedDirectory
        // and the deletion marker without any definitions.
        config.setSchema(null);
        // Port 0 on the loopback address takes any free port, which is read back once listening
        // starts.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                java.net.InetAddress.getByName("127.0.0.1"), 0, null));
        config.addAdditionalBindCredentials("cn=admin", "secret");
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        port = ldap.getListenPort();
        // The backup test gives its primary the same root entry with usedDirectory, so both
        // directories look alike at o=UMC.
        ldap.add(new Entry("o=UMC", new com.unboundid.ldap.sdk.Attribute("objectClass", "organization"),
                new com.unboundid.ldap.sdk.Attribute("o", "UMC"),
                new com.unboundid.ldap.sdk.Attribute("usedDirectory", "1")));
        ldap.add("dn: ou=test,o=UMC", "objectClass: organizationalUnit", "ou: test");
    }

    @AfterClass
    public static void stopLdap() {
        ldap.shutDown(true);
    }

    /**
     * Builds the part of the environment every test shares. Callers add feature keys such as
     * fake_delete, backup_provider_urls or eventing before creating the context, because the
     * context takes its environment at construction.
     */
    private static Hashtable env(String id, String url) {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "net.jalnero.smgt.lib.des.DESInitialContextFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_PRINCIPAL, "cn=admin");
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        env.put("net.jalnero.smgt.des.connection_manager_id", id);
        env.put("net.jalnero.smgt.des.enable_sysman", "false");
        return env;
    }

    private static Attributes person(String cn) {
        // true makes attribute ids case-insensitive, as LDAP names are; both objectClass values go
        // into one multi-valued attribute.
        Attributes attrs = new BasicAttributes(true);
        BasicAttribute oc = new BasicAttribute("objectClass", "top");
        oc.add("person");
        attrs.put(oc);
        attrs.put("cn", cn);
        attrs.put("sn", "Tester");
        return attrs;
    }

    @Test(timeout = 30000)
    public void searchBindModifyAndFakeDelete() throws Exception {
        Hashtable env = env("DESJOB", "ldap://127.0.0.1:" + port);
        // With fake_delete on, destroySubcontext marks the entry instead of removing it, as the
        // checks after the delete show.
        env.put("net.jalnero.smgt.des.fake_delete", "true");
        DirContext ctx = new InitialDirContext(env);
        // Binding a null object with explicit attributes creates an entry from those attributes
        // alone.
        ctx.bind("cn=alice,ou=test,o=UMC", null, person("alice"));
        ctx.modifyAttributes("cn=alice,ou=test,o=UMC", DirContext.REPLACE_ATTRIBUTE,
                new BasicAttributes("sn", "Changed", true));

        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        NamingEnumeration found = ctx.search("ou=test,o=UMC", "(cn=alice)", sc);
        assertTrue(found.hasMore());
        SearchResult r = (SearchResult) found.next();
        assertEquals("Changed", r.getAttributes().get("sn").get());

        ctx.destroySubcontext("cn=alice,ou=test,o=UMC");
        // the entry stays in the directory, marked deleted, and DES no longer shows it
        Entry stored = ldap.getEntry("cn=alice,ou=test,o=UMC");
        assertNotNull(stored);
        // The marker is the deleted attribute set to TRUE plus the umcDeletionAuxClass object
        // class. It is read directly from the server, not through DES.
        assertEquals("TRUE", stored.getAttributeValue("deleted"));
        assertTrue(stored.hasObjectClass("umcDeletionAuxClass"));
        // The same search as before now finds nothing, so DES leaves marked entries out of its
        // results.
        assertFalse(ctx.search("ou=test,o=UMC", "(cn=alice)", sc).hasMore());
        ctx.close();
    }

    @Test(timeout = 30000)
    public void emptyLookupOfASubcontextKeepsItsBase() throws Exception {
        DirContext ctx = new InitialDirContext(env("DESSUB", "ldap://127.0.0.1:" + port));
        DirContext sub = ctx.createSubcontext("ou=sub,ou=test,o=UMC",
                new BasicAttributes("objectClass", "organizationalUnit", true));
        sub.bind("cn=carol", null, person("carol"));
        // Looking up the empty name must return a context still rooted at ou=sub, so cn=carol
        // resolves there and not against the root.
        DirContext same = (DirContext) sub.lookup("");
        assertEquals("carol", same.getAttributes("cn=carol").get("cn").get());
        ctx.close();
    }

    @Test(timeout = 30000)
    public void backupProviderTakesOver() throws Exception {
        // A second server acts as the primary and the class-wide server becomes the backup.
        // ou=primary exists only on the primary, and ou=test only on the backup.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=UMC");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                java.net.InetAddress.getByName("127.0.0.1"), 0, null));
        config.addAdditionalBindCredentials("cn=admin", "secret");
        InMemoryDirectoryServer primary = new InMemoryDirectoryServer(config);
        primary.startListening();
        primary.add("dn: o=UMC", "objectClass: organization", "o: UMC", "usedDirectory: 1");
        primary.add("dn: ou=primary,o=UMC", "objectClass: organizationalUnit", "ou: primary");

        Hashtable env = env("DESBACKUP", "ldap://127.0.0.1:" + primary.getListenPort());
        env.put("net.jalnero.smgt.des.backup_provider_urls", "ldap://127.0.0.1:" + port);
        DirContext ctx = new InitialDirContext(env);
        // The first read must come from the primary, since only it holds ou=primary.
        assertEquals("primary", ctx.getAttributes("ou=primary,o=UMC").get("ou").get());
        // Shutting the primary down mid-session forces the open context to move to the backup
        // without being recreated.
        primary.shutDown(true);
        Thread.sleep(500); // the connection's reader notices the close before the next request
        // the primary is down: the same context now reads from the backup directory
        assertEquals("test", ctx.getAttributes("ou=test,o=UMC").get("ou").get());
        ctx.close();
    }

    @Test(timeout = 90000)
    public void listenerHearsAnotherClientsChanges() throws Exception {
        Hashtable env = env("DESEVENT", "ldap://127.0.0.1:" + port);
        // Eventing works by polling here: DES looks for changes under event_baseDN at the given
        // polling interval.
        env.put("net.jalnero.smgt.des.enable_eventing", "true");
        env.put("net.jalnero.smgt.des.event_baseDN", "o=UMC");
        env.put("net.jalnero.smgt.des.polling_interval", "15");
                DirContext ctx = new InitialDirContext(env);
        // Looking up the empty name returns the context as an EventDirContext, which is where
        // listeners are added.
        EventDirContext events = (EventDirContext) ctx.lookup("");
        // The queue is bounded at ten and add throws when it is full, but each step below waits
        // for only one event.
        final BlockingQueue heard = new ArrayBlockingQueue(10);
        // One local class implements both listener interfaces. Additions, removals, renames,
        // changes and errors all reach the queue as short strings, with the entry name attached
        // for adds and changes.
        class Listener implements NamespaceChangeListener, ObjectChangeListener {
            public void objectAdded(NamingEvent e) { heard.add("added " + e.getNewBinding().getName()); }
            public void objectRemoved(NamingEvent e) { heard.add("removed"); }
            public void objectRenamed(NamingEvent e) { heard.add("renamed"); }
            public void objectChanged(NamingEvent e) { heard.add("changed " + e.getNewBinding().getName()); }
            public void namingExceptionThrown(NamingExceptionEvent e) { heard.add("error " + e.getException()); }
        }
        // SUBTREE_SCOPE on ou=test also covers entries created beneath it later, such as cn=bob.
        events.addNamingListener("ou=test,o=UMC", EventDirContext.SUBTREE_SCOPE, new Listener());
        
        // DES polls from the second after the newest stamp; without a schema the test server
        // orders stamps as text, so the change must fall in a later whole second
        Thread.sleep(2100);
        // A separate LDAPConnection makes the change outside DES, so the event can only come from
        // polling.
        LDAPConnection other = new LDAPConnection("127.0.0.1", port);
        other.add("dn: cn=bob,ou=test,o=UMC", "objectClass: person", "cn: bob", "sn: B");
        // The first event must be the add; an error event would fail here with its exception text
        // as the message.
        String first = (String) heard.poll(40, TimeUnit.SECONDS);
        assertNotNull("no event for the added entry", first);
        assertTrue(first, first.startsWith("added") && first.contains("cn=bob"));
        // Another pause of just over two seconds puts the modify's stamp in a later whole second
        // than the add's, for the reason given before the first wait.
        Thread.sleep(2100);
        // Replacing sn must be reported as a change to cn=bob, not as an add or a removal.
        other.modify("cn=bob,ou=test,o=UMC", new Modification(ModificationType.REPLACE, "sn", "C"));
        String second = (String) heard.poll(40, TimeUnit.SECONDS);
        assertNotNull("no event for the changed entry", second);
        assertTrue(second, second.startsWith("changed") && second.contains("cn=bob"));
        other.close();
        ctx.close();
    }
}
