/*
 * Serves incoming PluginInterface requests for a subclass that implements authorize and track. The
 * ORB calls _invoke with an operation name, which a static table maps to a switch case. That case
 * unmarshals the arguments in declared order, calls the abstract method, and marshals the result
 * or a declared user exception into the reply. _this narrows the activated reference through
 * PluginInterfaceHelper.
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

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class PluginInterfacePOA extends Servant implements
		InvokeHandler, PluginInterfaceOperations {

	/**
	 * Maps operation names as they arrive in the request to the switch cases in _invoke, so each
	 * number must match its case label.
	 */
	private static final Hashtable operationIndex = new Hashtable();

	static {
		operationIndex.put("authorize", new Integer(0));
		operationIndex.put("track", new Integer(1));
	}

	public PluginInterface _this() {
		return PluginInterfaceHelper.narrow(_this_object());
	}

	public PluginInterface _this(ORB orb) {
		return PluginInterfaceHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String operation, InputStream in,
			ResponseHandler respHandler) throws SystemException {
		OutputStream out = null;
		Integer oIdx = (Integer) operationIndex.get(operation);

		// Any name not in the table, including one with different letter case, ends the request
		// with a BAD_OPERATION system exception.
		if (oIdx == null)
			throw new BAD_OPERATION(operation + " not found");

		switch (oIdx.intValue()) {
		case 0:
			try {
				PluginEventType eventType = PluginEventTypeHelper.read(in);
				PluginContext ctx = PluginContextHelper.read(in);
				NameValue[] args = NameValueListHelper.read(in);
				NameValue[] _ret;

				// The normal reply stream is created before the call. If a declared exception
				// follows, out is replaced by an exception reply, so only one stream is returned.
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
		case 1:
			try {
				PluginEventType eventType = PluginEventTypeHelper.read(in);
				PluginContext ctx = PluginContextHelper.read(in);
				NameValue[] args = NameValueListHelper.read(in);
				// subInfo is an inout argument: its incoming value is read right after args, track
				// may change it, and its final value is written to the reply.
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

		// Exceptions other than the caught user exceptions, such as system or runtime exceptions,
		// propagate out of _invoke.
		return out;
	}

	private String[] interfaceIds;

	/**
	 * Returns the same id array for every POA and object id, without looking at either argument.
	 */
	public String[] _all_interfaces(POA poa, byte[] id) {
		return interfaceIds;
	}

	private final void initInterfaceIds() {
		interfaceIds = new String[] { "IDL:sspPlugin/PluginInterface:1.0" };
	}

	public PluginInterfacePOA() {
		super();

		initInterfaceIds();
	}

}
