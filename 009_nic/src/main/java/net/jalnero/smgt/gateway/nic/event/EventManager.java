/*
 * Routes incoming NIC events to registered DataChangeListeners, keyed either by a single
 * NetworkData type or by a DataPair. It also manages EventForwarders, which are listeners owned by
 * a resolver. Each registration is recorded in a per-type or per-pair listener list and in a
 * per-owner list, so unregister and removeAll can undo it. Forwarders are also indexed by a
 * NicServerInfo built from the resolver name and the forward-to target, which is how solicited
 * events and update requests find them. Registration changes hold the write side of theLock;
 * delivery and update requests hold the read side. Pull methods acquire a PullHandler from
 * ProtocolFactory for each call and release it in a finally block.
 */
package net.jalnero.smgt.gateway.nic.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.DataChangeListener;
import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.PullHandler;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.engine.ResolutionEngine;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.NotSupportedException;
import net.jalnero.smgt.gateway.nic.exception.SourceNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.host.NicHost;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;
import net.jalnero.smgt.gateway.nic.sysman.NicSM;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.ReaderWriterLock;

public class EventManager implements PushHandler, PullHandler {

	private static LogWriter error = LogWriter.getLogWriter("EventManager",
			(byte) 50);

	private static LogWriter debug = LogWriter.getLogWriter("EventManager",
			(byte) 10);

	/**
	 * Used for per-listener delivery traces and for the missing key or value listener messages,
	 * and checked separately from debug.
	 */
	private static LogWriter evDebug = LogWriter.getLogWriter("EventManager",
			(byte) 9);

	private static LogWriter info = LogWriter.getLogWriter("EventManager",
			(byte) 20);

	/**
	 * Created lazily by getInstance; because the constructor is public, other instances with their
	 * own maps can also exist.
	 */
	private static EventManager theManager;

	/**
	 * Maps a NetworkData type to the List of listeners registered for it, forwarders included;
	 * removeListener drops an entry once its list becomes empty, so a null lookup means no
	 * listeners.
	 */
	private Map dataTypeToListeners;

	/**
	 * Maps a DataPair to the List of listeners registered for it, pruned the same way as
	 * dataTypeToListeners.
	 */
	private Map dataPairToListeners;

	/**
	 * Maps each owner object to the List of ListenerInfo records it registered; unregister and
	 * removeAll use these records to find which type or pair list to clean.
	 */
	private Map ownerToListeners;

	/**
	 * Maps NicServerInfo(resolver name, forward-to) to a List of EventForwarders. removeListener
	 * takes a forwarder out of its list but leaves the key, so a lookup may return an empty list.
	 */
	private Map eventForwarders;

	/**
	 * Guards all four maps, which are plain HashMaps: the write side for registration changes, the
	 * read side for event delivery and update requests.
	 */
	private ReaderWriterLock theLock;

	/**
	 * Synchronized so that only one instance is created even when several threads make the first
	 * call together.
	 */
	public static synchronized EventManager getInstance() {
		if (theManager == null) {
			theManager = new EventManager();

		}
		return theManager;
	}

	/**
	 * Builds a forwarder and tells NicSM about it. It then indexes the forwarder under its id and
	 * registers it, owned by resolver, as a listener for type. When forceUpdate is set, it asks
	 * the forwarder to request updates while the write lock is still held. register requests the
	 * write lock again from inside this write section.
	 */
	public void createEventForwarder(ResolutionEngine resolver, String forwardTo,
			NetworkData type, boolean forceUpdate) {
		theLock.requestWrite();
		try {
			// A new forwarder is built on every call; updateEventForwarders and register add it
			// only if no equal forwarder is already in their lists, as decided by
			// EventForwarder.equals.
			EventForwarder fwd = new EventForwarder(resolver.getName(), forwardTo,
					type);
			if (debug.isActive()) {
				debug.println("Creating " + fwd + " for " + resolver + '.');
			}

			// Let the system manager know that a new forwarder is added
			NicSM.getInstance().updateResolverDataSourceMap(fwd.getForwardTo(),
					resolver.getName(), true);

			updateEventForwarders(fwd);

			register(resolver, fwd, type);

			// Do we need to force an update?
			if (forceUpdate) {
				// Yes. Lets do it
				fwd.requestUpdates();
			}
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Adds lis to the list for type at most once. Ownership is recorded only when the listener is
	 * newly added, so if a second owner registers the same listener for the same type, no record
	 * is added for that owner.
	 */
	public void register(Object owner, DataChangeListener lis, NetworkData type) {

		if (debug.isActive()) {
			debug.println("Registering listener " + lis
					+ " for events of type " + type + '.');
		}

		theLock.requestWrite();
		try {
			// Lists are created lazily, and removeListener removes them again once they are empty.
			List curListeners = (List) dataTypeToListeners.get(type);
			if (curListeners == null) {
				curListeners = new ArrayList();
				dataTypeToListeners.put(type, curListeners);
			}

			if (curListeners.contains(lis) == false) {
				curListeners.add(lis);

				// The ListenerInfo remembers the type so that removeListener later looks in
				// dataTypeToListeners rather than dataPairToListeners.
				updateOwnerToListeners(owner, new ListenerInfo(lis, type));

			} else {
				if (debug.isActive()) {
					debug.println("Listener " + lis + " was already registered"
							+ " for events of type " + type + '.');
				}
			}
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Works like the single-type register but keys by DataPair(sourceType, targetType). Pair
	 * listeners receive whole pair data and are the only listeners that accept MODIFY events.
	 */
	public void register(Object owner, DataChangeListener lis,
			NetworkData sourceType, NetworkData targetType) {
		DataPair pair = new DataPair(sourceType, targetType);
		if (debug.isActive()) {
			debug.println("Registering listener " + lis
					+ " for events of type " + pair + '.');
		}

		theLock.requestWrite();
		try {
			List curListeners = (List) dataPairToListeners.get(pair);
			if (curListeners == null) {
				curListeners = new ArrayList();
				dataPairToListeners.put(pair, curListeners);
			}

			if (curListeners.contains(lis) == false) {
				curListeners.add(lis);

				updateOwnerToListeners(owner, new ListenerInfo(lis, pair));

			} else {
				if (debug.isActive()) {
					debug.println("Listener " + lis + " was already registered"
							+ " for events of type " + pair + '.');
				}
			}
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Rebuilds a forwarder from the same three values and unregisters it by equality. Because the
	 * owner passed is the resolver, this matches the ownership that createEventForwarder recorded.
	 */
	public void deleteEventForwarder(ResolutionEngine resolver,
			String forwardTo, NetworkData type, boolean sendClear) {
		theLock.requestWrite();
		try {
			// This new instance only serves as an equality key; unregister finds and destroys the
			// stored instance, which equals it.
			EventForwarder fwd = new EventForwarder(resolver.getName(), forwardTo,
					type);

			if (debug.isActive()) {
				debug.println("Deleting " + fwd + " for " + resolver + '.');
			}

			// Let the system manager know that a forwarder is removed
			NicSM.getInstance().updateResolverDataSourceMap(fwd.getForwardTo(),
					resolver.getName(), false);

			unregister(resolver, fwd, sendClear);
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Removes only the first record in the owner's list whose listener equals lis, so if the owner
	 * registered the same listener for several types or pairs, the other registrations remain. The
	 * owner key stays in ownerToListeners even when its list becomes empty.
	 */
	public void unregister(Object owner, DataChangeListener lis,
			boolean sendClear) {
		if (debug.isActive()) {
			debug.println("Unregistering " + lis + " for " + " owner " + owner
					+ '.');
		}

		theLock.requestWrite();
		try {

			List owned = (List) ownerToListeners.get(owner);
			if (owned == null) {
				if (debug.isActive()) {
					debug.println("Listener " + lis + " for owner " + owner
							+ "was not found. Unregister request ignored.");
				}
				// An owner that never registered anything has nothing to remove, so the request is
				// just logged.
				return;
			}

			Iterator it = owned.iterator();
			while (it.hasNext()) {
				ListenerInfo lisInfo = (ListenerInfo) it.next();
				if (lisInfo.listener.equals(lis)) {
					// removeListener cleans the type or pair map and destroys forwarders first;
					// it.remove then drops the ownership record, and break stops after that single
					// match.
					removeListener(lisInfo, sendClear);
					it.remove();
					break;
				}
			}
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Removes the owner's whole entry first, then takes each recorded listener out of its type or
	 * pair list; any forwarders among them are destroyed with sendClear.
	 */
	public void removeAll(Object owner, boolean sendClear) {
		theLock.requestWrite();
		try {

			List owned = (List) ownerToListeners.remove(owner);
			if (owned == null) {
				if (debug.isActive()) {
					debug.println("Object " + owner
							+ " does not own any listeners."
							+ " removeAll request ignored.");
				}
				return;
			}
			Iterator it = owned.iterator();
			while (it.hasNext()) {
				ListenerInfo lisInfo = (ListenerInfo) it.next();
				this.removeListener(lisInfo, sendClear);
			}
		} finally {
			theLock.writeAccomplished();
		}
	}

	/**
	 * Callers hold the write lock. It picks the pair map or the type map from the record and
	 * removes the listener there, dropping the map entry when the list becomes empty. For a
	 * forwarder it also calls destroy(sendClear) and removes the forwarder from its
	 * eventForwarders list under the id (name, forward-to).
	 */
	private final void removeListener(ListenerInfo lisInfo, boolean sendClear) {
		if (debug.isActive()) {
			debug.println("Removing " + lisInfo
					+ " from event manager data structures.");
		}
		List listeners = null;
		if (lisInfo.isPairListener()) {
			listeners = (List) dataPairToListeners.get(lisInfo.pairType);
		} else {
			listeners = (List) dataTypeToListeners.get(lisInfo.dataType);
		}
		if (listeners != null) {
			listeners.remove(lisInfo.listener);
			if (listeners.size() == 0) {
				if (lisInfo.isPairListener()) {
					dataPairToListeners.remove(lisInfo.pairType);
				} else {
					dataTypeToListeners.remove(lisInfo.dataType);
				}
			}
		}

		if (lisInfo.listener instanceof EventForwarder) {
			/*
			 * We need to remove the forwarder from two places
			 */
			EventForwarder fwd = (EventForwarder) lisInfo.listener;

			fwd.destroy(sendClear);

			// Remove the forwarder from eventForwarders map
			NicServerInfo fwdId = new NicServerInfo(fwd.getName(),
					fwd.getForwardTo());
			List curForwarders = (List) eventForwarders.get(fwdId);
			if (curForwarders != null) {
				curForwarders.remove(fwd);
			}

		}
	}

	/**
	 * Does a linear scan that returns the first forwarder whose data type equals type; a null type
	 * or no match returns null.
	 */
	private final EventForwarder findForwarder(List curForwarders,
			NetworkData type) {
		if (type != null) {
			Iterator it = curForwarders.iterator();
			while (it.hasNext()) {
				EventForwarder fwd = (EventForwarder) it.next();
				if (type.equals(fwd.getDataType())) {
					return fwd;
				}
			}
		}
		return null;
	}

	/**
	 * Same linear scan, matching on the forwarder's pair type; a null pair or no match returns
	 * null.
	 */
	private final EventForwarder findForwarder(List curForwarders,
			DataPair pair) {
		if (pair != null) {
			Iterator it = curForwarders.iterator();
			while (it.hasNext()) {
				EventForwarder fwd = (EventForwarder) it.next();
				if (pair.equals(fwd.getPairType())) {
					return fwd;
				}
			}
		}
		return null;
	}

	/**
	 * Indexes the forwarder under NicServerInfo(name, forward-to), with at most one equal
	 * forwarder per id list.
	 */
	private final void updateEventForwarders(EventForwarder fwd) {
		NicServerInfo fwdId = new NicServerInfo(fwd.getName(), fwd
				.getForwardTo());

		List curForwarders = (List) eventForwarders.get(fwdId);
		if (curForwarders == null) {
			curForwarders = new ArrayList();
			eventForwarders.put(fwdId, curForwarders);
		}

		if (curForwarders.contains(fwd) == false) {
			curForwarders.add(fwd);

		}
	}

	/**
	 * Duplicate checks use ListenerInfo.equals, which compares the listener, data type and pair
	 * type.
	 */
	private final void updateOwnerToListeners(Object owner,
			ListenerInfo newListener) {
		List owned = (List) ownerToListeners.get(owner);
		if (owned == null) {
			owned = new ArrayList();
			ownerToListeners.put(owner, owned);
		}

		if (owned.contains(newListener) == false) {
			owned.add(newListener);
		}
	}

	/**
	 * Counts the whole batch with a single increment, then delivers the events in array order; if
	 * delivering one event throws, the later events in the array are not delivered.
	 */
	public void notify(NicEvent[] events) throws DataCorruptedException,
			UnavailableException {

		if (debug.isActive()) {
			debug.println("Event Manager received the following events : "
					+ Arrays.asList(events));
		}

		NicSM.getInstance().getNicHostMI().incNumOfNotifications(events.length);

		// For now, we just loop
		for (int i = 0; i < events.length; i++) {
			notify(events[i]);
		}

	}

	/**
	 * Takes the NicHost read lock before this manager's read lock and releases them in reverse
	 * order. A solicited event whose soliciter carries a tag goes only to forwarders and skips the
	 * data-notification counter. Any other event is dispatched with its soliciter as the
	 * destination; a null destination means every matching listener is notified.
	 */
	public void notify(NicEvent event) throws DataCorruptedException,
			UnavailableException {

		NicHost.getInstance().obtainReadLock();
		theLock.requestRead();
		try {

			/*
			 * Check if the event is for an event forwarder. If so, handle it
			 * special way.
			 */
			if (event.isSolicited() && isForEventForwarder(event)) {
				handleSolicitedEvent(event);
				return;
			}

			if (event.isPairEvent()) {

				// skipForwarders is false here, so a forwarder can be the chosen destination.
				handlePairEvent(event, event.getSoliciter(), false);

				// For pair events the counter grows by the number of keys; for data events it
				// grows by the number of data items.
				NicSM.getInstance().getNicHostMI().incNumOfDataNotifications(
						event.getPairKeys().length);

			} else {
				handleDataEvent(event, event.getSoliciter(), false);
				NicSM.getInstance().getNicHostMI().incNumOfDataNotifications(
						event.getData().length);

			}

		} finally {
			theLock.readAccomplished();
			NicHost.getInstance().releaseReadLock();
		}
	}

	/**
	 * Takes only this manager's read lock, not the NicHost lock. The event is directed to the
	 * named server with skipForwarders set, so forwarders never receive it even if their server
	 * name matches.
	 */
	protected void notifyLocal(String server, NicEvent event) {

		theLock.requestRead();
		try {

			if (event.isPairEvent()) {
				handlePairEvent(event, new NicServerInfo(server), true);
			} else {
				handleDataEvent(event, new NicServerInfo(server), true);

			}
		} finally {
			theLock.readAccomplished();
		}
	}

	/**
	 * Exceptions thrown by the listener are logged and swallowed, so one failing listener does not
	 * stop delivery to the remaining listeners in the caller's loop. An event type outside ADD,
	 * DELETE, INIT_DONE and CLEAR calls nothing but is still traced as a success.
	 */
	private final void notifyDataListener(DataChangeListener lis,
			NicServerInfo source, NetworkData[] data, int evType,
			long timeToLive, boolean isActiveAgent, boolean isSolicited) {
		// Modification events are only valid for pair listeners
		if (evType == NicEvent.MODIFY) {
			error.println("Received an invalid modification event "
					+ Arrays.asList(data) + " from source  " + source + ". "
					+ "Listener " + lis + " will not be notified.");
			return;
		}

		try {
			if (evType == NicEvent.ADD) {
				lis.objectAdded(source, data, timeToLive, isSolicited);
			} else if (evType == NicEvent.DELETE) {
				lis.objectDeleted(source, data, isSolicited);
			} else if (evType == NicEvent.INIT_DONE) {
				lis.updateDone(source, isActiveAgent, isSolicited);
			} else if (evType == NicEvent.CLEAR) {
				lis.clearObjects(source, isSolicited);
			}

			if (evDebug.isActive()) {
				evDebug.println("Successfully notified listener " + lis
						+ " with event " + NicEvent.getTypeAsString(evType)
						+ Arrays.asList(data) + '.');
			}
		} catch (Exception ignored) {
			error.println("Failed to notify listener " + lis + " with event "
					+ NicEvent.getTypeAsString(evType) + Arrays.asList(data)
					+ " due to " + ignored);
		}

	}

	/**
	 * Passes the event's pair data, and unlike notifyDataListener it accepts MODIFY. Listener
	 * exceptions are logged and swallowed in the same way.
	 */
	private final void notifyPairListener(DataChangeListener lis,
			NicEvent event, boolean isSolicited) {

		try {
			if (event.getType() == NicEvent.ADD) {
				lis.objectAdded(event.getSource(), event.getPairData(), event
						.getTimeToLive(), isSolicited);
			} else if (event.getType() == NicEvent.DELETE) {
				lis.objectDeleted(event.getSource(), event.getPairData(),
						isSolicited);
			} else if (event.getType() == NicEvent.MODIFY) {
				lis.objectModified(event.getSource(), event.getPairData(),
						event.getTimeToLive(), isSolicited);
			} else if (event.getType() == NicEvent.INIT_DONE) {
				lis.updateDone(event.getSource(), event.isActiveAgent(),
						isSolicited);
			} else if (event.getType() == NicEvent.CLEAR) {
				lis.clearObjects(event.getSource(), isSolicited);
			}

			if (evDebug.isActive()) {
				evDebug.println("Successfully notified listener " + lis
						+ " with event " + event + '.');
			}
		} catch (Exception ignored) {
			error.println("Failed to notify listener " + lis + " with event "
					+ event + " due to " + ignored);
		}
	}

	/**
	 * Looks up listeners by the event's data type. When a destination is given, only listeners for
	 * which isDestination returns true are notified.
	 */
	private final void handleDataEvent(NicEvent event,
			NicServerInfo destination, boolean skipForwarders) {
		List listeners = (List) dataTypeToListeners.get(event.getDataType());
		if (listeners == null) {
			if (debug.isActive()) {
				debug.println("No listeners were found for event " + event
						+ ((destination == null) ? "" : (" directed to " + destination
								.toString()))
						+ ". Event Ignored.");
			}
			return;
		}

		if (debug.isActive()) {
			debug
					.println("Notifying " + listeners + " about event " + event
							+ ((destination == null) ? "" : (" directed to " + destination
									.toString())) + '.');
		}
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			DataChangeListener lis = (DataChangeListener) it.next();
			/*
			 * If the destination is not null, then this event is meant to notify
			 * only one listener. Ignore all others.
			 */
			if (destination != null
					&& (!isDestination(lis, destination, skipForwarders))) {
				continue;
			}

			notifyDataListener(lis, event.getSource(), event.getData(), event
					.getType(), event.getTimeToLive(), event.isActiveAgent(),
					event.isSolicited());
		}
	}

	/**
	 * Delivers in three rounds. Listeners of the exact pair receive the pair data; listeners of
	 * the key type receive the keys array; listeners of the value type receive the values array.
	 * For example, an ADD on pair (K,V), with one listener on the pair and one on K, gives the
	 * first listener the pair data and the second getPairKeys(). A MODIFY reaches key and value
	 * listeners only as a logged rejection, and a listener registered in two rounds is called
	 * twice.
	 */
	private final void handlePairEvent(NicEvent event,
			NicServerInfo destination, boolean skipForwarders) {
		DataPair pairType = event.getPairType();

		// First, notify the direct listeners
		List listeners = (List) dataPairToListeners.get(pairType);
		if (listeners != null) {

			if (debug.isActive()) {
				debug.println("Notifying " + listeners + " about event "
						+ event
						+ ((destination == null) ? "" : (" directed to " + destination
								.toString())) + '.');
			}

			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				DataChangeListener lis = (DataChangeListener) it.next();
				/*
				 * If the destination is not null, then this event is meant to
				 * notify only one listener. Ignore all others.
				 */
				if (destination != null
						&& (!isDestination(lis, destination, skipForwarders))) {
					continue;
				}

				notifyPairListener(lis, event, event.isSolicited());
			}
		} else {
			if (debug.isActive()) {
				debug.println("No listeners were found for event " + event
						+ ((destination == null) ? "" : (" directed to " + destination
								.toString())) + ". Event Ignored.");
			}
		}

		// Look for listeners that registered for the keys only
		List keyList = (List) dataTypeToListeners.get(pairType.getKey());
		if (keyList != null) {
			NetworkData[] keyValues = event.getPairKeys();

			if (debug.isActive()) {
				debug.println("Notifying key listeners " + keyList
						+ "about event "
						+ NicEvent.getTypeAsString(event.getType())
						+ Arrays.asList(keyValues)
						+ ((destination == null) ? "" : (" directed to " + destination
								.toString())) + '.');
			}

			handleDataForPairEvent(event, keyList, keyValues, destination,
					skipForwarders);
		} else {
			if (evDebug.isActive()) {
				evDebug.println("No key listeners were found for event " + event
						+ ((destination == null) ? "" : (" directed to " + destination
								.toString())) + ". Event Ignored.");
			}
		}

		// Look for listeners that registered for the values only
		List valList = (List) dataTypeToListeners.get(pairType.getValue());
		if (valList != null) {
			NetworkData[] values = event.getPairValues();

			if (debug.isActive()) {
				debug.println("Notifying value listeners " + valList
						+ "about event "
						+ NicEvent.getTypeAsString(event.getType())
						+ Arrays.asList(values)
						+ ((destination == null) ? "" : (" directed to " + destination
								.toString())) + '.');
			}

			handleDataForPairEvent(event, valList, values, destination,
					skipForwarders);
		} else {
			if (evDebug.isActive()) {
				evDebug.println("No value listeners were found for event "
						+ event
						+ ((destination == null) ? "" : (" directed to " + destination
								.toString())) + ". Event Ignored.");
			}
		}

	}

	/**
	 * Applies the same destination filter as handleDataEvent but passes the given keys or values
	 * array instead of event.getData().
	 */
	private final void handleDataForPairEvent(NicEvent event, List listeners,
			NetworkData[] data, NicServerInfo destination, boolean skipForwarders) {

		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			DataChangeListener lis = (DataChangeListener) it.next();
			/*
			 * If the destination is not null, then this event is meant to notify
			 * only one listener. Ignore all others.
			 */
			if (destination != null
					&& (!isDestination(lis, destination, skipForwarders))) {
				continue;
			}

			notifyDataListener(lis, event.getSource(), data, event.getType(),
					event.getTimeToLive(), event.isActiveAgent(), event
							.isSolicited());
		}
	}

	/**
	 * Finds the forwarders by the soliciter id and passes isSolicited as true. A data event goes
	 * to the forwarder for its data type. A pair event is offered to up to three forwarders, for
	 * the pair, its key type and its value type, each looked up on its own so that a missing one
	 * does not block the others.
	 */
	private final void handleSolicitedEvent(NicEvent event) {
		NicServerInfo fwdId = event.getSoliciter();

		if (debug.isActive()) {
			debug.println("Received an event " + event
					+ " that was solicited by event forwarder " + fwdId + '.');
		}

		// Look for all forwarders that registered
		// to this source
		List curForwarders = (List) eventForwarders.get(fwdId);
		if (curForwarders == null) {
			error.println("No event forwarders were found with id " + fwdId
					+ ". Event " + event + " is ignored.");
			return;
		}

		EventForwarder fwd = null;
		if (event.isPairEvent() == false) {
			fwd = findForwarder(curForwarders, event.getDataType());
			if (fwd != null) {
				notifyDataListener(fwd, event.getSource(), event.getData(),
						event.getType(), event.getTimeToLive(), event
								.isActiveAgent(), true);
			} else {
				info.println("No event forwarder was found with id " + fwdId
						+ " and type " + event.getDataType()
						+ ". Solicited event " + event + " is ignored.");
			}

		} else {
			fwd = findForwarder(curForwarders, event.getPairType());
			if (fwd != null) {
				notifyPairListener(fwd, event, true);
			} else {
				if (debug.isActive()) {
					debug.println("No pair event forwarder was found with id "
							+ fwdId + " and type " + event.getPairType()
							+ '.');
				}
			}

			EventForwarder keyFwd = findForwarder(curForwarders, event
					.getPairType().getKey());
			if (keyFwd != null) {
				notifyDataListener(keyFwd, event.getSource(), event
						.getPairKeys(), event.getType(), event.getTimeToLive(),
						event.isActiveAgent(), true);
			} else {
				if (evDebug.isActive()) {
					evDebug
							.println("No key event forwarder was found with id "
									+ fwdId + " and type "
									+ event.getPairType() + '.');
				}

			}

			EventForwarder valFwd = findForwarder(curForwarders, event
					.getPairType().getValue());
			if (valFwd != null) {
				notifyDataListener(valFwd, event.getSource(), event
						.getPairValues(), event.getType(), event
						.getTimeToLive(), event.isActiveAgent(), true);
			} else {
				if (evDebug.isActive()) {
					evDebug
							.println("No value event forwarder was found with id "
									+ fwdId
									+ " and type "
									+ event.getPairType() + '.');
				}
			}
		}

	}

	/**
	 * A non-null tag on the soliciter marks the event as requested by a forwarder; the soliciter
	 * itself must be non-null.
	 */
	private final boolean isForEventForwarder(NicEvent event) {
		boolean result = false;
		if (event.getSoliciter().getTag() != null)
			result = true;
		return result;
	}

	/**
	 * Returns true only when the listener's server name matches destination. When skipForwarders
	 * is set, forwarders never match. The comparison calls NicServerInfo.equals with the value of
	 * lis.getServerName().
	 */
	private final boolean isDestination(DataChangeListener lis,
			NicServerInfo destination, boolean skipForwarders) {
		boolean isForwarder = false;
		if (skipForwarders) {
			isForwarder = lis instanceof EventForwarder;
		}

		boolean skipListener = isForwarder;
		boolean matches = false;
		if (skipListener == false) {
			if (destination.equals(lis.getServerName()) == true) {
				matches = true;
			}
		}
		return matches;
	}

	/******************************************************************************
	 * Pulling from external sources
	 * 
	 * 
	 */

	public void pullForInitialUpdates() {
		// Pulls every agent source first and then every server source, on behalf of every server
		// listed for each source.
		pullForInitialUpdates(NicHost.getInstance().getAgentsToPull(), null);
		pullForInitialUpdates(NicHost.getInstance().getServersToPull(), null);
	}

	public void pullForInitialUpdates(String requestingServer) {

		// Wraps the server name so that only the sources listing this server are pulled.
		NicServerInfo server = new NicServerInfo(requestingServer);
		pullForInitialUpdates(NicHost.getInstance().getAgentsToPull(), server);
		pullForInitialUpdates(NicHost.getInstance().getServersToPull(), server);
	}

	void pullForInitialUpdates(NicServerInfo requestingServer) {
		pullForInitialUpdates(NicHost.getInstance().getAgentsToPull(), requestingServer);
		pullForInitialUpdates(NicHost.getInstance().getServersToPull(), requestingServer);
	}

	/**
	 * Takes a map from a source name to the Set of server names that pull it. With a null
	 * requester, each source is pulled once per listed server; otherwise only sources whose set
	 * contains the requester's name are pulled. For example, {A->{s1,s2}, B->{s2}} pulls A and B
	 * for s2 alone, while a null requester pulls A for s1, A for s2 and B for s2.
	 */
	private final void pullForInitialUpdates(Map souresMap,
			NicServerInfo requestingServer) {
		Set entries = souresMap.entrySet();
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();

			String sourceName = (String) entry.getKey();
			Set servers = (Set) entry.getValue();

			if (requestingServer == null) {

				if (debug.isActive()) {
					debug.println("Pulling source " + sourceName
							+ " for initial updates on behalf of" + " the" +
							" following servers " + servers + '.');
				}

				Iterator serverIt = servers.iterator();
				while (serverIt.hasNext()) {
					String serverName = (String) serverIt.next();
					pullSource(new NicServerInfo(serverName), sourceName);
				}
			} else {
				if (servers.contains(requestingServer.getServerName())) {

					if (debug.isActive()) {
						debug.println("Pulling source " + sourceName +
								" for initial updates of " +
								"behalf of server " + requestingServer + '.');
					}

					pullSource(requestingServer, sourceName);
				}
			}
		}
	}

	public void pullSource(NicServerInfo server, NicServerInfo source) {
		pullSource(server, source.getServerName());
	}

	public DataPair pullSource(String server, NicServerInfo source,
			DataPair input) throws UnavailableException,
			DataCorruptedException, NotSupportedException,
			SourceNotFoundException {
		return pullSource(server, source.getServerName(), input);
	}

	public DataPair[] pullSourceMultiVal(String server, NicServerInfo source,
			DataPair input) throws UnavailableException,
			DataCorruptedException, NotSupportedException,
			SourceNotFoundException {
		return pullSourceMultiVal(server, source.getServerName(), input);
	}

	public NetworkData[] pullSource(String server, NicServerInfo source,
			NetworkData type) throws UnavailableException,
			DataCorruptedException, NotSupportedException,
			SourceNotFoundException {

		return pullSource(server, source.getServerName(), type);
	}

	/**
	 * Counts the pull even when no handler can be acquired. A missing handler is only logged at
	 * debug level, and request failures are logged and swallowed. The handler is released in
	 * finally once it has been acquired.
	 */
	public void pullSource(NicServerInfo server, String dataSource) {

		// Increment the number of pulls
		NicSM.getInstance().getNicHostMI().incNumOfPulls();

		PullHandler pulled = ProtocolFactory.getInstance()
				.acquirePullEventIF(dataSource);
		if (pulled == null) {
			if (debug.isActive()) {
				debug.println("Server " + server + " failed to pull source "
						+ dataSource + ". Server could not be reached.");
			}
			return;
		}

		try {
			pulled.requestUpdate(server, dataSource);
		} catch (Exception ignored) {
			error.println("Server " + server + " failed to pull source "
					+ dataSource + " due to " + ignored);
		} finally {
			ProtocolFactory.getInstance().releasePullEventIF(pulled);
		}

	}

	/**
	 * Unlike the asynchronous variant, it throws UnavailableException when no handler is available
	 * and lets request exceptions propagate. The handler is still released, and the result is
	 * returned as the handler gave it, possibly null.
	 */
	public NetworkData[] pullSource(String server, String dataSource,
			NetworkData type) throws UnavailableException,
			DataCorruptedException, NotSupportedException,
			SourceNotFoundException {

		// Increment the number of pulls
		NicSM.getInstance().getNicHostMI().incNumOfPulls();

		PullHandler pulled = ProtocolFactory.getInstance()
				.acquirePullEventIF(dataSource);
		if (pulled == null) {
			throw new UnavailableException("Server " + server
					+ " failed to pull source " + dataSource + " for input "
					+ type + ". Server could not be reached.");
		}
		NetworkData[] data = null;

		try {
			data = pulled.requestUpdate(server, dataSource, type);

			if (debug.isActive()) {
				debug.println("Server " + server + " successfully pull source "
						+ dataSource + " for input " + type + '.');
			}
		} finally {
			ProtocolFactory.getInstance().releasePullEventIF(pulled);
		}
		return data;
	}

	/**
	 * Same acquire, request and release pattern, returning the single DataPair from the handler.
	 */
	public DataPair pullSource(String server, String dataSource,
			DataPair input) throws UnavailableException,
			DataCorruptedException, NotSupportedException,
			SourceNotFoundException {

		// Increment the number of pulls
		NicSM.getInstance().getNicHostMI().incNumOfPulls();

		PullHandler pulled = ProtocolFactory.getInstance()
				.acquirePullEventIF(dataSource);
		if (pulled == null) {
			throw new UnavailableException("Server " + server
					+ " failed to pull source " + dataSource + " for input "
					+ input + ". Server could not be reached.");
		}
		DataPair pair = null;
		try {
			pair = pulled.requestUpdate(server, dataSource, input);
			if (debug.isActive()) {
				debug.println("Server "+ server + " successfully pulled source "
						+ dataSource + " for input " + input + '.');
			}
		} finally {
			ProtocolFactory.getInstance().releasePullEventIF(pulled);
		}

		return pair;
	}

	/**
	 * Same pattern, but calls the handler's requestUpdates and returns its array of pairs.
	 */
	public DataPair[] pullSourceMultiVal(String server, String dataSource,
			DataPair input) throws UnavailableException,
			DataCorruptedException, NotSupportedException,
			SourceNotFoundException {

		// Increment the number of pulls
		NicSM.getInstance().getNicHostMI().incNumOfPulls();
		PullHandler pulled = ProtocolFactory.getInstance()
				.acquirePullEventIF(dataSource);
		if (pulled == null) {
			throw new UnavailableException("Server " + server
					+ " failed to pull source " + dataSource + " for input "
					+ input + ". Server could not be reached.");
		}
		DataPair[] pairs = null;
		try {
			pairs = pulled.requestUpdates(server, dataSource, input);

			if (debug.isActive()) {
				debug.println("Server " + server + " successfully pulled source "
						+ dataSource + " for input " + input + '.');
			}
		} finally {
			ProtocolFactory.getInstance().releasePullEventIF(pulled);
		}

		return pairs;
	}

	/******************************************************************************
	 * PullHandler Interface
	 * 
	 * 
	 */

	public void requestUpdate(NicServerInfo pullSource, String serverToPull)
			throws SourceNotFoundException, UnavailableException,
			DataCorruptedException {

		// The lookup key has the same layout as a forwarder id (resolver name, forward-to), so
		// serverToPull selects the resolver and pullSource selects the target. Every forwarder
		// under that id is asked for updates. A missing id throws SourceNotFoundException, while
		// an empty list does nothing.
		if (debug.isActive()) {
			debug.println("Received a request update from " + pullSource
					+ " to " + serverToPull + '.');
		}

		theLock.requestRead();
		try {
			NicServerInfo fwdId = new NicServerInfo(serverToPull, pullSource
					.getServerName());
			List curForwarders = (List) eventForwarders.get(fwdId);
			if (curForwarders == null) {
				String msg = "Receieved an update request for forwarders with"
						+ " id " + fwdId
						+ ". No forwarders were found for this" + " id.";
				error.println(msg);
				throw new SourceNotFoundException(msg);
			}

			if (debug.isActive()) {
				debug.println("The following forwarders were found for "
						+ fwdId + ':' + curForwarders);
			}

			Iterator it = curForwarders.iterator();
			while (it.hasNext()) {
				EventForwarder fwd = (EventForwarder) it.next();
				fwd.requestUpdates();
			}
		} finally {
			theLock.readAccomplished();
		}

	}

	public DataPair requestUpdate(String pullSource, String serverToPull,
			DataPair input) throws SourceNotFoundException,
			UnavailableException, DataCorruptedException,
			NotSupportedException {

		if (debug.isActive()) {
			debug.println("Received a synchronous request update from "
					+ pullSource + " to " + serverToPull + ". Data type is "
					+ input + '.');

		}

		DataPair result = null;

		// The read lock is held for the whole forwarder call, so registration changes wait until
		// the call returns.
		theLock.requestRead();
		try {
			NicServerInfo fwdId = new NicServerInfo(serverToPull, pullSource);
			List curForwarders = (List) eventForwarders.get(fwdId);
			if (curForwarders == null) {
				String msg = "Receieved an update request for forwarders with"
						+ " id " + fwdId
						+ ". No forwarders were found for this" + " id.";
				error.println(msg);
				throw new SourceNotFoundException(msg);
			}
			// Chooses the forwarder whose pair type equals input exactly; a forwarder registered
			// only for the key or value type is not considered.
			EventForwarder fwd = findForwarder(curForwarders, input);
			if (fwd == null) {
				String msg = "Received an update request for forwarder " +
						"(id = " + fwdId + ", type= " + input + ". No " +
						"forwarder was found for this request.";
				error.println(msg);
				throw new SourceNotFoundException(msg);
			}

			// Call requestUpdate on the forwarder
			result = fwd.requestUpdate(input);

			if (debug.isActive()) {
				debug.println("Synchronous request update for " + fwdId
						+ " and type " + input
						+ " successfully completed. Returning " + result);
			}
		} finally {
			theLock.readAccomplished();
		}

		return result;

	}

	public DataPair[] requestUpdates(String pullSource, String serverToPull,
			DataPair input) throws SourceNotFoundException,
			UnavailableException, DataCorruptedException,
			NotSupportedException {
		if (debug.isActive()) {
			debug.println("Received a synchronous " +
					"requestUpdates from " + pullSource + " to " + serverToPull
					+ ". Input is " + input + '.');

		}

		DataPair[] result = null;

		theLock.requestRead();
		try {
			NicServerInfo fwdId = new NicServerInfo(serverToPull, pullSource);
			List curForwarders = (List) eventForwarders.get(fwdId);
			if (curForwarders == null) {
				String msg = "Receieved an update request for forwarders with"
						+ " id " + fwdId
						+ ". No forwarders were found for this" + " id.";
				error.println(msg);
				throw new SourceNotFoundException(msg);
			}
			// Same lookup as the single-pair request, but returns the forwarder's array of pairs.
			EventForwarder fwd = findForwarder(curForwarders, input);
			if (fwd == null) {
				String msg = "Received an update request for forwarder" +
						" (id = " + fwdId + ", type= " + input + ". No " +
						"forwarder was found for this request.";
				error.println(msg);
				throw new SourceNotFoundException(msg);
			}

			// Call requestUpdates on the forwarder
			result = fwd.requestUpdates(input);

			if (debug.isActive()) {
				debug.println("Synchronous request update for " + fwdId
						+ " and type " + input +
						"successfully completed. Returning " + result);
			}
		} finally {
			theLock.readAccomplished();
		}

		return result;

	}

	public NetworkData[] requestUpdate(String pullSource, String serverToPull,
			NetworkData type) throws SourceNotFoundException,
			UnavailableException, DataCorruptedException,
			NotSupportedException {
		if (debug.isActive()) {
			debug.println("Received a synchronous " +
					"request update from " + pullSource
					+ " to " + serverToPull + ". Data type is " + type + '.');

		}

		theLock.requestRead();
		try {
			NicServerInfo fwdId = new NicServerInfo(serverToPull, pullSource);
			List curForwarders = (List) eventForwarders.get(fwdId);
			if (curForwarders == null) {
				String msg = "Receieved an update request for forwarders with"
						+ " id " + fwdId
						+ ". No forwarders were found for this" + " id.";
				error.println(msg);
				throw new SourceNotFoundException(msg);
			}
			EventForwarder fwd = findForwarder(curForwarders, type);
			if (fwd == null) {
				String msg = "Receieved an update request for forwarder (id = "
						+ fwdId
						+ ", type= "
						+ type
						+ ". No forwarder was found for this request.";
				error.println(msg);
				throw new SourceNotFoundException(msg);
			}

			// The forwarder fills this list, which is then copied into an array of exactly its
			// size; an empty list yields an empty array.
			List updates = new ArrayList();

			// Call requestUpdates on the forwarder
			fwd.requestUpdates(updates);
			NetworkData[] results = new NetworkData[updates.size()];
			updates.toArray(results);

			if (debug.isActive()) {
				debug.println("Synchronous request update for " + fwdId
						+ " and type " + type +
						"successfully completed. Returning " + updates);
			}

			// Returning inside try still runs the finally block, which releases the read lock.
			return results;
		} finally {
			theLock.readAccomplished();
		}

	}

	/******************************************************************************
	 * Miscellaneous routines
	 * 
	 * 
	 */

	private final void initialize() {
		// The maps are unsynchronized HashMaps, and theLock is what guards them.
		dataTypeToListeners = new HashMap();
		dataPairToListeners = new HashMap();
		ownerToListeners = new HashMap();
		eventForwarders = new HashMap();
		theLock = new ReaderWriterLock();
	}

	public EventManager() {
		initialize();
	}

	/**
	 * Records one registration for an owner. Exactly one of dataType and pairType is set,
	 * depending on which constructor was used, and isPairListener uses that to pick the map.
	 */
	private static class ListenerInfo {

		private DataChangeListener listener;

		private NetworkData dataType;

		private DataPair pairType;

		private final boolean isPairListener() {
			boolean hasPair = false;
			if (pairType != null) {
				hasPair = true;
			}

			return hasPair;
		}

		public boolean equals(Object o) {

			if (this == o) {
				return true;
			}

			try {
				ListenerInfo other = (ListenerInfo) o;

				// Compares all three fields null-safely, so the same listener registered for a
				// type and for a pair yields two distinct records.
				return (listener == null ? other.listener == null : listener
						.equals(other.listener))
						&& (dataType == null ? other.dataType == null : dataType
								.equals(other.dataType))
						&& (pairType == null ? other.pairType == null
								: pairType.equals(other.pairType));

			} catch (ClassCastException e) {
				// Objects of another class compare unequal through the caught ClassCastException.
				return false;
			}

		}

		public String toString() {
			// Shows the pair when one is set, and otherwise the data type.
			return "< lis = " + listener + ", data type="
					+ ((pairType != null) ? pairType.toString() : dataType.toString())
					+ '>';
		}

		private ListenerInfo(DataChangeListener aListener, NetworkData aType) {
			listener = aListener;
			dataType = aType;
		}

		private ListenerInfo(DataChangeListener aListener, DataPair aPair) {
			listener = aListener;
			pairType = aPair;
		}
	}
}
