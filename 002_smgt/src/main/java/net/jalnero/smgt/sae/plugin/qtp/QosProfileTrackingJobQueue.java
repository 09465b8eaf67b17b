/*
 * Holds pending tracking jobs in one static FIFO shared by every plugin instance, with the Vector
 * serving as both lock and wait/notify monitor. Listeners enqueue, worker threads block in takeJob
 * until a job arrives, and shutdown drops one plugin's waiting jobs through removeJobsOf.
 */
package net.jalnero.smgt.sae.plugin.qtp;

import java.util.Iterator;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.LogWriter;

public class QosProfileTrackingJobQueue {
    
    private static LogWriter logger = 
        LogWriter.getLogWriter("QTPJobQueue", (byte) 50);
    
    private static Vector jobs = new Vector();

    /**
     * A job already queued (equal by equals) is not added twice, but a waiting worker is still
     * notified.
     */
    public static void enqueue(QosProfileTrackingJob job) {
        synchronized (jobs) {
            if (!jobs.contains(job)) {
                jobs.add(job);
            }
            
            jobs.notify();
        }
    }

    public static boolean removeJob(QosProfileTrackingJob job) {
        synchronized (jobs) {
            if (!jobs.contains(job)) {
                return false;
            }
            
            jobs.remove(job);
            return true;
        }
    }
    
    /**
     * Calling removeJob while holding the lock works because Java monitors are reentrant. An
     * interrupt during the wait is logged and the loop waits again, so this method only returns
     * with a job.
     */
    public static QosProfileTrackingJob takeJob() throws InterruptedException
    {
        QosProfileTrackingJob job;
        
        while (true) {
            try {
                synchronized (jobs) {
                    while (jobs.isEmpty()) {
                        jobs.wait();
                    }
                        
                    job = (QosProfileTrackingJob)jobs.get(0);
                    
                    removeJob(job);
                    
                    return job;
                }
            } catch (InterruptedException e) {
                logger.println("QosProfileTrackingPlugin job was interrupted. " + e);
            }
        }
    }

    /**
     * Only waiting jobs are dropped; jobs a worker has already taken keep running.
     */
    public static void removeJobsOf(String pluginName) {
        synchronized (jobs) {
            for (Iterator it = jobs.iterator(); it.hasNext();) {
                QosProfileTrackingJob job = (QosProfileTrackingJob) it.next();
                
                if (job.getPluginName().equals(pluginName)) {
                    it.remove();
                }
            }
        }
    }
}
