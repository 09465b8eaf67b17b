/*
 * Dispatches StateSyncPlugin requests for a subclass that implements the operations. _invoke looks
 * the operation name up in a static table of nine entries, then reads that operation's arguments
 * from the request stream in declared order. It creates the reply stream, calls the abstract
 * method and writes any result. A declared OutOfSync or authorization exception replaces the reply
 * with an exception reply. The servant reports three repository ids, so its reference also passes
 * as a PluginInterface or SyncPluginInterface.
 */
package net.jalnero.smgt.sae.sspPlugin;

import java.util.Hashtable;

import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedHelper;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedWHelper;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplementedHelper;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSyncHelper;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEvent;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.PluginEventSeqHelper;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginPackage.StringSeqHelper;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class StateSyncPluginPOA extends Servant implements
		InvokeHandler, StateSyncPluginOperations {

	/**
	 * Each number is a case label in _invoke, so adding an operation needs both a new entry here
	 * and a matching case.
	 */
	private static final Hashtable operationIndex = new Hashtable();

	static {
		operationIndex.put("stop", new Integer(0));
		operationIndex.put("syncComplete", new Integer(1));
		operationIndex.put("restartComplete", new Integer(2));
		operationIndex.put("restart", new Integer(3));
		operationIndex.put("ping", new Integer(4));
		operationIndex.put("trackBulk", new Integer(5));
		operationIndex.put("authorize", new Integer(6));
		operationIndex.put("readyToSync", new Integer(7));
		operationIndex.put("track", new Integer(8));
	}

	public StateSyncPlugin _this() {
		return StateSyncPluginHelper.narrow(_this_object());
	}

	public StateSyncPlugin _this(ORB orb) {
		return StateSyncPluginHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String operation, InputStream in,
			ResponseHandler respHandler) throws SystemException {
		OutputStream out = null;
		Integer oIdx = (Integer) operationIndex.get(operation);

		// An unknown name fails with BAD_OPERATION before any argument is read.
		if (oIdx == null)
			throw new BAD_OPERATION(operation + " not found");

		switch (oIdx.intValue()) {
		// stop, syncComplete, restart and readyToSync declare no user exceptions, so their cases
		// have no try block and anything they throw leaves _invoke.
		case 0: {
			String rcId = in.read_string();

			out = respHandler.createReply();

			stop(rcId);
			break;
		}
		case 1: {
			String[] subId = StringSeqHelper.read(in);

			out = respHandler.createReply();

			syncComplete(subId);
			break;
		}
		// restartComplete takes a single subscription id string followed by the advanced-sync
		// flag, while readyToSync takes a sequence of ids.
		case 2:
			try {
				String subId = in.read_string();
				boolean advancedSync = in.read_boolean();

				out = respHandler.createReply();

				restartComplete(subId, advancedSync);
			} catch (OutOfSync e) {
				out = respHandler.createExceptionReply();

				OutOfSyncHelper.write(out, e);
			}

			break;
		case 3: {
			String rcId = in.read_string();

			out = respHandler.createReply();

			restart(rcId);
			break;
		}
		case 4:
			try {
				String[] subId = StringSeqHelper.read(in);
				out = respHandler.createReply();

				ping(subId);
			} catch (OutOfSync e) {
				out = respHandler.createExceptionReply();

				OutOfSyncHelper.write(out, e);
			}

			break;
		// The whole event sequence is unmarshalled before trackBulk is called; since the call is
		// void, a normal reply carries no body.
		case 5:
			try {
				PluginEvent[] events = PluginEventSeqHelper.read(in);
				out = respHandler.createReply();

				trackBulk(events);
			} catch (OutOfSync e) {
				out = respHandler.createExceptionReply();

				OutOfSyncHelper.write(out, e);
			}

			break;
		// Reads the event type, the context and the name-value list, and maps each of the four
		// declared exceptions through its own helper into an exception reply.
		case 6:
			try {
				PluginEventType eventType = PluginEventTypeHelper.read(in);
				PluginContext ctx = PluginContextHelper.read(in);
				NameValue[] args = NameValueListHelper.read(in);
				NameValue[] _ret;

				out = respHandler.createReply();

				_ret = authorize(eventType, ctx, args);

				NameValueListHelper.write(out, _ret);
			} catch (OutOfSync e) {
				out = respHandler.createExceptionReply();

				OutOfSyncHelper.write(out, e);
			} catch (AuthorizationDeniedW e) {
				out = respHandler.createExceptionReply();

				AuthorizationDeniedWHelper.write(out, e);
			} catch (AuthorizationDenied e) {
				out = respHandler.createExceptionReply();

				AuthorizationDeniedHelper.write(out, e);
			} catch (MethodNotImplemented e) {
				out = respHandler.createExceptionReply();

				MethodNotImplementedHelper.write(out, e);
			}

			break;
		case 7: {
			String[] subId = StringSeqHelper.read(in);
			boolean advancedSync = in.read_boolean();
			int _ret;

			out = respHandler.createReply();

			_ret = readyToSync(subId, advancedSync);
			// A Java int and an IDL long are both 32 bits, so the value passes through unchanged.
			out.write_long(_ret);
			break;
		}
		case 8:
			try {
				PluginEventType eventType = PluginEventTypeHelper.read(in);
				PluginContext ctx = PluginContextHelper.read(in);
				NameValue[] args = NameValueListHelper.read(in);
				// subInfo is read from the request before the call, and its possibly changed value
				// is written to the reply, which makes it an inout argument.
				SubscriptionInfoHolder subInfo = new SubscriptionInfoHolder();

				subInfo._read(in);

				out = respHandler.createReply();

				track(eventType, ctx, args, subInfo);

				SubscriptionInfoHelper.write(out, subInfo.value);
			} catch (OutOfSync e) {
				out = respHandler.createExceptionReply();

				OutOfSyncHelper.write(out, e);
			} catch (MethodNotImplemented e) {
				out = respHandler.createExceptionReply();

				MethodNotImplementedHelper.write(out, e);
			}

			break;
		}

		return out;
	}

	private String[] interfaceIds;

	public String[] _all_interfaces(POA poa, byte[] id) {
		return interfaceIds;
	}

	/**
	 * The first id belongs to this interface; the other two let _is_a checks for the parent
	 * interfaces succeed on this servant's reference.
	 */
	private final void initInterfaceIds() {
		interfaceIds = new String[] { "IDL:sspPlugin/StateSyncPlugin:1.0",
				"IDL:sspPlugin/PluginInterface:1.0",
				"IDL:sspPlugin/SyncPluginInterface:1.0" };
	}

	public StateSyncPluginPOA() {
		super();

		initInterfaceIds();
	}

}
