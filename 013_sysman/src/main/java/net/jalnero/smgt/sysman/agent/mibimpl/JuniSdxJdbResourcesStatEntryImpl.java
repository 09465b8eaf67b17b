/*
 * Holds one row of resource statistics for a directory server, and its setters write the inherited
 * column fields that the base row reports. The table code stamps the row with the time of the
 * refresh that last filled it and removes rows whose stamp falls behind the latest refresh.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.agent.basemibimpl.JuniSdxJdbResourcesStatEntry;

public class JuniSdxJdbResourcesStatEntryImpl extends JuniSdxJdbResourcesStatEntry {
    /**
     * Starts at 0, so a row that is created but never filled is older than any refresh time and is
     * removed at the end of its first pass.
     */
    private long m_lastUpdatedTime;
    
    /** Creates a new instance of JuniSdxJdbResourcesStatEntryImpl */
    public JuniSdxJdbResourcesStatEntryImpl(int jdbIndex) {
        super(jdbIndex);
    }
    
    public void set_juniSdxJdbActiveThreads(long threads) {
        juniSdxJdbActiveThreads = threads;
    }
    
    public void set_juniSdxJdbCurrentConnections(long connections) {
        juniSdxJdbCurrentConnections = connections;
    }
    
    public void set_juniSdxJdbTotalConnections(long connections) {
        juniSdxJdbTotalConnections = connections;
    }
    
    public void set_juniSdxJdbDtableSize(int size) {
        juniSdxJdbDtableSize = size;
    }
    
    public void set_juniSdxJdbReadWaiters(long readers) {
        juniSdxJdbReadWaiters = readers;
    }
    
    public void set_juniSdxJdbOpsInitiated(long ops) {
        juniSdxJdbOpsInitiated = ops;
    }
    
    public void set_juniSdxJdbOpsCompleted(long ops) {
        juniSdxJdbOpsCompleted = ops;
    }
    
    public void set_juniSdxJdbEntriesSent(long sent) {
        juniSdxJdbEntriesSent = sent;
    }
    
    public void set_juniSdxJdbBytesSent(long sent) {
        juniSdxJdbBytesSent = sent;
    }
    
    public void set_lastUpdateTime(long updateTime) {
        m_lastUpdatedTime = updateTime;
    }
    
    public long get_lastUpdateTime() {
        return m_lastUpdatedTime;
    }
    
}
