/*
 * Holds one community table row: three index values fixed by the constructor, and five value
 * fields that stay at their defaults until code in the package or a subclass assigns them. The
 * constructor appends the index values to the inherited instance in a fixed order, and the table
 * uses that instance to address each cell of the row. The getters return the stored values, and
 * the byte arrays are handed out without copying.
 */
package net.jalnero.smgt.sysman.agent.basemibimpl;

import jax.AgentXEntry;

/**
 * A row of juniSdxJdbCommunityTable: the replication agreements
 * between each JDB and its community neighbors.
 * Its instance is the JDB index, the neighbor name and the replication direction.
 * The values are set by JuniSdxJdbCommunityEntryImpl.
 */
public class JuniSdxJdbCommunityEntry extends AgentXEntry {

    protected int juniSdxJdbIndex;
    protected byte[] juniSdxJdbNeighbor = new byte[0];
    protected int juniSdxJdbReplicationDirection;
    protected int juniSdxJdbNeighborRole;
    protected long juniSdxJdbChangesSent;
    /**
     * Empty arrays by default, so status and start time read as zero-length octet strings until
     * they are set.
     */
    protected byte[] juniSdxJdbLastStatus = new byte[0];
    protected byte[] juniSdxJdbLastUpdateStartTime = new byte[0];
    protected int juniSdxJdbLastUpdateDuration;

    public JuniSdxJdbCommunityEntry(int juniSdxJdbIndex, byte[] juniSdxJdbNeighbor,
            int juniSdxJdbReplicationDirection) {
        this.juniSdxJdbIndex = juniSdxJdbIndex;
        this.juniSdxJdbNeighbor = juniSdxJdbNeighbor;
        this.juniSdxJdbReplicationDirection = juniSdxJdbReplicationDirection;
        // The append order (index, neighbor, direction) sets the index order of the row's OID
        // suffix, so it must match the table definition.
        instance.append(juniSdxJdbIndex);
        instance.append(juniSdxJdbNeighbor);
        instance.append(juniSdxJdbReplicationDirection);
    }

    public int get_juniSdxJdbIndex() {
        return juniSdxJdbIndex;
    }

    public byte[] get_juniSdxJdbNeighbor() {
        // Returns the array the constructor was given, so a change made through it alters the row.
        return juniSdxJdbNeighbor;
    }

    public int get_juniSdxJdbReplicationDirection() {
        return juniSdxJdbReplicationDirection;
    }

    public int get_juniSdxJdbNeighborRole() {
        return juniSdxJdbNeighborRole;
    }

    /**
     * Kept as long so it can hold the full unsigned range that the table reports as Counter32.
     */
    public long get_juniSdxJdbChangesSent() {
        return juniSdxJdbChangesSent;
    }

    public byte[] get_juniSdxJdbLastStatus() {
        return juniSdxJdbLastStatus;
    }

    public byte[] get_juniSdxJdbLastUpdateStartTime() {
        return juniSdxJdbLastUpdateStartTime;
    }

    public int get_juniSdxJdbLastUpdateDuration() {
        return juniSdxJdbLastUpdateDuration;
    }
}
