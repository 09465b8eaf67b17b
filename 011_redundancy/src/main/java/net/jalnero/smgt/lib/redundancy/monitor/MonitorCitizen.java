package net.jalnero.smgt.lib.redundancy.monitor;

import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.redundancy.Citizen;

/**
 * A redundancy citizen implemented for use by the TMS Redundant Monitor.
 * <p>
 * A monitor is a redundant process that runs on multiple hosts, but only one
 * process of the set is active at a time. Leadership is determined by the
 * reachability of the candidates from the various hosts, and other in-community
 * leadership rules that are devised for the purpose of monitoring specifically.
 * </p>
 */
class MonitorCitizen implements Citizen {
	/**
	 * Wait used when a vote arrives for a candidate whose id sorts after the pending candidate: 15
	 * * 1000 = 15000 ms, against 5000 ms otherwise.
	 */
	private static final long DEF_STALLING_TIME = 15 * 1000L;

	private String myId;

	private LogWriter debug;

	private String currentLeader;

	private String pendingCandidate;

	public String getId() {
		return myId;
	}

	/**
	 * @param leader
	 *            the name of the candidate
	 * @param result
	 *            the result, where
	 *            <ul>
	 *            <li><code>true</code> means a change in leadership has been
	 *            made, and the new leader is the one specified.</li>
	 *            <li><code>false</code> means the specified candidate was not
	 *            elected.</li>
	 *            </ul>
	 * @see net.jalnero.smgt.lib.redundancy.Citizen#announce(java.lang.String,
	 *      boolean)
	 */
	public synchronized void announce(String leader, boolean result) {
		if (result) {
			currentLeader = leader;
			if (debug.isActive())
				debug.println("Candidate "+leader+" was elected");
		}
		else {
			if (debug.isActive())
				debug.println("Candidate "+leader+" was not elected");
			// A rejected candidate that held leadership is cleared to "", which vote treats as no
			// leader, so a later candidate can be accepted under full connectivity.
			if (leader.equals(currentLeader))
				currentLeader = "";
		}

		pendingCandidate = null;
		// Wakes one vote() stalled on the pending candidate so it goes on before its timeout.
		notify();
		return;
	}

	/**
	 * Votes for a new leader.
	 * <p>
	 * This implementation of the vote votes for the first candidate to be
	 * presented that is reachable from all members of the community, and whose
	 * id is not greater than the id of any pending candidate.
	 * </p>
	 * <p>
	 * I.e., the candidate with the lowest alphabetic id will be voted first.
	 * </p>
	 * 
	 * @param leader
	 *            the candidate
	 * @param up
	 *            the set of reachable citizens
	 * @param pending
	 *            the set of down citizens
	 * @param unreachable
	 *            the set of suspect citizens
	 * @return <code>true</code> if the candidate is accepted for leadership. <br>
	 *         <code>false</code> if not.
	 * 
	 * @see net.jalnero.smgt.lib.redundancy.Citizen#vote(java.lang.String,
	 *      java.util.Set, java.util.Set, java.util.Set)
	 */
	public synchronized boolean vote(String leader, Set up, Set pending,
			Set unreachable) {

		if (debug.isActive())
			debug.println("Vote requested: candidate: " + leader
					+ ", up: " + up + ", down: " + pending + ", unreachable: "
					+ unreachable + ", currentLeader: " + currentLeader);

		//
		// Fix the state to get to a consistent state
		//
		if (up.size() == 1)
			currentLeader = "";


		if (pending.contains(leader))
			return false;

		//
		// Wait for other candidates that are better than us to be tried first.
		//
		try {
			// wait releases this lock so announce() can run; it returns on notify or timeout
			// alike, and an interrupt also lets the vote go on.
			if (pendingCandidate != null
					&& leader.compareTo(pendingCandidate) > 0)
				wait(DEF_STALLING_TIME);
			else if (pendingCandidate != null)
				wait(5 * 1000L);
		}
		catch (InterruptedException e) {
		}

		// An unreachable candidate is refused while the current leader is still up.
		if (unreachable.contains(leader) && up.contains(currentLeader))
			return false;

		//
		// Partial connectivity
		//
		if (!unreachable.isEmpty() || pending.contains(currentLeader)) {
			// Recording the accepted candidate makes later votes stall behind it until announce()
			// clears it.
			pendingCandidate = leader;
			return true;
		}
		//
		// Total connectivity
		//
		else {
			// Under full connectivity only the sitting leader is accepted, or any candidate when
			// there is no leader.
			if (currentLeader.equals(leader) || currentLeader.length() == 0) {
				pendingCandidate = leader;
				return true;
			}
			else {
				return false;
			}
		}

	}

	public MonitorCitizen(String name) {
		myId = name;
		// Starts as "", meaning no leader, so the equals and length calls in vote() have a
		// non-null value.
		currentLeader = "";
		debug = LogWriter.getLogWriter("MonitorCitizen-" + name,
				(byte) 10);
	}

}
