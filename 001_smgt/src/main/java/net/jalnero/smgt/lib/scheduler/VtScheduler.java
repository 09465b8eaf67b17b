package net.jalnero.smgt.lib.scheduler;

import EDU.oswego.cs.dl.util.concurrent.Heap;

import java.util.Comparator;

/**
 * This implemented the Virtual Time(VT) scheduler.
 */

public class VtScheduler extends UnboundedChannel {

        private Heap active;


	/**
	 * Insert a job
	 */
	protected void insert(Job job) {
	    synchronized (lock) {

		Flow theFlow = job.getFlow();

		// A flow enters the heap only when this job finds its queue empty, so it is never in the
		// heap twice.
		if (theFlow.size() == 0) {
		    FlowState fs = (FlowState) theFlow.getFlowState();
		    if (fs == null) {
			fs = new FlowState();
			theFlow.setFlowState(fs);
			// Starting at 0 lets the max below pick the current time.
			fs.setPriority(0);
		    }
		    // Clamping to the current time stops an idle flow from banking credit. For example,
		    // last priority 1000 and now 5000 give 5000.
		    fs.setPriority(Math.max(System.currentTimeMillis(), fs.getPriority()));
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
		    FlowState fs = (FlowState) theFlow.getFlowState();
		    // Each dequeue pushes the priority one average job time past max(now, previous). For
		    // example, previous 5000, now 4990 and average 10 give 5010.
		    fs.setPriority(Math.max(System.currentTimeMillis(), fs.getPriority()) + theFlow.getAvgJobTime());

		    if (theFlow.size() > 0){
			active.insert(theFlow);
		    }

		    return job;
		}
		
		return null;
	    }
	}

	public VtScheduler() {
		super(new Heap(100, new FlowComparator()));
		
		active = (Heap) lock;
	}


    /**
     * The per-flow state required by the virtual time realization scheduler.
     * It contains the priority for scheduling next time. The priority is updated
     * each time when a new job is extract from the flow.
     * 
     */
    private static class FlowState {
	private long priority;
	
	long getPriority() { return priority;}
	void setPriority(long len) { priority = len; }
	
    }

    private static class FlowComparator implements Comparator {

	/**
	 * Return an integer less than, equal to or greater than 0, if the first
	 * argument has higher, the same, or lower priority compared with the second
	 * argument.
	 */
	public int compare(Object theObj1, Object theObj2) {
	    // The earliest priority time is extracted first.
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
