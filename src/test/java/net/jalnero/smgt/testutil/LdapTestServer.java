package net.jalnero.smgt.testutil;

import java.io.InputStream;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * An in-process LDAP server for tests: unboundid's InMemoryDirectoryServer on a free loopback
 * port, no schema checking, loaded from LDIF classpath resources.
 * Bind DN "cn=Directory Manager", password "password".
 */
public class LdapTestServer {
    public static final String BIND_DN = "cn=Directory Manager";
    public static final String BIND_PASSWORD = "password";
    /** The configuration directory shipped with 011_redundancy (base o=umc). */
    public static final String CONFIG_LDIF = "net/jalnero/smgt/lib/redundancy/monitor/config.ldif";
    public static final String STATIC_DN = "ou=staticConfiguration,ou=Configuration,o=umc";
    public static final String DYNAMIC_DN = "ou=dynamicConfiguration,ou=Configuration,o=umc";

    public final InMemoryDirectoryServer server;

    /** Starts a server for the base DNs and loads each LDIF resource in order. */
    public LdapTestServer(String[] baseDNs, String... ldifResources) throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(baseDNs);
        cfg.addAdditionalBindCredentials(BIND_DN, BIND_PASSWORD);
        cfg.setSchema(null);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                java.net.InetAddress.getByName("127.0.0.1"), 0, null));
        server = new InMemoryDirectoryServer(cfg);
        for (String res : ldifResources) {
            try (InputStream in = LdapTestServer.class.getClassLoader().getResourceAsStream(res)) {
                if (in == null) throw new IllegalArgumentException("no resource " + res);
                server.importFromLDIF(false, new LDIFReader(in));
            }
        }
        server.startListening();
    }

    /** The configuration directory of CONFIG_LDIF under o=umc. */
    public static LdapTestServer configDirectory() throws Exception {
        return new LdapTestServer(new String[] {"o=umc"}, CONFIG_LDIF);
    }

    public int getPort() {
        return server.getListenPort();
    }

    public String getUrl() {
        return "ldap://127.0.0.1:" + getPort();
    }

    /**
     * Bootstrap properties of a ConfigMgr on this server's configuration directory: the JNDI
     * environment under "Config.", the static and dynamic base DNs, a short polling time.
     */
    public Properties bootstrapProps() {
        Properties p = new Properties();
        p.setProperty("Config.java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
        p.setProperty("Config.java.naming.provider.url", getUrl());
        p.setProperty("Config.java.naming.security.principal", BIND_DN);
        p.setProperty("Config.java.naming.security.credentials", BIND_PASSWORD);
        p.setProperty("Config.net.jalnero.smgt.lib.config.staticConfigDN", STATIC_DN);
        p.setProperty("Config.net.jalnero.smgt.lib.config.dynamicConfigDN", DYNAMIC_DN);
        p.setProperty("Config.net.jalnero.smgt.lib.config.polling_timeout", "200");
        return p;
    }

    public void shutdown() {
        server.shutDown(true);
    }
}
