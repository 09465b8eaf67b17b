package net.jalnero.smgt.lib.redundancy;

import java.util.Set;

/**
 * The Citizen plays the role of voter in the leader election
 * algorithm used by the Redundancy library. The reason voter is not used
 * is that a Citizen is responsible for announcing the winner of
 * an election, so it also has the role of a broadcaster.
 *
 * @see	RedundancyManager
 */

public interface Citizen
{

// Operations

    public String getId();
    /**
     * Called once a poll is decided; winner is true only for a decision of 1.
     */
    public void announce(String electorId, boolean winner);
    /**
     * Returning true casts a 1 vote in the poll owned by electorId; false casts a 0 vote.
     */
    public boolean vote(String electorId, Set up, Set down, Set unreachable);
}
