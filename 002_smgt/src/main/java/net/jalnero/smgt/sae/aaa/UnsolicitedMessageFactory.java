/*
 * Builds outgoing unsolicited Diameter requests: route-config and service PPRs, ASRs and SRQs.
 * Each builder sets the application id and the request flags-and-code word, then collects AVP
 * objects in a list in a fixed order. It throws IllegalArgumentException when a required string is
 * null or empty, then encodes the list into msg.avps with AVPCodec. Origin host and realm are
 * required by every builder. Destination host and realm are required only for the route-config
 * PPR; the other builders add them only when they are non-null.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.LinkedList;
import java.util.List;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.DestinationHost;
import net.jalnero.smgt.diameter.avp.DestinationRealm;
import net.jalnero.smgt.diameter.avp.DiameterConstants;
import net.jalnero.smgt.diameter.avp.JuniperJsrcPartition;
import net.jalnero.smgt.diameter.avp.JuniperLogicalSystem;
import net.jalnero.smgt.diameter.avp.JuniperRoutingInstance;
import net.jalnero.smgt.diameter.avp.JuniperSdxRouteConfig;
import net.jalnero.smgt.diameter.avp.JuniperSynchronizationType;
import net.jalnero.smgt.diameter.avp.OriginHost;
import net.jalnero.smgt.diameter.avp.OriginRealm;
import net.jalnero.smgt.diameter.avp.SessionId;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.diameter.AAAExtIntf;
import net.jalnero.smgt.sae.router.diameter.DiameterSession;
import net.jalnero.smgt.sae.session.ServiceSession;

public class UnsolicitedMessageFactory implements DiameterConstants
{
	private static LogWriter debugLog = LogWriter.getLogWriter("UnsolicitedMsgFactory",
		(byte) 10);

	/**
	 * Created lazily by the synchronized getInstance; the factory holds no other state, so one
	 * instance serves every caller.
	 */
	private static UnsolicitedMessageFactory instance;

	public static synchronized UnsolicitedMessageFactory getInstance()
	{
		if (instance == null)
			instance = new UnsolicitedMessageFactory();

		return instance;
	}

	public Message createRouteConfigPpr(String routerHost, String realm,
			String destHost, String destRealm, String routeConfig)
			throws IllegalArgumentException
	{
		if (debugLog.isActive())
			debugLog.println("generating a route-config PPR...");

		Message msg = new Message();
		// A fixed application id is used for route-config, whereas the service PPR and ASR copy
		// the session's own id.
		msg.applicationId = 16777240;
		msg.commandFlagsAndCode = 0x80000120; // Request flag and command code

		List l = new LinkedList();

		// Origin-Host
		if (debugLog.isActive())
			debugLog.println(new StringBuffer("originHost").append("='").append(routerHost).append(
					"'.").toString());

		// Each check comes after its debug line, so a rejected value is still logged before the
		// exception is thrown.
		if (routerHost == null || routerHost.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'originHost'");

		// AVPs are appended in the order Origin-Host, Origin-Realm, Destination-Host,
		// Destination-Realm, then route config, and the LinkedList keeps that order for encode.
		l.add(new OriginHost(routerHost));

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("originRealm").append("='").append(realm).append(
					"'.").toString());

		if (realm == null || realm.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'originRealm'");

		l.add(new OriginRealm(realm));

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("destHost").append("='").append(destHost)
					.append("'.").toString());

		if (destHost == null || destHost.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'destinationHost'");

		l.add(new DestinationHost(destHost));

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("destRealm").append("='").append(destRealm).append(
					"'.").toString());

		if (destRealm == null || destRealm.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'destinationRealm'");

		l.add(new DestinationRealm(destRealm));

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("route-config").append("='").append(routeConfig)
					.append("'.").toString());

		if (routeConfig == null || routeConfig.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'juniperSdxRouteConfig'");

		l.add(new JuniperSdxRouteConfig(routeConfig));

		// Reached only when all five arguments are non-empty; any failure above throws before a
		// Message is returned.
		msg.avps = AVPCodec.encode(l);

		return msg;
	}

	public Message createServicePpr(DiameterSession ds, String routerHost, String realm,
			String destHost, String destRealm, ServiceSession ss) throws IllegalArgumentException
	{
		if (debugLog.isActive())
			debugLog.println("generating a service PPR...");

		Message msg = new Message();
		msg.applicationId = ds.getApplicationId();
		msg.commandFlagsAndCode = 0x80000120; // Request flag and command code

		List l = new LinkedList();

		// session-id
		String systemSessionId = ds.getSessionId();
		if (debugLog.isActive())
			debugLog.println(new StringBuffer("sessionId").append("='").append(systemSessionId)
					.append("'.").toString());

		// ds is already dereferenced for its application id above, so a null ds throws
		// NullPointerException before this check can raise IllegalArgumentException.
		if (systemSessionId == null || systemSessionId.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'sessionId'");

		l.add(new SessionId(systemSessionId));

		// Origin-Host
		if (debugLog.isActive())
			debugLog.println(new StringBuffer("originHost").append("='").append(routerHost).append(
					"'.").toString());

		if (routerHost == null || routerHost.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'originHost'");

		l.add(new OriginHost(routerHost));

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("originRealm").append("='").append(realm).append(
					"'.").toString());

		if (realm == null || realm.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'originRealm'");

		l.add(new OriginRealm(realm));

		// Destination AVPs are optional here: null skips them, but an empty string is still added.
		if (destHost != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("destHost").append("='").append(destHost).append(
						"'.").toString());

			l.add(new DestinationHost(destHost));
		}

		if (destRealm != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("destRealm").append("='").append(destRealm)
						.append("'.").toString());

			l.add(new DestinationRealm(destRealm));
		}

		// Policy lists are appended element by element in the order removes, installs, then
		// modifies, and modifies are added only for AAA sessions.
		List policyRemovals = ds.getPolicyRemoves();
		if (policyRemovals != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("policyRemove").append("=").append(
						policyRemovals).toString());

			l.addAll(policyRemovals);
		}

		// Records whether install policies were present; for AAA sessions this suppresses the
		// service context below.
		boolean gotPolicy = false;
		List policyInstalls = ds.getPolicyInstalls();
		if (policyInstalls != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("policyInstall").append("=").append(
						policyInstalls).toString());

			l.addAll(policyInstalls);
			gotPolicy = true;
		}

		// Inside this branch ds is cast to AAAExtIntf, so any session reporting isAAASession true
		// must implement that interface or a ClassCastException follows.
		if (ds.isAAASession())
		{
			List policyModifies = ds.getPolicyModifies();
			if (policyModifies != null)
			{
				if (debugLog.isActive())
					debugLog.println(new StringBuffer("policyModify").append("=").append(
							policyModifies).toString());

				l.addAll(policyModifies);
			}

			((AAAExtIntf)ds).attachUserContext(l);

			// User context is always attached for AAA sessions. Service context is added only when
			// there was no install list and a ServiceSession was given. For example, installs null
			// and ss non-null gives both contexts, while installs present gives user context only.
			if (!gotPolicy && ss != null)
				((AAAExtIntf)ds).attachServiceContext(ss , l);
		}

		msg.avps = AVPCodec.encode(l);

		return msg;
	}

	public Message createAsr(DiameterSession ds, String routerHost, String realm, String destHost,
			String destRealm) throws IllegalArgumentException
	{
		if (debugLog.isActive())
			debugLog.println("generating an ASR...");

		Message msg = new Message();
		msg.applicationId = ds.getApplicationId();
		// Uses a different command code from the PPRs in the same request word, and unlike the
		// service PPR it carries no policy AVPs.
		msg.commandFlagsAndCode = 0x80000112; // Request flag and command code

		List l = new LinkedList();

		// session-id
		String systemSessionId = ds.getSessionId();
		if (debugLog.isActive())
			debugLog.println(new StringBuffer("sessionId").append("='").append(systemSessionId)
					.append("'.").toString());

		if (systemSessionId == null || systemSessionId.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'sessionId'");

		l.add(new SessionId(systemSessionId));

		// Origin-Host
		if (debugLog.isActive())
			debugLog.println(new StringBuffer("originHost").append("='").append(routerHost).append(
					"'.").toString());

		if (routerHost == null || routerHost.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'originHost'");

		l.add(new OriginHost(routerHost));

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("originRealm").append("='").append(realm).append(
					"'.").toString());

		if (realm == null || realm.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'originRealm'");

		l.add(new OriginRealm(realm));

		if (destHost != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("destHost").append("='").append(destHost).append(
						"'.").toString());

			l.add(new DestinationHost(destHost));
		}

		if (destRealm != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("destRealm").append("='").append(destRealm)
						.append("'.").toString());

			l.add(new DestinationRealm(destRealm));
		}

		// AAA sessions get user context only; the ASR never gets a service context.
		if (ds.isAAASession())
		{
			((AAAExtIntf)ds).attachUserContext(l);
		}

		msg.avps = AVPCodec.encode(l);

		return msg;
	}

	/**
	 * Generates an SRQ.
	 */
	public Message createSrq(String systemSessionId, String originHost, String originRealm,
			String destHost, String destRealm, int syncType, String logicalSystemName,
			String routingInstanceName) throws IllegalArgumentException
	{
		if (debugLog.isActive())
			debugLog.println("generating an SRQ...");

		Message msg = new Message();
		// Fixed application id, different from the route-config one. A null session id just omits
		// the Session-Id AVP here, whereas the service PPR and ASR reject it.
		msg.applicationId = 16777244;
		msg.commandFlagsAndCode = 0x80000115; // Request flag and command code

		List l = new LinkedList();

		// session-id
		if (systemSessionId != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("sessionId").append("='").append(
						systemSessionId).append("'.").toString());

			l.add(new SessionId(systemSessionId));
		}

		// Origin-Host
		if (debugLog.isActive())
			debugLog.println(new StringBuffer("originHost").append("='").append(originHost)
					.append("'.").toString());

		if (originHost == null || originHost.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'originHost'");

		l.add(new OriginHost(originHost));

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("originRealm").append("='").append(originRealm)
					.append("'.").toString());

		if (originRealm == null || originRealm.length() == 0)
			throw new IllegalArgumentException("undefined argument: 'originRealm'");

		l.add(new OriginRealm(originRealm));

		if (destHost != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("destHost").append("='").append(destHost).append(
						"'.").toString());

			l.add(new DestinationHost(destHost));
		}

		if (destRealm != null)
		{
			if (debugLog.isActive())
				debugLog.println(new StringBuffer("destRealm").append("='").append(destRealm)
						.append("'.").toString());

			l.add(new DestinationRealm(destRealm));
		}

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("syncType").append("='").append(syncType).append("'.")
					.toString());

		// The sync type is passed through without any range check.
		l.add(new JuniperSynchronizationType(syncType));

		if (debugLog.isActive())
			debugLog.println(new StringBuffer("logicalSystemName").append("='").append(
					logicalSystemName).append("', ").append("routingInstanceName").append("='")
					.append(routingInstanceName).append("'.").toString());

		// Logical system and routing instance go together into one partition AVP. Neither name is
		// validated, so nulls reach their constructors.
		JuniperJsrcPartition juniperJsrcPartition = new JuniperJsrcPartition();
		juniperJsrcPartition.setJuniperLogicalSystem(new JuniperLogicalSystem(logicalSystemName));
		juniperJsrcPartition.setJuniperRoutingInstance(new JuniperRoutingInstance(routingInstanceName));
		l.add(juniperJsrcPartition);

		msg.avps = AVPCodec.encode(l);

		return msg;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private UnsolicitedMessageFactory()
	{
	}

} // end net.jalnero.smgt.sae.aaa.UnsolicitedMessageFactory
