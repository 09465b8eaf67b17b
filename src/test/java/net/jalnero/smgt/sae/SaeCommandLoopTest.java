package net.jalnero.smgt.sae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jalnero.smgt.sae.componentFactory.ComponentFactory;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.Test;

/**
 * The SAE's commands on stdin (Main.runCommandLoop, which Main enters once started): "usr1"
 * reads the configuration again and reconfigures the components whose settings changed (here a
 * new log consumer), "hup" reopens the log files (after a rotation), "int" shuts the components
 * down and exits with 0. The SAE runs in its own JVM (this class's main), started behind the
 * licence check and with Main's state as its start leaves it.
 */
public class SaeCommandLoopTest {

    private static void set(String field, Object value) throws Exception {
        Field f = Main.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The SAE of the test: started, then reading its commands. */
    public static void main(String[] args) throws Exception {
        Properties extra = new Properties();
        extra.setProperty("Logger.file.class", "file");
        extra.setProperty("Logger.file.filename", "<dir>/sae.log");
        extra.setProperty("Logger.file.filter", "/info-");
        SaeTestServer sae = SaeTestServer.start(extra);
        List active = new ArrayList();
        for (Object f : sae.components)
            active.add(((ComponentFactory) f).getComponent());
        set("components", sae.components);
        set("activeComponents", active);
        set("configFile", new File(sae.dir, "sae.properties").getPath());
        set("defaultFile", new File(sae.dir, "defaults.properties").getPath());
        set("configManager", sae.component("LDAPConfManager.component"));
        set("previousSettings", Main.theSystemProperties.clone());
        System.out.println("READY " + sae.dir.getPath());
        Method loop = Main.class.getDeclaredMethod("runCommandLoop");
        loop.setAccessible(true);
        loop.invoke(null);
    }

    @Test(timeout = 120000)
    public void usr1ReconfiguresHupReopensLogsIntShutsDown() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), SaeCommandLoopTest.class.getName())
                .redirectErrorStream(true).start();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.ISO_8859_1));
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) lines.add(l);
            } catch (java.io.IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        try {
            String ready = null;
            while (ready == null || !ready.startsWith("READY ")) {
                ready = lines.poll(90, TimeUnit.SECONDS);
                assertTrue("SAE did not start", ready != null);
            }
            File dir = new File(ready.substring(6));
            OutputStream in = p.getOutputStream();

            File second = new File(dir, "second.log");
            Files.write(new File(dir, "sae.properties").toPath(), ("\nLogger.second.class=file\nLogger.second.filename="
                    + second.getPath() + "\nLogger.second.filter=/info-\n").getBytes(StandardCharsets.ISO_8859_1),
                    StandardOpenOption.APPEND);
            in.write("usr1\n".getBytes());
            in.flush();
            for (int i = 0; !second.exists(); i++) {
                assertTrue("usr1 did not reconfigure the logging", i < 200);
                Thread.sleep(100);
            }

            File log = new File(dir, "sae.log"), rotated = new File(dir, "sae.log.1");
            assertTrue(log.renameTo(rotated));
            in.write("hup\nint\n".getBytes());
            in.flush();
            assertTrue("SAE did not stop", p.waitFor(60, TimeUnit.SECONDS));
            reader.join(5000);
            String all = String.join("\n", lines);
            assertEquals(all, 0, p.exitValue());
            assertTrue(all, all.contains("** SAE SHUTDOWN DONE ** SAE SHUTDOWN DONE **"));
            // the stdout log consumer comes from the defaults file alone (Logger.stdout.*)
            assertTrue(all, all.contains("[RouterRegistry] [20] Shutting down"));
            // The shutdown's log lines go to the reopened file and to the consumer usr1 added.
            String reopened = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(reopened, reopened.contains("Shutting down"));
            assertTrue(new String(Files.readAllBytes(second.toPath()), StandardCharsets.ISO_8859_1).contains("Shutting down"));
        } finally {
            p.destroyForcibly();
        }
    }
}
