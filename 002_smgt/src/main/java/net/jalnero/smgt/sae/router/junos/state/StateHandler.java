package net.jalnero.smgt.sae.router.junos.state;

import java.util.List;

import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint;
import net.jalnero.smgt.sae.router.junos.EmbeddedObjectProvider;

/**
 * This class is used by <code>JunosStateManager</code> to manage operations
 * on <code>JunosProvisioningObject</code>s. This class is subclassed by role
 * processors, that is, classes that assign objects to and delete them from a
 * router configuration. Major functions of this class include assignment and
 * retrieval of objects, as well as recovery from the configuration.
 */

public abstract class StateHandler implements Cloneable{
    // The registry in which this handler instance
    // is bound (useful in retrieving other handlers
    // for specific roles)

    private JunosStateManager registry;

    // The role which this handler instance
    // manages. Set on bind invocation

    private Role role;

    /**
     * Assign an object to the object identified by its internal
     * placement descriptor.
     *
     * @param instance The instance of <code>JunosProvisioningObject</code> to which an object is to be assigned.
     * @param context The instance of <code>JunosInstallationContext</code> to which the installation is to be scheduled.
     * @return The <code>ProvisioningDescriptor</code> of the resource assigned to the <code>JunosProvisioningObject</code>.
     */

    public abstract ProvisioningDescriptor assignId(JunosProvisioningObject instance, JunosInstallationContext context);

    /**
     * Assigns an accounting ID to a given (namespace, objectId) pair.
     *
     * @param namespace The namespace specified.
     * @param objectId The objectId for which the ID is to be assigned.
     * @param sap The <code>AbstractJunosServiceActivationPoint</code> for which the ID is to be assigned.
     */

    public abstract FirewallFilterCounterId assignAcctId(String namespace, String objectId, AbstractJunosServiceActivationPoint sap);

    /**
     * Generate configuration operations to configure this instance on the router.
     *
     * @param bins The current set of installation operations.
     * @param checkState The <code>JunosInstallationContext</code> instance which is used to hold the operations to be performed on state.
     * @exception RouterException If an exception is encountered talking to the device.
     */

    public abstract void install(List bins, JunosInstallationContext checkState) throws RouterException;

    /**
     * Generate configuration operations to deconfigure this instance on the
     * router.
     *
     * @param ops The list of operations to be added to.
     * @param checkState The <code>JunosInstallationContext</code> instance which is used to hold the operations to be performed on state.
     */

    public abstract void remove(List ops, JunosInstallationContext checkState);

    /**
     * Recovers object state into the given <code>EmbeddedObjectProvider</code>.
     *
     * @param provider The <code>EmbeddedObjectProvider</code> to which an object is to be installed.
     */

    public abstract void recoverState(EmbeddedObjectProvider provider);

    /**
     * Invalidates the given <code>JunosProvisioningId</code> from current state.
     *
     * @param id The <code>JunosProvisioningId</code> to be invalidated.
     */

    public abstract void invalidate(JunosProvisioningId id);

    /**
     * This method is called when a cleanup is needed to remove invalid
     * objects from the provisioning sequence.
     *
     * @param checkState The <code>JunosInstallationContext</code> instance into which any pending removal is to be added.
     */

    public abstract void cleanupInvalid(JunosInstallationContext checkState);

    /**
     * Retrieve the object with the given ID for the given SAP.
     *
     * @param sap The <code>AbstractJunosServiceActivationPoint</code> to which the object is to be assigned.
     * @param id The <code>JunosProvisioningId</code> of the object to be retrieved.
     * @param build <code>true</code> if the object instantiation should be performed in state mode.
     * @return The corresponding <code>JunosProvisioningObject</code>.
     */

    public abstract JunosProvisioningObject retrieve(AbstractJunosServiceActivationPoint sap,
                                                     JunosProvisioningId id, boolean build);

    /**
     * This method creates attachments based on the state defined by the given
     * <code>InterfaceInfo</code>.
     *
     * @param info The <code>InterfaceInfo</code> representing the state to which this handler should be bound.
     */

    public abstract void createAttachments(InterfaceInfo info);

    /**
     * A reconcile operation allows a type to reconcile its configuration and
     * allocation state.
     */

    abstract void reconcile();

    /**
     * Until bind runs, getRole and getRegistry return null.
     */
    protected void bind(Role role, JunosStateManager registry){
        this.registry = registry;
        this.role = role;
    }

    /**
     * Retrieves the role which this handling class supports.
     *
     * @return The <code>Role</code> handled by this class.
     */

    public final Role getRole(){
        // This is the role passed to bind, or null before binding.
        return role;
    }

    /**
     * Locates the registry in which this object is bound.
     *
     * @return The <code>JunosStateManager</code> to which this handler is bound.
     */

    protected final JunosStateManager getRegistry(){
        // Other role processors can be looked up through this registry.
        return registry;
    }

    /**
     * This class implements Cloneable, so Object.clone does not throw here. The copy shares the
     * registry and role references with the original, so the copy stays bound to the same registry
     * and role.
     */
    protected Object clone(){
        try{
            return super.clone();
        } catch (CloneNotSupportedException e){
            return null;
        }
    }
}
