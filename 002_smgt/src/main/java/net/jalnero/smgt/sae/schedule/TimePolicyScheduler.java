/*
 * Runs timed TimePolicy tasks. One daemon thread keeps them in a sorted set, sleeps until the
 * first one is due minus the preparation time, removes it and hands it to a pool of worker threads
 * capped by the configured maximum. Workers are created on demand and hold one task each; a task
 * found more than actionThreshold ms late is reported missed instead of performed. The set's
 * monitor wakes the scheduler when tasks change, and the workers list's monitor wakes a dispatcher
 * waiting for a free worker.
 */
package net.jalnero.smgt.sae.schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import net.jalnero.smgt.policy.time.BaseTimePolicy;
import net.jalnero.smgt.policy.time.TimeSpec;

public class TimePolicyScheduler extends Thread {
  private static final int defaultMaxThreads        = 5;

  private static final String preparationTimeKey    = "DelayedActions.PreparationTime";
  private static final String actionThresholdKey    = "DelayedActions.ActionThreshold";
  private static final String maxThreadsKey         = "DelayedActions.MaxNumOfThreads";

  /**
   * Ordered by the tasks' own ordering, so first() is the next candidate and tasks that compare
   * equal are rejected as duplicates. Every access holds this set's monitor.
   */
  private SortedSet    scheduledTasks;
  /**
   * Tasks are taken this many ms before their next time, giving workers a head start.
   */
  private long         preparationTime;
  private long         actionThreshold;
  /**
   * Kept in step with workers.size(): incremented on each add and decremented on each removal.
   */
  private int          threadCount;
  private int          maxThreads;
  private List         workers;
  private TimePolicyManager manager;

  /**
   * Blocks while the set is empty. Otherwise it waits until the first task's next time minus
   * preparationTime, rechecking after any notify because an earlier task may have been added.
   */
  private final TimePolicy takeNextDueTask()  throws InterruptedException {
    long currentTime, nextTime;
    TimePolicy nextTask;

    synchronized (scheduledTasks) {
      while (true) {
        if (scheduledTasks.size() == 0) {
          scheduledTasks.wait();
          continue;
        }
        nextTask = (TimePolicy)scheduledTasks.first();
        // Example: next time 10000 and preparation 2000 at current time 7000 gives a 1000 ms wait,
        // then a recheck.
        nextTime = nextTask.getNextTime() - preparationTime;
        currentTime = System.currentTimeMillis();
        if (currentTime >= nextTime) {
      // The task is removed before dispatch, so it cannot be taken twice.
      scheduledTasks.remove(nextTask);
      if (TimePolicyManager.log.isActive())
        TimePolicyManager.log.println(TimePolicyManager.describeTask("Performing scheduled ", nextTask));
      return nextTask;
    }
    scheduledTasks.wait(nextTime - currentTime);
      }
    }
  }

  /**
   * Missing keys fall back to defaults, and non-numeric values throw from the parse calls. A lower
   * cap shuts down workers from the head of the list; otherwise a notify lets a waiting dispatcher
   * recheck against the new cap.
   */
  protected synchronized void loadConfiguration(Properties properties)  {
    TimeSpec.updateBaseYear(properties);

    String value = properties.getProperty(preparationTimeKey);
    preparationTime = (value != null)?Long.parseLong(value):BaseTimePolicy.DEFAULT_PREPARATION_TIME;
    value = properties.getProperty(actionThresholdKey);
    actionThreshold = (value != null)?Long.parseLong(value):BaseTimePolicy.DEFAULT_ACTION_THRESHOLD;
    value = properties.getProperty(maxThreadsKey);
    maxThreads = (value != null)?Integer.parseInt(value):defaultMaxThreads;
    
    if (maxThreads < threadCount)
      synchronized (workers) {
  while (maxThreads < threadCount) {
    ((TimePolicyWorker)workers.remove(0)).shutdown();
    threadCount--;
  }
      }
    else {
      synchronized (workers) {
  workers.notify();
      }
    }
  }

  /**
   * The first idle worker in list order takes the task. If none is idle, a new worker is created
   * while below the cap; otherwise it waits for a worker to finish or a config change.
   */
  private final void dispatchTask(TimePolicy task)  throws InterruptedException {
    TimePolicyWorker worker = null;
    while (true) {
      synchronized (workers) {
  Iterator it = workers.iterator();
  while (true) {
    if (it.hasNext()) {
      if (((TimePolicyWorker)it.next()).assignTask(task))
        return;
    }
    else if (threadCount < maxThreads) {
      // Names are numbered from the current count, so a number can repeat after the pool shrinks.
      worker = new TimePolicyWorker(++threadCount);
      workers.add(worker);
      worker.assignTask(task);
            return;
    }
    else {
      // All workers are busy: wait until one is done, then retry
      workers.wait();
      // Leaves the scan so a fresh iterator is taken, since the list may have changed during the
      // wait.
      break;
    }
        }
      }
    }
  }

  /**
   * Removes then re-adds because a task's position depends on its time. The notify makes the
   * scheduler recompute its wait.
   */
  protected void replaceTask(TimePolicy oldTask, TimePolicy newTask) {
    synchronized (scheduledTasks) {
      scheduledTasks.remove(oldTask);
      scheduledTasks.add(newTask);
      scheduledTasks.notify();
    }
  }

  public void run() {
    while (true) {
      try {
        dispatchTask(takeNextDueTask());
      }
      catch (InterruptedException e) {
        // Ignore and keep scheduling
      }
    }
  }

  /**
   * The lookup starts actionThreshold ms in the past, so a slightly late occurrence still counts.
   * Returns true even when a duplicate was only logged.
   */
  protected boolean scheduleTask(TimePolicy task) {
    long currentTime = System.currentTimeMillis() - actionThreshold;
    if ((!task.hasEventActions())||(task.getNextTime(currentTime, true) == -1)) {
      return false;
    }
    synchronized(scheduledTasks) {
      boolean result = scheduledTasks.add(task);
      if (TimePolicyManager.log.isActive())
  if (result)
          TimePolicyManager.log.println(TimePolicyManager.describeTask("Scheduled ", task));
        else
          TimePolicyManager.warnLog.println(
      new StringBuffer("Duplicate task ")
        .append(TimePolicyManager.describeOwner(task))
        .append(" was not added to scheduled events.").toString());
      scheduledTasks.notify();
    }
    return true;
  }

  /**
   * Marks every task read-only. Tasks inside their effective period are set to fire at once;
   * returns the tasks it did not add.
   */
  protected List scheduleTasks(Collection tasksList) {
    List unscheduledTasks = new ArrayList(tasksList.size());
    TimePolicy task;
    boolean notify = false;
    
    long currentTime = System.currentTimeMillis();
    long currentTimeWithThreshold = currentTime - actionThreshold;
    synchronized(scheduledTasks) {
      for (Iterator it = tasksList.iterator(); it.hasNext(); ) {
        task = (TimePolicy)it.next();
        task.setReadonly(true);
        if ((!task.hasEventActions())||((task.getNextTime(currentTimeWithThreshold, true) == -1) && !task.isWithinEffectivePeriod(currentTime))) {
          unscheduledTasks.add(task);
        }
        else {
          if (task.isWithinEffectivePeriod(currentTime))
            task.setNextTime(currentTime);
          notify = true;
          boolean result = scheduledTasks.add(task);
          if (TimePolicyManager.log.isActive())
      if (result)
              TimePolicyManager.log.println(TimePolicyManager.describeTask("Scheduled ", task));
            else
              TimePolicyManager.warnLog.println(
        new StringBuffer("Duplicate task ")
          .append(TimePolicyManager.describeOwner(task))
          .append(" was not added to scheduled events.").toString());
        }
      }
      if (notify)
        scheduledTasks.notify();
      return unscheduledTasks;
    }
  }

  /**
   * No notify, so the scheduler may wake at the old time and simply recheck.
   */
  protected boolean removeTask(TimePolicy task) {
    boolean value;
    synchronized (scheduledTasks) {
      value = scheduledTasks.remove(task);
    }
    return value;
  }

  protected void removeTasks(Collection tasks) {
    synchronized (scheduledTasks) {
      for (Iterator it = tasks.iterator(); it.hasNext(); )
  scheduledTasks.remove((TimePolicy)it.next());
    }
  }

  public long getActionThreshold() {
    return actionThreshold;
  }

  public long getPreparationTime() {
    return preparationTime;
  }

  private class TimePolicyWorker extends Thread {
    /**
     * Volatile because run() reads it outside the lock.
     */
    private volatile TimePolicy currentTask;
    private boolean stopRequested;

    public void run() {
      long currentTime;
      // After a stop request the loop continues until the current task is finished.
      while ((!stopRequested)||(currentTask != null)) {
        try {
          synchronized (this) {
            if (currentTask == null)
              wait();
          }
          if (currentTask != null) {
            currentTime = System.currentTimeMillis();
      if (TimePolicyManager.log.isActive())
              TimePolicyManager.log.println(TimePolicyManager.describeTask("About to execute ", currentTask));
            // Example: next time 10000, threshold 5000, now 15001 leads to onTaskMissed, and
            // perform is skipped.
            if (currentTask.getNextTime() + actionThreshold < currentTime) {
              manager.onTaskMissed(currentTask);
            }
            else {
              try {
                currentTask.perform();
                manager.onTaskPerformed(currentTask);
              }
              catch (Exception e) {
                manager.onTaskFailure(currentTask, e);
       }
            }
            // Cleared before notifying workers, so a waiting dispatcher finds this worker idle.
            clearTask();
            synchronized (workers) {
              workers.notify();
            }
          }
        }
        catch (InterruptedException e) {
          // Re-check the stop flag
        }
      }
    }

    protected synchronized void clearTask() {
      currentTask = null;
    }

    /**
     * Returns false while busy. The first assignment starts the thread; later ones wake its wait.
     */
    protected synchronized boolean assignTask(TimePolicy task) {
      if (currentTask != null)
        return false;
      currentTask = task;
      if (TimePolicyManager.log.isActive())
              TimePolicyManager.log.println(
          new StringBuffer()
            .append(TimePolicyManager.describeTask("Assigned task ", task))
        .append(" to worker ")
        .append(getName())
        .toString());
      if (!isAlive())
        start();
      else
        notify();
      return true;
    }

    /**
     * The interrupt breaks the wait; a busy worker still finishes its task first.
     */
    protected void shutdown() {
      stopRequested = true;
      interrupt();
    }

    private final void resetState() {
      currentTask = null;
      stopRequested = false;
    }

    private TimePolicyWorker(int id) {
      super();
      resetState();
      setName(new StringBuffer("TimePolicyWorker-").append(id).toString());
    }
  }

  private final void initialize() {
    scheduledTasks = new TreeSet();
    threadCount = 0;
    workers = new ArrayList();
  }

  /**
   * Daemon, so it does not keep the JVM alive. Configuration is loaded before start so the first
   * wait uses the configured preparation time.
   */
  protected TimePolicyScheduler(TimePolicyManager manager, Properties properties) {
    initialize();
    this.manager = manager;
    setDaemon(true);
    setName("TimePolicyScheduler");
    loadConfiguration(properties);
    start();
  }
}
