package net.jalnero.smgt.sae.sessionStore;

import java.util.BitSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 ** Load test for <code>SessionStore</code>
 **
 */
public class SessionStoreLoadTest
{
    private static final long ZERO_DELAY = 0L;

    private static final int SLEEP_FACTOR = 5;

    private static final int UNSET_INT = -1;

    private static final int UNSET_BYTE = -1;

    private static final int SESSION_COUNT = 1250;

    private static final long ITERATION_DELAY = 5L;

    // Keys are non-negative Long integers less than session key range.
    private static final long SESSION_KEY_RANGE = 10000L;

    private static final long REPORT_INTERVAL_MS = 60000L; // 60 seconds

    /**
     ** <code>Random</code> object of this class.
     */
    static Random random = new Random(0L);

    private static LogWriter errorLog =
        LogWriter.getLogWriter("TestMaster", (byte) 50);
    private static LogWriter infoLog =
        LogWriter.getLogWriter("TestMaster", (byte) 20);
    private static LogWriter debugLog =
        LogWriter.getLogWriter("TestMaster", (byte) 10);

    /** Load test entry point.
     ** Initializes configuration, logging and the master store, then
     ** randomly creates and deletes sessions forever.
     */
    public static void runLoadTest(String[] args) throws Exception
    {
        // Arguments are positional: bootstrap file, log instance, session config id and master
        // store type. Fewer than four throws ArrayIndexOutOfBoundsException.
        String bootstrapFileName = args[0];
        String logInstance = args[1];
        String sessConfigId = args[2];
        String masterStoreType = args[3];

        System.setProperty("Config.bootstrapFilename", bootstrapFileName);

        ConfigMgr configMgr = ConfigMgrFactory.getConfigMgr();
        Log.init(configMgr, logInstance);

        // The factory is initialised with the same config id before the master store is requested
        // from it.
        SessionStoreFactory.init(configMgr.getConfig(sessConfigId));

        SessionStore store =
            SessionStoreFactory.getMasterStore(
                masterStoreType, configMgr.getConfig(sessConfigId));

        // Mark the sessions already present in the store.
        Map sessions = store.getAll();
        // The bit index is the session key itself, so this set mirrors which keys the store
        // currently holds.
        BitSet allSessions = new BitSet((int) SESSION_KEY_RANGE);

        // Store keys must be Long values. Any other key type fails here with ClassCastException.
        for (Long sessKey : (Set<Long>) sessions.keySet()) {
            allSessions.set(sessKey.intValue());
        }

        Long dirtyId = null;

        byte[] dataObject = new byte[1000];

        // The loop never ends; the test runs until the process is stopped.
        while (true) {
            // Keys fall in 0..9999. A present key is removed and an absent one created, so the
            // session count drifts toward half the range, about 5000.
            int sessionKey = random.nextInt((int) SESSION_KEY_RANGE);

            if (allSessions.get(sessionKey)) { // Delete the session
                allSessions.clear(sessionKey);
                store.remove(new Long(sessionKey));
                continue;
            }

            // Create the session
            allSessions.set(sessionKey);
            // Every put passes the same 1000-byte array.
            store.put(new Long(sessionKey), dataObject);
        }
    } // End runLoadTest()

    /**
     ** Randomly puts or removes sessions, sleeping between operations.
     */
    private static final void runRandomOps(SessionStore client)
        throws Exception
    {
        byte[] dataObject = new byte[1000];

        BitSet dirtySessions = new BitSet((int) SESSION_KEY_RANGE);
        while (true) {
            // The 10 ms pause before each operation caps the rate at about 100 operations per
            // second.
            sleepMs(10L);

            Long key = new Long(random.nextInt((int) SESSION_KEY_RANGE));
            // Put and remove are equally likely. A remove may target a key that was never put, and
            // a put on an existing key updates it.
            if (random.nextBoolean()) { // CREATE or UPDATE

                client.put(key, dataObject);
                continue;
            }

            // DESTROY
            client.remove(key);
        }
    }

    /** Sleeps for the given number of milliseconds; zero returns at once. */
    private static final void sleepMs(long millis)
    {
        if (millis == ZERO_DELAY) {
            return;
        }

        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is printed and swallowed, so the sleep ends early and the thread's
            // interrupt flag stays cleared.
            e.printStackTrace();
        }
    }
}
