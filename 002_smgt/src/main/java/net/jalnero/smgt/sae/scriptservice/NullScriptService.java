/*
 * Implements every ScriptService callback as a no-op. Lifecycle calls return without effect, and
 * the methods returning accounting data or state return null, so callers get no accounting
 * snapshot and no state for a replacement instance.
 */
package net.jalnero.smgt.sae.scriptservice;

/**
 * Script service that does nothing.
 *
 */
public class NullScriptService implements ScriptService {

    /** {@inheritDoc} */
    public byte[] getState() {
        return null;
    }

    /** {@inheritDoc} */
    public void initSessionInfo(ServiceSessionInfo sessionInfo) {
        
    }

    /** {@inheritDoc} */
    public void activateSession() throws ScriptServiceException {
        
    }

    /** {@inheritDoc} */
    public AccountingData deactivateSession() throws ScriptServiceException {
        // No counters are kept, so deactivation reports no accounting data.
        return null;
    }

    /** {@inheritDoc} */
    public AccountingData modifySession(ServiceSessionInfo sessionInfo) throws ScriptServiceException {
        return null;
    }

    /** {@inheritDoc} */
    public AccountingData getAccountingData() throws ScriptServiceException {
        return null;
    }

    /** {@inheritDoc} */
    public void initState(ServiceSessionInfo sessionInfo, byte[] state) {
        
    }

    /** {@inheritDoc} */
    public void discarded() {
    }

}
