/*
 * Marker interface with no methods, implemented by ClientCloseConnection, KeepAliveMessage and
 * NotifyMessage.
 */
package net.jalnero.smgt.sae.router.junos;

public interface JunosMessage {
}
