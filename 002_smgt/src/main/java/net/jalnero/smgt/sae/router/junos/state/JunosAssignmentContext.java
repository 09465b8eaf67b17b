/*
 * Tracks one id-assignment pass for a single router session or service activation point, and hands
 * the resulting installation context on for installation. Calls must come in a fixed order.
 * startAssignment opens a new transaction from the TransactionManager and binds it to the session
 * if one was given, otherwise to the service point. getProvisioningId and getAccountingId then
 * assign ids through the StateHandler for each role, but only while the context is started and not
 * yet terminated. After terminateAssignment, getInstallationContext releases the shared
 * installation context, and install feeds each role's objects to that role's handler.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.policy.om.InterfaceSpec;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint;

public class JunosAssignmentContext implements ProvisioningContext {


    /**
     * Source of the role-to-handler lookup, the shared id sequence and each new installation
     * context.
     */
    private final TransactionManager processors;
    /**
     * Exactly one of router and servicePoint is non-null; which one depends on the constructor
     * used.
     */
    private final SapLciBinding router;
    private final ServiceActivationPoint servicePoint;
    
    private boolean started;
    private boolean terminated;
    
    /**
     * Null until startAssignment runs, and every method that uses it relies on that call having
     * happened first.
     */
    private JunosInstallationContext installation;
    
    
    /**
     * Roles are handled one at a time in the set's iteration order. A role with no handler stops
     * the loop with AssertionError, and roles handled before it stay installed.
     */
    public void install(JunosProvisioningSet pset) throws RouterException {
        for (Iterator iter = pset.getRoles().iterator(); iter.hasNext();) {
            Role role = (Role) iter.next();
            
            StateHandler processor = processors.getStateManager().getRoleProcessor(role);
            if (processor == null) {
                throw new AssertionError("Processor not found for role " + role);
            }
            
            List pos = pset.getProvisioningObjectsforRole(role);
            // The whole set is stored on the installation context before each handler call, so a
            // handler can see objects outside its own role.
            installation.setProvisioningSet(pset);
            processor.install(pos, installation);
        }
        
    }
    
    public ProvisioningDescriptor getProvisioningId(PlacementDescriptor placement, ProvisioningObject po) {

        if (!started) {
            throw new IllegalStateException("Must start context before requesting IDs");
        }
        
        if (terminated) {
            throw new IllegalStateException("Context already terminated");
        }
        
        // The placement must be a Role and the object a JunosProvisioningObject, otherwise the
        // casts throw ClassCastException.
        Role role = (Role) placement;
        JunosProvisioningObject jpo = (JunosProvisioningObject) po;
        StateHandler processor = processors.getStateManager().getRoleProcessor(role);
        
        return processor.assignId(jpo, installation);
        
    }

    public void startAssignment() throws InterruptedException
    {
        // The terminated check comes first, so a context that was started and then terminated
        // reports that it cannot restart rather than that it is already started.
        if (terminated) {
            throw new IllegalStateException("Cannot restart a terminated context");
        }
        if (started) {
            throw new IllegalStateException("Context already started");
        }
        
        installation = processors.newTransaction();
        // The session is preferred because setSession also derives the service point from it. The
        // service point is used directly only when no session was supplied.
        if (router != null) {
            installation.setSession(router);
        }
        else {
            installation.setServicePoint(servicePoint);
        }
        
        started = true;
    }
    
    public void terminateAssignment() {
        if (!started) {
            throw new IllegalStateException("Must start context before terminating it");
        }
        terminated = true;
    }
    
    public JunosInstallationContext getInstallationContext() {
        // Available only after termination, so no more ids can be assigned into the context once
        // it has been handed out.
        if (!terminated) {
            throw new IllegalStateException("Cannot obtain an installation context from a non-terminated context");
        }
        return installation;
    }
    
    

    public ProvisioningID getAccountingId(PlacementDescriptor device) {
        if (!started) {
            throw new IllegalStateException("Must start context before requesting IDs");
        }
        
        if (terminated) {
            throw new IllegalStateException("Context already terminated");
        }
        
        Role role = (Role) device;
        StateHandler processor = processors.getStateManager().getRoleProcessor(role);
        
        // The accounting id is built from three things: the interface name of the bound
        // classification context, a fresh number from the state manager, and the activation point
        // cast to the abstract base type. Each call consumes one number from the sequence.
        return processor.assignAcctId(installation.getClassificationContext().getInterfaceName(),
                                      processors.getStateManager().nextId(),
                                      (AbstractJunosServiceActivationPoint) installation.getActivationPoint());
    }

    public boolean isStarted() {
        return started;
    }

    /* (non-Javadoc)
     * @see net.jalnero.smgt.policy.po.ProvisioningContext#getInterfaceUid(net.jalnero.smgt.policy.om.InterfaceSpec)
     */
    public long getInterfaceUid(InterfaceSpec is) {
        // Always throws, whatever InterfaceSpec is passed.
        throw new UnsupportedOperationException("Method getInterfaceUid is not supported by the Junos Router Driver.");
    }
    
    private final void initState() {
        started = false;
        terminated = false;
    }
    
    /**
     * Session-bound form: startAssignment will call setSession on the new installation context.
     */
    public JunosAssignmentContext(TransactionManager processors, SapLciBinding router) {
        initState();
        this.processors = processors;
        this.router = router;
        this.servicePoint = null;
    }

    /**
     * Service-point form: startAssignment will call setServicePoint instead of setSession.
     */
    public JunosAssignmentContext(TransactionManager processors, ServiceActivationPoint servicePoint) {
        initState();
        this.processors = processors;
        this.servicePoint = servicePoint;
        this.router = null;
    }
}
