/*
 * Abstract base for Diameter-backed router interface sessions, layered on ExtIntf, which
 * subclasses complete with application-specific behaviour such as reauthorization and policy
 * naming. It queues policy install, remove and modify operations in three lists. The synchronized
 * add methods create each list lazily, and the clear methods drop it back to null, so a null list
 * means nothing is queued. Alongside the queues it stores unsynchronized state flags and a lazily
 * created set of pending session ids. Both constructors call initDefaults after the superclass
 * constructor, so every queue and flag starts cleared.
 */
package net.jalnero.smgt.sae.router.diameter;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.DiameterAttributeType;
import net.jalnero.smgt.diameter.avp.DiameterConstants;
import net.jalnero.smgt.diameter.avp.JuniperPolicyInstall;
import net.jalnero.smgt.diameter.avp.JuniperPolicyModify;
import net.jalnero.smgt.diameter.avp.JuniperPolicyRemove;
import net.jalnero.smgt.sae.router.ExtIntf;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.session.ServiceSession;

public abstract class DiameterSession extends ExtIntf implements DiameterConstants {
   
    /**
     * Null until the first addPolicyInstall and again after clearPolicyInstalls, so readers of
     * getPolicyInstalls must handle null.
     */
    protected List policyInstalls;

    protected List policyRemoves;

    protected List policyModifies;

    /**
     * These flags are plain fields with unsynchronized accessors; this class only stores them and
     * attaches no transitions between them.
     */
    private boolean syncPending;

    private boolean cancelPending;

    private boolean teardownRequested;

    private boolean resyncRequired;

    private boolean dirty;
    
    private boolean closed;

    /**
     * Synchronized so that two concurrent first adds cannot each create a list and lose one entry.
     */
    public synchronized void addPolicyInstall(JuniperPolicyInstall pi) {
        if (policyInstalls == null)
            policyInstalls = new LinkedList();
    	
        policyInstalls.add(pi);
    }

    /**
     * Returns the live list without locking, or null if nothing has been queued since the last
     * clear.
     */
    public List getPolicyInstalls() {
        return policyInstalls;
    }

    /**
     * Replaces the reference instead of emptying the list, so a list already returned by
     * getPolicyInstalls keeps its entries for a caller still iterating it.
     */
    public synchronized void clearPolicyInstalls() {
        this.policyInstalls = null;
    }

    /**
     * Same lazy-create pattern as addPolicyInstall, for queued removals.
     */
    public synchronized void addPolicyRemove(JuniperPolicyRemove pr) {
        if (policyRemoves == null)
            policyRemoves = new LinkedList();

        policyRemoves.add(pr);
    }

    public List getPolicyRemoves() {
        return policyRemoves;
    }

    public synchronized void clearPolicyRemoves() {
        this.policyRemoves = null;
    }

    /**
     * Same lazy-create pattern as addPolicyInstall, for queued modifications.
     */
    public synchronized void addPolicyModify(JuniperPolicyModify pm) {
		if (policyModifies == null)
	    	policyModifies = new LinkedList();
     
		policyModifies.add(pm);
    }

    public List getPolicyModifies() {
     	return policyModifies;
    }

    public synchronized void clearPolicyModifies() {
    	this.policyModifies = null;
    }

    public boolean isSyncPending() {
        return syncPending;
    }

    public void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending;
    }
   
    public boolean isCancelPending() {
        return cancelPending;
    }

    public void setCancelPending(boolean cancelPending) {
        this.cancelPending = cancelPending;
    }
    
    public boolean isTeardownRequested() {
        return teardownRequested;
    }

    public void setTeardownRequested(boolean teardownRequested) {
        this.teardownRequested = teardownRequested;
    }

    public boolean isResyncRequired() {
        return resyncRequired;
    }

    public void setResyncRequired(boolean resyncRequired) {
        this.resyncRequired = resyncRequired;
    }

    public boolean isDirty() {
    	return dirty;
	}
    
    public void setDirty(boolean dirty) {
    	this.dirty = dirty;
	}

    public boolean isClosed() {
    	return closed;
	}
    
    /**
     * Closing is one-way: no method here clears the flag, and only construction resets it.
     */
    public void markClosed() {
    	this.closed = true;
	}
    
    /**
     * The base class has no user session id and returns null; subclasses that have one override
     * this.
     */
    public String getUserSessionId() {
        return null;
    }

    public abstract int getApplicationId();

    public abstract boolean isSvcActViaPPRAllowed();

    public abstract boolean isPermanent();

    public abstract void setDefaultPolicyCoId(String gatesId, String policy);

    public abstract void addSvcSessionToBeReauthed(ServiceSession svcSession);

    public abstract void setToBeReauthed(boolean toBeReauthed);

    public abstract boolean isSvcSessionToBeReauthed(ServiceSession svcSession);

    public abstract void attemptUserSessionCreation();
        
    public abstract boolean isInSync();

    public abstract String getPolicyToInstallName();

    public abstract String getPolicyToRemoveName();
    
    protected boolean reauthFlag;

    public boolean getReauthFlag() {
        return reauthFlag;
    }

    public void setReauthFlag(boolean reauthFlag) {
        this.reauthFlag = reauthFlag;
    }

    /*
     * Termination flag to indicate that session has been terminated.
     */
    protected boolean terminated;

    /**
     * @return Returns the terminated.
     */
    public boolean isTerminated() {
        return terminated;
    }

    /**
     * Mark the session terminated.
     */
    public void markTerminated() {
        terminated = true;
    }

    /*
     * Pending session ids; the map is dropped once it becomes empty.
     */
    protected Map pendingSessionIds;

    /**
     * The map serves as a set: the value is always null, so only key presence carries meaning, and
     * adding an id twice has no extra effect.
     */
    public synchronized void addPendingSessionId(String sessionId) {
        if (pendingSessionIds == null)
            pendingSessionIds = new HashMap();

        pendingSessionIds.put(sessionId, null);
    }

    /**
     * Returns false both when the id is absent and when the map was never created or has been
     * dropped.
     */
    public synchronized boolean hasPendingSessionId(String sessionId) {
        boolean value = false;

        if (pendingSessionIds != null)
            value = pendingSessionIds.containsKey(sessionId);

        return value;
    }

    /**
     * Example: add a and b, then remove a, and the map stays; removing b empties it and sets it to
     * null, after which hasPendingSessionId answers false through its null check.
     */
    public synchronized void removePendingSessionId(String sessionId) {
        if (pendingSessionIds != null) {
            pendingSessionIds.remove(sessionId);

            if (pendingSessionIds.isEmpty())
                pendingSessionIds = null;
        }
    }

    public abstract boolean isAAASession();

    /** Whether PolicyPprMessage records which policy operations of a PPR failed. */
    public boolean tracksPolicyResults() {
        return true;
    }

    /**
     * Carries the DiameterAttributeType being processed together with the underlying cause, so a
     * handler can report which attribute failed.
     */
    public static class DiameterAttributeException extends Exception {
        private DiameterAttributeType attributeType;

        public DiameterAttributeType getAttributeType() {
			return attributeType;
		}

		public DiameterAttributeException(DiameterAttributeType attributeType, Throwable cause) {
			super(cause);
			
			this.attributeType = attributeType;
		}
    }

    /**
     * Resets the queues and flags; pendingSessionIds is not touched here and starts as null by
     * field default.
     */
    final private void initDefaults() {
        policyInstalls = null;
        policyRemoves = null;
        policyModifies = null;

        syncPending = false;
        cancelPending = false;
        teardownRequested = false;

        resyncRequired = false;
        dirty = false;
        closed = false;
        
        reauthFlag = false;
        terminated = false;
    }
    
    public DiameterSession() {
        initDefaults();
    }

    /**
     * initDefaults runs after the ExtIntf constructor, so these defaults hold whatever the
     * superclass constructor did.
     */
    public DiameterSession(RouterDriver driver, InetAddress address, long handle) {
        super(driver, address, handle);

        initDefaults();
    }
   
}
