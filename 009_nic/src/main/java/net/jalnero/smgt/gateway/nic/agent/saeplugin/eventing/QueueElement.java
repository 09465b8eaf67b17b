package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.Serializable;

/**
 * Serialized queue entry. queuePosition fixes the order restoreQueue rebuilds.
 */
final class QueueElement implements Serializable
{
	// Payload:
	Event event;

	// Position in queue this event has:
	int queuePosition;

	QueueElement( Event aEv, int aPos )
	{
		event = aEv;
		queuePosition = aPos;
	}
}
