package net.jalnero.smgt.sae.router.junose.state;

import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.router.junose.ClientInfo2;

/**
 * Base for contexts that hold a provisioning id generator and provide a
 * processor per role.
 */
public abstract class FloatingContextBase extends ClientState {

    /**
     * Set once at construction and shared by subclasses for new provisioning ids.
     */
    protected final ProvisioningIdGenerator idGenerator;

    /**
     * Subclasses return the processor for a role; several roles may map to one instance.
     */
    protected abstract ProvisioningTable createProcessor(XDRRole role);

    public FloatingContextBase(ClientInfo2 cinfo, Handle handle, ContextManager contextManager,
            ProvisioningIdGenerator idGenerator) {
        super(cinfo, handle, contextManager);
        this.idGenerator = idGenerator;
    }
}
