/*
 * Measures wall-clock milliseconds for one job and its phases (policy engine, processing, default
 * policies, session DEC, service DEC, router time) with PhaseTimer objects. Each PhaseTimer adds
 * up the time between a start and a stop. A job opens with start, which sets the label, starts the
 * total timer and clears the idle flag. Phase methods then start and stop single timers, stopAll
 * closes the ones still running at one shared timestamp, toString reports totals and shares, and
 * reset makes the object idle for the next job. An empty label marks user-initiated work, whose
 * total is the sum of the phase timers rather than the total timer.
 */
package net.jalnero.smgt.sae.router.junose;

import java.text.DecimalFormat;

import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.Handle;

public class JobTimings {

	// ---------------------------- general timing methods

	void reset() { 
		// Restores the same state initFields sets up but reuses the timer objects; a field left
		// out here would carry its value into the next job's report.
		description = NO_LABEL;
		idle = true;
		
		// this must update ALL fields and timers
		totalTimer.reset();
		policyEngineTimer.reset();
		processingTimer.reset();
		defaultPoliciesTimer.reset();
		sessionDecTimer.reset();
		serviceDecTimer.reset();
		routerTimer.reset();

		handle = null;
		queueAge = 0L;
		queueSize = 0;
		jobAge = 0L;
	}

	/**
	 * With a null handle, toString leaves out the handle, job age, queue age and queue size.
	 */
	void start(String label) { 
		// start without handler job data
		start(label, null, 0, 0L, 0);
	}
	
	/**
	 * The first long is the job age and the second the queue age; swapping them swaps the two
	 * values in the report.
	 */
	void start(String label, Handle h, long jobAge, long age, int queue) {  
		description = label;
		totalTimer.start(); 
		idle = false; 
		handle = h;
		queueAge = age;
		this.jobAge = jobAge;
		queueSize = queue;
	}
	
	void stopAll() { 
		// One timestamp makes all timers end at the same instant; timers that were never started
		// have a zero start and are skipped by PhaseTimer.stop.
		final long now = System.currentTimeMillis();
		totalTimer.stop(now);
		policyEngineTimer.stop(now); 
		processingTimer.stop(now);
		defaultPoliciesTimer.stop(now);
		sessionDecTimer.stop(now);
		serviceDecTimer.stop(now);
		routerTimer.stop(now);
	}

	// ---------------------------- phase-based timing methods

	public void startPolicyEngine() { policyEngineTimer.start(); }
	public void stopPolicyEngine(long now) { policyEngineTimer.stop(now); }
	
	/**
	 * setStart rejects a non-positive time, which start() would never produce.
	 */
	public void startProcessing() { processingTimer.setStart(System.currentTimeMillis()); }
	public void setProcessingStart(long now) { processingTimer.setStart(now); }
	void stopProcessingNow() { processingTimer.stopNow(); }
	void stopProcessing(long now) { processingTimer.stop(now); }
	
	void startDefaultPolicies() { defaultPoliciesTimer.start(); }
	void setDefaultPoliciesStart(long now) { defaultPoliciesTimer.setStart(now); }
	void stopDefaultPoliciesNow() { defaultPoliciesTimer.stopNow(); }
	public void stopDefaultPolicies(long now) { defaultPoliciesTimer.stop(now); }
	
	void startSessionDec() { sessionDecTimer.start(); }
	void setSessionDecStart(long now) { sessionDecTimer.setStart(now); }
	void stopSessionDecNow() { sessionDecTimer.stopNow(); }
	
	void stopRouterTimeNow() { routerTimer.stopNow(); }
	
	void startServiceDec() { serviceDecTimer.start(); }
	void setServiceDecStart(long now) { serviceDecTimer.setStart(now); }
	void stopServiceDecNow() { serviceDecTimer.stopNow(); }
	void stopServiceDec(long now) { serviceDecTimer.stop(now); }
	
	void startRouterTime() { routerTimer.start(); }

	// ---------------------------- state based methods

	boolean isUserInitiated() { 
		boolean result = false;
		// Compares references, so it holds when description is the NO_LABEL constant (or the same
		// interned empty literal), as after construction, reset or start(String) with that
		// constant.
		if (this.description == NO_LABEL) {
			result = true;
		}
		return (result);
	}
	
	boolean isIdle() { return(this.idle); }

	// ---------------------------- helpers
	
	// calculate the sum of the phase timers
	private final long sumPhaseTimes() {
		// The total timer is left out, so this is only the time spent inside the six phases.
		long result = 0L;
		result += policyEngineTimer.getTotal();
		result += defaultPoliciesTimer.getTotal();
		result += processingTimer.getTotal();
		result += routerTimer.getTotal();
		result += serviceDecTimer.getTotal();
		result += sessionDecTimer.getTotal();
		return (result); 
	}

	// format timing information
	public String toString() {
		StringBuffer buf = new StringBuffer();
		double total = 0.0D;

		if (isUserInitiated()) {
			// user initiated job
			buf.append("User-initiated processing: ");
			// For user work the phase sum is the total, so phases of 30 ms and 70 ms give total
			// 100 and shares 30.0% and 70.0%.
			total = sumPhaseTimes();
		} else {
			// regular event handler job
			buf.append(description).append(" processing ");
			if (handle != null) {
				buf.append("Handle(").append(COPSUtil.byteArrayToString(handle.getHandle())).append(')');
				buf.append(", job_age(").append(jobAge).append("ms)");
				buf.append(", queue_age(").append(queueAge).append("ms)");
				buf.append(", queue_size(").append(queueSize).append("jobs)");
			}
			buf.append(": ");
			// For handler jobs the total covers the whole job, so the phase shares can add up to
			// less than 100%.
			total = totalTimer.getTotal();
		}
		buf.append("total = ").append(total).append("ms, ").append("(100.0%);");

		// Guards the divisions below; with a zero total every share is printed as 0.0%.
		if ( total != 0.0D ) {

			// The long total is divided by the double total, so 25 ms of 200 ms gives 0.125,
			// formatted as 12.5%.
			buf.append(" policy_engine = ").append(policyEngineTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( policyEngineTimer.getTotal() / total)).append(");");
			buf.append(" processing = ").append(processingTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( processingTimer.getTotal() / total)).append(");");
			buf.append(" service_DEC = ").append(serviceDecTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( serviceDecTimer.getTotal() / total)).append(");");
			buf.append(" default_policies_DEC = ").append(defaultPoliciesTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( defaultPoliciesTimer.getTotal() / total)).append(");");
			buf.append(" session_DEC = ").append(sessionDecTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( sessionDecTimer.getTotal() / total)).append(");");
			buf.append(" router_time = ").append(routerTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( routerTimer.getTotal() / total)).append(")");
			
		} else {
			
			buf.append(" policy_engine = ").append(policyEngineTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( 0L )).append(");");
			buf.append(" processing = ").append(processingTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( 0L )).append(");");
			buf.append(" service_DEC = ").append(serviceDecTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( 0L )).append(");");
			buf.append(" default_policies_DEC = ").append(defaultPoliciesTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( 0L )).append(");");
			buf.append(" session_DEC = ").append(sessionDecTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( 0L )).append(");");
			buf.append(" router_time = ").append(routerTimer.getTotal()).append(" ms, (").append(PERCENT_FORMAT.format( 0L )).append(")");
			
		}
		return (buf.toString());
	}

	
	// timers for timing different operations
	private PhaseTimer totalTimer;
	private PhaseTimer policyEngineTimer;
	private PhaseTimer defaultPoliciesTimer;
	private PhaseTimer processingTimer;
	private PhaseTimer sessionDecTimer;
	private PhaseTimer serviceDecTimer;
	private PhaseTimer routerTimer;
	
	// optional timing data if this a a handler job
	private String description;
	private boolean idle;
	private Handle handle;
	private long queueAge;
	private long jobAge;
	
	private int queueSize;

	/**
	 * The % in the pattern multiplies the fraction by 100 and keeps one decimal.
	 */
	private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("0.0%");
	
	/**
	 * Called only from the constructor; reset clears these values later without replacing the
	 * timers.
	 */
	private final void initFields() { 		
		totalTimer = new JobTimings.PhaseTimer();
		policyEngineTimer = new JobTimings.PhaseTimer();
		defaultPoliciesTimer = new JobTimings.PhaseTimer();
		processingTimer = new JobTimings.PhaseTimer();
		sessionDecTimer = new JobTimings.PhaseTimer();
		serviceDecTimer = new JobTimings.PhaseTimer();
		routerTimer = new JobTimings.PhaseTimer();
		description = NO_LABEL;
		idle = true;
	}
	
	public JobTimings() {
		initFields();
	}

	 static final String MSG_REQ = "REQ";			// label for REQ messages
	 static final String MSG_DRQ = "DRQ";			// label for DRQ messages
	 static final String MSG_RPT = "RPT";			// label for RPT messages
	 static final String MSG_SSC = "SSC";			// label for SSC messages
	static final String MSG_POST_SYNC = "PostSync";	// label for Post Synchronization
	/**
	 * Empty label used as the marker for user-initiated work and idle state; isUserInitiated
	 * compares against this exact reference.
	 */
	static final String NO_LABEL = "";


	// timer to track different phases of request processing
	static class PhaseTimer {
		/**
		 * A zero start means the timer is not running.
		 */
		private long startTime;
		private long totalTime;
		
		void reset() { startTime = 0L; totalTime = 0L; }
		/**
		 * Overwrites any running start without adding the elapsed time, so a second start discards
		 * the first interval.
		 */
		void start() { startTime = System.currentTimeMillis(); }
		void setStart(long now) { 
			// Zero is the not-running marker, so a start of zero or less would make stop ignore
			// the interval.
			if (now <= 0L) { throw new AssertionError("Now must be positive"); }
			startTime = now; 
		}
		/**
		 * Adds the elapsed time and clears the start, so a second stop adds nothing; a start at
		 * 1000 and a stop at 1250 adds 250.
		 */
		void stop(long now) { if (startTime == 0) return; totalTime += (now - startTime); startTime = 0; }
		void stopNow() { stop(System.currentTimeMillis()); }
		long getTotal() { return totalTime; }
		PhaseTimer() { reset(); }
		public String toString() { return ("total = " + totalTime + ", start = " + startTime); }
	}
}
