/*
 * Holds a final reference to the EventManager passed to its constructor.
 */
package net.jalnero.smgt.gateway.nic.event;

final class EventManager$1 {
	final EventManager eventManager;

	EventManager$1(EventManager m) {
		eventManager = m;
	}
}
