/*
 * Drives the NIC CLI commands through Main.run against one NicHost shared by all tests, started in
 * /opt/UMC/nic with a single properties mapping and a CLI config file that points at the test LDAP
 * server. The class is skipped unless that folder is writable and holds no installation of its
 * own, and files it created are deleted at the end so a later run passes the same check. The last
 * test instead installs the NIC component and drives it with the installation's scripts through
 * status, start, reconfig and stop.
 */
package net.jalnero.smgt.gateway.nic.cli.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;

import net.jalnero.smgt.cli.Main;
import net.jalnero.smgt.gateway.nic.NicTestSupport;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NIC CLI commands run through the CLI framework (Main.run) against a NicHost started in the
 * installation folder the commands read its IOR files from, /opt/UMC/nic.
 */
public class CommandsTest {
    private static NicTestSupport nic;
    private static Process host;
    private static Commands commands;
    /**
     * Collect the output of a single command; run() empties them first.
     */
    private final StringWriter out = new StringWriter(), err = new StringWriter();

    @BeforeClass
    public static void startHost() throws Exception {
        File opt = new File("/opt/UMC/nic");
        opt.mkdirs();
        // Assume skips the whole class rather than failing it when the folder cannot be used.
        Assume.assumeTrue("needs a writable /opt/UMC/nic", opt.canWrite());
        // An existing bootstrap file means a real installation, which the test must not overwrite
        // or delete.
        Assume.assumeFalse("leaves an installed NIC alone", new File(opt, "etc/default.properties").exists());
        nic = new NicTestSupport(opt);
        new File(opt, "var/run").mkdirs();
        nic.propertiesHost("10.1.1.1=IOR:0001sae1\n");
        File cli = new File(opt, "var/cli.config");
        // Slot 0 settings the commands read: base DN, the test LDAP server's URL, its principal
        // and credentials, and the dynamic configuration DN.
        Files.write(cli.toPath(), ("slot 0 nic base-dn o=umc\n"
            + "slot 0 nic initial directory-connection url ldap://127.0.0.1:" + nic.ldap.getListenPort() + "\n"
            + "slot 0 nic initial directory-connection principal \"cn=Directory Manager\"\n"
            + "slot 0 nic initial directory-connection credentials {BASE64}cGFzc3dvcmQ=\n"
            + "slot 0 nic initial dynamic-dn ou=dynamicConfiguration,ou=Configuration,<base>\n").getBytes());
        // Tells the CLI which config file to read.
        System.setProperty("cli.config", cli.getPath());
        host = nic.start("net.jalnero.smgt.gateway.nic.host.NicHost", "-DConfig.bootstrapFilename=etc/default.properties");
        // The locator endpoint is written before the admin endpoint, hence the longer wait first.
        nic.await("var/run/nic.ior", null, 40000);
        nic.await("var/run/adm.ior", null, 5000);
        commands = new Commands();
    }

    @AfterClass
    public static void stopHost() throws Exception {
        if (nic != null) {
            nic.close(host);
            // Deleting the bootstrap file among the others lets the check in startHost pass on the
            // next run.
            for (String f : new String[] { "etc/default.properties", "data.properties", "var/cli.config", "NicHost.log" })
                new File(nic.dir, f).delete();
        }
    }

    /**
     * Clears both writers, asserts exit code 0 and returns standard output; commands that fail
     * still exit 0 and report on err, as the error cases below rely on.
     */
    private String run(String command, String... words) throws Exception {
        out.getBuffer().setLength(0);
        err.getBuffer().setLength(0);
        assertEquals(0, Main.run(commands, command, words, new HashMap(), new PrintWriter(out, true), new PrintWriter(err, true)));
        return out.toString();
    }

    @Test(timeout = 60000)
    public void resolveThroughLocator() throws Exception {
        String value = "";
        // Sleeps 200 ms after each try, up to 50 tries, until the agent's mapping has reached the
        // resolver.
        for (int i = 0; i < 50 && !value.contains("IOR:0001sae1"); i++, Thread.sleep(200))
            value = run("test_nic_resolve", "0", "/nicLocators/loc1", "10.1.1.1");
        assertEquals("IOR:0001sae1", value.trim());

        // A fifth word is read as a constraint, and a malformed one is rejected by name.
        run("test_nic_resolve", "0", "/nicLocators/loc1", "10.1.1.1", "a:x");
        assertTrue(err.toString(), err.toString().startsWith("Invalid constraint a:x"));
        run("test_nic_resolve", "0", "/nicLocators/loc1", "10.9.9.9");
        assertTrue(err.toString(), err.toString().contains("10.9.9.9"));
    }

    @Test(timeout = 60000)
    public void showDataStatisticsAndRestart() throws Exception {
        String data = "";
        for (int i = 0; i < 50 && !data.contains("10.1.1.1"); i++, Thread.sleep(200))
            data = run("show_resolver_data", "0", "/realms/r1/s1", "10");
        assertTrue(data, data.contains("IOR:0001sae1"));
        // The returned text serves as the assertion message; the check reads out again.
        assertTrue(run("show_agent_data", "0", "/agents/props", "10"), out.toString().contains("10.1.1.1"));
        assertTrue(run("show_statistics_agent", "0", "/agents/props"), out.toString().contains("/agents/props"));
        assertTrue(run("show_statistics_nic_host", "0"), out.toString().contains("hosts"));
        assertTrue(run("restart_nic_agent", "0", "/agents/props"), out.toString().contains("Successfully started component /agents/props"));
        // A resolver that is not configured cannot be started; the failure goes to err.
        run("restart_nic_resolver", "0", "/realms/r9/none");
        assertTrue(err.toString(), err.toString().contains("Failed to start component /realms/r9/none"));
    }

    @Test(timeout = 60000)
    public void clearScenarioDataRemovesDynamicEntries() throws Exception {
        // A stale entry under the dynamic tree; clearing must remove it while keeping ou=hosts.
        nic.ldif("dn: cn=stale," + NicTestSupport.DYNAMIC + "\nobjectClass: device\ncn: stale\n");
        run("clear_nic_scenario_data", "0");
        assertEquals(err.toString(), "clear scenario-data completed.", out.toString().trim());
        assertNull(nic.ldap.getEntry("cn=stale," + NicTestSupport.DYNAMIC));
        assertTrue(nic.ldap.getEntry("ou=hosts," + NicTestSupport.DYNAMIC) != null);
    }

    /**
     * The NIC component as the CLI runs it in <install>/cli: the scripts of <install>/nic/etc start,
     * report the status of, reload and stop a host, and clear_nic_scenario_data refuses while it runs.
     */
    @Test(timeout = 120000)
    public void componentStartsReloadsAndStopsHost() throws Exception {
        NicTestSupport install = NicTestSupport.installation("008_nic/etc/nichost", "008_nic/etc/config");
        String component = "net.jalnero.smgt.gateway.nic.cli.NicComponent";
        try {
            install.propertiesHost("10.1.1.1=IOR:0001sae1\n");
            Files.copy(new File(install.dir, "etc/default.properties").toPath(), new File(install.dir, "etc/nic.properties").toPath());
            // Status exits 1 while no host runs.
            assertEquals(1, install.cli(component, "status"));
            assertEquals(0, install.cli(component, "start"));
            String ior = install.await("var/run/nic.ior", null, 40000);
            assertEquals(install.log(), 0, install.cli(component, "status"));
            // The clear command exits 0 but refuses while the host runs and says so in cli.log.
            assertEquals(0, install.cli(Commands.class.getName(), "clear_nic_scenario_data", "0"));
            String said = new String(Files.readAllBytes(new File(install.dir, "cli.log").toPath()));
            assertTrue(said, said.contains("Nic Host is still running"));
            assertEquals(0, install.cli(component, "enable"));

            assertEquals(0, install.cli(component, "reconfig"));
            // Waits until nic.ior differs from the previous IOR, showing the reconfigured host
            // published new endpoints.
            install.await("var/run/nic.ior", ior, 40000);
            assertEquals(0, install.cli(component, "stop"));
            assertEquals(install.log(), 1, install.cli(component, "status"));
            String hostLog = new String(Files.readAllBytes(new File(install.dir, "var/nichost.log").toPath()));
            assertTrue(hostLog, hostLog.contains("Received a stop request"));
        } finally {
            // Kills a host left running by a failed step, found through its pid file; close gets
            // null because the scripts, not the test, started the process.
            File pid = new File(install.dir, "var/run/nichost.pid");
            if (pid.exists())
                ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim())).ifPresent(ProcessHandle::destroy);
            install.close(null);
        }
    }
}
