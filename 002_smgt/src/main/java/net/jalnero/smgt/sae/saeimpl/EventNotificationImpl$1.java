package net.jalnero.smgt.sae.saeimpl;

final class EventNotificationImpl$1 {
	final EventNotificationImpl owner;

	EventNotificationImpl$1(EventNotificationImpl impl) {
		owner = impl;
	}
}
