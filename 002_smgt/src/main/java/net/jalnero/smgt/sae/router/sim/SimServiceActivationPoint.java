/*
 * Represents one interface of a simulated router as a service activation point, tying a
 * SimRouterDriver to an interface classification context and a session id. Provisioning, PAP
 * bindings and user sessions are read from the driver, keyed by the context's session id when
 * recovery is enabled and by the interface name otherwise. Each tracking event goes to the
 * registry-wide publisher and then to this point's own publisher. A timeout job, scheduled on the
 * system timer and run through a shared pool, calls the driver's bindSap for this point unless it
 * is cancelled first.
 */
package net.jalnero.smgt.sae.router.sim;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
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

public class SimServiceActivationPoint implements ServiceActivationPoint {

	private final static int minPoolSize = 5;

	private final static long keepAliveTime = 1000 * 300; // 5 min

	/**
	 * One pool serves all instances; its LinkedQueue has no bound, and the minimum size and idle
	 * keep-alive are set in the static block below.
	 */
	private final static PooledExecutor executor = new PooledExecutor(new LinkedQueue());

	static {
		executor.setMinimumPoolSize(minPoolSize);
		executor.setKeepAliveTime(keepAliveTime);
	}

	private SimRouterDriver routerDriver;
	private InterfaceClassificationContext interfaceContext;
	private InterfaceSession interfaceSession;
	private TrackingPluginEventPublisher eventPublisher;
	/**
	 * Either passed in or allocated from SimIdCounter by the shorter constructor.
	 */
	private Long sessionId;
	/**
	 * The current timeout job, or null; scheduleTimer and cancelTimer change it under this
	 * object's monitor.
	 */
	private TimerJob timerJob;

	public void rebuildProvisioning(PORetriever reader) throws SMCException {
		getDefaultProvisioningSet().rebuild(reader, routerDriver);
	}

	public String getRouterName() {
		return routerDriver.getRouterName();
	}

	public String getInterfaceName() {
		return interfaceContext.getInterfaceName();
	}

	public InterfaceClassificationContext getICC() {
		return interfaceContext;
	}

	public String toString() {
		return new StringBuffer("SimSAP {routerName=").append(getRouterName())
				.append(", ").append(interfaceContext).append('}').toString();
	}

	public ProvisioningSet getDefaultProvisioningSet() {
		return routerDriver.getProvisioningSetFor(this);
	}

	public RouterDriver getRouterDriver() {
		return routerDriver;
	}

	/**
	 * Created on first call with the same key getPAPs uses in toXML and getAllSessions; after
	 * that, isManaged returns true.
	 */
	public InterfaceSession getInterfaceSession() {
		if (interfaceSession == null)
			interfaceSession = new InterfaceSession(
					routerDriver.isRecoveryEnabled()? interfaceContext
							.getSessionId() : interfaceContext.getInterfaceName());
		return interfaceSession;
	}

	/**
	 * Also stores the session's provisioning set in the driver, where getDefaultProvisioningSet
	 * reads it back; session must not be null.
	 */
	public void setInterfaceSession(InterfaceSession session) {
		interfaceSession = session;
		routerDriver.putProvisioningSet(this, session.getProvisioningSet());
	}

	public void toXML(SAEObjectXMLHelper xmlHelper) {
		Map map = new HashMap();
		map.put("Interface name", interfaceContext.getInterfaceName());
		map.put("Router name", getRouterName());
		xmlHelper.addSAEObject("Interface", map);
		interfaceContext.toXML(xmlHelper);
		ProvisioningSet ps = getDefaultProvisioningSet();
		if (ps != null) {
			ps.toXML(xmlHelper, interfaceContext.getInterfaceName());
		}
		// Users are found through each PAP binding of this interface, and bindings with no user
		// session are skipped.
		Iterator iter = routerDriver.getPAPs(
				routerDriver.isRecoveryEnabled() ? interfaceContext
						.getSessionId() : interfaceContext.getInterfaceName())
				.iterator();
		while (iter.hasNext()) {
			SapLciBinding b = (SapLciBinding) iter.next();
			UserSession us = UserManager.getInstance().getByPAP(b);
			if (us != null) {
				us.toXMLSimpleVersion(xmlHelper);
			}
		}
	}

	public List getAllSessions() {
		List returnList = new ArrayList();
		// Same lookup as toXML, but the sessions are collected instead of written.
		Iterator iter = routerDriver.getPAPs(
				routerDriver.isRecoveryEnabled() ? interfaceContext
						.getSessionId() : interfaceContext.getInterfaceName())
				.iterator();
		while (iter.hasNext()) {
			SapLciBinding b = (SapLciBinding) iter.next();
			UserSession us = UserManager.getInstance().getByPAP(b);
			if (us != null) {
				returnList.add(us);
			}
		}
		return returnList;
	}

	/**
	 * The same event object goes to the global publisher first and then to eventPublisher; the
	 * other publish methods keep this order.
	 */
	public void publishSyncStart() {
		InterfaceTrackingEvent syncStartEvent = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher()
				.publishSyncStartTrackingEvent(syncStartEvent);
		eventPublisher.publishSyncStartTrackingEvent(syncStartEvent);
	}

	public void publishStartEvent() {
		InterfaceTrackingEvent startEvent = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher()
				.publishStartTrackingEvent(startEvent);
		eventPublisher.publishStartTrackingEvent(startEvent);
	}

	public void publishStopEvent() {
		InterfaceTrackingEvent stopEvent = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher()
				.publishStopTrackingEvent(stopEvent);
		eventPublisher.publishStopTrackingEvent(stopEvent);
	}

	public void publishInterimEvent() {
		InterfaceTrackingEvent interimEvent = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher()
				.publishInterimTrackingEvent(interimEvent);
		eventPublisher.publishInterimTrackingEvent(interimEvent);
	}

	Long getSessionId() {
		return sessionId;
	}

	/**
	 * Any earlier job is cancelled first. A negative delay only cancels and leaves timerJob
	 * pointing at the cancelled job; a delay of zero or more schedules a new job.
	 */
	public synchronized void scheduleTimer(long delay) {
		if (timerJob != null) {
			timerJob.cancel();
		}

		if (delay < 0)
			return;

		timerJob = new TimeoutJob(executor, this);
		Main.getSystemTimer().schedule(timerJob, delay);
	}

	public synchronized void cancelTimer() {
		if (timerJob != null) {
			timerJob.cancel();
			timerJob = null;
		}
	}

	public void setInterfaceContext(InterfaceClassificationContext context) {
		this.interfaceContext = context;
	}

	public ServiceActivationPoint getImplClass() {
		return this;
	}

	public InterfaceCapabilities getInterfaceCapabilities() {
		return InterfaceCapabilities.IPV4;
	}

	/**
	 * True once interfaceSession is set, by setInterfaceSession or by the first
	 * getInterfaceSession call.
	 */
	public boolean isManaged() {
		boolean managed = false;
		if (interfaceSession != null)
			managed = true;
		return managed;
	}

	/**
	 * Timer job whose work runs through the shared executor and binds its owner to the driver.
	 * cancel clears owner under the job's monitor and run reads it under the same monitor, so a
	 * cancel that finishes before run reads owner stops the bind, while a run that has already
	 * read owner still binds.
	 */
	private static class TimeoutJob extends TimerJob {
		private SimServiceActivationPoint owner;

		public synchronized boolean cancel() {
			boolean result = super.cancel();
			owner = null;
			return result;
		}

		TimeoutJob(Executor executor, SimServiceActivationPoint owner) {
			super(executor);
			setJob(new Runnable() {
				public final void run() {
					SimServiceActivationPoint x;
					// read the field, which cancel() clears
					synchronized (TimeoutJob.this) {
						x = TimeoutJob.this.owner;
					}
					if (x != null)
						x.routerDriver.bindSap(x);
				}
			});
			// owner is set after setJob, and run reads it only when the job fires, which happens
			// after scheduleTimer schedules it.
			this.owner = owner;
		}
	}

	public SimServiceActivationPoint(SimRouterDriver routerDriver,
			Long sessionId, InterfaceClassificationContext interfaceContext,
			TrackingPluginEventPublisher eventPublisher) {
		this.routerDriver = routerDriver;
		this.interfaceContext = interfaceContext;
		this.eventPublisher = eventPublisher;

		this.sessionId = sessionId;

		// The given id is passed to SimIdCounter.ensureAtLeast, the same counter the other
		// constructor allocates from.
		SimIdCounter.ensureAtLeast(sessionId);
	}

	public SimServiceActivationPoint(SimRouterDriver routerDriver,
			InterfaceClassificationContext interfaceContext,
			TrackingPluginEventPublisher eventPublisher) {
		this(routerDriver, SimIdCounter.allocateId(), interfaceContext,
				eventPublisher);
	}

	/**
	 * Leaves every field null; methods that use routerDriver or interfaceContext fail until those
	 * are set, and only interfaceContext has a setter.
	 */
	public SimServiceActivationPoint() {

	}

}
