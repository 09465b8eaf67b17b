/*
 * Checks that a router's master session store gives its sessions back from getAll after the store
 * and SessionStoreFactory are closed and started again, with a temporary directory as rootDir for
 * every init and getMasterStore call in a test. Each test keeps the order the store needs: init
 * the factory, fetch the master store, call getAll before any put or remove, then close. tearDown
 * closes the factory once more, so a test that fails midway does not leave the factory open for
 * the next test.
 */
package net.jalnero.smgt.sae.sessionStore;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The session store as a router driver uses it: sessions put into the master store of a router
 * come back from getAll after the store and its factory are closed and started again.
 */
public class SessionStoreRestartTest {

    /**
     * Created on the first props() call and reused by later calls, so a restarted factory reads
     * the directory the earlier one wrote; JUnit builds a new instance per test, so each test gets
     * its own directory.
     */
    private File root;

    /**
     * Builds new Properties on each call, but rootDir is the same for every call within one test.
     */
    private Properties props() throws Exception {
        if (root == null)
            root = Files.createTempDirectory("sessionStore").toFile();
        Properties p = new Properties();
        p.setProperty("rootDir", root.getPath());
        return p;
    }

    @After
    public void tearDown() {
        SessionStoreFactory.close();
    }

    @Test(timeout = 30000)
    public void sessionsComeBackAfterARestart() throws Exception {
        SessionStoreFactory.init(props());
        SessionStore store = SessionStoreFactory.getMasterStore("sim1", props());
        // getAll comes before any put, since the store refuses puts until its sessions have been
        // collected.
        assertTrue(store.getAll().isEmpty());
        store.put(Long.valueOf(1), "user-one".getBytes("UTF-8"));
        store.put(Long.valueOf(2), "user-two".getBytes("UTF-8"));
        // The second put for key 2 replaces the first, so the value expected after the restart is
        // "user-two-v2".
        store.put(Long.valueOf(2), "user-two-v2".getBytes("UTF-8"));
        store.remove(Long.valueOf(1));
        store.close();
        SessionStoreFactory.close();

        SessionStoreFactory.init(props());
        SessionStore again = SessionStoreFactory.getMasterStore("sim1", props());
        Map all = again.getAll();
        // Traced: put 1, put 2, put 2 again, remove 1, which leaves key 2 as the only session.
        assertEquals(1, all.size());
        assertTrue(Arrays.equals("user-two-v2".getBytes("UTF-8"), (byte[]) all.get(Long.valueOf(2))));
        again.close();
    }

    /** A record cut short by a crash is dropped at the next load, and later sessions follow it. */
    @Test(timeout = 30000)
    public void sessionsAfterACutShortRecordSurviveTheNextRestart() throws Exception {
        SessionStoreFactory.init(props());
        // getAll on the new store for "sim3" is what leaves files in root/sim3; files[0] below
        // takes the first one listed.
        SessionStoreFactory.getMasterStore("sim3", props()).getAll();
        SessionStoreFactory.close();
        File[] files = new File(root, "sim3").listFiles();
        // Appending three zero bytes to that file leaves a trailing record cut short, as a crash
        // during a write would.
        Files.write(files[0].toPath(), new byte[] { 0, 0, 0 }, java.nio.file.StandardOpenOption.APPEND);
        SessionStoreFactory.init(props());
        SessionStore store = SessionStoreFactory.getMasterStore("sim3", props());
        // This load drops the partial record, so key 3 is written after valid data and is read
        // back at the next load, giving size 1.
        store.getAll();
        store.put(Long.valueOf(3), "user-three".getBytes("UTF-8"));
        SessionStoreFactory.close();
        SessionStoreFactory.init(props());
        assertEquals(1, SessionStoreFactory.getMasterStore("sim3", props()).getAll().size());
    }

    /** The factory closes the stores of several routers and starts again with them. */
    @Test(timeout = 30000)
    public void factoryWithTwoRoutersRestarts() throws Exception {
        SessionStoreFactory.init(props());
        // Both routers' stores come from one factory, and neither store is closed on its own; the
        // factory close below has to close both.
        for (String router : new String[] { "simA", "simB" }) {
            SessionStore store = SessionStoreFactory.getMasterStore(router, props());
            store.getAll();
            store.put(Long.valueOf(1), router.getBytes("UTF-8"));
        }
        SessionStoreFactory.close();
        SessionStoreFactory.init(props());
        Map all = SessionStoreFactory.getMasterStore("simB", props()).getAll();
        // The value stored for each router is its own name, so "simB" shows that simB's store, not
        // simA's, was reloaded.
        assertTrue(Arrays.equals("simB".getBytes("UTF-8"), (byte[]) all.get(Long.valueOf(1))));
    }

    @Test(timeout = 30000)
    public void aStoreRefusesWorkBeforeItsSessionsAreCollectedAndAfterClose() throws Exception {
        SessionStoreFactory.init(props());
        SessionStore store = SessionStoreFactory.getMasterStore("sim2", props());
        try {
            // A put before getAll throws IllegalStateException, and so does a put after close.
            store.put(Long.valueOf(1), new byte[] { 1 });
            fail("put before getAll");
        } catch (IllegalStateException expected) {
        }
        store.getAll();
        store.close();
        try {
            store.put(Long.valueOf(1), new byte[] { 1 });
            fail("put after close");
        } catch (IllegalStateException expected) {
        }
    }
}
