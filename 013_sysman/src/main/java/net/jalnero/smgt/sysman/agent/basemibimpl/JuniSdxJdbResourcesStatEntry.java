/*
 * Holds one row of resource statistics, indexed only by the JDB index, which the constructor
 * stores and appends to the inherited instance. The nine value fields start at zero and are
 * protected so other code can fill them in, and the getters only read them.
 */
package net.jalnero.smgt.sysman.agent.basemibimpl;

import jax.AgentXEntry;

/**
 * A row of juniSdxJdbResourcesStatTable: the resource statistics of each JDB (its cn=monitor entry).
 * Its instance is the JDB index (its slot).
 * The values are set by JuniSdxJdbResourcesStatEntryImpl.
 */
public class JuniSdxJdbResourcesStatEntry extends AgentXEntry {

    /**
     * Serves both as column 1 and as the row's whole OID suffix.
     */
    protected int juniSdxJdbIndex;
    /**
     * Long, so it can hold the unsigned 32-bit range of the Gauge32 and Counter32 columns.
     */
    protected long juniSdxJdbActiveThreads;
    protected long juniSdxJdbCurrentConnections;
    protected long juniSdxJdbTotalConnections;
    /**
     * The only int value besides the index, and the table reports it as INTEGER.
     */
    protected int juniSdxJdbDtableSize;
    protected long juniSdxJdbReadWaiters;
    protected long juniSdxJdbOpsInitiated;
    protected long juniSdxJdbOpsCompleted;
    protected long juniSdxJdbEntriesSent;
    protected long juniSdxJdbBytesSent;

    public JuniSdxJdbResourcesStatEntry(int juniSdxJdbIndex) {
        this.juniSdxJdbIndex = juniSdxJdbIndex;
        // Example: index 4 gives the instance the single sub-identifier 4.
        instance.append(juniSdxJdbIndex);
    }

    public int get_juniSdxJdbIndex() {
        return juniSdxJdbIndex;
    }

    public long get_juniSdxJdbActiveThreads() {
        return juniSdxJdbActiveThreads;
    }

    public long get_juniSdxJdbCurrentConnections() {
        return juniSdxJdbCurrentConnections;
    }

    public long get_juniSdxJdbTotalConnections() {
        return juniSdxJdbTotalConnections;
    }

    public int get_juniSdxJdbDtableSize() {
        return juniSdxJdbDtableSize;
    }

    public long get_juniSdxJdbReadWaiters() {
        return juniSdxJdbReadWaiters;
    }

    public long get_juniSdxJdbOpsInitiated() {
        return juniSdxJdbOpsInitiated;
    }

    public long get_juniSdxJdbOpsCompleted() {
        return juniSdxJdbOpsCompleted;
    }

    public long get_juniSdxJdbEntriesSent() {
        return juniSdxJdbEntriesSent;
    }

    public long get_juniSdxJdbBytesSent() {
        return juniSdxJdbBytesSent;
    }
}
