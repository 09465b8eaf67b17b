/*
 * Holds one row of operation counters, indexed only by the JDB index, which the constructor both
 * stores and appends to the inherited instance. The twenty counter fields start at zero and are
 * protected, so code in the package or a subclass fills them in; the getters only read them. The
 * table reads each value through the matching getter.
 */
package net.jalnero.smgt.sysman.agent.basemibimpl;

import jax.AgentXEntry;

/**
 * A row of juniSdxJdbOperationTable: the operation counters of each JDB (its cn=snmp,cn=monitor entry).
 * Its instance is the JDB index (its slot).
 * The values are set by JuniSdxJdbOperationEntryImpl.
 */
public class JuniSdxJdbOperationEntry extends AgentXEntry {

    /**
     * Serves both as column 1 and as the row's whole OID suffix.
     */
    protected int juniSdxJdbIndex;
    /**
     * The counters are long rather than int because Counter32 values go up to 4294967295, which is
     * beyond int range.
     */
    protected long juniSdxJdbAnonymousBinds;
    protected long juniSdxJdbUnauthBinds;
    protected long juniSdxJdbSimpleAuthBinds;
    protected long juniSdxJdbStrongAuthBinds;
    protected long juniSdxJdbInOps;
    protected long juniSdxJdbReadOps;
    protected long juniSdxJdbCompareOps;
    protected long juniSdxJdbAddEntryOps;
    protected long juniSdxJdbDeleteEntryOps;
    protected long juniSdxJdbModifyEntryOps;
    protected long juniSdxJdbModifyDNOps;
    protected long juniSdxJdbListOps;
    protected long juniSdxJdbSearchOps;
    protected long juniSdxJdbOneLevelSearchOps;
    protected long juniSdxJdbSubtreeSearchOps;
    protected long juniSdxJdbReferralsOps;
    protected long juniSdxJdbChainingsOps;
    protected long juniSdxJdbBindsSecurityErr;
    protected long juniSdxJdbForwardSecurityErr;
    /**
     * The last counter, which the table reports as column 21.
     */
    protected long juniSdxJdbOtherErrors;

    /**
     * Only the index is taken here, so every counter reads 0 until it is assigned.
     */
    public JuniSdxJdbOperationEntry(int juniSdxJdbIndex) {
        this.juniSdxJdbIndex = juniSdxJdbIndex;
        // Example: index 3 makes the instance the single sub-identifier 3, and the table appends
        // it after each column number.
        instance.append(juniSdxJdbIndex);
    }

    public int get_juniSdxJdbIndex() {
        return juniSdxJdbIndex;
    }

    public long get_juniSdxJdbAnonymousBinds() {
        return juniSdxJdbAnonymousBinds;
    }

    public long get_juniSdxJdbUnauthBinds() {
        return juniSdxJdbUnauthBinds;
    }

    public long get_juniSdxJdbSimpleAuthBinds() {
        return juniSdxJdbSimpleAuthBinds;
    }

    public long get_juniSdxJdbStrongAuthBinds() {
        return juniSdxJdbStrongAuthBinds;
    }

    public long get_juniSdxJdbInOps() {
        return juniSdxJdbInOps;
    }

    public long get_juniSdxJdbReadOps() {
        return juniSdxJdbReadOps;
    }

    public long get_juniSdxJdbCompareOps() {
        return juniSdxJdbCompareOps;
    }

    public long get_juniSdxJdbAddEntryOps() {
        return juniSdxJdbAddEntryOps;
    }

    public long get_juniSdxJdbDeleteEntryOps() {
        return juniSdxJdbDeleteEntryOps;
    }

    public long get_juniSdxJdbModifyEntryOps() {
        return juniSdxJdbModifyEntryOps;
    }

    public long get_juniSdxJdbModifyDNOps() {
        return juniSdxJdbModifyDNOps;
    }

    public long get_juniSdxJdbListOps() {
        return juniSdxJdbListOps;
    }

    public long get_juniSdxJdbSearchOps() {
        return juniSdxJdbSearchOps;
    }

    public long get_juniSdxJdbOneLevelSearchOps() {
        return juniSdxJdbOneLevelSearchOps;
    }

    public long get_juniSdxJdbSubtreeSearchOps() {
        return juniSdxJdbSubtreeSearchOps;
    }

    public long get_juniSdxJdbReferralsOps() {
        return juniSdxJdbReferralsOps;
    }

    public long get_juniSdxJdbChainingsOps() {
        return juniSdxJdbChainingsOps;
    }

    public long get_juniSdxJdbBindsSecurityErr() {
        return juniSdxJdbBindsSecurityErr;
    }

    public long get_juniSdxJdbForwardSecurityErr() {
        return juniSdxJdbForwardSecurityErr;
    }

    public long get_juniSdxJdbOtherErrors() {
        return juniSdxJdbOtherErrors;
    }
}
