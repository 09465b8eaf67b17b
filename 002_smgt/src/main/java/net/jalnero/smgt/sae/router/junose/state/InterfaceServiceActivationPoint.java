/*
 * Represents one router interface as a service activation point, built from an interface
 * classification context, the router driver and a tracking publisher. It holds the interface
 * session that marks the interface as managed, and it creates that session lazily. Equality uses
 * the router name and interface index. The XML dump and the session list both match the driver's
 * PAPs for the interface name to user sessions through the UserManager. Each tracking event goes
 * to the registry-wide publisher and then to this point's own publisher.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.InterfaceTrackingEvent;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

public class InterfaceServiceActivationPoint implements
		ServiceActivationPoint {
	/**
	 * Instance fields. Interface tracking information is here.
	 */
	
	private InterfaceClassificationContext classificationContext;

	private RouterDriver routerDriver;
	/**
	 * A null value means the interface is unmanaged; isManaged and getDefaultProvisioningSet test
	 * for it.
	 */
	private InterfaceSession interfaceSession;
	private TrackingPluginEventPublisher trackingPublisher;
	private boolean ipInterface;
	private boolean flagged;

	/**
	 * Package-visible so ContextManager.getContextOf can read the owning client state directly.
	 */
	final ClientState context;

	public InterfaceClassificationContext getICC() {
		return classificationContext;
	}

	public void setClassificationContext(
			InterfaceClassificationContext interfaceClassificationContext) {
		this.classificationContext = interfaceClassificationContext;
	}

	public String getRouterName() {
		return routerDriver.getRouterName();
	}

	public String getInterfaceName() {
		return classificationContext.getInterfaceName();
	}

	public RouterDriver getRouterDriver() {
		return routerDriver;
	}

	/**
	 * Returns null in three cases: there is no session, the session has no set, or the set lists
	 * no provisioning ids. Callers therefore never receive an empty set.
	 */
	public ProvisioningSet getDefaultProvisioningSet() {
		if (interfaceSession == null) {
			return null;
		}
		ProvisioningSet result = interfaceSession.getProvisioningSet();
		if (result == null) {
			return null;
		}
		return result.getProvisioningIds().isEmpty() ? null : result;
	}

	/**
	 * Calling this getter creates the session if it is absent, so isManaged returns true from then
	 * on.
	 */
	public InterfaceSession getInterfaceSession() {
		if (interfaceSession == null) {
			interfaceSession = new InterfaceSession(classificationContext
					.getInterfaceName());
		}
		return interfaceSession;
	}

	public void setInterfaceSession(InterfaceSession interfaceSession) {
		this.interfaceSession = interfaceSession;
	}

	public boolean isIpInterface() {
		return ipInterface;
	}

	/**
	 * ipInterface stays false until this runs. It must be called again after
	 * setClassificationContext replaces the context, because the flag is not recomputed on its
	 * own.
	 */
	public void updateIpInterface() {
		// Interface name starts with "ip" for JunosE
		ipInterface = classificationContext.getInterfaceName().startsWith("ip");
	}

	/**
	 * Writes this interface and the user sessions on it to the XML helper.
	 */
	public void toXML(SAEObjectXMLHelper out) {
		// Output order is the interface record, then the classification context, then the default
		// provisioning set if any, then one simplified record per user session.
		Map iface = new HashMap();
		iface.put("Interface name", classificationContext
				.getInterfaceName());
		iface.put("Router name", getRouterName());
		out.addSAEObject("Interface", iface);
		classificationContext.toXML(out);
		ProvisioningSet ips = getDefaultProvisioningSet();
		if (ips != null)
			ips.toXML(out,classificationContext.getInterfaceName());
		List paps = routerDriver.getPAPs(classificationContext
				.getInterfaceName());
		if (paps != null) {
			Iterator papList = paps.iterator();
			while (papList.hasNext()) {
				SapLciBinding pap = (SapLciBinding) papList.next();
				// A PAP with no matching user session is skipped.
				UserSession session = UserManager.getInstance().getByPAP(pap);
				if (session != null) {
					session.toXMLSimpleVersion(out);
				}
			}
		}
	}

	/**
	 * User sessions on interface
	 *
	 */

	public List getAllSessions() {
		// Builds a new list on each call with the same PAP-to-session lookup as toXML; it is empty
		// when no PAP has a session.
		List sessionList = new ArrayList();
		List paps = routerDriver.getPAPs(classificationContext.getInterfaceName());
		Iterator papList = paps.iterator();
		while (papList.hasNext()) {
			SapLciBinding pap = (SapLciBinding) papList.next();
			UserSession session = UserManager.getInstance().getByPAP(pap);
			if (session != null) {
				sessionList.add(session);
			}
		}
		return sessionList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("JunosESap { ");
		ret.append("routerName = ").append(getRouterName());
		ret.append(", ");
		ret.append("interfaceName = ").append(classificationContext
				.getInterfaceName());
		ret.append('}');
		return ret.toString();
	}

	/**
	 * Two SAPs are equal when they have the same router name and interface
	 * index.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		if (o != null && o instanceof InterfaceServiceActivationPoint) {
			InterfaceServiceActivationPoint sap = (InterfaceServiceActivationPoint) o;
			// The interface name is not compared, so two points on the same router with the same
			// ifIndex are equal even if their names differ.
			if (this.getRouterName().equals(sap.getRouterName())) {
				if (this.classificationContext.getIfIndex() == sap
						.getICC().getIfIndex()) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Function required by J2SE specification when you implement equals().
	 * 
	 * @return arbitrary number based on the interface index of the SAP.
	 */
	public int hashCode() {
		int result = 17;
		// Uses only the ifIndex, which equals also requires to match, so equal points share a
		// hash. For example, ifIndex 5 gives 37*17+5 = 634.
		result = 37 * result + classificationContext.getIfIndex();
		return result;
	}

	/**
	 * Publishes an interface synchronization event to plugins.
	 */
	public void publishSyncStart() {
		// The same event instance is handed first to the registry's global publisher and then to
		// this point's own publisher. The three publish methods below follow the same pattern.
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher()
				.publishSyncStartTrackingEvent(event);
		trackingPublisher.publishSyncStartTrackingEvent(event);
	}

	public void publishStartEvent() {
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher()
				.publishStartTrackingEvent(event);
		trackingPublisher.publishStartTrackingEvent(event);
	}

	public void publishStopEvent() {
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher()
				.publishStopTrackingEvent(event);
		trackingPublisher.publishStopTrackingEvent(event);
	}

	public void publishInterimEvent() {
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher()
				.publishInterimTrackingEvent(event);
		trackingPublisher.publishInterimTrackingEvent(event);
	}

	public ServiceActivationPoint getImplClass() {
		return this;
	}

	public InterfaceCapabilities getInterfaceCapabilities() {
		// Maps the context's interface type to a capability. Any type other than IP, IPV6 or L2TP
		// throws IllegalStateException.
		if (classificationContext.getInterfaceType() == "IP") {
			return InterfaceCapabilities.IPV4;
		}
		if (classificationContext.getInterfaceType() == "IPV6") {
			return InterfaceCapabilities.IPV6;
		}
		if (classificationContext.getInterfaceType() == "L2TP") {
			return InterfaceCapabilities.L2TP;
		}
		throw new IllegalStateException("Unrecognized interface type: "
				+ classificationContext.getInterfaceType());
	}

	public boolean isManaged() {
		boolean b = false;
		if (interfaceSession != null) {
			b = true;
		}
		return b;
	}

	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * One-way: no method in this class clears the flag.
	 */
	public void setFlagged() {
		flagged = true;
	}

	private final void initFlags() {
		ipInterface = false;
		flagged = false;
	}
	
	/**
	 * Creates a new instance of InterfaceServiceActivationPoint.
	 */
	public InterfaceServiceActivationPoint(
			InterfaceClassificationContext classificationContext,
			RouterDriver routerDriver,
			TrackingPluginEventPublisher trackingPublisher,
			ClientState context) {
		// Both flags start false before the fields are assigned.
		initFlags();
		this.classificationContext = classificationContext;
		this.routerDriver = routerDriver;
		this.trackingPublisher = trackingPublisher;
		this.context = context;
	}
}
