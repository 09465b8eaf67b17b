/*
 * A service activation point with the identifier "forwarding-options". It never reports an active
 * session and supports a role only when role.isInput() is true. Construction hands name, context,
 * driver and publisher to AbstractJunosServiceActivationPoint.
 */
package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterDriver;

final class ForwardingOptionsClassifier extends AbstractJunosServiceActivationPoint {
    public final String getIdentifier() {
        return "forwarding-options";
    }

    public final boolean isSessionActive() {
        return false;
    }

    public final boolean supportsRole(Role role) {
        return role.isInput();
    }

    ForwardingOptionsClassifier(String name, InterfaceClassificationContext context, RouterDriver control, TrackingPluginEventPublisher nmsPublisher) {
        super(name, context, control, nmsPublisher);
    }
}
