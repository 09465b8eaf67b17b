/*
 * Starts SessionStoreMain as a separate java process on a free port and checks that a master store
 * in this JVM, whose community names that server, sends its sessions there, and that a master on
 * an empty rootDir gets them back from the server. The server's bootstrap file is copied from
 * 002_smgt/etc/sessionStore.properties with "=8820" replaced by the chosen port. The test waits
 * first until the port accepts connections, then until files appear under the server's
 * var/storeServer, and only then closes the first master and opens the fresh one. A second test
 * checks that an init message built for an empty router key completes in a 64 KiB buffer.
 */
package net.jalnero.smgt.sae.sessionStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * SessionStoreMain, the session store server, started in its own JVM from its bootstrap file
 * (002_smgt/etc/sessionStore.properties, on a free port; args: bootstrap file, logging namespace,
 * store namespace) in its installation directory: a master store of this JVM that
 * names the server in its community sends its sessions there, and a master started afresh on an
 * empty disk gets them back from the server.
 */
public class SessionStoreServerJobTest {

    /**
     * Binding port 0 lets the operating system pick an unused port; the socket is closed again and
     * only its number is returned.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static Properties props(File root, int ownPort, int serverPort) {
        Properties p = new Properties();
        p.setProperty("rootDir", root.getPath());
        p.setProperty("storeServerIp", "127.0.0.1");
        p.setProperty("storeServerPort", String.valueOf(ownPort));
        p.setProperty("community", "127.0.0.1:" + serverPort);
        p.setProperty("maxQueueAge", "100");
        p.setProperty("remoteStoreLoadTimeout", "20000");
        return p;
    }

    /**
     * Sums the sizes of all files under f, recursively; a path that does not exist counts as 0,
     * because it is not a file and listFiles returns null for it.
     */
    private static long stored(File f) {
        long n = f.isFile() ? f.length() : 0;
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            n += stored(children[i]);
        return n;
    }

    @Test(timeout = 60000)
    public void serverKeepsTheSessionsOfAMaster() throws Exception {
        File dir = Files.createTempDirectory("storeServer").toFile();
        int serverPort = freePort(), ownPort = freePort();
        File boot = new File(dir, "sessionStore.properties");
        // Reading and writing as ISO-8859-1 maps each byte to one char and back unchanged, so only
        // the "=8820" text is altered.
        Files.write(boot.toPath(), new String(Files.readAllBytes(new File("002_smgt/etc/sessionStore.properties").toPath()),
                StandardCharsets.ISO_8859_1).replace("=8820", "=" + serverPort).getBytes(StandardCharsets.ISO_8859_1));
        File log = new File(dir, "out.txt");
        // Runs the same java and class path as the test. The working directory is dir, so the
        // server's relative paths such as var/storeServer resolve there, and its stdout and stderr
        // both go to out.txt.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), SessionStoreMain.class.getName(),
                boot.getPath(), "/logging", "/sessionStore")
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        try {
            // Polls every 100 ms for up to 300 tries, about 30 s, and fails at once if the server
            // process has exited.
            for (int i = 0; ; i++) {
                try (Socket s = new Socket("127.0.0.1", serverPort)) {
                    break;
                } catch (java.io.IOException notYet) {
                    assertTrue("server did not start", i < 300 && server.isAlive());
                    Thread.sleep(100);
                }
            }
            File first = new File(dir, "first");
            SessionStoreFactory.init(props(first, ownPort, serverPort));
            SessionStore store = SessionStoreFactory.getMasterStore("vr1", props(first, ownPort, serverPort));
            assertTrue(store.getAll().isEmpty());
            store.put(Long.valueOf(1), "joe".getBytes(StandardCharsets.UTF_8));
            store.put(Long.valueOf(2), "ann".getBytes(StandardCharsets.UTF_8));
            store.remove(Long.valueOf(1));
            // the three operations reach the server's files (rootDir var/storeServer) in one batch
            for (int i = 0; stored(new File(dir, "var/storeServer")) == 0; i++) {
                assertTrue("nothing stored on the server", i < 200);
                Thread.sleep(50);
            }
            store.close();
            SessionStoreFactory.close();

            File fresh = new File(dir, "fresh");
            ownPort = freePort();
            // The fresh rootDir is empty, so any session getAll returns has to come from the
            // server.
            SessionStoreFactory.init(props(fresh, ownPort, serverPort));
            Map all = SessionStoreFactory.getMasterStore("vr1", props(fresh, ownPort, serverPort)).getAll();
            String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
            // The server's log is the assertion message, so a failure shows its output; key 1 was
            // removed, which leaves key 2 as the one session.
            assertEquals(out, 1, all.size());
            assertArrayEquals("ann".getBytes(StandardCharsets.UTF_8), (byte[]) all.get(Long.valueOf(2)));
            assertTrue(out, out.contains("Creating SessionStore factory."));
        } finally {
            // Runs even when an assertion fails, so the factory is closed and the server process
            // is ended.
            SessionStoreFactory.close();
            server.destroy();
        }
    }

    /** The init message for an empty router key still carries the config length and payload. */
    @Test
    public void initMessageWithAnEmptyRouterKeyCompletes() {
        // An empty router key and a default StoreConfig.
        MsgOutInitMessage msg = new MsgOutInitMessage("", new StoreConfig());
        msg.writeTo(ByteBuffer.allocate(65536));
        assertTrue(msg.toString(), msg.isComplete());
    }
}
