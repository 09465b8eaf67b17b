package net.jalnero.smgt.sae.scriptservice;

/**
 * Snapshot of the accounting counters of a session, as returned by
 * {@link ScriptService#modifySession(ServiceSessionInfo)},
 * {@link ScriptService#deactivateSession()} and
 * {@link ScriptService#getAccountingData()}.
 */
public class AccountingData {
    /**
     * Public mutable fields; the counters start at zero and reset at false.
     */
    public long inOctets=0;
    public long outOctets=0;
    public long inPackets=0;
    public long outPackets=0;
    public boolean reset=false;
}
