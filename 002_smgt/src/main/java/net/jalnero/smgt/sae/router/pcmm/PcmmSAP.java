/*
 * Represents one interface of a PCMM router as a service activation point. It holds the
 * interface's classification context, the InterfaceSession that carries the default
 * ProvisioningSet and the one-time state handle, and the driver the SAP belongs to. The PAP user
 * sessions are found by asking the driver for the interface's PAP bindings and looking each one up
 * in the UserManager. Tracking events go to the registry's publisher and also to the driver's own
 * publisher when it has one. Persistence through writeExternal/readExternal keeps only the session
 * and the classification context. A timer task rebinds the SAP through the driver when a scheduled
 * session timeout expires.
 */
package net.jalnero.smgt.sae.router.pcmm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.InterfaceTrackingEvent;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterStateHolder;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

/**
 * PCMM Service Activation Point for an interface; the PAPs of the interface
 * and their user sessions are reached through the router driver.
 * 
 */
public class PcmmSAP implements ServiceActivationPoint, RouterStateHolder, Externalizable {
	private static LogWriter logger = LogWriter.getLogWriter("PcmmSAP",(byte) 50);
	
	private static final long serialVersionUID = 2279700360467677729L;
	
	/**
	 * Set to IPV4 by initDefaults and not part of the externalized state, so a SAP that has been
	 * read back reports IPV4 until it is set again.
	 */
	private InterfaceCapabilities interfaceCapabilities;

	private InterfaceSession interfaceSession;

	private InterfaceClassificationContext classificationContext;

	private RouterDriver routerDriver;
	/**
	 * Pending timeout that rebinds this SAP. It is replaced and cleared only inside the
	 * synchronized scheduleTimeout/cancelTimeout pair, and it is never written out.
	 */
	private TimerTask sessionTimeoutTask;
	
	/**
	 * Replaces the default provisioning set kept in the interface session. This needs a non-null
	 * session, which the public no-arg constructor does not create.
	 */
	void applyProvisioningSet(ProvisioningSet set) {
		interfaceSession.setProvisioningSet(set);
	}	

	public InterfaceClassificationContext getICC() {
		return classificationContext;
	}

	public void setICC(InterfaceClassificationContext icc) {
		this.classificationContext = icc;
	}

	public String getRouterName() {
		return routerDriver.getRouterName();
	}

	public String getInterfaceName() {
		// Returns null instead of failing when no classification context is set, as happens with
		// the driver-only constructor.
		if(this.classificationContext==null)
			return null;
		else 
			return classificationContext.getInterfaceName();
	}

	void setRouterDriver(RouterDriver routerDriver) {
		this.routerDriver = routerDriver;
	}

	public RouterDriver getRouterDriver() {
		return this.routerDriver;
	}

	public ProvisioningSet getDefaultProvisioningSet() {
		return interfaceSession.getProvisioningSet();
	}

	public InterfaceSession getInterfaceSession() {
		return interfaceSession;
	}

	public void setInterfaceSession(InterfaceSession is) {
		this.interfaceSession = is;
	}
	
	/**
	 * Needs a non-null classification context. Its interface name labels the interface entry and
	 * picks the default provisioning set and the PAPs whose sessions are written after the
	 * classification details.
	 */
	public void toXML(SAEObjectXMLHelper helper) {
		Map interfaceData = new HashMap();
		interfaceData.put("Interface name", classificationContext.getInterfaceName());
		interfaceData.put("Router name", getRouterName());
		helper.addSAEObject("Interface", interfaceData);
	
		classificationContext.toXML(helper);
	
		ProvisioningSet pset = getDefaultProvisioningSet();
		
		if (pset != null)
		{
			pset.toXML(helper,classificationContext.getInterfaceName());
		}
		
		List papSaps = routerDriver.getPAPs(classificationContext.getInterfaceName());
		Iterator it = papSaps.iterator();
		while(it.hasNext()) {	
			SapLciBinding papSapLciBinding =  (SapLciBinding)it.next();
			UserSession papUserSession = UserManager.getInstance().getByPAP(papSapLciBinding);
			// Only PAPs that currently have a user session are written; bindings without one are
			// skipped.
			if ( papUserSession != null ) {
				papUserSession.toXMLSimpleVersion(helper);
			}
		}
	}

	
	/**
	 * Makes the same PAP walk as toXML and returns a new list of the sessions it finds. The list
	 * is empty when no PAP of the interface has a session.
	 */
	public List getAllSessions(){
		List sessionList = new ArrayList();
		List papSaps = routerDriver.getPAPs(classificationContext.getInterfaceName());
		for(Iterator iter = papSaps.iterator(); iter.hasNext();) {	
			SapLciBinding papSapLciBinding =  (SapLciBinding)iter.next();
			UserSession papUserSession = UserManager.getInstance().getByPAP(papSapLciBinding);
			if ( papUserSession != null ) {
				sessionList.add(papUserSession);
			}
		}
		
		return sessionList;
		
	}

	public void publishSyncStart(){
		// Each publish method builds one event and sends it first to the registry-wide publisher.
		// It then sends the same event to the driver's publisher only if the driver returns one.
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher().publishSyncStartTrackingEvent(event);
		TrackingPluginEventPublisher tp = (TrackingPluginEventPublisher) this.routerDriver.getTrackingEventPublisher();
		if(tp != null)tp.publishSyncStartTrackingEvent(event);
	}
	
	public void publishStartEvent(){
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher().publishStartTrackingEvent(event);
		TrackingPluginEventPublisher tp = (TrackingPluginEventPublisher) this.routerDriver.getTrackingEventPublisher();
		if(tp != null)tp.publishStartTrackingEvent(event);
	}
	
	public void publishStopEvent(){
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher().publishStopTrackingEvent(event);
		TrackingPluginEventPublisher tp = (TrackingPluginEventPublisher) this.routerDriver.getTrackingEventPublisher();
		if(tp != null)tp.publishStopTrackingEvent(event);
	}
	
	public void publishInterimEvent(){
		InterfaceTrackingEvent event = new InterfaceTrackingEvent(this);
		RouterRegistry.getInstance().getTrackingEventPublisher().publishInterimTrackingEvent(event);
		TrackingPluginEventPublisher tp = (TrackingPluginEventPublisher) this.routerDriver.getTrackingEventPublisher();
		if(tp != null)tp.publishInterimTrackingEvent(event);
	}
	
	/** STATE_HANDLE **/
	public void setStateHandle(RouterSerializable stateHandle) {
		// The state handle can be set only once per session. A second call throws even when it
		// passes an equal handle.
		if ( interfaceSession.getStateHandle() != null ) throw new IllegalStateException("StateHandle cannot be set again");
		interfaceSession.setStateHandle(stateHandle);
	}

	public RouterSerializable getStateHandle() {
		return interfaceSession.getStateHandle();
	}
	
	/**
	 * Serializes this SAP into an opaque state.
	 */
	public byte[] getOpaqueState() {
		// writeObject on this Externalizable runs writeExternal below. An IOException is logged
		// and yields null instead of a byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			logger.println("Could not create opaque state: " + e);
			return null;
		}
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads the length prefix written by writeExternal, then the nested stream's objects in
		// the same order: session, context, then the timeout slot, which writeExternal always
		// fills with null.
		int size = in.readInt();
		byte[] bytes = new byte[size];
		in.readFully(bytes);
		ObjectInput oos = new OptimizedObjectInputStream(new ByteArrayInputStream(bytes));
		interfaceSession = (InterfaceSession)oos.readObject();
		classificationContext = (InterfaceClassificationContext)oos.readObject();
		sessionTimeoutTask = (TimerTask)oos.readObject();
		oos.close();
	}
	public void writeExternal(ObjectOutput out) throws IOException {
		// The fields go into a separate optimized stream, which is then copied out as a
		// length-prefixed byte block. The driver and the capabilities are not included, so the
		// driver must be set again with setRouterDriver after reading.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutput oos = new OptimizedObjectOutputStream(baos);
		oos.writeObject(interfaceSession);
		oos.writeObject(classificationContext);
		// A timer task cannot be serialized: its slot is written empty, and recovery schedules the
		// timeout again.
		oos.writeObject(null);
		oos.close();
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}
	
	/**
	 * Cancels any earlier task first, so at most one timeout is pending per SAP. It then runs the
	 * new task once, after timeout milliseconds, on the shared system timer.
	 */
	synchronized void scheduleTimeout(long timeout) {
		if(this.sessionTimeoutTask != null) this.sessionTimeoutTask.cancel();
		sessionTimeoutTask = new TimerTask() {
			public final void run() {
				// When the timeout fires, the SAP is bound through the driver, which must be a
				// PcmmRouterDriver. An IllegalStateException from that call is only logged.
				try {
					((PcmmRouterDriver)routerDriver).bindSap(PcmmSAP.this);
				} catch (IllegalStateException e) {
					logger.println("PcmmSAP session timeout occured while a connection is down: " + e);
				}
			}
		};
		Main.getSystemTimer().schedule(sessionTimeoutTask, timeout);
	}
	
	synchronized void cancelTimeout() {
		// Does nothing when no task is pending. Otherwise it cancels the task and clears the
		// field, so a later scheduleTimeout starts with no pending task.
		if(sessionTimeoutTask != null) {
			sessionTimeoutTask.cancel();
			sessionTimeoutTask = null;
		}
	}
	/**
	 * State handle will be set initially for SAP, but cannot be changed.
	 */
	public void updateStateHandle(RouterSerializable handle) throws RouterException {
		// Always throws UnsupportedOperationException, never the declared RouterException.
		throw new UnsupportedOperationException("StateHandle can not be updated");
	}
	
	public ServiceActivationPoint getImplClass() {
		return this;
	}
	
	public void setInterfaceCapabilities(InterfaceCapabilities capabilities){
		this.interfaceCapabilities = capabilities;
	}
	public InterfaceCapabilities getInterfaceCapabilities(){
		return this.interfaceCapabilities;
	}
	
	/**
	 * This will determine if the SAP is being managed by the SAE.
	 * @return ture if the interface this SAP represents is being managed by the SAE; otherwise, false.
	 */
	public boolean isManaged(){
		// Managed means an interface session exists. The public no-arg constructor leaves it null
		// until setInterfaceSession or readExternal fills it.
		boolean result = false;
		if(interfaceSession != null)result = true;
		return result;
	}
	
	private final void initDefaults(){
		/* Default to IP version 4 capabilities.*/
		interfaceCapabilities = InterfaceCapabilities.IPV4;
	}
	
	/**
	 * Externalizable reading needs this public no-arg constructor; only the capability default is
	 * set here.
	 */
	public PcmmSAP() { 
		initDefaults();
	}
	
	PcmmSAP(RouterDriver driver, InterfaceClassificationContext icc) { 
		initDefaults();
		this.routerDriver = driver;
		this.classificationContext = icc;
		// The session is named after the context's interface, so icc must not be null.
		this.interfaceSession = new InterfaceSession(classificationContext.getInterfaceName());
	}
	
	PcmmSAP(RouterDriver driver) { 
		initDefaults();
		this.routerDriver = driver;
		// No classification context is set here, so getInterfaceName returns null, and toXML and
		// getAllSessions need setICC first.
		this.interfaceSession = new InterfaceSession();
	}
}
