package net.jalnero.smgt.lib.scheduler;

public abstract class Job implements Runnable {

    protected Flow flow; // Flow it belongs to.
    protected long startTime; // Time that this job was created.

    private long tag; // A tag for this job. The initial value set to it is 0.
    
    private UnboundedChannel scheduler;


    // Define this to do the job.
    protected abstract void runJob();


    /*
     * This method instruments the job with timing information
     * on behalf of the Flow
     * that it belongs to. If ever there was any extra book-
     * keeping that absolutely needed
     * to be done, one could override this method, but
     * a better solution might be to override Flow.jobDone()
     */
    public final  void run() {
	
	// Run the job's code.
	long startTime = System.currentTimeMillis();
	// finally makes sure the flow statistics and the scheduler wakeup happen even when runJob
	// throws.
	try {
	    runJob();
	} finally {
	    // The local startTime measures only runJob. The field set at construction is unchanged.
	    flow.jobDone(this, System.currentTimeMillis() - startTime);
	    if (scheduler != null) {
		scheduler.jobDone();
	    }
	}
    }

    final void assignScheduler(UnboundedChannel scheduler) {
	this.scheduler = scheduler;
    }

    public long getLength() {
	// Schedulers size a job by its flow's average run time, not by this job's own.
	return flow.getAvgJobTime();
    }

    public Flow getFlow() {
	return flow;
    }

    public long getAge() {
	// Measured from construction, so it includes the time spent queued.
	return System.currentTimeMillis() - startTime;
    }


    /**
     * Warning - do not use this function directly, unless you
     * understand exactly the fair scheduling algorithm you're using
     */
    public void setTag(long tag) {
	this.tag = tag;
    }

    public long getTag() {
	return tag;
    }

    protected Job(Flow flow) {
        this.flow = flow;
	startTime = System.currentTimeMillis();
    }
}
