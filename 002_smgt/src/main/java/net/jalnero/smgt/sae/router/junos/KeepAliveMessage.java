/*
 * Stateless message whose only behaviour is printing itself as KeepAlive.
 */
package net.jalnero.smgt.sae.router.junos;

public class KeepAliveMessage
        implements JunosMessage {

    public KeepAliveMessage() {
    }

    public String
    toString() {
        return new String("KeepAlive");
    }
}
