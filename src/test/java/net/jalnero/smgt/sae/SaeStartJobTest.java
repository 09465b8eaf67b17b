/*
 * Starts the SAE's main class and the licence tool each in a child JVM against an in-process LDAP
 * test directory, and checks from the captured output and exit codes that both refuse to go on.
 * Each test builds a temporary working directory holding the bundled sae.properties and
 * defaults.properties, rewritten to point at the test directory's port, and passes their paths as
 * -Dconfig.file and -Ddefault.file. The directory server is created before the try and shut down
 * in its finally, so it stops whether an assertion fails or not.
 */
package net.jalnero.smgt.sae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.jalnero.smgt.testutil.LdapTestServer;

import org.junit.Test;

/**
 * sae.Main as it is started in its installation directory, with its configuration file, defaults
 * file and the directory of sae.ldif. Its first step verifies that lib/sae.jar is signed with the
 * vendor's key; a jar of this build is not, so the SAE refuses to start ("Corrupted Jar file",
 * exit 1) before it reads any setting - and, past that, it would stop at the licence check. Both
 * gates stay in force; the components are run behind them in SaeExternalInterfaceJobTest.
 */
public class SaeStartJobTest {

    /**
     * Reads a class-path resource whole as ISO-8859-1, which maps each byte to one char, so the
     * text written back with the same charset keeps its bytes; a missing resource gives a null
     * stream and the read fails with NullPointerException.
     */
    private static String resource(String name) throws Exception {
        try (InputStream in = SaeStartJobTest.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test(timeout = 120000)
    public void startStopsAtTheJarAndLicenceChecks() throws Exception {
        LdapTestServer ldap = new LdapTestServer(new String[] { "o=umc" }, "net/jalnero/smgt/sae/config/sae.ldif");
        try {
            // This becomes the child's working directory through pb.directory(dir), so the
            // relative paths var/run, lib/... and out.txt all resolve inside it.
            File dir = Files.createTempDirectory("saemain").toFile();
            new File(dir, "var/run").mkdirs();
            // The sources are taken from 002_smgt relative to the test JVM's working directory;
            // Files.copy does not create parent directories and fails if a source is absent, hence
            // the mkdirs first.
            for (String f : new String[] { "lib/classify.py", "etc/dhcp.options" }) {
                new File(dir, f).getParentFile().mkdirs();
                Files.copy(new File("002_smgt", f).getAbsoluteFile().toPath(), new File(dir, f).toPath());
            }
            new File(dir, "lib").mkdirs();
            // Writes lib/sae.jar holding only Main.class from the test class path and no
            // signature, so the child's jar check meets an unsigned jar.
            try (java.util.jar.JarOutputStream jar = new java.util.jar.JarOutputStream(
                    new java.io.FileOutputStream(new File(dir, "lib/sae.jar")));
                 InputStream main = Main.class.getResourceAsStream("Main.class")) {
                // The entry name has to follow the package path for the class to sit where a class
                // loader would look for it.
                jar.putNextEntry(new java.util.jar.JarEntry("net/jalnero/smgt/sae/Main.class"));
                main.transferTo(jar);
            }
            File cfg = new File(dir, "sae.properties"), def = new File(dir, "defaults.properties");
            // Both replace calls match exact text; if the resource's text differs they change
            // nothing and the file keeps its original values without any error.
            Files.write(cfg.toPath(), resource("net/jalnero/smgt/sae/config/sae.properties")
                    .replace("127.0.0.1:3389", "127.0.0.1:" + ldap.getPort())
                    .replace("OAPort=8801", "OAPort=0").getBytes(StandardCharsets.ISO_8859_1));
            Files.write(def.toPath(), resource("net/jalnero/smgt/sae/config/defaults.properties")
                    .getBytes(StandardCharsets.ISO_8859_1));

            // Same java executable and class path as the test JVM; --add-exports opens the JDK's
            // internal com.sun.jndi.ldap package to class-path code.
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED",
                    "-cp", System.getProperty("java.class.path"),
                    "-Dconfig.file=" + cfg.getPath(), "-Ddefault.file=" + def.getPath(),
                    "net.jalnero.smgt.sae.Main");
            // Stderr is merged into stdout and stdout goes to a file, so every message is in
            // out.txt after exit and the child never blocks on an unread pipe.
            pb.directory(dir).redirectErrorStream(true);
            File log = new File(dir, "out.txt");
            pb.redirectOutput(log);
            Process p = pb.start();
            // waitFor returns false on timeout; 100 s stays under the 120 s test timeout so this
            // message shows instead of JUnit's timeout.
            assertTrue("SAE did not stop", p.waitFor(100, TimeUnit.SECONDS));
            String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
            // The whole output is the assertion message, so any failure shows what the child
            // printed.
            assertEquals(out, 1, p.exitValue());
            assertTrue(out, out.contains("Corrupted Jar file"));
            // Neither component message may appear, which shows the refusal came before any
            // component was set up.
            assertFalse(out, out.contains("Initializing internal components"));
            assertFalse(out, out.contains("Activating internal components"));
        } finally {
            ldap.shutdown();
        }
    }

    /**
     * LicenseChk, the licence check tool: it prints its banner, searches the directory named by
     * -h host:port for licence keys and, finding none, refuses with exit code 1.
     */
    @Test(timeout = 60000)
    public void licenceCheckerRefusesWithoutALicence() throws Exception {
        LdapTestServer ldap = new LdapTestServer(new String[] { "o=umc" }, "net/jalnero/smgt/sae/config/sae.ldif");
        try {
            File dir = Files.createTempDirectory("licchk").toFile();
            File cfg = new File(dir, "sae.properties"), def = new File(dir, "defaults.properties");
            Files.write(cfg.toPath(), resource("net/jalnero/smgt/sae/config/sae.properties")
                    .replace("127.0.0.1:3389", "127.0.0.1:" + ldap.getPort())
                    .replace("OAPort=8801", "OAPort=0").getBytes(StandardCharsets.ISO_8859_1));
            Files.write(def.toPath(), resource("net/jalnero/smgt/sae/config/defaults.properties")
                    .getBytes(StandardCharsets.ISO_8859_1));
            // The directory's port is passed with -h as well as in the config file, so the tool
            // reaches the test directory from its own arguments.
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED",
                    "-cp", System.getProperty("java.class.path"),
                    "-Dconfig.file=" + cfg.getPath(), "-Ddefault.file=" + def.getPath(),
                    "net.jalnero.smgt.sae.util.LicenseChk", "-h", "127.0.0.1:" + ldap.getPort(),
                    "-D", "cn=conf,o=umc", "-w", "conf", "-b", "ou=Licenses,o=Management,o=umc");
            pb.directory(dir).redirectErrorStream(true);
            File log = new File(dir, "out.txt");
            pb.redirectOutput(log);
            Process p = pb.start();
            // 50 s stays under the test's 60 s timeout so this message shows on a hang.
            assertTrue("checker did not end", p.waitFor(50, TimeUnit.SECONDS));
            String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
            assertEquals(out, 1, p.exitValue());
            assertTrue(out, out.contains("SSC License Key Checker V3.0"));
            // Without the connect-failure text, the exit code 1 comes from finding no licence
            // rather than from a failed connection.
            assertFalse(out, out.contains("could not connect to the LDAP directory"));
            assertTrue(out, out.contains("No valid licenses are found."));
        } finally {
            ldap.shutdown();
        }
    }
}
