package net.jalnero.smgt.sae.router.junose;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.jalnero.smgt.pep.JunosePepStandIn;
import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.Assume;
import org.junit.Test;

/**
 * JUNOSe hot-standby replication: two SAEs share Router.junose.server_port on different hosts, so
 * the standby SAE runs in a child JVM in a network namespace of its own, joined to this one by a
 * veth pair (169.254.77.1 here, 169.254.77.2 there; both exist only on this machine). The
 * directory of each SAE names the pair in the sspHost values of default@erx1 (junose-pair.ldif).
 * The PEP stand-in connects to the primary SAE, which after the state sync opens its replicator to
 * the standby and replicates the router's state: the primary shows the router as active SAE with
 * its replication connected, the standby shows its driver of the router as standby SAE, its
 * initial state dump not complete; once the interface subscriber's service is activated, its
 * decision reaches the standby with its replication entry and the dump is complete. Skipped when
 * namespaces can't be made (no CAP_NET_ADMIN, no iproute2).
 */
public class JunoseReplicationJobTest {
    private static final String ERUSER = "uniqueID=eruser,retailerName=default,o=Users,o=umc";

    private static Properties settings(String port) {
        Properties p = new Properties();
        p.setProperty("Router.junose.server_port", port);
        p.setProperty("Router.junose.handler_threads", "2");
        p.setProperty("Router.junose.keepalive", "30");
        p.setProperty("Conf.classification.user", ERUSER + "\n    ucc.interfaceName == \"FastEthernet3/0.2\"\n"
                + "uniqueID=unauthenticated,retailerName=default,o=Users,o=umc");
        return p;
    }

    private static SaeTestServer start(String port) throws Exception {
        return SaeTestServer.start(settings(port), "net/jalnero/smgt/sae/router/junose/junose-vr.ldif",
                "net/jalnero/smgt/sae/router/junose/junose-pair.ldif");
    }

    private static String show() {
        return Admin.showOrShutdownRouters(Admin.SHOW_ROUTER, "default@erx1", "detail", 10);
    }

    /** The standby SAE (in the namespace): prints READY, then its view of the router at each change. */
    public static void main(String[] args) throws Exception {
        SaeTestServer sae = start(args[0]);
        System.out.println("READY");
        String last = "";
        for (int i = 0; i < 600; i++) {
            String xml = show().replace('\n', ' ');
            if (!xml.equals(last)) System.out.println("STANDBY " + (last = xml));
            Thread.sleep(100);
        }
        sae.stop();
        System.exit(0);
    }

    private static int ip(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ip";
        System.arraycopy(args, 0, cmd, 1, args.length);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return p.waitFor(10, TimeUnit.SECONDS) ? p.exitValue() : -1;
        } catch (java.io.IOException noIp) {
            return -1;
        }
    }

    private static String awaitStandby(File out, String what) throws Exception {
        String text = "";
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !text.contains(what);) {
            Thread.sleep(100);
            text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
            text = text.substring(Math.max(0, text.lastIndexOf("STANDBY ")));
        }
        assertTrue(text, text.contains(what));
        return text;
    }

    @Test(timeout = 85000)
    public void primaryReplicatesToStandby() throws Exception {
        long pid = ProcessHandle.current().pid();
        String ns = "jrep" + pid, here = "jra" + pid, there = "jrb" + pid;
        Process child = null;
        File out = null;
        SaeTestServer sae = null;
        try {
            Assume.assumeTrue("cannot make a network namespace with a veth pair",
                    ip("netns", "add", ns) == 0
                    && ip("link", "add", here, "type", "veth", "peer", "name", there, "netns", ns) == 0
                    && ip("addr", "add", "169.254.77.1/30", "dev", here) == 0
                    && ip("link", "set", here, "up") == 0
                    && ip("-n", ns, "addr", "add", "169.254.77.2/30", "dev", there) == 0
                    && ip("-n", ns, "link", "set", there, "up") == 0
                    && ip("-n", ns, "link", "set", "lo", "up") == 0);
            String port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = String.valueOf(s.getLocalPort());
            }
            out = File.createTempFile("standby", ".out");
            child = new ProcessBuilder("ip", "netns", "exec", ns, System.getProperty("java.home") + "/bin/java",
                    "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED",
                    "-cp", System.getProperty("java.class.path"), JunoseReplicationJobTest.class.getName(), port)
                    .directory(new File(System.getProperty("user.dir")))
                    .redirectErrorStream(true).redirectOutput(out).start();
            String text = "";
            while (!text.contains("READY") && child.isAlive()) {
                Thread.sleep(100);
                text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
            }
            assertTrue(text, text.contains("READY"));

            sae = start(port);
            JunosePepStandIn pep = new JunosePepStandIn("127.0.0.1", Integer.parseInt(port), JunosePepStandIn.COPS_PR,
                    "default@erx1", "default@erx1", new String[0]);
            assertTrue("no SSQ", pep.await(5, 20000));
            String xml = show();
            while (!xml.contains(">connected<")) {
                Thread.sleep(100);
                xml = show();
            }
            assertTrue(xml, xml.contains("<role>active SAE<") && xml.contains("169.254.77.2"));
            text = awaitStandby(out, "<role>standby SAE<");
            assertTrue(text, text.contains("Is not complete") && text.contains("<router-ip>169.254.77.1<"));

            pep.reportInterface("default@erx1", "FastEthernet3/0.2", 2);
            while (!Admin.showOrLogoutUserByDn(Admin.SHOW_USER, ERUSER, false, "brief", 10).contains("FastEthernet3/0.2"))
                Thread.sleep(100);
            Subscription sub = new Subscription();
            sub.setUserDn(ERUSER);
            sub.setServiceName("gold");
            sub.setActive(true);
            // the service's decision, unsolicited, reaches the standby with its replication entry
            awaitStandby(out, "<initial-state-dump>Is complete<");
            pep.close();
        } finally {
            if (sae != null) sae.stop();
            if (child != null) {
                child.destroyForcibly();
                child.waitFor(10, TimeUnit.SECONDS);
            }
            ip("netns", "del", ns);
            ip("link", "del", here);
            if (out != null) out.delete();
        }
    }
}
