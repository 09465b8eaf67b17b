/*
 * Keeps the static set of worker threads shared by all QoS tracking plugins and a map from plugin
 * name to listener. init resizes the pool and registers a listener; shutdown unregisters it and
 * stops every worker once the map is empty.
 */
package net.jalnero.smgt.sae.plugin.qtp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class QosProfileTrackingWorkerPool {
    
    private static Vector workers = new Vector();
    
    public static Map listeners = new HashMap();
    
    /**
     * Extra threads are removed from the front and asked to stop; missing ones are appended and
     * started, named by index, so growing from 2 to 4 adds QosProfileTrackingQueue2 and
     * QosProfileTrackingQueue3. The latest call sets the count for every plugin.
     */
    public static synchronized void setWorkerCount(int count)
    {
        int current = workers.size();
        
        while (workers.size() > count) {
            QosProfileTrackingWorkerThread ctt = 
                (QosProfileTrackingWorkerThread)workers.remove(0);
            ctt.requestStop();
        }
        
        while (workers.size() < count) {
            QosProfileTrackingWorkerThread ctt = 
                new QosProfileTrackingWorkerThread();
            workers.add(ctt);
            ctt.setName("QosProfileTrackingQueue" + (workers.size()-1));
            ctt.start();
        }
    }
    
    public static synchronized void registerListener
            (String pluginName, QosProfileTrackingPluginEventListener listener)
    {
        listeners.put(pluginName, listener);
    }
    
    public static synchronized void unregisterListener(String pluginName)
    {
        if (listeners.containsKey(pluginName)) {
            listeners.remove(pluginName);
        }
    }
    
    public static synchronized void stopAllWorkers()
    {
        for (Iterator it = workers.iterator(); it.hasNext();) {
            QosProfileTrackingWorkerThread t = 
                (QosProfileTrackingWorkerThread) it.next();
            t.requestStop();
        }
        
        // Clearing the vector lets a later setWorkerCount start a fresh set of threads.
        workers.removeAllElements();
    }
    
    public static synchronized int listenerCount()
    {
        return listeners.size();
    }
    
    private QosProfileTrackingWorkerPool()
    {
    }

}
