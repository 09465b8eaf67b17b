/*
 * Collects process-wide timing statistics for session store work. Each record method receives a
 * start time in milliseconds, measures the time elapsed since then, and adds it to a count and a
 * running total. printReport turns those totals into averages and rates. A report is triggered
 * only from recordOperation, when the stats log is active and at least reportIntervalMillis have
 * passed since the last report. All state is held in static fields, so every caller in the JVM
 * shares the same totals.
 */
package net.jalnero.smgt.sae.sessionStore;

import net.jalnero.smgt.lib.logging.LogWriter;

class SyncStatistics {

    private static LogWriter traceLog = LogWriter.getLogWriter( "Stats",  (byte) 50 );
    private static LogWriter debugLog = LogWriter.getLogWriter( "Stats",  (byte) 20 );
    private static LogWriter statsLog = LogWriter.getLogWriter( "Stats",  (byte) 10 );

    // five minutes
    private static long reportIntervalMillis = 300000L;
    /**
     * Because this is set when the class loads, the first report comes no sooner than five minutes
     * after the class is first used.
     */
    private static long lastReportTime   = System.currentTimeMillis();
    private static long startTime         = System.currentTimeMillis();


    /**
     * Local sync totals: number of syncs, summed milliseconds, bytes, and files.
     */
    private static long localSyncCount;
    private static long localSyncTimeTotal;
    private static long localSyncBytes;
    private static long localSyncFileCount;
    private static long communitySyncCount;
    private static long communitySyncTimeTotal;
    private static long updateRemoteCount;
    private static long updateRemoteTimeTotal;

    private static long opsCount;
    private static long opsTimeTotal;

    private static long rotationCount;
    private static long rotationTimeTotal;
    private static long rotationBytes;
    private static long rotationOps;
    private static long snapshotCount;
    private static long snapshotTimeTotal;
    private static long snapshotKeys;

    private static long flushCount;
    private static long flushTimeTotal;

    private final static void printReport() {
        statsLog.println("------ Statistics start ------");

        // Checking the time total also ensures the count is at least one, since recordLocalSync
        // raises both together; it also keeps the MB/s rate from dividing by zero seconds.
        if (localSyncTimeTotal != 0) {
            // Example: 4 syncs totalling 2000 ms, 8,000,000 bytes and 12 files print time=500ms,
            // bytes=2.0MB, rate=4.0MB/s and files=3; the time and file averages use integer
            // division and so truncate.
            statsLog.println("Average of " +
                    localSyncCount + " local syncs: time=" +
                    (localSyncTimeTotal / localSyncCount) + "ms, bytes=" +
                    ((((double) localSyncBytes) / 1000000.0) / localSyncCount) + "MB, " +
                    "rate=" + ((((double) localSyncBytes) / 1000000.0) / (((double) localSyncTimeTotal) / 1000.0)) + "MB/s, " +
                    "number of files=" + (localSyncFileCount / localSyncCount)
                    );
        }

        if (communitySyncTimeTotal != 0) {
            statsLog.println("Average of " +
                    communitySyncCount + " community syncs: time=" +
                    (communitySyncTimeTotal / communitySyncCount)
                    );
        }

        if (updateRemoteCount != 0) {
            statsLog.println("Average of " +
                    updateRemoteCount + " update remote store processes: time=" +
                    (updateRemoteTimeTotal / updateRemoteCount) + "ms."
                    );
        }

        if (opsCount != 0) {
            // The op average uses float so that averages below one millisecond still show; for
            // example, 3 ms over 4 ops prints 0.75ms.
            statsLog.println("Average of " +
                    opsCount + " ops: time=" +
                    (((float) opsTimeTotal) / opsCount )  + "ms."
                    );
            long lifetime = System.currentTimeMillis() - startTime;
            // Throughput is measured from startTime to now; for example, 6000 ops over 120,000 ms
            // print 120.0s and 50.0 ops/s.
            statsLog.println("Lifetime throughput: " +
                    opsCount + " in " +
                    (((double) lifetime) / 1000.0) + "s = " +
                    ((double) opsCount / (((double) lifetime) / 1000.0)) + " ops/s."
                    );
        }

        // Both values must be nonzero, because the averages divide by the count and the rates
        // divide by the time.
        if (rotationCount != 0 && rotationTimeTotal != 0) {
            statsLog.println("Average of " +
                    rotationCount + " file rotations: time=" +
                    (rotationTimeTotal / rotationCount) + "ms, " +
                    "moved=" + ((((double) rotationBytes) / 1000000.0) / rotationCount) + "MB=" +
                    (rotationOps / rotationCount) + "ops, " +
                    "move rate=" + ((((double) rotationBytes) / 1000000.0) / (((double) rotationTimeTotal) / 1000.0)) + "MB/s=" +
                    (((double) rotationOps) / (((double) rotationTimeTotal) / 1000.0)) + "ops/s"
                    );
        }

        if (snapshotCount != 0) {
            statsLog.println("Average of " +
                    snapshotCount + " snapshots of live session keys: time=" +
                    (snapshotTimeTotal / snapshotCount) + "ms, " +
                    "number of keys=" + (snapshotKeys / snapshotCount));
        }

        if (flushCount != 0) {
            statsLog.println("Average of " +
                    flushCount + " OpsBuffer flushs: time=" +
                    (flushTimeTotal / flushCount) + "ms.");
        }

        statsLog.println("------- Statistics end -------");
    }

    static void recordLocalSync(
            long startTime,long bytes, int fileCount)
    {
        long elapsed = System.currentTimeMillis() - startTime;
        localSyncCount++;
        localSyncTimeTotal +=elapsed;
        localSyncBytes += bytes;
        localSyncFileCount += fileCount;
    }


    static void recordCommunitySync(long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        communitySyncCount++;
        communitySyncTimeTotal +=elapsed;
    }

    /**
     * Session ops and other ops feed the same counters, so the report shows a single combined op
     * average.
     */
    static void recordSessionOp(long startTime)
    {
        recordOperation( startTime );
    }

    static void recordOp(long startTime)
    {
        recordOperation( startTime );
    }

    private final static void recordOperation(long startTime)
    {
        if (SyncStatistics.startTime == 0) {
            // lifetime start not yet set
            SyncStatistics.startTime = System.currentTimeMillis();
            return;
        }

        long elapsed = System.currentTimeMillis() - startTime;
        opsCount++;
        opsTimeTotal +=elapsed;
        if ( statsLog.isActive() ) {
            long now = System.currentTimeMillis();
            // This check runs only when an operation is recorded, so activity in the other
            // categories alone never produces a report.
            if (now - lastReportTime >= reportIntervalMillis) {
                lastReportTime = now;
                printReport();
            }
        }
    }

    /**
     * The opsCount parameter hides the static field of the same name, so this method adds to
     * rotationOps and leaves the operation counter unchanged.
     */
    static void recordRotation(long startTime, long bytes, long opsCount) {
        long elapsed = System.currentTimeMillis() - startTime;
        rotationTimeTotal += elapsed;
        rotationBytes += bytes;
        rotationOps += opsCount;
        rotationCount++;
    }

    static void recordSnapshot(long startTime, long keysCount) {
        long elapsed = System.currentTimeMillis() - startTime;
        snapshotCount++;
        snapshotTimeTotal += elapsed;
        snapshotKeys += keysCount;
    }

    /**
     * OpsBuffer.flush calls this only after a non-empty buffer has been written without an
     * exception.
     */
    static void recordFlush(long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        flushCount++;
        flushTimeTotal += elapsed;
    }

    static void recordUpdateRemote(long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        updateRemoteCount++;
        updateRemoteTimeTotal +=elapsed;
    }
}
