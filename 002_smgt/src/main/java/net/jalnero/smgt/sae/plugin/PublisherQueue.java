/*
 * Runs plug-in jobs on a fixed set of daemon worker threads and groups queued jobs by their event.
 * put adds a job under its event and wakes a worker. Workers block in take and serve all of the
 * oldest event's jobs, in arrival order, before moving on to the next event.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;

public class PublisherQueue {
    private static LogWriter errorLog = LogWriter.getLogWriter("PublisherQueue", (byte) 50);
    private static LogWriter warnLog = LogWriter.getLogWriter("PublisherQueue", (byte) 20);
    private static LogWriter debugLog = LogWriter.getLogWriter("PublisherQueue", (byte) 10);
    private static final int defaultThreads = 5;
    /**
     * Distinct events that still have jobs, oldest first; always kept in step with the keys of
     * jobsByEvent.
     */
    private List eventOrder;
    private Map jobsByEvent;
    private class WorkerThread extends Thread {
        final PublisherQueue owner;

        /**
         * Loops for the life of the thread; a job that throws is logged and the worker goes on to
         * take the next one.
         */
        public void run() {
            do {
                try {
                    PluginJob job = owner.take();
                    if (debugLog.isActive()) debugLog.println(getName() + " executing job");
                    if (job != null) job.execute();
                } catch (Throwable t) {
                    errorLog.println("Plug-in crashed: [" + t + ']');
                    t.printStackTrace();
                }
            } while (true);
        }

        public WorkerThread(ThreadGroup group, String s) {
            super(group, s);
            owner = PublisherQueue.this;
        }
    }

    private ThreadGroup threadGroup;

    public synchronized void put(PluginJob job) {
        PluginEvent event = job.getEvent();
        if (jobsByEvent.containsKey(event))
        {
            List jobs = (List)jobsByEvent.get(event);
            jobs.add(job);
        } else
        {
            List jobs = new LinkedList();
            jobs.add(job);
            jobsByEvent.put(event, jobs);
            eventOrder.add(event);
        }
        // notify wakes a single waiting worker, which matches the single job just added.
        notify();
    }

    /**
     * Blocks until a job exists and keeps waiting through interrupts; an event's entry is dropped
     * once its last job has been taken.
     */
    private synchronized PluginJob take() {
        for(; eventOrder.isEmpty();)
            try
            {
                wait();
            }
            catch(InterruptedException e) { }

        PluginEvent event = (PluginEvent)eventOrder.get(0);
        List jobs = (List)jobsByEvent.get(event);
        PluginJob job = (PluginJob)jobs.remove(0);
        if(jobs.isEmpty())
        {
            eventOrder.remove(0);
            jobsByEvent.remove(event);
        }
        return job;
    }

    public PublisherQueue(String name) {
        if (debugLog.isActive()) debugLog.println("Create PublisherQueue(" + name + ')');
        
        eventOrder = new LinkedList();
        jobsByEvent = new HashMap();

        threadGroup = new ThreadGroup(name);

        int threads;
        // A missing or non-numeric PluginPublisher.<name>.threads value falls back to 5 with a
        // warning; a value of zero or less starts no workers.
        String sz = Main.theSystemProperties.getProperty("PluginPublisher."+name+".threads");
        try {
            threads = Integer.parseInt(sz);
        } catch (Exception ex) {
            warnLog.println("Can not read property `PluginPublisher."+name+".threads', will use default");
            threads = defaultThreads;
        }

        if (debugLog.isActive()) debugLog.println("Spawning " + threads + " threads");
        
        for(int i = 0; i < threads; i++)
        {
            WorkerThread worker = new WorkerThread(threadGroup, name + '-' + i);
            worker.setDaemon(true);
            worker.start();
        }

    }
}
