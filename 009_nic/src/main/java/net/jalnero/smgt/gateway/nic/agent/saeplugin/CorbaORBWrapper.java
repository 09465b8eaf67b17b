package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterface;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterfaceHelper;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.IMP_LIMIT;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * A utility class to perform various CORBA tasks.
 * This class acts as an interface between the SSP's
 * CORBA ORB and the plugin agents. It can be used
 * to publish and discover servants in the naming server.
 * The instance wraps a given ORB and allows for
 * safe dispatching of methods onto the wrapped ORB.
 * If the naming server is not available at present,
 * bindings are delayed and may be retried later.
 * All servants published in the naming
 * server are stored within a given naming context.
 * This context is part of the overall name of a given
 * servant.
 *
 * Methods return indications of success if it is required.
 */
final class CorbaORBWrapper
{
    private static LogWriter info =
        LogWriter.getLogWriter("CorbaORBWrapper",(byte) 20);
    private static LogWriter error =
        LogWriter.getLogWriter("CorbaORBWrapper",(byte) 50);

    private ORB theORB;
    private NamingContextExt rootName;
    /**
     * Holder handed to list(); it receives the iterator over the remaining bindings.
     */
    private BindingIteratorHolder dummyIter;
    /**
     * Both maps are keyed by servant name and are kept in step: every put and remove touches both,
     * so each delayed servant has its kind.
     */
    private final Map delayedBindings;
    private final Map delayedBindingsKinds;
    private String pluginCtxName;

    /** Shuts down the ORB wrapper. The
     *  naming root reference is released
     *  and all delayed bindings are dropped.
     */
    final void shutdown() {
	// Shutdown can be called more than once; a null ORB marks the wrapper as shut down, and
	// bindDelayed() then reports success.
	if(theORB == null) {
	    return; // already shutdown
	}
	if(rootName != null) {
	    rootName._release();
	    rootName = null;
	}
	theORB = null;
	delayedBindings.clear();
	delayedBindingsKinds.clear();
    }

    /**
     * Set the plugin context to the given context. All future
     * locations and bindings are to occur within the given context.
     * If a missing naming context cannot be created, then an
     * exception is thrown.
     *
     * @returns true if context was created; false if no connection could be
     *          established but then the call must be retried.
     */
    final boolean setPluginContext(String aName) {
	// Stored before connecting so bindDelayed() can re-create the context with the same name once
	// the naming server is reachable.
	this.pluginCtxName = aName;
	if(!connectNaming()) {
	    return false;
	}
	NameComponent[] fullname = null;
	try {
	    fullname = rootName.to_name(aName);
	    // Each prefix is created in turn, e.g. "a/b/c" binds "a", then "a/b", then "a/b/c".
	    // Existing levels raise AlreadyBound, which is ignored, so the call can be repeated.
	    for(int i=1; i <= fullname.length; i++) {
		NameComponent[] pname = new NameComponent[i];
		for(int j = 0; j < i ; j++) {
		    pname[j] = fullname[j];
		}
		try {
		    rootName.bind_new_context(pname);
		} catch (AlreadyBound ignored) {}
	    }
	} catch (InvalidName x) {
	    throw new IllegalArgumentException(x.getMessage());
	} catch (NotFound x) {
	    throw new IllegalArgumentException(x.getMessage());
	} catch (CannotProceed x) {
	    throw new IllegalStateException(x.getMessage());
	} catch (SystemException x) {
	    // A communication failure drops the root reference, so the next connectNaming() resolves
	    // it again.
	    info.println("Delaying binding of plugin context " + aName
			 +" since naming server is down [" + x +']');
	    rootName._release();
	    rootName = null; /* try again later to connect */
	    return false;
	}
	return true;
    }


    /**
     * Provide a servant with the given name ID to the
     * naming server, within the current plugin context.
     * The naming server is discovered if
     * this has not already been done.
     *
     * @returns true if servant was bound or false if binding is delayed
     *          and may only succeed later.
     */
    final boolean bindServant(String aName, Servant aServant) {
	return bindServant(aName, "",aServant);
    }

    /**
     * Provide a servant with the given name ID and kind to the
     * naming server, within the current plugin context.
     * The naming server is discovered if
     * this has not already been done.
     *
     * @returns true if servant was bound or false if binding is delayed
     *          and may only succeed later. The delayed binding is
     *          retried by bindDelayed().
     */
    final boolean bindServant(String aName, String aKind, Servant aServant) {
	if(!connectNaming()) {
	    info.println("Delaying binding of servant to name " +aName
			 +" since naming server is down");
	    // A later call with the same name replaces the queued servant and kind.
	    delayedBindings.put(aName,aServant);
	    delayedBindingsKinds.put(aName,aKind);
	    // The servant's reference is obtained now; only its naming entry waits.
	    aServant._this_object(theORB);
	    return false;
	}
	try {
	    NameComponent[] name = null;
	    // A null or empty kind yields "ctx/name", otherwise "ctx/name.kind", e.g. context "p",
	    // name "h", kind "mirrorPort" gives "p/h.mirrorPort".
	    if(aKind == null || "".equals(aKind)) {
		name = rootName.to_name(pluginCtxName + '/' + aName);
	    } else {
		name = rootName.to_name(pluginCtxName + '/' + aName + '.' + aKind);
	    }
	    // rebind replaces any existing entry, so binding the same name again does not fail with
	    // AlreadyBound.
	    rootName.rebind(name,aServant._this_object(theORB));
	    info.println("Bound servant to name " +aName);
	    return true;
	} catch (InvalidName x) {
	    throw new IllegalArgumentException(x.getMessage());
	} catch (NotFound x) {
	    throw new IllegalArgumentException(x.getMessage());
	} catch (CannotProceed x) {
	    error.println("Unable to bind servant to name "
			 +aName +" due to "+x);
	    throw new IllegalStateException(x.getMessage());
	} catch (SystemException x) {
	    // The servant is queued as in the unconnected case and is retried by bindDelayed().
	    rootName._release();
	    rootName = null; /* try again later to connect */
	    info.println("Delaying binding of servant to name " +aName
			 +" since naming server is down");
	    delayedBindings.put(aName,aServant);
	    delayedBindingsKinds.put(aName,aKind);
	    return false;
	}
    }

   /**
     * Unbind a servant with the given name.
     */
    final void unbindServant(String aName, Servant aServant) {
	unbindServant(aName, "", aServant);
    }

    /**
     * Unbind a servant with the given name.
     */
    final void unbindServant(String aName, String aKind, Servant aServant) {
	if(connectNaming()) {
	    try {
		NameComponent[] name = rootName.to_name(pluginCtxName + '/' + aName
							+ ((aKind == null || "".equals(aKind)) ? "" : "." + aKind));
		rootName.unbind(name);
		info.println("Unbound servant from name " +aName);
	    } catch (UserException x) {
		error.println("Unable to unbind servant from name "
			      +aName +" due to " +x);
	    } catch (SystemException x) {
		error.println("Unable to unbind servant from name "
			     +aName +" due to "+x);
		rootName._release();
		rootName = null; /* try again later to connect */
		// A queued binding is dropped so bindDelayed() will not publish a servant that is being
		// removed.
		delayedBindings.remove(aName);
		delayedBindingsKinds.remove(aName);
	    }
	} else {
	    delayedBindings.remove(aName);
	    delayedBindingsKinds.remove(aName);
	}
	// The servant is deactivated whether or not the unbind succeeded.
	try {
	    POA poa = aServant._default_POA();
	    poa.deactivate_object(poa.servant_to_id(aServant));
	} catch (UserException x) {
	    error.println("Unable to deactivate servant with name "
			 +aName +" due to " +x);
	}
    }

    /**
     * Obtain a reference for the plugin servant with the given id
     * string for its name within the plugin context.
     * null is returned if the given name could not be found
     * or if the naming server cannot currently be contacted.
     * null is also returned if a call to the naming server
     * is interrupted due to a communication failure.
     */
    final SyncPluginInterface resolvePlugin(String aName) {
	if(!connectNaming()) {
	    return null;
	}
	try {
	    // The name is resolved with an empty kind, so this finds entries bound without a kind.
	    return SyncPluginInterfaceHelper.narrow(
				 rootName.resolve_str(pluginCtxName + '/' +
						   aName));
	} catch (InvalidName x) {
	    throw new IllegalArgumentException(x.getMessage());
	} catch (CannotProceed x) {
	    error.println("Unable to resolve name "
			 +aName +" due to " +x);
	    return null;
	} catch (NotFound x) {
	    error.println("Unable to resolve name "
			  +aName +" due to "+x);
	    return null;
	} catch (SystemException x) {
	    rootName._release();
	    rootName = null; /* try again later to connect */
	    return null;
	}
    }

    /**
     * Resolve a plugin by its kind. The name of
     * the resolved plugin is any other than the
     * given Id.
     */
    final SyncPluginInterface resolvePlugin(String aName,String aKind) {
	if(!connectNaming()) {
	    return null;
	}
	try {
	    BindingListHolder l = new BindingListHolder();
	    // Looks up the first listed binding in the plugin context whose kind matches and whose id
	    // differs from aName. This finds a peer's entry of that kind rather than the caller's own.
	    // Only the first name component is compared, and null is returned when none of the fetched
	    // bindings match.
	    NamingContext pluginCtx = NamingContextHelper.narrow(
					       rootName.resolve_str(this.pluginCtxName));
	    // bindings are fetched in batches; the remainder iterator is destroyed when done
	    pluginCtx.list(3,l,dummyIter);
	    try {
		do {
		    for(int i=0; i < l.value.length; i++) {
			NameComponent name = l.value[i].binding_name[0];
			if(name.kind.equals(aKind) && (!name.id.equals(aName))) {
			    return SyncPluginInterfaceHelper.narrow(
				 pluginCtx.resolve(l.value[i].binding_name));
			}
		    }
		} while(dummyIter.value != null && dummyIter.value.next_n(3,l));
	    } finally {
		if(dummyIter.value != null) {
		    dummyIter.value.destroy();
		}
	    }
	    return null;
	} catch (InvalidName x) {
	    throw new IllegalArgumentException(x.getMessage());
	} catch (CannotProceed x) {
	    error.println("Unable to search for kind "
			  +aKind +" with a name different than "
			 +aName +" due to " +x);
	    return null;
	} catch (NotFound x) {
	    error.println("Unable to search for kind "
			  +aKind +" with a name different than "
			 +aName +" due to "+x);
	    return null;
	} catch (SystemException x) {
	    rootName._release();
	    rootName = null; /* try again later to connect */
	    return null;
	}
    }

    /** Get the internal ORB wrapped by this instance */
    final ORB getORB() {
	return theORB;
    }

    /**
     * Connects to the naming server if this is not already
     * done. This method may be invoked whenever access to the
     * naming server is required and the connection status is not known.
     *
     * @returns true if connected to the naming server;
     *          false otherwise.
     */
    private final boolean connectNaming() {
	// A cached root counts as connected; liveness is not checked until a call fails.
	if(rootName != null) {
	    return true;
	}
	try {
	    rootName = NamingContextExtHelper.narrow(
					theORB.resolve_initial_references("NameService"));
	    // narrow may return null for a nil reference; that is treated as "down".
	    if(rootName != null) {
		info.println("Naming server is up");
		return true;
	    }
	} catch (org.omg.CORBA.ORBPackage.InvalidName ignored) {
	    // we return false anyway at the end
	} catch (TRANSIENT x) {
	} catch (COMM_FAILURE x) {
	} catch (IMP_LIMIT x) {
	}
	info.println("Naming server is down: will retry later");
	rootName = null;
	return false;
    }

    /**
     * Tries to bind delayed servants. If no bindings were
     * delayed, then true is returned; if not so, then a binding
     * for the delayed servants is attempted. If it succeeds,
     * then true is returned, else false.
     */
    final boolean bindDelayed() {
	// After shutdown there is nothing to retry, so this reports success.
	if(theORB == null) {
	    return true; // already shutdown
	}
	if(!connectNaming()) {
	    return false;
	}
	if(delayedBindings.isEmpty()) {
	    return true;
	}
	// The plugin context is re-created first, because servants may have been queued before it
	// could be bound.
	if(!setPluginContext(this.pluginCtxName)) {
	    return false;
	}
	Iterator it = delayedBindings.entrySet().iterator();
	while(it.hasNext()) {
	    Map.Entry e = (Map.Entry)it.next();
	    String name = (String)e.getKey();
	    Servant sv = (Servant)e.getValue();
	    String kind = (String)delayedBindingsKinds.get(name);
	    // On failure the loop stops and the rest stay queued. bindServant only re-puts the
	    // existing key, which leaves this iterator valid.
	    if(!bindServant(name,kind,sv)) {
		return false;
	    }
	    // servant was bound; we can remove it from
	    // the list now
	    delayedBindingsKinds.remove(name);
	    it.remove();
	    info.println("Delayed binding of servant to name " +name
			 +" executed");
	}
	return true;
    }

    /**
     * Check if the naming server is currently up.
     * Up means that the root context has been resolved without
     * error. An active connection is not verified.
     */
    final boolean isNamingServerUp() {
	boolean up = false;
	// The root is cleared on every communication failure, so this turns false after the first
	// failed call.
	if(rootName != null) {
	    up = true;
	}
	return up;
    }

    private final void initDummyIter() {
	this.dummyIter = new BindingIteratorHolder();
    }

    CorbaORBWrapper(ORB aORB) {
	initDummyIter();
	if(aORB == null) {
	    throw new IllegalArgumentException("ORB must not be null");
	}
	this.theORB = aORB;
	this.delayedBindings = new HashMap(5);
	this.delayedBindingsKinds = new HashMap(5);
	try {
	    // An unreachable naming server is not fatal here; bindings queue until it is up. Only
	    // runtime exceptions abort construction.
	    connectNaming();
	} catch (RuntimeException x) {
	    error.println("Could not initialize plugin ORB due to " +x);
	    throw x; // rethrow
	}
	info.println("Plugin ORB initialized");
    }
}
