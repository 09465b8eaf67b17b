/*
 * Activation point that passes its constructor arguments to AbstractJunosServiceActivationPoint
 * but reports an empty identifier, no active session and no supported role.
 */
package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterDriver;

public class JunosDefaultTarget extends AbstractJunosServiceActivationPoint{

    public String getIdentifier() {
        return "";
    }

    public boolean isSessionActive() {
        return false;
    }

    /**
     * Returns false for every role, including null, since the argument is never read.
     */
    public boolean supportsRole(final Role role) {
        return false;
    }

    public JunosDefaultTarget(
        final String identifier,
        final InterfaceClassificationContext context,
        final RouterDriver router,
        final TrackingPluginEventPublisher publisher
        ) {
        super(identifier, context, router, publisher);
    }

}
