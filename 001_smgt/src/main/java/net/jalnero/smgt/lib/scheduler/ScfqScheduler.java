package net.jalnero.smgt.lib.scheduler;

import EDU.oswego.cs.dl.util.concurrent.Heap;

import java.util.Comparator;

/**
 * This implemented the Self-Clocked Fair Queueing(SCFQ) scheduler.
 */

public class ScfqScheduler extends UnboundedChannel {
    private long curVirtualTime;
    private Heap active;

    /**
     * Insert a job
     */
    protected void insert(Job job) {
	synchronized (lock) {

	    // Get the flow of the job.
	    Flow theFlow = job.getFlow();

	    // Get the current priority and pTag.
            FlowState fs = (FlowState) theFlow.getFlowState();
            if (fs == null) {
                fs = new FlowState();
                theFlow.setFlowState(fs);
            }
	    // Get the tag of the job. It depends on the virtual time for the SCFQ server and the
	    // finish tag of the last queued job.
	    long jobTag = Math.max(fs.getPTag(), curVirtualTime);
	    jobTag += job.getLength();
	    job.setTag(jobTag);

	    fs.setPTag(jobTag);

	    // A flow enters the heap only when this job finds its queue empty, so it is in the heap at
	    // most once, with its first job's tag as priority.
	    if (theFlow.size() == 0) {
		fs.setPriority(jobTag);
		active.insert(theFlow);
	    }

	    theFlow.addJob(job);
	}
    }

    protected Job extract() {
	synchronized (lock) {
	    Flow theFlow = (Flow) active.extract();
	    if (theFlow != null) {
		Job job = theFlow.removeJob();

		// Get the finish tag of the job.
		if (job != null) {
		    long finishTag = job.getTag();
		    // Virtual time advances to the served job's finish tag and never decreases.
		    curVirtualTime = Math.max(finishTag, curVirtualTime);
		}

		// Set the priority for the next selection.
		if (theFlow.size() > 0) {
		    FlowState fs = (FlowState) theFlow.getFlowState();
		    // A flow with jobs left is requeued at virtual time plus its average length, not at
		    // its next job's stored tag.
		    fs.setPriority(curVirtualTime + theFlow.getAvgJobTime());
		    active.insert(theFlow);
		}

		return job;
	    }
	    return null;
	}
    }

    public ScfqScheduler() 
    {
	// The Heap is both the lock and the active set, ordered by FlowComparator, with a starting
	// capacity of 100.
	super(new Heap(100, new FlowComparator()));
	active = (Heap) lock;
    }

    /**
     * The per-flow state required by the SCFQ scheduler.
     * It contains the priority for scheduling next time. The priority is updated
     * each time when a new job is extract from the flow.
     * 
     * It also contains the finish tag for the last queued job. The pTag is
     * updated whenever a new job is queued.
     */
    private static class FlowState {
	private long priority;
	private long pTag;
	
	long getPriority() { return priority;}
	void setPriority(long len) { priority = len; }
	void setPTag(long tag) { pTag = tag; }
	long getPTag() { return pTag; }

        private final void initFields() {
            priority = 0;
            pTag = 0;
        }

        FlowState() {
            initFields();
        }
    }
    
    private static class FlowComparator implements Comparator {

	/**
	 * Return an integer less than, equal to or greater than 0, if the first
	 * argument has higher, the same, or lower priority compared with the second
	 * argument.
	 */
	public int compare(Object theObj1, Object theObj2) {
	    // A smaller value sorts first and is extracted first. Priority is set only while a flow is
	    // outside the heap, so the ordering stays valid.
	    long val1 = ((FlowState) ((Flow) theObj1).getFlowState()).getPriority();
	    long val2 = ((FlowState) ((Flow) theObj2).getFlowState()).getPriority();

	    // The first one has smaller priority. The fast to compare case.
	    if(val1 < val2) return -1;

	    // The first one has large pirority. The fast to compare case.
	    if(val1 > val2) return 1;

	    // It seems that they are the same.
	    return 0;
	}
    }
}
