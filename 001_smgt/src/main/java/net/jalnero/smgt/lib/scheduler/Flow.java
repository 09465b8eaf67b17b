package net.jalnero.smgt.lib.scheduler;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * This class encapsulates a flow.
 *
 * It is a collection of jobs.
 *
 * A flow is simulated to run for a quantum of time for each job, when in fact
 * it runs job to completion.
 */
public class Flow {

    /**
     * Not synchronized itself. The schedulers call addJob and removeJob only while holding their
     * lock.
     */
    protected LinkedList queue;
    
    private int numberJobsQueued;
    private int numberJobsDequeued;
    private int queueTime; // The sum of time that the jobs spent on the queue.(10 ms units)
    private int jobTime; // The sum of time that the jobs spent running.(10 ms units)
                         // It is ok to lose resolution.
    
    private long age;
                 
    /**
     * Indicates whether the last job we inquired about was
     * added to flow
     */
    private volatile boolean cont = true;

    // The mechanism to track current job length.
    // This uses a moving average.
    private static final int ROLLING_AVG_SIZE = 20;
    private static final long DEFAULT_JOB_TIME = 10;
    private long currentJobTime;
    private long [] jobTimes;
    private int jobTimesSize; // The number of elements in the jobTimes array.
    private int jobTimesPtr;

    // A flow state object used by different thread schedulers.
    private Object flowState; 

    /*
     * A flow can be assigned an id. This can be useful to identify a flow
     * that is being constantly deleted and created.
     */
    private static int count = 0; // The class as a global count variable.
    private int flowId;

    
    public int size() {
        return queue.size();
    }

    /**
     * Insert a new job to the flow.(Unsynchronized)
     */
    protected void insertJob(Job job) {
        queue.addLast(job);
    }

    /**
     * Add a new job to the flow.
     */
    void addJob(Job job) {
        // cont becomes false when a job arrives at an empty queue, meaning the flow had drained.
        // isContinuous reports this once.
        if (queue.size() == 0)
            cont = false;
        insertJob(job);
        numberJobsQueued++;        
    }

    /**
     * Extract a job, from the flow.(unsynchronized)
     */
    protected Job extractJob() throws NoSuchElementException {
	return (Job) queue.removeFirst();
    }

    /**
     * Remove a job from the flow.
     */
    Job removeJob() {
	try {
	    Job job = extractJob();
	    numberJobsDequeued++;
	    // Counts in 10 ms units, rounded half up: an age of 14 ms adds 1, and 15 ms adds 2.
	    queueTime += (job.getAge() + 5) / 10;
	    age = job.getAge();
	    return job;

	} catch (NoSuchElementException e) {
	    // An empty queue resets age to 0 and returns null rather than throwing.
	    age = 0;
	    return null;
        }
    }

    /**
     * Get the number of jobs queued by all threads for this flow/
     */
    public int getNumberJobsQueued() {
        return numberJobsQueued;
    }
    
    /**
     * Get the number of jobs the flow have condemned(dequeued).
     */
    public int getNumberJobsDequeued() {
        return numberJobsDequeued;
    }


    public int getQueueTime() {
	return queueTime;
    }

    public int getJobTime() {
	return jobTime;
    }

    /**
     * Atomically check if this Flow has continuously
     *  supplied jobs since we last checked.
     *  Since we start off being continuous, always
     *  return true initially
     */
    public boolean isContinuous() {
	    // The value is read before the finally block sets cont back to true, so each call reports
	    // whether a drain happened since the previous call.
	    try {
		return cont;
	    }
	    finally {
		cont = true;
	    }
    }

    /**
     * Returns the age of the last job extracted from the queue. If no job
     * has been extracted, then the age is 0.
     */
    public long getAge() {
	return age;
    }

    Object getFlowState() {
	return flowState;
    }

    void setFlowState(Object o) {
	flowState = o;
    }

    /**
     * Update timing statistics for this Flow.
     */
    protected synchronized void updateJobTime(long newJobTime) {
	jobTime += (newJobTime + 5) / 10 ;
	// currentJobTime is the sum of the last 20 samples at most. Once 20 are stored, the oldest
	// one, at jobTimesPtr, is subtracted before it is overwritten. After 25 calls it holds samples
	// 6 to 25.
	currentJobTime += newJobTime;
	
	if (jobTimesSize >= ROLLING_AVG_SIZE) {
	    currentJobTime -= jobTimes[jobTimesPtr];
	} else {
	    jobTimesSize++;
	}

	jobTimes[jobTimesPtr++] = newJobTime;

	if (jobTimesPtr >= ROLLING_AVG_SIZE) {
	    jobTimesPtr = 0;	    
	}
    }	

    /**
     * Returns the average job time for this flow.
     */
    synchronized public long getAvgJobTime() {
	if (jobTimesSize == 0) {
	    // With no samples yet, a new flow still gets a nonzero length of 10.
	    return DEFAULT_JOB_TIME;
	}
	// Uses integer division: 3 samples summing to 50 give 16.
	return currentJobTime / jobTimesSize;
    }

   /**
    * Called by the channel after a job's run method returns.
    * The default implementation updates the timing statistics.
    * Flows which want to do more than
    * simple accounting would override this method.
    *
    * @param job the job just completed.
    *
    */
    public void jobDone(Job job, long elapsedTime) {
       updateJobTime(elapsedTime);
    }

    public int getFlowId() {
	return flowId;
    }

    public Flow() {
        queue = new LinkedList();
	jobTimes = new long[ROLLING_AVG_SIZE];
	// Ids come from one static counter shared by all flows, starting at 0.
	flowId = count++;
    }
}
