/*
 * Package-private wrapper holding one EventListener in a final field.
 */
package net.jalnero.smgt.gateway.nic.agent.consolidator;

final class ListenerHolder
{
    final EventListener owner;
    ListenerHolder(EventListener listener)
    {
        owner = listener;
    }
}
