/*
 * Starts NicHost processes from a bootstrap file in a scratch directory with test LDAP and checks
 * them through a client ORB: locator lookups, dynamic-configuration entries, NicDump, stdin
 * signals and the admin interface. Each test adjusts the static configuration with namespace or
 * LDAP modifications before starting a host, then polls, because agents publish asynchronously.
 * setUp always writes a two-entry properties mapping served by a PropertiesAgent; some tests swap
 * the agent for a directory, data-layer, consolidator or plug-in agent, or spread servers over two
 * hosts. resolve retries lookups and sourcesOnceEqual retries statistics until the data arrives.
 */
package net.jalnero.smgt.gateway.nic.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.NicTestSupport;
import net.jalnero.smgt.gateway.nic.protocol.Attr;
import net.jalnero.smgt.gateway.nic.protocol.NICException;
import net.jalnero.smgt.gateway.nic.protocol.NicAccess;
import net.jalnero.smgt.gateway.nic.protocol.NicAccessHelper;
import net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl;
import net.jalnero.smgt.gateway.nic.protocol.NicLocatorFeature;
import net.jalnero.smgt.gateway.nic.protocol.NicLocatorKey;
import net.jalnero.smgt.gateway.nic.protocol.NicLocatorValue;
import net.jalnero.smgt.gateway.nic.protocol.PushHandlerImpl;
import net.jalnero.smgt.sae.sspPlugin.AttributeUnion;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfo;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterfaceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * NicHost started from its bootstrap file: a PropertiesAgent loads address to SAE mappings from a
 * file and pushes them to the hosted server; a locator feature resolves through it. NicDump and
 * the stdin signals run against the same host.
 */
public class NicHostTest {
    private NicTestSupport nic;
    private Process host;
    private ORB orb;

    @Before
    public void setUp() throws Exception {
        nic = new NicTestSupport();
        nic.propertiesHost("10.1.1.1=IOR:0001sae1\n10.1.1.2=IOR:0001sae2\n");
        Properties props = new Properties();
        props.setProperty("OAIAddr", "127.0.0.1");
        orb = ORB.init(new String[0], props);
    }

    @After
    public void tearDown() throws Exception {
        orb.shutdown(false);
        nic.close(host);
    }

    /**
     * Narrows the access endpoint IOR, checks that the locator is listed under type NicLocator,
     * and returns it.
     */
    private NicLocatorFeature locator(String ior, String name) throws Exception {
        NicAccess access = NicAccessHelper.narrow(orb.string_to_object(ior));
        assertTrue(java.util.Arrays.asList(access.getFeatureNames("NicLocator")).contains(name));
        return access.getLocatorFeature(name);
    }

    /** Resolves the key, waiting for the agent's data to reach the resolver. */
    private String resolve(NicLocatorFeature loc, String key) throws Exception {
        NICException last = null;
        // A lookup that throws NICException means the data has not arrived yet; up to 50 tries 200
        // ms apart, and exactly one value must come back.
        for (int i = 0; i < 50; i++) {
            try {
                NicLocatorValue[] v = loc.lookup(new NicLocatorKey(key, new Attr[0], new Attr[0]));
                assertEquals(1, v.length);
                return v[0].value;
            } catch (NICException e) {
                last = e;
                Thread.sleep(200);
            }
        }
        // Reached only after 50 failed lookups, so last is set.
        throw new AssertionError("no value for " + key + ": " + last.message + "\n" + nic.log());
    }

    @Test(timeout = 120000)
    public void hostResolvesDumpsAndAnswersSignals() throws Exception {
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        String ior = nic.await("var/run/nic.ior", null, 40000);
        nic.await("var/run/adm.ior", null, 5000);
        NicLocatorFeature loc = locator(ior, "/nicLocators/loc1");
        assertEquals("NicLocator", loc.getFeatureType());
        assertEquals("IOR:0001sae1", resolve(loc, "10.1.1.1"));
        assertEquals("IOR:0001sae2", resolve(loc, "10.1.1.2"));
        try {
            // An address absent from the properties file raises NICException naming it.
            loc.lookup(new NicLocatorKey("10.9.9.9", new Attr[0], new Attr[0]));
            fail("an unknown address resolved");
        } catch (NICException e) {
            assertTrue(e.message, e.message.contains("10.9.9.9"));
        }

        // endpoints are published in the dynamic configuration
        Properties dyn = new Properties();
        // Host h1's dynamic entry holds its endpoints as properties text; a null previous value
        // makes await return the current file content.
        dyn.load(new java.io.StringReader(nic.ldap.getEntry("ou=h1,ou=hosts," + NicTestSupport.DYNAMIC)
            .getAttributeValue("configProperties")));
        assertEquals(nic.await("var/run/adm.ior", null, 1000), dyn.getProperty("adminEndpoint"));
        assertEquals(ior, dyn.getProperty("accessEndpoint"));

        // NicDump writes the resolver's data
        Process dump = nic.start("net.jalnero.smgt.gateway.nic.NicDump", "-r", "/realms/r1/s1", "-f", "var/dump.txt");
        assertTrue(dump.waitFor(60, TimeUnit.SECONDS));
        String dumped = new String(Files.readAllBytes(new File(nic.dir, "var/dump.txt").toPath()));
        assertTrue(dumped, dumped.contains("Resolver = /realms/r1/s1")
            && dumped.contains("Ip:10.1.1.1, SaeId:IOR:0001sae1") && dumped.contains("Ip:10.1.1.2"));

        // adapters built from an IOR alone leave no ORB behind: NicAdminImpl shares one, PushHandlerImpl
        // destroys its own when released
        Properties s1 = new Properties();
        // Resolver s1's dynamic entry supplies its push endpoint.
        s1.load(new java.io.StringReader(nic.ldap.getEntry("ou=s1,ou=r1,ou=realms," + NicTestSupport.DYNAMIC)
            .getAttributeValue("configProperties")));
        String adm = nic.await("var/run/adm.ior", null, 1000);
        int threads = 0;
        for (int i = 0; i < 11; i++) {
            // Counts threads after the first round, so one-time threads started by the first
            // adapters are excluded; ten more rounds may add at most four threads.
            if (i == 1)
                threads = Thread.activeCount();
            new NicAdminImpl(adm).getHostStatus();
            PushHandlerImpl push = new PushHandlerImpl(s1.getProperty("pushEndpoint"));
            push.notify(new NicEvent[0]);
            push.releaseResources();
        }
        assertTrue(threads + " -> " + Thread.activeCount(), Thread.activeCount() < threads + 5);

        // hup reopens the logs, usr1 builds the host again with new endpoints
        OutputStream stdin = host.getOutputStream();
        // Signals are written to the host's stdin one per line.
        stdin.write("hup\nusr1\n".getBytes());
        stdin.flush();
        // Waits for an IOR other than the old one, since usr1 rebuilds the host with new
        // endpoints.
        ior = nic.await("var/run/nic.ior", ior, 40000);
        assertEquals("IOR:0001sae1", resolve(locator(ior, "/nicLocators/loc1"), "10.1.1.1"));

        stdin.write("int\n".getBytes());
        stdin.flush();
        // int stops the host, which must exit with 0.
        assertTrue(host.waitFor(30, TimeUnit.SECONDS));
        assertEquals(nic.log(), 0, host.exitValue());
    }

    /**
     * The agent runs on host h1 and the server of its role on host h2: the agent's events travel
     * to h2's push endpoint over CORBA, and h2's locator resolves them.
     */
    @Test(timeout = 120000)
    public void agentPushesToServerOnOtherHost() throws Exception {
        // Makes s1's role other and removes its sae value, so only s2 on host h2 takes the agent's
        // pushtoRole r1:sae.
        nic.namespace("/realms/r1/s1", "role=other");
        nic.ldap.modify("ou=s1,ou=r1,ou=realms," + NicTestSupport.STATIC, new com.unboundid.ldap.sdk.Modification(
            com.unboundid.ldap.sdk.ModificationType.DELETE, "configProperties", "role=sae"));
        nic.namespace("/realms/r1/s2", "role=sae");
        nic.namespace("/hosts/h2", "server=/realms/r1/s2");
        nic.namespace("/nicLocators/loc2", "nic.server=/realms/r1/s2", "nic.keytype=Ip", "nic.valuetype=SaeId");
        File h2 = new File(nic.dir, "h2");
        new File(h2, "var/run").mkdirs();
        new File(h2, "etc").mkdirs();
        String boot = new String(Files.readAllBytes(new File(nic.dir, "etc/default.properties").toPath()));
        // h2 gets its own folder and a copy of h1's bootstrap differing only in the host name.
        Files.write(new File(h2, "etc/default.properties").toPath(), boot.replace("nic.hostname=h1", "nic.hostname=h2").getBytes());
        Process server = nic.startIn(h2, "net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        try {
            // h2 must publish its endpoint before h1 starts pushing to it.
            String ior = nic.await("h2/var/run/nic.ior", null, 40000);
            host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
            nic.await("var/run/nic.ior", null, 40000);
            assertEquals("IOR:0001sae2", resolve(locator(ior, "/nicLocators/loc2"), "10.1.1.2"));
        } finally {
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /**
     * A ConsolidatorAgent chained to the PropertiesAgent turns its InterfaceId pairs into the
     * routers they name, each router once.
     */
    @Test(timeout = 120000)
    public void consolidatorAgentFollowsItsSourceAgent() throws Exception {
        // InterfaceId keys: two name router erx1 and one names erx2.
        Files.write(new File(nic.dir, "data.properties").toPath(),
            "7@erx1=IOR:0001sae1\n8@erx1=IOR:0001sae1\n3@erx2=IOR:0001sae2\n".getBytes());
        String props = "ou=props,ou=agents," + NicTestSupport.STATIC;
        // Replaces the agent's data types so its keys are read as InterfaceId.
        nic.ldap.modify(props, new com.unboundid.ldap.sdk.Modification(
            com.unboundid.ldap.sdk.ModificationType.DELETE, "configProperties", "networkDataTypes=Ip,SaeId"));
        nic.namespace("/agents/props", "networkDataTypes=InterfaceId,SaeId");
        nic.namespace("/agents/cons", "classname=net.jalnero.smgt.gateway.nic.agent.consolidator.ConsolidatorAgent",
            "networkDataTypes=Router", "sourceAgent=/agents/props", "pushtoRole=r1:sae", "publishingInterval=1",
            "processor.classname=net.jalnero.smgt.gateway.nic.agent.consolidator.RouterEventProcessor");
        nic.ldap.modify("ou=h1,ou=hosts," + NicTestSupport.STATIC, new com.unboundid.ldap.sdk.Modification(
            com.unboundid.ldap.sdk.ModificationType.REPLACE, "configProperties",
            "server=/realms/r1/s1", "agent=/agents/props,/agents/cons"));
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        String adm = nic.await("var/run/adm.ior", null, 40000);
        net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl admin = new net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl(orb, adm);
        String data = "";
        for (int i = 0; i < 50 && !data.contains("erx2"); i++, Thread.sleep(200))
            data = String.valueOf(admin.getComponentData("/agents/cons", null, 10));
        // Polls the consolidator's data until erx2 appears; erx1 must then be there and, despite
        // its two source pairs, only once.
        assertTrue(data + "\n" + nic.log(), data.contains("Router:erx1") && data.contains("Router:erx2"));
        assertEquals(data, data.indexOf("Router:erx1"), data.lastIndexOf("Router:erx1"));
    }

    /** Polls the statistics of resolver s1 (expanded edges among them) until it counts want data sources. */
    private String sourcesOnceEqual(net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl admin, String want) throws Exception {
        java.util.Map stats = null;
        // Up to 50 tries 200 ms apart; the last value read is returned, so the caller's
        // assertEquals shows it if the wanted count never came.
        for (int i = 0; i < 50 && (stats == null || !want.equals(stats.get("Number of Data Sources"))); i++, Thread.sleep(200))
            stats = ((net.jalnero.smgt.gateway.nic.StatisticsData) admin.getComponentStatistics("/realms/r1/s1").get(0)).getComponentStats();
        assertTrue(String.valueOf(stats), stats.containsKey("Number of Expanded Edges"));
        return (String) stats.get("Number of Data Sources");
    }

    /** pushtoRole edited away from the server's role and back: the agent is its data source again. */
    @Test(timeout = 120000)
    public void agentPushtoRoleEditedTwice() throws Exception {
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl admin =
            new net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl(orb, nic.await("var/run/adm.ior", null, 40000));
        assertEquals("1", sourcesOnceEqual(admin, "1"));
        // Each edit lists the old role, the new role and the data-source count expected
        // afterwards: moving off r1:sae drops the agent as s1's source, moving back restores it.
        String[][] edits = { { "r1:sae", "r1:other", "0" }, { "r1:other", "r1:sae", "1" } };
        for (String[] e : edits) {
            // Delete and add go in one modify, so the entry never holds both roles or neither.
            nic.ldap.modify("ou=props,ou=agents," + NicTestSupport.STATIC,
                new com.unboundid.ldap.sdk.Modification(com.unboundid.ldap.sdk.ModificationType.DELETE, "configProperties", "pushtoRole=" + e[0]),
                new com.unboundid.ldap.sdk.Modification(com.unboundid.ldap.sdk.ModificationType.ADD, "configProperties", "pushtoRole=" + e[1]));
            assertEquals(nic.log(), e[2], sourcesOnceEqual(admin, e[2]));
        }
    }

    /**
     * A host of a redundancy community is passive until its first election (30 s after start). Without
     * a hot standby list it reports and refuses its agents as inactive, and agents and servers joining
     * their groups leave its configuration events running: a later host change is still applied.
     */
    @Test(timeout = 120000)
    public void passiveHostWithoutHotStandbyAgents() throws Exception {
        // A one-member community; h1 is passive until its first election.
        nic.namespace("/communities/nic", "members=h1", "keepAliveTime=5");
        String h1 = "ou=h1,ou=hosts," + NicTestSupport.STATIC, agents = "agent=/agents/props,/agents/new";
        nic.ldap.modify(h1, new com.unboundid.ldap.sdk.Modification(com.unboundid.ldap.sdk.ModificationType.REPLACE,
            "configProperties", "redundancyCommunity=/communities/nic", "server=/realms/r1/s1,/realms/r1/s3", agents));
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl admin =
            new net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl(orb, nic.await("var/run/adm.ior", null, 40000));
        // The status the test expects for an inactive agent.
        assertEquals("6", admin.getComponentStatus("/agents/props"));
        try {
            admin.restartComponent("/agents/props");
            fail("an inactive agent restarted");
        } catch (net.jalnero.smgt.gateway.nic.exception.NicException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("inactive"));
        }

        // Configures components the host already names or will name, to check that these joins
        // leave its configuration events running.
        nic.namespace("/agents/new", "classname=net.jalnero.smgt.gateway.nic.agent.props.PropertiesAgent");
        nic.namespace("/realms/r1/s2", "role=other");
        nic.namespace("/realms/r1/s3", "role=sae");
        // Lets those events be processed before the host entry changes.
        Thread.sleep(2000);
        nic.ldap.modify(h1, new com.unboundid.ldap.sdk.Modification(com.unboundid.ldap.sdk.ModificationType.REPLACE,
            "configProperties", "redundancyCommunity=/communities/nic", "server=/realms/r1/s1,/realms/r1/s3", agents + ",/agents/other"));
        String status = null;
        // Polls until /agents/other is known, proving the later host change was applied;
        // NicException means not yet.
        for (int i = 0; i < 50 && status == null; i++, Thread.sleep(200))
            try {
                status = admin.getComponentStatus("/agents/other");
            } catch (net.jalnero.smgt.gateway.nic.exception.NicException e) {
            }
        assertEquals(nic.log(), "6", status);
    }

    /**
     * Ip to SaeId over three transitions in two constraint sets, the first set needing Router (a
     * path of its own) and InterfaceId (none); Ip to LoginName over a pick-one transition with a
     * filter, whose role no server has: SaeId resolves through the second set alone, and LoginName
     * finds no mapping.
     */
    @Test(timeout = 120000)
    public void resolvesThroughGroupedAndPickOneTransitions() throws Exception {
        // Transitions 0 and 2 lead Ip to SaeId, transition 3 gives Router its own path, and
        // transition 4 leads to LoginName through role users, which no server has.
        nic.namespace("/realms/r1", "transition.0=Ip:SaeId:x:[Router][InterfaceId]", "transition.2=Ip:SaeId:other",
            "transition.3=Ip:Router:routers", "transition.4=Ip:LoginName:users:[Vr?]:*:=[getName, Router]?");
        nic.namespace("/nicLocators/users", "nic.server=/realms/r1/s1", "nic.keytype=Ip", "nic.valuetype=LoginName");
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        String ior = nic.await("var/run/nic.ior", null, 40000);
        assertEquals("IOR:0001sae1", resolve(locator(ior, "/nicLocators/loc1"), "10.1.1.1"));
        try {
            locator(ior, "/nicLocators/users").lookup(new NicLocatorKey("10.1.1.1", new Attr[0], new Attr[0]));
            fail("resolved through a role without servers");
        } catch (NICException e) {
            // The pick-one path cannot be resolved, so no mapping exists for the key.
            assertTrue(e.message, e.message.contains("Unable to find mapping for key 10.1.1.1"));
        }
    }

    /** A DirClientAgent reads the address to SAE mappings from directory entries instead. */
    @Test(timeout = 120000)
    public void dirClientAgentLoadsDirectoryEntries() throws Exception {
        // One subscriber entry whose ipAddress and saeRef become the key and value.
        nic.ldif("dn: ou=subscribers,o=umc\nobjectClass: organizationalUnit\nou: subscribers\n\n"
            + "dn: cn=s1,ou=subscribers,o=umc\nobjectClass: device\ncn: s1\nipAddress: 10.3.3.3\nsaeRef: IOR:0001sae3\n");
        nic.namespace("/agents/dir", "classname=net.jalnero.smgt.gateway.nic.agent.dir.DirClientAgent",
            "networkDataTypes=Ip,SaeId", "pushtoRole=r1:sae", "publishingInterval=1",
            "java.naming.factory.initial=com.sun.jndi.ldap.LdapCtxFactory",
            "java.naming.provider.url=ldap://127.0.0.1:" + nic.ldap.getListenPort(),
            "java.naming.security.principal=cn=Directory Manager", "java.naming.security.credentials=password",
            "baseDN=ou=subscribers,o=umc", "searchFilter=(ipAddress=*)", "key.attrNames=ipAddress", "value.attrNames=saeRef");
        // h1 now runs only the directory agent, so the mapping can come from it alone.
        nic.ldap.modify("ou=h1,ou=hosts," + NicTestSupport.STATIC, new com.unboundid.ldap.sdk.Modification(
            com.unboundid.ldap.sdk.ModificationType.REPLACE, "configProperties", "server=/realms/r1/s1", "agent=/agents/dir"));
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        String ior = nic.await("var/run/nic.ior", null, 40000);
        assertEquals("IOR:0001sae3", resolve(locator(ior, "/nicLocators/loc1"), "10.3.3.3"));
    }

    /** A SmgtDataAgent reads the mappings from a data layer (XML) source. */
    @Test(timeout = 120000)
    public void smgtDataAgentLoadsDataLayerObjects() throws Exception {
        File xml = new File(nic.dir, "subscribers.xml");
        // One subscriber under subscribers/main with the key and value attributes the agent reads.
        Files.write(xml.toPath(), ("<body><container-class type='subscribers' name='main'>"
            + "<container-class type='subscriber' name='s4'><attribute name='ipAddress'><value>10.4.4.4</value></attribute>"
            + "<attribute name='saeRef'><value>IOR:0001sae4</value></attribute></container-class>"
            + "</container-class></body>").getBytes());
        nic.namespace("/agents/dl", "classname=net.jalnero.smgt.gateway.nic.agent.dl.SmgtDataAgent",
            "networkDataTypes=Ip,SaeId", "pushtoRole=r1:sae", "publishingInterval=1",
            "dataSource=" + xml.toURI(), "base=subscribers/main", "searchFilter=(type=subscriber)",
            "key.attrNames=ipAddress", "value.attrNames=saeRef");
        nic.ldap.modify("ou=h1,ou=hosts," + NicTestSupport.STATIC, new com.unboundid.ldap.sdk.Modification(
            com.unboundid.ldap.sdk.ModificationType.REPLACE, "configProperties", "server=/realms/r1/s1", "agent=/agents/dl"));
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        String ior = nic.await("var/run/nic.ior", null, 40000);
        assertEquals("IOR:0001sae4", resolve(locator(ior, "/nicLocators/loc1"), "10.4.4.4"));
    }

    /**
     * A SaePluginAgent (a program of its own, its plug-in port in the naming service) holds the
     * users an SAE reports; the host pulls them at start and again after usr1 rebuilds it.
     */
    @Test(timeout = 120000)
    public void resolvesPluginAgentUsersAgainAfterUsr1() throws Exception {
        int port = NicTestSupport.freePort();
        // The naming server listens on this port, and the agent later finds it there.
        nic.jvmArgs.add("-DOAPort=" + port);
        Process naming = nic.start("org.jacorb.naming.NameServer"), agent = null;
        try {
            nic.namespace("/realms/r1", "transition.2=Ip:LoginName:sae");
            nic.namespace("/nicLocators/users", "nic.server=/realms/r1/s1", "nic.keytype=Ip", "nic.valuetype=LoginName");
            nic.namespace("/hosts/sa1", "agent=/agents/sae1");
            nic.namespace("/agents/sae1", "classname=net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgent",
                "networkDataTypes=Ip,LoginName", "key.pluginAttributeNames=PA_USER_IP_ADDRESS",
                "value.pluginAttributeNames=PA_LOGIN_NAME", "eventSharingEnabled=false", "pluginNamingCtx=nicPlugins/sae1",
                "pushtoServer=/realms/r1/s1", "eventDbFilename=" + new File(nic.dir, "var/sae1.db").getAbsolutePath());
            // The bootstrap names the plug-in agent's host too, so sa1 configures /agents/sae1.
            nic.bootstrap("nic.hostname=h1", "saeagent.hostname=sa1");
            // the host on a fixed port: its endpoints stay the ones the agent knows after usr1
            nic.jvmArgs.set(0, "-DOAPort=" + NicTestSupport.freePort());
            // No bootstrap file is named here, unlike the other tests.
            host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost");
            String ior = nic.await("var/run/nic.ior", null, 40000);
            // The agent gets the naming service reference instead of a fixed port.
            nic.jvmArgs.set(0, "-DORBInitRef.NameService=corbaloc::127.0.0.1:" + port + "/NameService");
            agent = nic.start("net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgent");
            org.omg.CORBA.Object plugin = null;
            // Up to 100 tries 300 ms apart until the agent has bound its plug-in port in the
            // naming service.
            for (int i = 0; i < 100 && plugin == null; i++) {
                try {
                    plugin = orb.string_to_object("corbaname::127.0.0.1:" + port + "#nicPlugins/sae1/saePort");
                } catch (org.omg.CORBA.SystemException e) {
                    Thread.sleep(300);
                }
            }
            AttributeUnion ip = new AttributeUnion(), login = new AttributeUnion(), vr = new AttributeUnion(), id = new AttributeUnion();
            ip.longVal(10 << 24 | 5 << 16 | 5 << 8 | 5);
            login.stringVal("alice");
            vr.stringVal("default@erx1");
            id.stringVal("session1");
            // Reports a user start with router, session, address and login name, which the agent
            // stores and pushes to s1.
            SyncPluginInterfaceHelper.narrow(plugin).track(PluginEventType.PE_START_USER, null, new NameValue[] {
                new NameValue(PluginAttribute.PA_ROUTER_NAME, vr), new NameValue(PluginAttribute.PA_SESSION_ID, id),
                new NameValue(PluginAttribute.PA_USER_IP_ADDRESS, ip), new NameValue(PluginAttribute.PA_LOGIN_NAME, login) },
                new SubscriptionInfoHolder(new SubscriptionInfo()));

            assertEquals("alice", resolve(locator(ior, "/nicLocators/users"), "10.5.5.5"));
            host.getOutputStream().write("usr1\n".getBytes());
            host.getOutputStream().flush();
            File log = new File(nic.dir, "NicHost.log");
            // Waits up to 40 seconds for the rebuilt host to log the end of reconfiguration before
            // resolving again.
            for (int i = 0; i < 200 && !new String(Files.readAllBytes(log.toPath())).contains("Done the reconfiguration"); i++)
                Thread.sleep(200);
            // The same IOR still works because the host keeps its fixed port, and the rebuilt host
            // has pulled the user from the agent again.
            assertEquals("alice", resolve(locator(ior, "/nicLocators/users"), "10.5.5.5"));
        } finally {
            if (agent != null) {
                agent.destroy();
                agent.waitFor(10, TimeUnit.SECONDS);
            }
            naming.destroy();
            naming.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
