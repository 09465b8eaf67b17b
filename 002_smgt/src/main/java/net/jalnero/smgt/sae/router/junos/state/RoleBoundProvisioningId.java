/*
 * A serializable provisioning id that adds a placement name, a service name and a persistence flag
 * to the inherited namespace and object id. readResolve makes deserialization return a
 * FirewallFilterCounterId instead of this type. The placement name is resolved to a Role through
 * the translation registry, the namespace and object id are copied, persistence becomes
 * markDirectional, and the service name becomes the filter name.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.io.ObjectStreamException;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.meta.RouterInfoImpl;
import net.jalnero.smgt.policy.po.junos.Role;

public class RoleBoundProvisioningId extends JunosProvisioningId {

    /**
     * Streams written with this value only deserialize into the class while it stays unchanged.
     */
    private static final long serialVersionUID = 12345;
    
    protected String placement;
    protected String serviceName;
    protected boolean persistent;

    // builds the equivalent FirewallFilterCounterId
    private final Object toFilterCounterId() throws ObjectStreamException {
        // If the registry lookup throws SMCException, the counter id is built with this default
        // Role.
        Role rrole = new Role();
        
        try {
            RouterInfoImpl ri = new RouterInfoImpl("junos");
            rrole = (Role) PolicyRegistryFactory.getInstance().getTranslationRegistry(ri).getPlacementDescriptor(placement);
        } catch (SMCException e) {
            // keep the default role
        }

        FirewallFilterCounterId retval = new FirewallFilterCounterId(rrole, nameSpace,objectId);
        if (persistent) {
            retval.markDirectional();
        }
        retval.setFilterName(serviceName);
        return retval;
    }

    // replaces a deserialized instance with the equivalent FirewallFilterCounterId
    private Object readResolve() throws ObjectStreamException {
        return toFilterCounterId();
    }
    
    public RoleBoundProvisioningId(String placement, String serviceName, boolean persistent, String nameSpace, String objectIdString) {
        super(nameSpace, objectIdString);
        this.placement = placement;
        this.serviceName = serviceName;
        this.persistent = persistent;
    }
}
