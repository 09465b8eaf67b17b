/*
 * Runs QoS tracking jobs: each worker repeatedly takes a job from QosProfileTrackingJobQueue and
 * processes it until requestStop sets its flag. QosProfileTrackingWorkerPool creates, starts and
 * stops these threads.
 */
package net.jalnero.smgt.sae.plugin.qtp;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * A worker thread that consumes jobs from the shared
 * QosProfileTrackingJobQueue until it is asked to stop.
 */
class QosProfileTrackingWorkerThread extends Thread {
    private static LogWriter errorLog = 
        LogWriter.getLogWriter("QTPThreadPoolThread", (byte) 50);

    private static LogWriter debugLog = 
        LogWriter.getLogWriter("QTPThreadPoolThread", (byte) 10);
    
    private boolean stopRequested;

    QosProfileTrackingWorkerThread() {
        initState();
    }

    @Override
    public void run() {

        // The flag is checked before each take, so a job already being processed finishes first.
        while (!stopRequested) {
            QosProfileTrackingJob job = null;

            try {
                job = QosProfileTrackingJobQueue.takeJob();
            } catch (InterruptedException e) {
                if (debugLog.isActive()) {
                    debugLog.println("Interrupted while waiting for qos profile tracking job.");
                }
                continue;
            }

            // Catching Exception keeps one failing job from ending the thread.
            try {
                job.process();
            } catch (Exception e) {
                errorLog.println(
                     "Exception while processing qos profile tracking job: " + e);
            }
        }
        
        if (debugLog.isActive()) {
            debugLog.println("Terminating.");
        }
    }

    /**
     * Sets the flag the run loop checks, then interrupts the thread.
     */
    void requestStop() {
        stopRequested = true;
        this.interrupt();
    }
    
    private final void initState() {
        this.stopRequested = false;
    }
}
