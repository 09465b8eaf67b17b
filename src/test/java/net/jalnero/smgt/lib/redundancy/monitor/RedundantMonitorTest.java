package net.jalnero.smgt.lib.redundancy.monitor;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import net.jalnero.smgt.testutil.LdapTestServer;

/**
 * Two RedundantMonitor processes (m1 with citizen a, m2 with citizen b of one community) against
 * an in-process directory: both publish their elector, agree on a leader, and the survivor takes
 * over when the leader's process ends. The first election comes after the elector's fixed 30 s
 * start-up wait, so this test takes about 35 s.
 */
public class RedundantMonitorTest {
    private static final String COMMUNITY = "ou=monitors,ou=communities,";
    private static final Pattern ELECTED = Pattern.compile("Candidate (\\w+) was elected");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private LdapTestServer ldap;
    private final Process[] procs = new Process[2];
    private final LinkedBlockingQueue<String> elected = new LinkedBlockingQueue<String>();

    @After
    public void tearDown() {
        for (Process p : procs) if (p != null) p.destroyForcibly();
        if (ldap != null) ldap.shutdown();
    }

    private Process start(String name) throws Exception {
        Properties boot = ldap.bootstrapProps();
        boot.setProperty("monitor.name", name);
        File f = tmp.newFile(name + ".properties");
        try (Writer w = new FileWriter(f)) { boot.store(w, null); }
        ldap.server.modify("ou=" + name + ",ou=monitors," + LdapTestServer.STATIC_DN,
                new Modification(ModificationType.DELETE, "configProperties", "Logger.console.filter=/info-"),
                new Modification(ModificationType.ADD, "configProperties",
                        "Logger.console.filter=MonitorCitizen/debug-,/info-"));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-DConfig.bootstrapFilename=" + f.getPath(),
                RedundantMonitor.class.getName()).redirectErrorStream(true).start();
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null;) {
                    Matcher m = ELECTED.matcher(line);
                    if (m.find()) elected.add(name + ":" + m.group(1));
                }
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        return p;
    }

    private String nextElection() throws InterruptedException {
        String e = elected.poll(45, TimeUnit.SECONDS);
        assertNotNull("no election was announced", e);
        return e;
    }

    @Test(timeout = 120000)
    public void monitorsPublishTheirElectorsElectOneLeaderAndFailOver() throws Exception {
        ldap = LdapTestServer.configDirectory();
        ldap.server.modify(COMMUNITY + LdapTestServer.STATIC_DN, new Modification(
                ModificationType.REPLACE, "configProperties", "members=a,b", "keepAliveTime=1"));
        procs[0] = start("m1");
        // m2 starts later, so its initial election (30 s after its start) finds a's decided: two
        // initial elections at the same moment may each elect the other side's candidate.
        Thread.sleep(2000);
        procs[1] = start("m2");

        String first = nextElection();
        String second = nextElection();
        String leader = first.substring(3);
        assertEquals("both monitors announce the same leader", leader, second.substring(3));
        assertNotEquals(first.substring(0, 2), second.substring(0, 2));
        for (String id : new String[] {"a", "b"}) {
            String props = ldap.server.getEntry("ou=" + id + "," + COMMUNITY + LdapTestServer.DYNAMIC_DN)
                    .getAttributeValue("configProperties");
            assertTrue(props, props.contains("electorEndpoint=IOR\\:"));
        }

        // the leader's process ends: the other monitor elects its own citizen
        int leaderProc = leader.equals("a") ? 0 : 1;
        procs[leaderProc].destroy();
        assertTrue(procs[leaderProc].waitFor(20, TimeUnit.SECONDS));
        String survivor = leader.equals("a") ? "m2:b" : "m1:a";
        String e;
        do {
            e = nextElection();
        } while (!e.startsWith(survivor.substring(0, 3)));
        assertEquals(survivor, e);
    }
}
