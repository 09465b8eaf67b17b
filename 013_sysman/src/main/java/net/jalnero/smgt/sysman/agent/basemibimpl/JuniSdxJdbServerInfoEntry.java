package net.jalnero.smgt.sysman.agent.basemibimpl;

import jax.AgentXEntry;

/**
 * A row of juniSdxJdbServerInfoTable: the version, mode and up time of each JDB.
 * Its instance is the JDB index (its slot).
 * The values are set by JuniSdxJdbServerInfoEntryImpl.
 */
public class JuniSdxJdbServerInfoEntry extends AgentXEntry {

    protected int juniSdxJdbIndex;
    protected byte[] juniSdxJdbServerVersion = new byte[0];
    protected int juniSdxJdbMode;
    protected long juniSdxJdbUpTime;

    public JuniSdxJdbServerInfoEntry(int juniSdxJdbIndex) {
        this.juniSdxJdbIndex = juniSdxJdbIndex;
        instance.append(juniSdxJdbIndex);
    }

    public int get_juniSdxJdbIndex() {
        return juniSdxJdbIndex;
    }

    public byte[] get_juniSdxJdbServerVersion() {
        return juniSdxJdbServerVersion;
    }

    public int get_juniSdxJdbMode() {
        return juniSdxJdbMode;
    }

    public long get_juniSdxJdbUpTime() {
        return juniSdxJdbUpTime;
    }
}
