/*
 * Runs a NicHost process whose RouterAccessAgent polls an in-process SNMP responder and checks
 * what the agent publishes, using NicDump output of resolver /realms/r1/s1. The responder answers
 * from one sorted table that holds two link states, of types 1 and 3, and three routes. The
 * agent's eventFilter keeps only type 1, so only the route on interface 7 may appear at first. A
 * trap for a new type-1 link state, sent after a run-time setting change, must then add the route
 * on interface 9 while interface 8 stays absent.
 */
package net.jalnero.smgt.gateway.nic.agent.snmp;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import net.jalnero.smgt.gateway.nic.NicTestSupport;

import org.junit.After;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A NicHost runs a RouterAccessAgent against a router stand-in (an SNMP agent built here on
 * snmp4j): the agent reads the OSPF link state database and the CIDR route table, publishes the
 * routes of the filtered link states, and publishes more after an ospfOriginateLsa trap.
 */
public class RouterAccessAgentTest {
    /**
     * Table prefixes with a trailing dot, so a column number and an index can be appended
     * directly.
     */
    private static final String LSDB = "1.3.6.1.2.1.14.4.1.", ROUTE = "1.3.6.1.2.1.4.24.4.1.";
    /**
     * Sorted by OID order, so higherEntry gives the successor a getnext walk needs; it is filled
     * before the responder starts listening and only read afterwards.
     */
    private final TreeMap<OID, Variable> mib = new TreeMap<>();
    private Snmp router;
    private NicTestSupport nic;
    private Process host;

    private void lsa(int type, String lsid) {
        String idx = "0.0.0.0." + type + "." + lsid + ".127.0.0.1";
        // Indexed by column minus one for the columns holding addresses (1, 3 and 4); slot 1 is
        // never read because column 2 takes the integer branch.
        String[] v = { "0.0.0.0", null, lsid, "127.0.0.1" };
        for (int c = 1; c <= 8; c++)
            mib.put(new OID(LSDB + c + "." + idx), c == 8 ? new OctetString("lsa")
                : c == 2 || c > 4 ? new Integer32(c == 2 ? type : 0) : new IpAddress(v[c - 1]));
    }

    /**
     * Adds columns 1, 2 and 5 of one route row indexed by destination, mask and five trailing
     * zeros; the test expects the published interface id to read ifIndex@name, as in 7@erx1.
     */
    private void route(String dest, String mask, int ifIndex) {
        String idx = dest + "." + mask + ".0.0.0.0.0";
        mib.put(new OID(ROUTE + "1." + idx), new IpAddress(dest));
        mib.put(new OID(ROUTE + "2." + idx), new IpAddress(mask));
        mib.put(new OID(ROUTE + "5." + idx), new Integer32(ifIndex));
    }

    /** Answers get, getnext and getbulk from the table above. */
    private void startRouter() throws Exception {
        // The router's name, which the expected values such as 7@erx1 carry after the interface
        // number.
        mib.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("erx1"));
        lsa(1, "10.5.0.0");
        lsa(3, "10.6.0.0");
        route("10.5.0.0", "255.255.0.0", 7);
        route("10.6.0.0", "255.255.0.0", 8);
        route("10.7.0.0", "255.255.0.0", 9);
        // Port 0 lets the OS pick a free UDP port; the test reads the bound port back after
        // listen().
        router = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
        router.addCommandResponder(new CommandResponder() {
            // synchronized handles requests one at a time, so no two answers are built at once.
            public synchronized void processPdu(CommandResponderEvent ev) {
                PDU req = ev.getPDU();
                // Traps and responses are unconfirmed and get no reply.
                if (req.getType() == PDU.TRAP || req.getType() == PDU.RESPONSE)
                    return;
                PDU resp = new PDU();
                resp.setType(PDU.RESPONSE);
                resp.setRequestID(req.getRequestID());
                // Zero or negative max-repetitions still yields one round; for example, a getbulk
                // over two columns with max-repetitions 3 returns six bindings.
                int reps = req.getType() == PDU.GETBULK ? Math.max(1, req.getMaxRepetitions()) : 1;
                OID[] at = new OID[req.size()];
                for (int i = 0; i < at.length; i++)
                    at[i] = req.get(i).getOid();
                // getbulk answers row by row: every requested column once, then again
                for (int r = 0; r < reps; r++) {
                    for (int i = 0; i < at.length; i++) {
                        // Get needs an exact match; getnext and getbulk take the next OID after
                        // the requested one in the sorted table.
                        Map.Entry<OID, Variable> e = req.getType() == PDU.GET
                            ? (mib.containsKey(at[i]) ? Map.entry(at[i], mib.get(at[i])) : null) : mib.higherEntry(at[i]);
                        if (e == null) {
                            // An unknown OID in a get yields noSuchObject; a walk past the last
                            // entry yields endOfMibView, and at[i] stays put so later rounds
                            // repeat that end marker.
                            resp.add(new VariableBinding(at[i], req.getType() == PDU.GET ? Null.noSuchObject : Null.endOfMibView));
                        } else {
                            resp.add(new VariableBinding(e.getKey(), e.getValue()));
                            // The next round of a getbulk continues from the OID just returned.
                            at[i] = e.getKey();
                        }
                    }
                }
                try {
                    ev.getMessageDispatcher().returnResponsePdu(ev.getMessageProcessingModel(), ev.getSecurityModel(),
                        ev.getSecurityName(), ev.getSecurityLevel(), resp, ev.getMaxSizeResponsePDU(),
                        ev.getStateReference(), new StatusInformation());
                    // Marks the request as answered once the response is handed back.
                    ev.setProcessed(true);
                } catch (Exception x) {
                    throw new RuntimeException(x);
                }
            }
        });
        router.listen();
    }

    @After
    public void tearDown() throws Exception {
        // Both resources are closed independently, since the test may fail before either was
        // created.
        if (router != null)
            router.close();
        if (nic != null)
            nic.close(host);
    }

    /**
     * Runs NicDump against resolver /realms/r1/s1 into var/<name> and returns the file text, or ""
     * if NicDump wrote nothing; it fails if NicDump runs longer than 60 seconds.
     */
    private String dump(String name) throws Exception {
        Process p = nic.start("net.jalnero.smgt.gateway.nic.NicDump", "-r", "/realms/r1/s1", "-f", "var/" + name);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        File f = new File(nic.dir, "var/" + name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /**
     * Polls up to 40 times with a fresh file name each time so an older dump is never reread; the
     * host log is added to the failure message.
     */
    private String awaitDump(String expected) throws Exception {
        String d = "";
        for (int i = 0; i < 40 && !d.contains(expected); i++) {
            Thread.sleep(300);
            d = dump("dump" + i + ".txt");
        }
        assertTrue(expected + " not in " + d + "\n" + nic.log(), d.contains(expected));
        return d;
    }

    @Test(timeout = 120000)
    public void readsRouterTablesAndTraps() throws Exception {
        startRouter();
        // The responder's real port, which the agent is configured to poll.
        int routerPort = ((UdpAddress) router.getMessageDispatcher().getTransportMappings().iterator().next()
            .getListenAddress()).getPort();
        // The agent listens for traps on this port; the test later sends its trap there.
        int trapPort = NicTestSupport.freePort();
        nic = new NicTestSupport();
        nic.jvmArgs.add("-Dsnmp.trapAddress=127.0.0.1");
        nic.namespace("/hosts/h1", "server=/realms/r1/s1", "agent=/agents/router",
            "Logger.out.class=stream", "Logger.out.stream=stdout", "Logger.out.filter=/20-127");
        // The transition's role intf matches s1's role and the agent's pushtoRole r1:intf, so the
        // agent's data reaches resolver s1.
        nic.namespace("/realms/r1", "transition.1=IpPool:InterfaceId:intf");
        nic.namespace("/realms/r1/s1", "role=intf");
        nic.namespace("/agents/router", "classname=net.jalnero.smgt.gateway.nic.agent.snmp.RouterAccessAgent",
            "networkDataTypes=IpPool,InterfaceId", "pushtoRole=r1:intf", "publishingInterval=1",
            "snmpRouterId=127.0.0.1", "snmpPort=" + routerPort, "localPort=" + trapPort,
            "snmpTimeout=2", "eventFilter=(ospfLsdbType=1)");
        nic.bootstrap("nic.hostname=h1");
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        // The admin endpoint file appears once the host is up.
        nic.await("var/run/adm.ior", null, 40000);

        String d = awaitDump("7@erx1");
        // Interface 8's route belongs to a type-3 link state the filter drops, and interface 9's
        // route has no link state yet.
        assertTrue(d, d.contains("10.5.0.0") && !d.contains("8@erx1") && !d.contains("9@erx1"));

        // a setting changed at run time that needs neither a reload nor a restart keeps traps coming
        nic.namespace("/agents/router", "snmpRetries=2");
        File log = new File(nic.dir, "NicHost.log");
        // Waits up to 10 seconds for the host to log that it handled the change, then one more
        // second before the trap is sent.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(log.toPath())).contains("result of configuration change"); i++)
            Thread.sleep(200);
        Thread.sleep(1000);

        // a new router link state arrives as a trap; its route is published too
        PDU trap = new PDU();
        trap.setType(PDU.TRAP);
        trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(100)));
        trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.2.1.14.16.2.12")));
        String idx = ".0.0.0.0.1.10.7.0.0.127.0.0.1";
        trap.add(new VariableBinding(new OID(LSDB + "1" + idx), new IpAddress("0.0.0.0")));
        trap.add(new VariableBinding(new OID(LSDB + "2" + idx), new Integer32(1)));
        trap.add(new VariableBinding(new OID(LSDB + "3" + idx), new IpAddress("10.7.0.0")));
        trap.add(new VariableBinding(new OID(LSDB + "4" + idx), new IpAddress("127.0.0.1")));
        CommunityTarget t = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/" + trapPort), new OctetString("public"));
        t.setVersion(SnmpConstants.version2c);
        router.send(trap, t);
        d = awaitDump("9@erx1");
        // The new link state adds its route without dropping the first one or letting the filtered
        // type-3 route through.
        assertTrue(d, d.contains("7@erx1") && !d.contains("8@erx1"));
    }
}
