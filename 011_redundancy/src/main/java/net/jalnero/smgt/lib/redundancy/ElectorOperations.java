package net.jalnero.smgt.lib.redundancy;

/**
 * The ElectorOperations interface is the CORBA interface implemented by invidual
 * Elector objects.
 *
 * @see	RedundancyManager
 */

public interface ElectorOperations
{

// Operations

    /**
     * Forwards ping information for a partner.
     *
     * @param electorId, the elector name of sender.
     */

    public void ping(String electorId);

    /**
     * Forwards partner state information for an elector.
     *
     * @param electorId, the elector name of sender.
     * @param partner, the name of the elector.
     * @param isAlive, whether the elector is alive as viewed by sender.
     */

    public void reportState(String electorId, String partner, boolean isAlive);

    /**
     * Forwards request for progress in a leader election.
     *
     * @param electorId, the elector name of sender.
     * @param leader, the elector competing for leadership.
     * @param round, the expected voting round.
     */

    public void gotoRound(String electorId, String leader, short round);

    /**
     * Forwards notification that the sender has decided a leader election.
     *
     * @param electorId, the elector name of sender.
     * @param leader, the elector competing for leadership.
     */

    public void reportDecided(String electorId, String leader);

}
