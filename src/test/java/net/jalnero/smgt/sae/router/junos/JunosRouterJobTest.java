package net.jalnero.smgt.sae.router.junos;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.junos.rpc.Interface;
import net.jalnero.smgt.sae.router.junos.state.FirewallFilterCounterId;
import net.jalnero.smgt.sae.router.junos.state.InterfaceInfo;
import net.jalnero.smgt.sae.router.junos.state.JunosInstallationContext;
import net.jalnero.smgt.sae.router.junos.state.TransactionManager;
import net.jalnero.smgt.sae.saeimpl.AdminImpl;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import org.beepcore.beep.core.BEEPError;

import stub.junos.JunosBeepRouter;

/**
 * The JUNOS driver in an SAE started as sae.Main starts it after its licence check
 * (SaeTestServer), with a router stand-in connecting over BEEP on 127.0.0.1.
 */
public class JunosRouterJobTest {
    private static SaeTestServer sae;
    private static int port;
    private static JunosBeepRouter router;
    private static final String LSP_FILE = "sdx-lsp";
    private static final String IFUSER = "uniqueID=ifuser,retailerName=default,o=Users,o=umc";

    @BeforeClass
    public static void startSae() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("Router.junos.server_port", String.valueOf(port));
        p.setProperty("Router.junos.server_tls_port", "0");
        p.setProperty("Router.junos.backlog_connections", "5");
        p.setProperty("Router.junos.keepalive", "300");
        p.setProperty("Router.junos.message_timeout", "10000");
        p.setProperty("Router.junos.batch_time", "100");
        p.setProperty("Router.junos.keystore.location", "<dir>/none.jks");
        p.setProperty("Router.junos.keystore.storePass", "unused");
        p.setProperty("Router.junos.lsp-tracking.enable", "true");
        p.setProperty("Router.junos.lsp-tracking.file", LSP_FILE);
        p.setProperty("Router.junos.lsp-tracking.match", "RPD_MPLS_LSP");
        p.setProperty("Conf.classification.user", IFUSER + "\n    ucc.getInterfaceName() == \"ge-0/0/0.0\"\n"
                + "uniqueID=unauthenticated,retailerName=default,o=Users,o=umc");
        sae = SaeTestServer.start(p, "net/jalnero/smgt/sae/router/junos/junos-router.ldif");
    }

    @AfterClass
    public static void stopSae() {
        if (sae != null) sae.stop();
    }

    /** The router junos1, connected once for the tests that need it. */
    private static synchronized JunosBeepRouter router() throws Exception {
        if (router == null) {
            router = new JunosBeepRouter("junos1", "9.1R1");
            router.setConfiguration("<configuration><groups><name>sdx</name></groups>"
                    + "<groups><name>sdx-sessions</name></groups></configuration>");
            router.connect("127.0.0.1", port);
            assertTrue("driver shown", await(() -> new AdminImpl().showRouters(null, "brief", 100).contains("junos1")));
            // the driver has the router log LSP events to the file and monitors it
            assertTrue("syslog file", await(() -> router.getRpcCount("monitor-file") > 0
                    && router.getCommittedConfiguration().replaceAll(">\\s+<", "><")
                    .contains("<syslog><file><name>" + LSP_FILE + "</name><match>RPD_MPLS_LSP</match>")));
        }
        return router;
    }

    private static boolean await(BooleanSupplier c) throws InterruptedException {
        return await(20000, c);
    }

    private static boolean await(long ms, BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100))
            if (c.getAsBoolean()) return true;
        return c.getAsBoolean();
    }

    /** The operator configures ge-0/0/0 unit 0 on the router, which reports it added. */
    private static JunosBeepRouter interfaceUp() throws Exception {
        JunosBeepRouter r = router();
        if (!loggedIn()) {
            String config = r.getCommittedConfiguration();
            if (!config.contains("<name>ge-0/0/0</name>")) {
                r.setConfiguration(config.replace("</configuration>", "<interfaces><interface><name>ge-0/0/0</name>"
                        + "<unit><name>0</name></unit></interface></interfaces></configuration>"));
            }
            assertEquals("RPY", r.notify("added", "ge-0/0/0.0"));
            assertTrue("interface subscriber logged in", await(JunosRouterJobTest::loggedIn));
        }
        return r;
    }

    private static boolean loggedIn() {
        return Admin.showOrLogoutUserByDn(Admin.SHOW_USER, IFUSER, false, "brief", 10).contains("ge-0/0/0.0");
    }

    /** The router connects; the driver registers it and Admin showRouters lists it. */
    @Test(timeout = 60000)
    public void routerConnectsAndShows() throws Exception {
        assertEquals("RPY", router().keepalive());
    }

    /**
     * An interface the router reports added is classified, its default policy (the input filter)
     * is committed on the router and its subscriber logged in; a service activated for the
     * subscriber loads its term (output filter) and scheduler map with
     * lock/load-configuration/commit/unlock and deactivating it removes them; a commit the router refuses fails the activation; the interface reported
     * deleted logs the subscriber out.
     */
    @Test(timeout = 90000)
    public void interfaceNotificationsAndServiceActivation() throws Exception {
        JunosBeepRouter r = interfaceUp();
        String config = r.getCommittedConfiguration();
        assertTrue(config, config.contains("<protocol>icmp</protocol>") && config.contains("<input>"));

        int commits = r.getRpcCount("commit-configuration");
        Subscription sub = new Subscription();
        sub.setUserDn(IFUSER);
        sub.setServiceName("web");
        sub.setActive(true);
        assertTrue(sub.isActive());
        config = r.getCommittedConfiguration();
        assertTrue(config, config.contains("<policer>web-1m</policer>") && config.contains("<output>")
                && config.contains("<scheduler-map>gold</scheduler-map>"));
        assertTrue(r.getRpcCount("commit-configuration") > commits);
        assertEquals(r.getRpcCount("lock-configuration"), r.getRpcCount("unlock-configuration"));

        sub.setActive(false);
        assertFalse(sub.isActive());
        config = r.getCommittedConfiguration();
        assertFalse(config, config.contains("web-1m") || config.contains("scheduler-map"));

        r.setCommitError("commit failed: policer web-1m not defined");
        try {
            sub.setActive(true);
        } catch (Exception refused) {
            // the router's refusal reaches the caller
        } finally {
            r.setCommitError(null);
        }
        assertFalse("activated although the commit failed", sub.isActive());
        assertFalse(r.getCommittedConfiguration().contains("web-1m"));

        assertEquals("RPY", r.notify("deleted", "ge-0/0/0.0"));
        assertTrue("interface subscriber logged out", await(() -> !loggedIn()));
    }

    /**
     * The configuration check (action enforce) puts back the filter of the interface's default
     * policy that an operator removed from the router: run by Admin enforceConfiguration, then by
     * its schedule, Router.junos.configcheck_schedule set to the next minute by a settings reload.
     */
    @Test(timeout = 150000)
    public void configurationCheckEnforcesTheInstalledPolicy() throws Exception {
        JunosBeepRouter r = interfaceUp();
        r.setConfiguration(r.getCommittedConfiguration().replaceAll("<term>.*</term>", ""));
        Admin.getInstance().enforceConfiguration("default@junos1");
        assertTrue(r.getCommittedConfiguration(), await(() -> r.getCommittedConfiguration().contains("<protocol>icmp</protocol>")));

        r.setConfiguration(r.getCommittedConfiguration().replaceAll("<term>.*</term>", ""));
        // Main.reconfig applies changed settings (usr1, Admin reconfig, a changed file) to every
        // component; it reads the file name and components that Main.main keeps
        mainField("configFile", new java.io.File(sae.dir, "sae.properties").getPath());
        mainField("components", sae.components);
        Properties p = new Properties();
        for (String k : sae.settings.stringPropertyNames()) p.setProperty(k, sae.settings.getProperty(k));
        Calendar now = Calendar.getInstance();
        int minute = (now.get(Calendar.MINUTE) + (now.get(Calendar.SECOND) < 50 ? 1 : 2)) % 60;
        p.setProperty("Router.junos.configcheck_schedule", "* * * * * " + minute);
        Main.reconfig(p);
        assertFalse(r.getCommittedConfiguration().contains("<protocol>icmp</protocol>"));
        assertTrue("scheduled check at minute " + minute, await(100000,
                () -> r.getCommittedConfiguration().contains("<protocol>icmp</protocol>")));
    }

    /**
     * A router that holds its interfaces when it connects refuses the driver's syslog file (locked
     * while the driver provisions), so group sdx has no system; its reply in compact XML: the check
     * (detect, then enforce) still parses the group's interfaces and puts the removed term back.
     */
    @Test(timeout = 60000)
    public void configurationCheckOfAGroupWithoutSyslog() throws Exception {
        JunosBeepRouter r = interfaceUp();
        r.setConfiguration(r.getCommittedConfiguration().replaceAll("(?s)<system>.*?</system>", "")
                .replaceAll(">\\s+<", "><").replaceAll("<term>.*</term>", ""));
        Admin.getInstance().checkConfiguration("default@junos1");
        assertFalse(r.getCommittedConfiguration().contains("<protocol>icmp</protocol>"));
        Admin.getInstance().enforceConfiguration("default@junos1");
        assertTrue(await(() -> r.getCommittedConfiguration().contains("<protocol>icmp</protocol>")));
    }

    /**
     * Accounting that a transaction carries over to an interface (as a switch of its filter does)
     * is pushed into the interface session and the session stored when the transaction finishes;
     * a session store that refuses the session (past its maxSessionDataBytes) fails the
     * transaction, and the next transaction still runs.
     */
    @Test(timeout = 60000)
    public void accountingCarriedOverIsStoredWithTheInterfaceSession() throws Exception {
        interfaceUp();
        JunosRouterDriver driver = (JunosRouterDriver) RouterRegistry.getInstance().getDriver("default@junos1");
        ServiceActivationPoint sap = driver.getSAPByName("ge-0/0/0.0");
        JunosAccountingSession session = (JunosAccountingSession) sap.getInterfaceSession();
        TransactionManager tm = driver.getTransactionManager();
        FirewallFilterCounterId id = new FirewallFilterCounterId(new Role(), "filter", "counter");
        JunosInstallationContext ctx = tm.newTransaction();
        ctx.setServicePoint(sap);
        ctx.addAccountingEntry(id, new AccountingData2(0L, 1000L, 500L));
        try {
            tm.finishTransaction(ctx, true);
            assertEquals(1000L, session.getAccounting(id).getBytesIn());
        } finally {
            session.removeAccounting(id);
        }

        ctx = tm.newTransaction();
        ctx.setServicePoint(sap);
        List<FirewallFilterCounterId> ids = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            ids.add(new FirewallFilterCounterId(new Role(), "filter", "counter-" + i));
            ctx.addAccountingEntry(ids.get(i), new AccountingData2(0L, i, i));
        }
        try {
            tm.finishTransaction(ctx, true);
            fail("accounting the session store refused reported as stored");
        } catch (RouterException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("Max Size Exceeded"));
        } finally {
            for (FirewallFilterCounterId counter : ids) session.removeAccounting(counter);
        }
        tm.finishTransaction(tm.newTransaction(), true);
    }

    private static void mainField(String name, Object value) throws Exception {
        java.lang.reflect.Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * LSP tracking: the driver has the router monitor its syslog file (configured in the group sdx
     * with the match); an LSP reported up there becomes an activation point of the driver.
     */
    @Test(timeout = 60000)
    public void lspSyslogTracking() throws Exception {
        JunosBeepRouter r = router();
        JunosRouterDriver driver = (JunosRouterDriver) RouterRegistry.getInstance().getDriver("default@junos1");
        r.logLine(LSP_FILE, "Dec 17 06:50:00 junos1 rpd[1234]: RPD_MPLS_LSP_UP: MPLS LSP lsp1 up on primary(path1)"
                + " Route 10.0.0.1 10.0.0.2 Bandwidth 10000000");
        assertTrue("LSP activation point", await(() -> driver.getSAPByName("lsp1") != null));
    }

    /** A router of release 10 or later gets the command channel: a command pushed through it is answered. */
    @Test(timeout = 60000)
    public void commandChannelOfARelease10Router() throws Exception {
        JunosBeepRouter r = new JunosBeepRouter("junos2", "10.1R1");
        r.setConfiguration("<configuration><groups><name>sdx</name></groups>"
                + "<groups><name>sdx-sessions</name></groups></configuration>");
        r.connect("127.0.0.1", port);
        try {
            assertTrue("driver shown", await(() -> new AdminImpl().showRouters(null, "brief", 100).contains("junos2")));
            // the channel is opened once the driver has read the router's version
            String[] reply = new String[1];
            assertTrue("command answered", await(() -> {
                try {
                    reply[0] = RouterRegistry.getInstance().getDriver("default@junos2").getCommandChannel()
                            .pushCommand("<rpc><get-configuration/></rpc>", 10).toString();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }));
            assertTrue(reply[0], reply[0].contains("<name>sdx</name>"));
        } finally {
            r.close();
        }
    }

    /** A router whose directory entry does not name this SAE in its community is refused. */
    @Test(timeout = 60000)
    public void routerOutsideCommunityRefused() throws Exception {
        JunosBeepRouter router = new JunosBeepRouter("junos9", "9.1R1");
        try {
            router.connect("127.0.0.1", port);
            fail("channel started for a router no SAE manages");
        } catch (BEEPError e) {
            assertEquals(450, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains("not configured for this SAE"));
        }
        String shown = new AdminImpl().showRouters(null, "brief", 100);
        assertFalse(shown, shown.contains("junos9"));
    }

    /** The classification context of a router interface gives the interface's speed, not its MTU. */
    @Test(timeout = 10000)
    public void interfaceContextGivesTheSpeed() {
        Interface intf = new Interface();
        intf.setMtu("1500");
        intf.setSpeed("100000000");
        assertEquals(100000000L, new JunosInterfaceContext("default@junos1", new InterfaceInfo(intf)).getInterfaceSpeed());
    }
}
