/*
 * Activation point that covers a whole interface: it always reports itself active and accepts any
 * role.
 */
package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.junos.rpc.Interface;

/**
 * Tracking target associated with the whole interface.
 */
final class JunosInterfaceTrackingTarget extends AbstractJunosServiceActivationPoint {

    public String getIdentifier() {
    	// Derives the identifier from the context's interface name through
    	// Interface.getInterfaceNS, not from the identifier given to the constructor, so it
    	// follows whatever getICC returns.
    	return Interface.getInterfaceNS(getICC().getInterfaceName());
    }

    //	note: 	interface - based reporting is always active
	public boolean isSessionActive() { return true; }

    /**
     * Returns true for every role without reading it.
     */
    public boolean supportsRole(final Role role) {
    	return true;
    }

	/**
     * Creates a new JunosInterfaceTrackingTarget instance.
     */
    JunosInterfaceTrackingTarget(final String identifier,
                                 final InterfaceClassificationContext context,
                                 final RouterDriver router,
                                 final TrackingPluginEventPublisher publisher) {

        super(identifier, context, router, publisher);
    }
}
