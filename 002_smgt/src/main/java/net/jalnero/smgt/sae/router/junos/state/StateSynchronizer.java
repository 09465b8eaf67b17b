package net.jalnero.smgt.sae.router.junos.state;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint;
import net.jalnero.smgt.sae.router.junos.JunosRouterDriver;
import net.jalnero.smgt.sae.router.junos.MergeConfigOperation;
import net.jalnero.smgt.sae.router.junos.RemoveOperation;
import net.jalnero.smgt.sae.router.junos.rpc.Group;
import net.jalnero.smgt.sae.router.junos.rpc.State;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRegistry;

/**
 * Brings the driver's state in line with the router after it connects: the role processors
 * recover the provisioned objects from the router configuration, the sessions are restored from
 * the session store (or from the copies kept on the router when the store has none), objects no
 * restored session claims are removed within the synchronization transaction, and the user
 * sessions are then restored in the background.
 */
public class StateSynchronizer implements PORetriever {
    private static final LogWriter syncLog = LogWriter.getLogWriter("StateSynchronizer", (byte) 10);

    private final JunosRouterDriver driver;
    private final TransactionManager manager;
    private final JunosInstallationContext transaction;
    private final SessionFactory sessionFactory;
    private final Date startTime;
    private Date endTime;
    private boolean complete;
    private boolean recovered;
    private AbstractJunosServiceActivationPoint currentSap;

    /** Each role processor recovers its objects from the group's installed policies. */
    public void restoreServiceObjects(Group group) {
        recovered = true;
        for (Iterator i = manager.getStateManager().roleProcessors(); i.hasNext();)
            ((StateHandler) i.next()).recoverState(group);
    }

    /**
     * Restores the stored sessions; the router's copies are used when the store is empty.
     * Sessions that can't be restored, and interfaces the factory rejects, leave the store.
     */
    public void restoreSessions(JunosSessionManager store, List routerStates) throws RouterException {
        try {
            Map sessions = store.getAllSessions();
            if (sessions == null) {
                sessions = new HashMap();
                if (routerStates != null) {
                    for (Iterator i = routerStates.iterator(); i.hasNext();) {
                        State state = (State) i.next();
                        byte[] data = Base64.decode(new String(state.getData()));
                        sessions.put(store.restoreSession(data, state.getName()), data);
                    }
                }
            }
            for (Iterator i = sessions.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                RouterSerializable handle = (RouterSerializable) entry.getKey();
                try {
                    sessionFactory.restoreSession(handle, (byte[]) entry.getValue());
                } catch (Exception e) {
                    syncLog.println("Cannot restore session " + handle + ": " + e);
                    store.removeSession(handle);
                }
            }
            SessionRegistry rejected = sessionFactory.finishRecover(this);
            for (Iterator i = rejected.getRouterInterfaces().iterator(); i.hasNext();)
                store.removeSession((RouterSerializable) i.next());
        } catch (RouterException e) {
            throw e;
        } catch (Exception e) {
            throw new RouterException("Failed to restore sessions: " + e);
        }
    }

    /** Role processors drop the objects that were found invalid (none when nothing was recovered). */
    public void cleanup() {
        if (!recovered)
            return;
        for (Iterator i = manager.getStateManager().roleProcessors(); i.hasNext();)
            ((StateHandler) i.next()).cleanupInvalid(transaction);
    }

    /** Removes from the router every recovered object that no restored session claimed. */
    public void removeAllObjects() {
        JunosStateManager state = manager.getStateManager();
        for (Iterator i = state.pendingIterator(); i.hasNext();)
            transaction.addAddition(new MergeConfigOperation(new RemoveOperation((JunosProvisioningId) i.next())));
        state.finishProvisioning();
    }

    public synchronized void markComplete() {
        complete = true;
        endTime = new Date();
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /** Starts restoring the user sessions in the background. */
    public void reportRestoration() {
        int users = sessionFactory.restore();
        syncLog.println("Restoring " + users + " user sessions of router " + getRouterName());
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public void close() {
        sessionFactory.shutdown();
    }

    public void toXML(SAEObjectXMLHelper helper) {
        Map map = new HashMap();
        map.put("Start time", startTime.toString());
        map.put("End time", getEndTimeText());
        map.put("Complete", Boolean.valueOf(isComplete()));
        helper.addSAEObject("State Synchronizer", map);
    }

    public String getRouterName() {
        return driver.getRouterName();
    }

    public Date getStartTime() {
        return startTime;
    }

    public synchronized String getEndTimeText() {
        return (endTime == null) ? null : endTime.toString();
    }

    // PORetriever: restored sessions look up their objects in the SAP set as context

    public ProvisioningObject getObject(PlacementDescriptor descriptor, ProvisioningID id) {
        return manager.getStateManager().getRoleProcessor((Role) descriptor)
            .retrieve(currentSap, (JunosProvisioningId) id, true);
    }

    public void invalidate(PlacementDescriptor descriptor, ProvisioningID id) {
        manager.getStateManager().getRoleProcessor((Role) descriptor).invalidate((JunosProvisioningId) id);
    }

    public void setContext(Object context) {
        currentSap = (AbstractJunosServiceActivationPoint) context;
    }

    public StateSynchronizer(JunosRouterDriver driver, TransactionManager manager,
                             JunosInstallationContext transaction) {
        this.driver = driver;
        this.manager = manager;
        this.transaction = transaction;
        this.sessionFactory = new SessionFactory(driver);
        this.startTime = new Date();
    }
}
