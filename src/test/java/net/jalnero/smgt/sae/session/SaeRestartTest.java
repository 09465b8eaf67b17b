package net.jalnero.smgt.sae.session;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.jalnero.smgt.sae.portal.Subscription;
import net.jalnero.smgt.sae.portal.User;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.Test;

/**
 * A restart of the SAE: a first SAE logs a subscriber in on a sim router and activates a service,
 * then stops; a second SAE, a new process as a restarted SAE is, starts on the same sim router
 * store and has the subscriber's session and its active service again.
 */
public class SaeRestartTest {

    private static SaeTestServer start(String store) throws Exception {
        Properties extra = new Properties();
        try (InputStream in = SaeRestartTest.class.getResourceAsStream("sae-test.properties")) {
            extra.load(in);
        }
        extra.setProperty("Plugin.acct.file", "<dir>/acct");
        extra.setProperty("Router.sessionStore.rootDir", store);
        // A Diameter-type sim router, whose provisioning objects its store can keep. The store
        // writes its changes after maxQueueAge (5 s by default) and the SAE's stop does not
        // flush it: 100 ms here.
        extra.setProperty("Router.sim.r1.type", "aaa");
        extra.setProperty("Router.sim.r1.maxQueueAge", "100");
        return SaeTestServer.start(extra, "net/jalnero/smgt/sae/session/subscribers.ldif");
    }

    /** The restarted SAE: prints the restored session's user and whether gold is active. */
    public static void main(String[] args) throws Exception {
        SaeTestServer sae = start(args[0]);
        String found = "nothing";
        for (int i = 0; i < 100 && !found.endsWith("true"); i++) {
            Thread.sleep(100);
            try {
                User user = new User();
                user.setUserIp("127.0.0.9");
                Subscription sub = new Subscription();
                sub.setUserIp("127.0.0.9");
                sub.setServiceName("gold");
                found = user.getUserDn() + " gold active " + sub.isActive();
            } catch (Exception notYet) {
                found = notYet.toString();
            }
        }
        System.out.println("RESTORED " + found);
        sae.stop();
        System.exit(0);
    }

    @Test(timeout = 90000)
    public void sessionsComeBackAfterARestart() throws Exception {
        String store = Files.createTempDirectory("simStore").toFile().getPath();
        SaeTestServer sae = start(store);
        try {
            String r = Admin.loginSimulatedUser("127.0.0.9", "AUTH", "joe", null, null, "r1",
                    "fe-0/0/0.9", null, null, null, null, null, null, null, null, null);
            assertTrue(r, r.contains("has been logged in"));
            Subscription sub = new Subscription();
            sub.setUserIp("127.0.0.9");
            sub.setServiceName("gold");
            sub.setActive(true);
            assertTrue(sub.isActive());
        } finally {
            sae.stop();
        }

        File out = File.createTempFile("restart", ".out");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), SaeRestartTest.class.getName(), store)
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(60, TimeUnit.SECONDS))
            p.destroyForcibly();
        String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("RESTORED uniqueID=joe,retailerName=default,o=Users,o=umc gold active true"));
    }
}
