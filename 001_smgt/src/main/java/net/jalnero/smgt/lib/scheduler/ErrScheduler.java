package net.jalnero.smgt.lib.scheduler;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The Error Scheduler is a round-robin scheduler over the runnable flows.
 *
 * A flow is runnable if it has queued jobs.
 * 
 * Each flow gets an allowance per round; the amount by which a flow exceeded
 * its allowance (its SC) reduces its allowance in the next round.
 */
public class ErrScheduler extends UnboundedChannel {
    
    // Set of flows that are runnable.
    private LinkedHashSet active;
    private Flow curFlow = null;
    private long curAllowance = 0;
    private long curSent = 0;
    /**
     * Counts the flows still to visit in this round. A new round starts at 0 and is sized to the
     * active set at that moment.
     */
    private int rrVisitCount = 0;
    private long maxSC = 0;
    /**
     * The largest overshoot seen in the previous round. It sets every allowance in the current
     * round.
     */
    private long previousMaxSC = 0;

    /**
     * Inserts a new job for a flow.
     *
     * The SC of a flow that was not runnable is reset and the flow is marked runnable.
     */
    protected void insert(Job job) {
	Flow theFlow = job.getFlow();
	synchronized (lock) {
	    
	    theFlow.addJob(job);

	    FlowState fs = (FlowState) theFlow.getFlowState();
	    if (fs == null) {
		fs = new FlowState();
		theFlow.setFlowState(fs);
	    }

	    // If this flow has just become active, set the p.SC to be 0.
	    if (theFlow.size() == 1)
		fs.setSC(0);
	    // active is a set, so adding a flow that is already runnable keeps its place in the
	    // rotation.
	    active.add(theFlow);
	}
    }

    /**
     * Extract a job to schedule.
     *
     * A job is extracted from a queue. A flow that still has jobs is put back
     * at the end of the active queue.
     * 
     * Tracks the maximum SC of the round.
     */
    protected Job extract() {
	synchronized (lock) {
	    Job extractedJob;

	    do {

		if (curFlow == null) {
		    // A round-robin round is complete
		    if (rrVisitCount == 0) {
			rrVisitCount = active.size();
			// If there are no flows, return null.
			if (rrVisitCount == 0) {
			    return null;
			}   
			// Swap the maxSC.
			previousMaxSC = maxSC;
			maxSC = 0;
		    }
		
		    Iterator activeIt = active.iterator();
		    curFlow = (Flow) activeIt.next();
		    // The flow leaves the set while it is served; a flow with jobs left is re-added at the
		    // tail below.
		    activeIt.remove();

		    // Compute the allowance for the flow in the next round-robin round.
		    FlowState fs = (FlowState) curFlow.getFlowState();
		    // Example: previousMaxSC 30 and SC 10 give an allowance of 21. A flow that overshot by
		    // the round maximum gets 1.
		    curAllowance = previousMaxSC - fs.getSC() + 1;
		    curSent = 0;
		}
	
		extractedJob = curFlow.removeJob();
		if (extractedJob != null) {
		    curSent += extractedJob.getLength();
		}

		// Record by how much the flow exceeded its allowance.
		if ((extractedJob == null) || (curSent >= curAllowance)) {
		    // This value is negative when the queue ran dry first. For example, allowance 21 and
		    // sent 15 give SC -6, which raises the next allowance to previousMaxSC + 7.
		    long jobTime = curSent - curAllowance;
		
		    FlowState fs = (FlowState) curFlow.getFlowState();
		    fs.setSC(jobTime);

		    if (jobTime > maxSC) 
			maxSC = jobTime;

		    if (curFlow.size() != 0) {
			active.add(curFlow);
		    }

		    rrVisitCount--;
		    curFlow = null;
		}

	    } while (extractedJob == null);

	    return extractedJob;
	}
    }

    public ErrScheduler() {
	super(new LinkedHashSet());
	// The LinkedHashSet is both the lock and the active set. Its insertion order is the
	// round-robin order.
	active = (LinkedHashSet) lock;
    }

    /**
     * The per-flow state that the Error Scheduler needs to maintain.
     */
    private static class FlowState {
	private long sc;

	long getSC() {
	    return sc;
	}

	void setSC(long sc) {
	    this.sc = sc;
	}
    }
}
