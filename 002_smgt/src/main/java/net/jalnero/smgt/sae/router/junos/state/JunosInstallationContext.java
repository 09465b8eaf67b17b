/*
 * Gathers what one provisioning transaction will change: configuration operations to add and to
 * remove, router settings, the provisioning set being installed, and accounting entries waiting to
 * be applied. It is bound either to a session or to a service point, and its accessors prefer the
 * session's own service point when both could apply. Handlers append operations until markComplete
 * is called; after that, adding or clearing throws AssertionError. The package-private abort and
 * commit end the transaction, and commit writes the pending accounting entries into the service
 * point's accounting session.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.junos.ConfigOperation;
import net.jalnero.smgt.sae.router.junos.JunosAccountingSession;

public class JunosInstallationContext {
    
    private boolean complete; // set to true when this installation context is no longer expected to grow
    /**
     * Starts as a fresh RouterSettings for each context and can be replaced through
     * setTransaction.
     */
    private RouterSettings transaction;
    private JunosProvisioningSet provisioningSet;
    private List additions;
    private List removals;
    private ServiceActivationPoint servicePoint;
    private SapLciBinding session;
    private boolean finished;
    private boolean committed;
    /**
     * Keyed by FirewallFilterCounterId, so a second entry for the same id replaces the first until
     * commit copies them out.
     */
    private Map pendingAccounting;
    
    public void setSession(SapLciBinding session) {
        this.session = session;
        // servicePoint is also filled from the session because commit reads only servicePoint.
        this.servicePoint = session.getSap();
    }
    
    public void setServicePoint(ServiceActivationPoint servicePoint) {
        this.servicePoint = servicePoint;
    }
    
    public InterfaceClassificationContext getClassificationContext()
    {
        // The session wins when present: if both fields are set, the ICC comes from the session's
        // service point. Returns null when neither is bound.
        if (session != null) {
            return session.getSap().getICC();
        }
        if (servicePoint != null)  {
            return servicePoint.getICC();
        }
        return null;
    }
    
    public ServiceActivationPoint getActivationPoint() {
        if (session != null) {
            return session.getSap();
        }
        if (servicePoint != null) {
            return servicePoint;
        }
        return null;
    }
    
    public SapLciBinding getSession() {
        return session;
    }
    
    public void setProvisioningSet(JunosProvisioningSet pset) {
        this.provisioningSet = pset;
    }
    
    public JunosProvisioningSet getProvisioningSet() {
        return provisioningSet;
    }
    
    /**
     * Operations are kept in call order in an ArrayList.
     */
    public void addAddition(ConfigOperation op) {
        if (complete) {
            throw new AssertionError("Installation context is already complete");
        }
        additions.add(op);
    }
    
    public void addRemoval(ConfigOperation op) {
        if (complete) {
            throw new AssertionError("Installation context is already complete");
        }
        removals.add(op);
    }

    
    /**
     * Both iterators run over the live lists, so adding operations while iterating makes the
     * iterator throw ConcurrentModificationException.
     */
    public Iterator additionIterator() {
        return additions.iterator();
    }
    
    public Iterator removalIterator(){
        return removals.iterator();
    }
    
    public void markComplete() {
        this.complete = true;
    }

    public RouterSettings getTransaction() {
        return transaction;
    }
    
    public void setTransaction(RouterSettings transaction) {
     this.transaction = transaction;
    }
    
    /**
     * Only sets finished, and a second abort throws. Operations and pending accounting are left as
     * they are.
     */
    void abort() {
        if (finished) {
            throw new IllegalStateException("Cannot abort a finished transaction");
        }
        finished = true;
    }
    
    /**
     * Pushes the pending accounting entries into the service point's accounting session.
     */
    void commit() throws RouterException {
        // A second commit throws IllegalStateException, so pending entries are applied at most
        // once.
        if (committed) {
            throw new IllegalStateException("Cannot finish an aborted transaction");
        }
        committed = true;
        
        boolean updated = false;
        if (servicePoint != null) {
            // The interface session of the service point must be a JunosAccountingSession, or the
            // cast fails. With no service point bound, commit only sets the flag.
            JunosAccountingSession jas = (JunosAccountingSession) servicePoint.getInterfaceSession();
            Iterator it = pendingAccounting.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry ent =  (Map.Entry) it.next();
                jas.putAccounting((FirewallFilterCounterId) ent.getKey(), (AccountingData2) ent.getValue());
                updated = true;
            }
            
            // The state handle is rewritten only if at least one entry was pushed. A
            // RouterException from that rewrite is thrown, and the pushed entries remain in the
            // session.
            if (updated) jas.updateStateHandle(jas.getStateHandle());
        }
    }
    
    /**
     * Not guarded by complete, so accounting entries can still be added after markComplete.
     */
    public void addAccountingEntry(FirewallFilterCounterId pi, AccountingData2 data) {
        this.pendingAccounting.put(pi, data);
    }
    
    /**
     * Looks only at the two operation lists; pending accounting and router settings do not count.
     */
    public boolean isEmpty(){
        boolean retVal = false;
        if (this.additions.isEmpty() && this.removals.isEmpty()) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Empties only the operation lists; accounting entries, settings and the provisioning set
     * stay.
     */
    public void clear() {
        if (complete) {
            throw new AssertionError("Installation context is already complete");
        }
        additions.clear();
        removals.clear();
    }
    
    private final void initFields() {
        complete = false;
        transaction = new RouterSettings();
        additions = new ArrayList(10);
        removals = new ArrayList(10);
        pendingAccounting = new HashMap();
    }
    
    /**
     * Package-private, so instances are created only from this package.
     */
    JunosInstallationContext() {
        initFields();
    }
    
}
