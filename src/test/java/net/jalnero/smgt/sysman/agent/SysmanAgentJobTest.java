/*
 * Starts a real snmpd on free loopback ports, with AgentX over TCP and a trap sink aimed at an
 * in-process snmp4j receiver. It also starts an in-memory LDAP server holding o=UMC and a
 * cn=monitor tree, and two JacORB ORBs, one for the component and one for the agent. start() fixes
 * the order: snmpd must accept AgentX connections and the LDAP URL property must be set before
 * Agent.start, and the component initialises before the agent. The tests then query snmpd with v2c
 * get and getnext through ask(), and read forwarded notifications from the shared traps queue.
 */
package net.jalnero.smgt.sysman.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapID;
import net.jalnero.smgt.sysman.infr.SystemManagementUtil;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * In-process management through the SNMP sub-agent: the agent (Agent.start) opens its AgentX
 * session to snmpd and serves SMAgent; a component initialised by SystemManagementUtil (DES with
 * sysman on) registers its MI and sends a notification; snmpd answers get and walk from the MI's
 * table and forwards the notification. Needs Debian's snmpd (skipped without it).
 */
public class SysmanAgentJobTest {

    static {
        // Set when the test class is initialised, so it is already in place before start() calls
        // SystemManagementUtil.initialize and before the test asserts smInstalled.
        System.setProperty(SystemManagementUtil.SYSMAN_ENABLED, "true");
    }

    private static final String SNMPD = "/usr/sbin/snmpd";
    /**
     * Base of the table the DES MIs fill; the tests append a column and a row index, as in .5.0.0
     * (column 5, row 0.0).
     */
    private static final String DES_TABLE = "1.3.6.1.4.1.4874.6.1.5.2.2.1";

    private static Process snmpd;
    private static InMemoryDirectoryServer ldap;
    private static ORB agentOrb;
    private static ORB orb;
    private static Snmp snmp;
    private static DirContext early;
    private static Snmp trapReceiver;
    private static int snmpPort;
    /**
     * Filled by the trap receiver's listener thread with every PDU that arrives on the trap port.
     * The test drains it with timed polls, and entries are cast back to PDU because the queue is
     * raw.
     */
    private static final BlockingQueue traps = new LinkedBlockingQueue();

    /**
     * Binding port 0 makes the OS pick a free port; the socket closes before the number is
     * returned, so snmpd can bind it.
     */
    private static int freeTcpPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /**
     * Same as freeTcpPort, but for UDP, which snmpd's request port and the trap sink need.
     */
    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Throwable {
        // A failed assumption skips the class rather than failing it; stop() still runs, which is
        // why every field it touches is null-checked.
        Assume.assumeTrue("snmpd is not installed", new File(SNMPD).canExecute());
        File dir = Files.createTempDirectory("sysman").toFile();
        snmpPort = freeUdpPort();
        int trapPort = freeUdpPort();
        int agentxPort = freeTcpPort();

        // The receiver listens before snmpd starts, so no notification sent to trap2sink finds the
        // port closed.
        trapReceiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + trapPort)));
        trapReceiver.addCommandResponder(new CommandResponder() {
            public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
                traps.add(e.getPDU());
            }
        });
        trapReceiver.listen();

        File conf = new File(dir, "snmpd.conf");
        try (FileWriter w = new FileWriter(conf)) {
            // snmpd answers requests on snmpPort, acts as AgentX master on the TCP port instead of
            // its default socket, grants read-only community public to loopback, and sends v2
            // notifications to the receiver.
            w.write("agentAddress udp:127.0.0.1:" + snmpPort + "\nmaster agentx\n"
                    + "agentXSocket tcp:127.0.0.1:" + agentxPort + "\nrocommunity public 127.0.0.1\n"
                    + "trap2sink 127.0.0.1:" + trapPort + " public\n");
        }
        // -f keeps snmpd in the foreground so Process.destroy stops it, -Lo logs to stdout
        // (redirected to snmpd.log), -C reads no config file but the -c one, and -p puts the pid
        // file in the temp dir.
        ProcessBuilder pb = new ProcessBuilder(SNMPD, "-f", "-Lo", "-C", "-c", conf.getPath(),
                "-p", new File(dir, "snmpd.pid").getPath());
        // snmpd's persistent state goes into the temp dir rather than a system location.
        pb.environment().put("SNMP_PERSISTENT_DIR", new File(dir, "var").getPath());
        pb.environment().put("MIBS", "");
        pb.redirectErrorStream(true).redirectOutput(new File(dir, "snmpd.log"));
        snmpd = pb.start();
        // Tries up to 51 connects, 100 ms apart (about 5 s in all), since the sub-agent can only
        // connect once snmpd accepts there; the 51st refusal fails the assertion.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", agentxPort)) {
                break;
            } catch (java.io.IOException e) {
                assertTrue("snmpd does not listen for AgentX", i < 50);
                Thread.sleep(100);
            }
        }

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=UMC", "cn=monitor");
        // With schema checking off, extensibleObject entries with attributes such as usedDirectory
        // and threads are accepted as written.
        config.setSchema(null);
        // Port 0 picks a free port, read back later with getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), 0, null));
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        ldap.add("dn: o=UMC", "objectClass: organization", "o: UMC", "usedDirectory: 1");
        // starttime and currenttime are one minute apart; jdbTablesShowTheMonitorEntry reads this
        // back as an up time, along with version 1.2.3 and threads 7.
        ldap.add("dn: cn=monitor", "objectClass: extensibleObject", "cn: monitor", "version: 1.2.3",
                "starttime: 20261217000000Z", "currenttime: 20261217000100Z", "threads: 7");
        ldap.add("dn: cn=snmp,cn=monitor", "objectClass: extensibleObject", "cn: snmp", "readops: 3");
        // the agent watches this LDAP server as its JDB in slot 0
        System.setProperty("sysman.jdb.urls", "ldap://127.0.0.1:" + ldap.getListenPort());

        Properties props = new Properties();
        props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        props.put("OAIAddr", "127.0.0.1");
        // the component and the agent each have their own ORB: their calls go over IIOP.
        // The component starts first: its DES MI waits until the agent, once up, asks for it.
        orb = ORB.init(new String[0], props);
        Properties sysman = new Properties();
        sysman.put("sysman.iordirectory", dir.getPath());
        // The component side initialises on orb under the name SAE, with the temp dir as its IOR
        // directory; Agent.start gets the same dir.
        SystemManagementUtil.initialize(orb, "SAE", sysman);
        // Opened before the agent exists, this EARLY context is the DES MI the first test expects
        // at row 0.0.
        early = new InitialDirContext(desEnv("EARLY"));
        agentOrb = ORB.init(new String[0], props);
        // The agent gets its own ORB, the shared dir and the AgentX address snmpd listens on.
        Agent.start(agentOrb, dir.getPath(), "127.0.0.1:" + agentxPort);

        // Client for ask(), bound to an ephemeral local UDP port.
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
        snmp.listen();
    }

    /**
     * JNDI environment for a DES context on the test LDAP server; a different connection-manager
     * id gives a separate DES MI, as EARLY and SYSMANJOB do for rows 0.0 and 0.1.
     */
    private static Hashtable desEnv(String id) {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "net.jalnero.smgt.lib.des.DESInitialContextFactory");
        env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + ldap.getListenPort());
        env.put("net.jalnero.smgt.des.connection_manager_id", id);
        env.put("net.jalnero.smgt.des.enable_sysman", "true");
        return env;
    }

    @AfterClass
    public static void stop() throws Exception {
        // Clients close before the servers they talk to, and each resource only if start() got far
        // enough to create it.
        if (early != null) early.close();
        if (snmp != null) snmp.close();
        if (trapReceiver != null) trapReceiver.close();
        if (snmpd != null) snmpd.destroy();
        if (ldap != null) ldap.shutDown(true);
        if (orb != null) orb.shutdown(false);
        if (agentOrb != null) agentOrb.shutdown(false);
    }

    /**
     * One v2c request with community public; a 3 s timeout with one retry gives up after about 6
     * s, and a null response then fails the assertion.
     */
    private static PDU ask(int type, String oid) throws Exception {
        CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + snmpPort),
                new OctetString("public"));
        target.setVersion(SnmpConstants.version2c);
        target.setTimeout(3000);
        target.setRetries(1);
        PDU pdu = new PDU();
        pdu.setType(type);
        pdu.add(new VariableBinding(new OID(oid)));
        ResponseEvent r = snmp.send(pdu, target);
        assertNotNull("no answer from snmpd", r.getResponse());
        return r.getResponse();
    }

    @Test(timeout = 60000)
    public void componentRegistersMiAndNotifiesThroughTheAgent() throws Exception {
        assertTrue(SystemManagementUtil.smInstalled());
        DirContext ctx = new InitialDirContext(desEnv("SYSMANJOB"));
        // A read of o=UMC puts the new context to use before the test waits for its notification.
        ctx.getAttributes("o=UMC");

        // DES connected: its dirConnected notification arrives through snmpd
        String dirConnected = "1.3.6.1.4.1.4874.6.1.0." + EnumJuniSdxTrapID.DIR_CONNECTED_TRAP;
        PDU trap;
        // Drops other notifications, such as snmpd's own, until one whose snmpTrapOID is
        // dirConnected arrives; each poll waits at most 20 s, and a timeout fails the test.
        do {
            trap = (PDU) traps.poll(20, TimeUnit.SECONDS);
            assertNotNull("no dirConnected notification", trap);
        } while (!dirConnected.equals(String.valueOf(trap.getVariable(SnmpConstants.snmpTrapOID))));
        // Varbind dirConnected.1 must read SAE:Des, which starts with the name passed to
        // SystemManagementUtil.initialize.
        assertEquals("SAE:Des", trap.getVariable(new OID(dirConnected + ".1")).toString());

        // the DES MIs are rows 0.0 (registered when the agent came up) and 0.1 of the DES table:
        // get their ports, walk to the first cell
        assertEquals(ldap.getListenPort(), ask(PDU.GET, DES_TABLE + ".5.0.0").get(0).getVariable().toInt());
        assertEquals(ldap.getListenPort(), ask(PDU.GET, DES_TABLE + ".5.0.1").get(0).getVariable().toInt());
        // GETNEXT on the table OID returns the table's first cell in OID order, column 1 of row
        // 0.0.
        PDU first = ask(PDU.GETNEXT, DES_TABLE);
        assertEquals(new OID(DES_TABLE + ".1.0.0"), first.get(0).getOid());
        // GETNEXT on column 4's OID returns that column's first cell, which must be the host
        // 127.0.0.1.
        PDU host = ask(PDU.GETNEXT, DES_TABLE + ".4");
        assertEquals("127.0.0.1", host.get(0).getVariable().toString());
        ctx.close();
    }

    @Test(timeout = 30000)
    public void jdbTablesShowTheMonitorEntry() throws Exception {
        String serverInfo = "1.3.6.1.4.1.4874.6.1.14.1.1.1";
        // Column 2, index 0, must match the version attribute 1.2.3 of cn=monitor.
        assertEquals("1.2.3", ask(PDU.GET, serverInfo + ".2.0").get(0).getVariable().toString());
        // up time in hundredths of a second between starttime and currenttime
        assertEquals(6000, ask(PDU.GET, serverInfo + ".4.0").get(0).getVariable().toLong());
        // Must match the threads attribute of cn=monitor, which is 7.
        assertEquals(7, ask(PDU.GET, "1.3.6.1.4.1.4874.6.1.14.1.2.1.2.0").get(0).getVariable().toLong());
    }
}
