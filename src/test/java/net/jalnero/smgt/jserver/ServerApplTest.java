/*
 * Launches ServerAppl in a child JVM with the test's class path and a temporary properties file
 * that sends info-level ServerApp logging to a file. It then waits for the startup banner on the
 * child's merged output. Next it renames the log and sends hup and int on stdin. The checks show
 * that hup made the server reopen a fresh log under the old name, and that int shut it down with
 * exit code 0.
 */
package net.jalnero.smgt.jserver;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts ServerAppl as its own process, as bin/run does, and drives it on stdin. */
public class ServerApplTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void startsComponentsReopensLogsOnHupAndStopsOnInt() throws Exception {
        File log = new File(tmp.getRoot(), "jserver.log");
        File cfg = tmp.newFile("jserver.properties");
        try (Writer w = new FileWriter(cfg)) {
            // Backslashes become forward slashes because a properties file reads a backslash as an
            // escape, which would garble a Windows path.
            w.write("Logger.file.class=file\nLogger.file.filter=ServerApp/info-\n"
                    + "Logger.file.filename=" + log.getPath().replace("\\", "/") + "\n");
        }
        // Merging stderr into stdout lets one reader see everything, and the child cannot block on
        // a full, unread error pipe.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dconfig.file=" + cfg.getPath(),
                ServerAppl.class.getName()).redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuilder seen = new StringBuilder();
            String line;
            // Lines before the banner are kept for the failure messages; a null line means the
            // child's output ended before startup finished.
            while ((line = out.readLine()) != null && !line.startsWith("** JSERVER STARTUP DONE")) {
                seen.append(line).append('\n');
            }
            assertNotNull("no startup: " + seen, line);
            assertTrue(seen.toString(), seen.toString().contains("Activating Logging done"));

            File moved = new File(tmp.getRoot(), "jserver.log.old");
            // Moving the log aside first means any text in the new jserver.log can only have been
            // written after hup reopened the file.
            assertTrue(log.renameTo(moved));
            p.getOutputStream().write("hup\nint\n".getBytes());
            p.getOutputStream().flush();
            // Draining the output to end of stream lets the child keep writing until it exits.
            while (out.readLine() != null) { }
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());

            String before = new String(Files.readAllBytes(moved.toPath()));
            String after = new String(Files.readAllBytes(log.toPath()));
            assertTrue(before, before.contains("Release: 1.0 Build: 1"));
            // The old file must hold the startup text but no shutdown text, which shows the
            // shutdown lines went only to the reopened file.
            assertTrue(before.contains("JSERVER STARTUP DONE") && !before.contains("SHUTTING DOWN"));
            assertTrue(after, after.contains("JSERVER SHUTDOWN DONE"));
        } finally {
            // Forcibly ends the child if an assertion or timeout left it running.
            p.destroyForcibly();
        }
    }
}
