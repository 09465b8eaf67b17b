package net.jalnero.smgt.sae.router.pcmm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceSession;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;

/**
 * Keeps track of the attached and the pending SAPs of a PCMM router.
 */
class PcmmSAPManager {
  
  private static LogWriter log = LogWriter.getLogWriter("PcmmSAPManager", (byte) 10);
  
  private Map /* interface name -> ServiceActivationPoint */ ipSaps;
  
  private PcmmRouterDriver stateManager;
  
  /*
   * This map is used to hold pending sessions while a resync is happening, as we build sessions,
   * we take them from this map and add them to the normal ipSaps map.
   */
  private Map /*interface name -> ServiceActivationPoint*/ pendingSaps;
  
  private boolean synchronizedWithCmts;

  /*
   * allocate a state handle, store the SAP's state under it
   * and remember the SAP.
   */
  void attach(ServiceActivationPoint sap) throws RouterException {

    // attach, update and detach work only after rebuild has run since construction or the last
    // reset. Otherwise they throw the unchecked IllegalStateException, not RouterException.
    if (!synchronizedWithCmts) {
      throw new IllegalStateException("SAPs are not synchronized with the CMTS");
    }

    // The handle is set on the session and the state stored before the null check. Only the ipSaps
    // entry depends on a non-null handle.
    PcmmStateHandle stateHandle = stateManager.getSessionStore().createStateHandle();
    sap.getInterfaceSession().setStateHandle(stateHandle);
    // The SAP must be a PcmmSAP, or the cast throws ClassCastException.
    stateManager.getSessionStore().storeSessionData(stateHandle, ((PcmmSAP) sap).getOpaqueState());

    // and keep a cross-reference on our ipSaps map so we can quickly
    // get the sap for an interface.
    if (stateHandle != null) {
      synchronized (ipSaps) {
        // Keyed by interface name, so a later SAP on the same interface replaces the earlier one.
        ipSaps.put(sap.getICC().getInterfaceName(), sap);
      }
    }
  }

  void update(ServiceActivationPoint sap) throws RouterException {

    if (!synchronizedWithCmts) {
      throw new IllegalStateException("SAPs are not synchronized with the CMTS");
    }
    PcmmStateHandle stateHandle = (PcmmStateHandle) sap.getInterfaceSession().getStateHandle();
    stateManager.getSessionStore().updateSessionData(stateHandle, ((PcmmSAP) sap).getOpaqueState());

    synchronized (ipSaps) {
      ipSaps.put(sap.getICC().getInterfaceName(), sap);
    }
  }

  void detach(ServiceActivationPoint sap) throws RouterException {

    if (!synchronizedWithCmts) {
      throw new IllegalStateException("SAPs are not synchronized with the CMTS");
    }
    PcmmStateHandle stateHandle = (PcmmStateHandle) sap.getInterfaceSession().getStateHandle();
    stateManager.getSessionStore().removeSessionData(stateHandle);

    synchronized (ipSaps) {
      ipSaps.remove(sap.getICC().getInterfaceName());
    }
  }

  /**
   * io2 sets IO2 capabilities before the SAP is queued. A pending SAP with the same interface name
   * is replaced.
   */
  void addPending(ServiceActivationPoint sap, boolean io2) {
    
    if (io2) {
      ((PcmmSAP) sap).setInterfaceCapabilities(InterfaceCapabilities.IO2);
    }

    synchronized (pendingSaps) {
      pendingSaps.put(sap.getICC().getInterfaceName(), sap);
    }
  }

  boolean hasPending(String interfaceName) {

    boolean result;

    synchronized (pendingSaps) {
      result = pendingSaps.containsKey(interfaceName);
    }

    return result;
  }
  
  /*
   * @return the SAPs which failed to load / attach to a specific interface.
   */
  Iterator rebuild(PORetriever retriever) {
    
    ArrayList errantSaps = new ArrayList();

    // The finally block removes every entry, so pendingSaps is empty after the loop whether each
    // SAP succeeded or failed.
    Set keys = pendingSaps.keySet();
    for (Iterator iter = keys.iterator(); iter.hasNext();) {
      
      String interfaceName = (String) iter.next();
      
      ServiceActivationPoint sap = (ServiceActivationPoint) pendingSaps.get(interfaceName);
      InterfaceSession is = sap.getInterfaceSession();
  
      try {
        retriever.setContext(sap);
        is.init(retriever, stateManager.getRouterInfo());
      
        sap.setInterfaceSession(is);
        // Only SAPs whose session init succeeded reach ipSaps and the driver. Failed ones are
        // returned to the caller.
        ipSaps.put(sap.getICC().getInterfaceName(), sap);
        stateManager.addSession(is);
      } catch (SMCException smce) {
      
        if (log.isActive()) {
          
          log.println("Failed to rebuild ProvisioningSet for interface = " + interfaceName + 
              ", discarding the SAP: " + smce);
        }
        
        errantSaps.add(sap);        
      } finally {
        // Regardless of the state, we remove it.
        iter.remove();
      }
      
    } // end for each pendingSaps

    // Set even when some or all SAPs failed, which unblocks attach, update and detach.
    synchronizedWithCmts = true;
    return errantSaps.iterator();
  }
  
  void clearPending() {
  
    pendingSaps.clear();
  }

  ServiceActivationPoint getSap(String name) {

    ServiceActivationPoint result = null;
    synchronized (ipSaps) {
      result = (ServiceActivationPoint) ipSaps.get(name);
    }
    return result;
    
  }
  
  List getAllSaps() {
    
    ArrayList result = new ArrayList();
    synchronized (ipSaps) {
      result.addAll(ipSaps.values());
    }

    return result;
  }
  
  ServiceActivationPoint createSap(
      InterfaceClassificationContext icc, 
      boolean io2Enabled) {
    
    PcmmSAP result = new PcmmSAP(stateManager, icc);
    
    if (io2Enabled) {
      result.setInterfaceCapabilities(InterfaceCapabilities.IO2);
    }
    
    return result;
  }

  private void initMaps() {

    ipSaps  = new HashMap(10);
    pendingSaps = new HashMap(10);
  }

  PcmmSAPManager(PcmmRouterDriver stateManager) {

    initMaps();
    
    this.stateManager = stateManager;
  }
  
  void reset() {
    
    // Drops attached SAPs and blocks attach, update and detach until the next rebuild. Pending
    // SAPs are kept.
    ipSaps.clear();  
    synchronizedWithCmts = false;
  }
  
  boolean isSynchronized() {
    
    return synchronizedWithCmts;
  }
  
  int count() {
    
    return ipSaps.size();
  }
  
  List getInterfaceNames() {
    
    List interfaces = new ArrayList();
    
    synchronized (ipSaps) {
      interfaces.addAll(ipSaps.keySet());
    }

    // a copy is returned so the caller does not need the lock
    return interfaces;
  }

}
