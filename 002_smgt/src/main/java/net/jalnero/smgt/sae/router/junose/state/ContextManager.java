package net.jalnero.smgt.sae.router.junose.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.router.junose.AbstractRouterDriver;
import net.jalnero.smgt.sae.router.junose.ClientInfo2;

/**
 * The ContextManager is primarily responsible for storing and managing
 * ClientState instances. On top of managing client states, this class is
 * also responsible for synchronization of client state events with respect
 * to the signaling of ready.
 */
public class ContextManager {
	/**
	 * Slots fill from index 0 with no gaps, and a type is never unregistered, so the first null
	 * marks the end of the list; at most five types fit.
	 */
	private final AbstractRouterDriver owner;
	private Map contextsByKey;
	/**
	 * Every context ever added through addToContextSet, kept apart from the per-type maps; it
	 * shrinks only when a closed context is removed.
	 */
	private ClientInfo2[] typeDescriptors;
	private final TransactionManager host;

	/**
	 * Once ready is set, waitForTypeDescriptor stops waiting for a type to appear.
	 */
	private boolean ready;
	
	private final Set contexts;

	public AbstractRouterDriver getOwner() {
		return owner;
	}

	/**
	 * Get ClientState associated with handle/type combination.
	 * 
	 * @param clientType -
	 *            from clientInfo IE in a COPS-PR request.
	 * @param handle -
	 *            COPS-PR handle, from COPS common header.
	 * @return ClientState object with a matching handle/type combination.
	 */
	public synchronized ClientState getContext(ClientInfo2 clientType,
			Handle handle) {
		Map map = (Map) contextsByKey.get(clientType);
		if (map == null) {
			return null;
		}
		return (ClientState) map.get(handle);
	}

	public synchronized void addContext(ClientState context) {
		// The first context of a new client type registers the type in the next free descriptor
		// slot; a sixth distinct type has no slot left.
		Map map = (Map) contextsByKey.get(context.clientType);
		if (map == null) {
			map = new LinkedHashMap();
			contextsByKey.put(context.clientType, map);
			int index = 0;
			while (typeDescriptors[index] != null) {
				index++;
			}
			typeDescriptors[index] = context.clientType;
		}
		// Handles are unique within a client type, so a duplicate throws and the existing context
		// stays.
		if (map.containsKey(context.handle)) {
			throw new IllegalStateException(
					"Context already present in manager: " + context);
		}
		map.put(context.handle, context);
		// Wakes threads blocked in waitForTypeDescriptor so they re-check for the type just
		// registered.
		notifyAll();
	}

	/**
	 * Stores a context under the given handle instead of its own.
	 */
	
	public synchronized void putContext(ClientState context,
			Handle handle) {
		Map map = (Map) contextsByKey.get(context.clientType);
		if (map == null) {
			map = new LinkedHashMap();
			contextsByKey.put(context.clientType, map);
			int index = 0;
			while (typeDescriptors[index] != null) {
				index++;
			}
			typeDescriptors[index] = context.clientType;
		}
		// The duplicate check is on the given handle, not on context.handle, so a context can be
		// stored under several handles.
		if (map.containsKey(handle)) {
			throw new IllegalStateException(
					"Context already present in manager: " + context);
		}
		map.put(handle, context);
		notifyAll();
	}

	public synchronized ClientState removeContext(
			ClientInfo2 clientType, Handle handle) {
		Map map = (Map) contextsByKey.get(clientType);
		if (map == null) {
			return null;
		}
		ClientState context = (ClientState) map.remove(handle);
		// An open context leaves the handle map but stays in the context set, so getAllContexts
		// and hasContexts still see it.
		if (context != null && context.isClosed()) {
			contexts.remove(context);
		}
		return context;
	}

	/**
	 * Finds the registered type descriptor with the given client type.
	 */
	public synchronized ClientInfo2 findTypeDescriptor(int type) {
		for (int i = 0; i < typeDescriptors.length; ++i) {
			ClientInfo2 ci = typeDescriptors[i];
			// Stops at the first empty slot, because slots are filled contiguously.
			if (ci == null) {
				return null;
			}
			if (ci.getClientType() == type) {
				return ci;
			}
		}
		return null;
	}

	public synchronized ClientInfo2 waitForTypeDescriptor(
			int type) throws InterruptedException {
		ClientInfo2 result = findTypeDescriptor(type);
		final long start = System.currentTimeMillis();
		do {
			if (result != null) {
				break;
			}
			// Once ready is set, this does not wait: one more lookup runs, then the loop exits
			// even if the type is still missing.
			if (!ready)
				wait(5000L/* 5sec */);
			result = findTypeDescriptor(type);
		} while (!ready
				&& ((System.currentTimeMillis() - start) < 5000L/* 5sec */));
		// InterruptedException here signals a timeout of about five seconds, not a thread
		// interrupt.
		if (result == null) {
			throw new InterruptedException(
					"Timed out waiting for client type descriptor creation");
		}
		return result;
	}

	public synchronized Collection getContextsForType(int type) {
		ClientInfo2 ci = findTypeDescriptor(type);
		if (ci == null) {
			return null;
		}
		Map map = (Map) contextsByKey.get(ci);
		if (map == null) {
			return null;
		}
		// A read-only live view of the type's map, in insertion order; it reflects later adds and
		// removes made after the lock is released.
		return Collections.unmodifiableCollection(map.values());
	}

	public synchronized Collection getTypeDescriptors() {
		// Returns null rather than an empty list when no type has been registered.
		if (typeDescriptors[0] == null) {
			return null;
		}
		List list = new ArrayList(typeDescriptors.length);
		for (int i = 0; i < typeDescriptors.length; ++i) {
			if (typeDescriptors[i] != null) {
				list.add(typeDescriptors[i]);
			}
		}
		return list;
	}

	public ClientState getContextOf(InterfaceServiceActivationPoint sap) {
		return sap.context;
	}

	/**
	 * Signals to add clients that planes have been opened and we are ready.
	 */
	public synchronized void signalReady() {
		ready = true;
		notifyAll();
	}

	/**
	 * Signals clients that we are not ready.
	 */
	public synchronized void clearReady() {
		// Does not notify, so threads already waiting keep waiting until their timeout.
		ready = false;
	}

	TransactionManager getHost() {
		return host;
	}

	public synchronized Collection getAllContexts() {
		return new ArrayList(contexts);
	}
	
	public synchronized boolean hasContexts() {
		return !contexts.isEmpty();
	}
	
	synchronized void addToContextSet(ClientState context) {
		contexts.add(context);
	}

	private final void initReady() {
		ready = false;
		
	}

	/**
	 * Creates a new instance of ContextManager.
	 */
	public ContextManager(AbstractRouterDriver owner, TransactionManager host) {
		initReady();
		this.owner = owner;
		contextsByKey = new HashMap(5);
		typeDescriptors = new ClientInfo2[5];
		this.host = host;
		contexts = new LinkedHashSet();
	}
}
