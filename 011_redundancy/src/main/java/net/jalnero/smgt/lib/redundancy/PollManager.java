package net.jalnero.smgt.lib.redundancy;

import java.util.HashSet;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * A class which manages one poll. It keeps track of the round reached, of
 * the participants that have sent goto() messages for it, of those that
 * have stopped and of those that have decided, and determines when a
 * decision on the leader can be made.
 */
final class PollManager {
        
	private static LogWriter debug = LogWriter.getLogWriter("PollManager", (byte) 10);

        /**
         * All participants of the community.
         */
	private Set all;

        /**
         * Participants that have sent valid goto() messages for the current round
         */
	private Set gotoCurRound;

        /**
         * Participants already stopped for this poll.
         */
	private Set stopped;

        /**
         * Participants that have reported decided.
         */
	private Set decided;

        /**
         * Participants we are waiting for after the current citizen has decided
         * on a leader.
         */
	private Set waitForDecided;

        /**
         * If true, {@link #isObsolete()} will always return true. It turns to true
         * once a decision has been made and every awaited participant has
         * reported decided.
         */
	private boolean isObsolete;

        /**
         * Current round in the manager.
         */
	private short round;

        /**
         * The round this manager has decided at, or -1 if no decision has
         * been made yet.
         */
	private short decisionRound;

        /**
         * Creates an instance of the object given the set of participants.
         * @param all Participants of the community
         */
	PollManager(Set all) {
		// waitForDecided stays null until a decision. isObsolete checks decisionRound first, so it
		// never reads waitForDecided before then.
		int size = all.size();
		gotoCurRound = new HashSet(size);
		decided      = new HashSet(size);
		stopped	     = new HashSet(size);
		this.all = all;
		round = 0;
		decisionRound = -1;
		isObsolete = false;
	}

        /**
         * Marks this poll as decided at round zero, waiting for every
         * participant not in the given set.
         * @param stoppedIds The peers which have stopped.
         */
	final void decided(Set stoppedIds) {
		// Valid only while no goto() has advanced the round. The assertion is checked only when
		// assertions are enabled.
		assert round == 0;
		decisionRound = 0;
		waitForDecided = new HashSet(all);
		waitForDecided.removeAll(stoppedIds);
		stopped.addAll(stoppedIds);
	}

        /**
         * Marks the given participant as decided.
         * @param decider The peer.
         */
	final void decided(String decider) {
		decided.add(decider);
		// Called for its side effect: it latches isObsolete once every awaited peer has reported.
		isObsolete();
	}
	
        /**
         * Returns true if this poll is completely obsolete, i.e. if a decision
         * has been made and all awaited participants have reported decided.
         * @return true if this poll can be erased.
         */
	final boolean isObsolete() {

		// Once true, this stays true until reset(), even if the sets change later.
		if (isObsolete) {
			return true;
		}
		else if (decisionRound >= 0 && decided.equals(waitForDecided)) {
			isObsolete = true;
			return true;
		}

		return false;
	}

        /**
         * Resets the state of this manager.
         */
	final void reset() {
		// waitForDecided is kept, but with decisionRound back at -1 it is not consulted.
		round = 0;
		decided.clear();
		decisionRound = -1;
		gotoCurRound.clear();
		isObsolete = false;
		stopped.clear();
	}

        /**
         * Informs the current round of this manager.
         * @return the current round of this manager.
         */
	final short getRound() {
		return round;
	}
	
        /**
         * Notifies this manager that a new goto(target, round) call has been 
         * received.
         * @param sourceId the source off the message.
         * @param round the round of this message.
         * @return true if a new round has been reached and no decision has
         * been made yet, so {@link #decide(Set)} should be called now.
         */
	final boolean gotoRound(String sourceId, short round) {
		// Stale rounds are ignored without touching any set.
		if (round < this.round) {
			return false;
		}
		
		// A goto shows the sender is active again, so it no longer counts as stopped.
		stopped.remove(sourceId);
		
		if (round > this.round) {
			
			this.round = round;
			
			// A higher round restarts the count with only the sender. At round 2, a goto(3) drops
			// every round-2 entry.
			gotoCurRound.clear();
			gotoCurRound.add(sourceId);
			
			if (decisionRound == -1) {
				return true;
			}
			
			// Once decided, peers that already reported decided count as joined in the new round,
			// and no new decide() is requested.
			gotoCurRound.addAll(decided);
			return false;
		}
		
		gotoCurRound.add(sourceId);
		
		return false;
	}

        /**
         * Checks if given the set participants who have stopped polling and
         * the sets of other active participants allows a decision on the leader.
         * @param currentlyStopped those participants who have stopped polling.
         * @return -1 if a decision cannot be made now, the round number
         * parity if it can.
         */
	final short decide(Set currentlyStopped) {
		
		if (debug.isActive()) {
			debug.println(new StringBuffer("Attempting to decide: round=").
				append(round).append("; stopped=").append(stopped).
				append("; gotoRound=").append(gotoCurRound).append("; decided=").
				append(decided).append("; all=").append(all).
				append("; currently stopped=").append(currentlyStopped).toString());
		}
		
		if (decisionRound != -1) {
			if (debug.isActive()) {
				debug.println(new StringBuffer("Already decided on round ").append(decisionRound).
					toString());
			}
			// After a decision, peers that stop are dropped from both sets so isObsolete can still
			// become true.
			waitForDecided.removeAll(currentlyStopped);
			decided.removeAll(currentlyStopped);
			return -1;
		}			

		stopped.addAll(currentlyStopped);
		
		// A decision needs every member accounted for as stopped, decided or present in the
		// current round.
		Set joined = new HashSet(stopped);
		joined.addAll(decided);
		joined.addAll(gotoCurRound);

		if (joined.equals(all)) {
			decisionRound = round;
			waitForDecided = new HashSet(all);
			waitForDecided.removeAll(stopped);
			// Only the parity is returned: round 3 gives 1, round 4 gives 0.
			return (short) (round % 2);
		}
		
		return -1;
	}

}//~class PollManager
