package net.jalnero.smgt.sae.session;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.componentFactory.Component;

/**
 * A class to create and maintain a pool of threads for dispatching
 * session state changes to listeners.
 */
public class ListenerJobManager
  implements ThreadFactory, Component
{
  private static LogWriter log =
    LogWriter.getLogWriter("ListenerJobManager",
			   (byte) 10);

  public static String componentName = "ListenerJobManager.component";

  private static final int defaultThreadCount = 10;

  /**
   * Set by init. It is null until init has run.
   */
  private static ListenerJobManager instance;

  public static ListenerJobManager getInstance()
  {
    return instance;
  }

  /**
   * The executor running the jobs.  Currently it is a PooledExecutor, but the
   * rest of the usage of this object should be thru the Executor
   * interface.
   */
  private PooledExecutor executor;

  /**
   * The sequence number for threads in the pool.  Used to generate
   * unique names for the threads.
   */
  private int threadSequence;

  /**
   * The thread group for all threads managed by this manager
   */
  private ThreadGroup threadGroup;

  /**
   * Configure the size of the thread pool from the Properties file.
   *
   * @param inProps the properties
   */
  private final void configureThreadPool(Properties inProps)
  {
    // A missing or non-numeric numThreads falls back to 10, so "abc" gives 10.
    int numThreads = defaultThreadCount;

    // Get the string representation of the number of threads
    String numThreadsString = inProps.getProperty("numThreads",
						  "" + defaultThreadCount);

    try
    {
      numThreads = Integer.parseInt(numThreadsString);
    }
    catch(NumberFormatException exp)
    {
      numThreads = defaultThreadCount;
    }
    
    
    if (log.isActive()) 
    {
      log.println("Set ListenerJobManager thread pool size to "+numThreads);
    }
    // With an unbounded LinkedQueue, tasks are queued once this many threads run. This value
    // therefore bounds the pool, and reconfigure can change it.
    executor.setMinimumPoolSize(numThreads);
  }

  /**
   * Get the Executor from the manager.  Can be used to submit work
   * to the scheduling facility
   *
   * @return the Executor
   */
  Executor getExecutor()
  {
    return executor;
  }

  /**
   * Create a new thread.  Part of the ThreadFactory implementation
   *
   * @param inRunnable the object to run.
   * @return the new thread
   */
  public Thread newThread(Runnable inRunnable)
  {
    Thread newThread;

    // Threads are named ListenerJobManager-1, ListenerJobManager-2 and so on, since the counter
    // starts at 0 and is raised first.
    ++threadSequence;
    newThread = new Thread(threadGroup, inRunnable,
			   "ListenerJobManager-"+threadSequence);
    // Daemon threads do not keep the JVM running.
    newThread.setDaemon(true);
    newThread.setPriority(Thread.NORM_PRIORITY);

    return newThread;
  }

  //
  // Component implementation
  //
  /**
   * Initialise the component.
   *
   * @param inProperties the properties object contents as a java Properties
   *                     object
   * @param inComponents the Map of all available components.
   */
  public void init(Properties inProperties, Map inComponents)
  {
    // Save this singleton instance
    instance = this;

    // Create the executor service, using ThreadFactory based threads
    executor = new PooledExecutor(new LinkedQueue());
    // Pool threads are made only when work is submitted, so the thread group created below exists
    // by the time newThread uses it.
    executor.setThreadFactory(this);

    // Create the thread group for the pool threads
    threadGroup = new ThreadGroup("ListenerJobManager");
    configureThreadPool(inProperties);

    // Put the component in the supplied Map
    inComponents.put(componentName, this);

    return;
  }

  /**
   * Reconfigure this component.  Reconfigure the size of the pool.
   *
   * @param inProperties the properties object contents as a java Properties
   *                     object
   * @param inComponents the Map of all available components.
   */
  public void reconfigure(Properties inProperties, Map inComponents)
  {
    // Reconfigure the size of the threadpool
    configureThreadPool(inProperties);

    return;
  }

  /**
   * Activate ourselves.  Nothing to do here
   *
   * @param inComponents the Map of all available components
   */
  public void activate(Map inComponents)
  {
    return;
  }

  /**
   * Return the state of this component
   *
   * @return always true
   */
  public boolean isActive()
  {
    return true;
  }

  /**
   * Shut down the thread pool immediately.
   *
   * @param inComponents the Map of all available components
   */
  public void shutdown(Map inComponents)
  {
    // Interrupts the pool threads. No new threads are made after this.
    executor.shutdownNow();
  }


  /**
   * The defined name of this component.
   *
   * @return the name
   */
  public String getName()
  {
    return "Listener Job Manager";
  }

  private final void resetThreadSequence()
  {
    threadSequence = 0;
  }
  
  public ListenerJobManager()
  {
    resetThreadSequence(); 
  }
}
