/*
 * Indexes SapLciBinding objects three ways: by interface name for bindings tied to an interface,
 * and by LCI id and by SAP for bindings added but not yet activated. A binding enters through add,
 * which makes it pending, or through createForInterface, which ties it directly. activate takes a
 * pending binding out of the key index and files it under its interface name, leaving its SAP
 * entry in place. The key and SAP maps share the sessionsByKey lock, and the interface map has its
 * own lock.
 */
package net.jalnero.smgt.sae.router.pcmm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.SubscriberInfo;

/**
 * Provides access to the bindings of PCMM SAPs, indexed by interface name, by key and by SAP.
 */
class PcmmSAPRegistry {

  private Map sessionsByInterface;
  private Map sessionsByKey;

  private Map sessionsBySap;

  /**
   * Replaces any binding already stored under the same interface name; the new binding is
   * returned.
   */
  SapLciBinding createForInterface(ServiceActivationPoint sap, SubscriberInfo sInfo) {

    SapLciBinding result = null;
    synchronized (sessionsByInterface) {

      result = new SapLciBinding(sap, sInfo);
      sessionsByInterface.put(sap.getICC().getInterfaceName(), result);
    }
    return result;
  }

  SapLciBinding removeForInterface(ServiceActivationPoint sap) {

    synchronized (sessionsByInterface) {

      return (SapLciBinding) sessionsByInterface.remove(sap.getICC().getInterfaceName());
    }
  }

  void add(ServiceActivationPoint sap, SubscriberInfo sInfo) {

    SapLciBinding sapLci = new SapLciBinding(sap, sInfo);

    synchronized (sessionsByKey) {

      sessionsByKey.put(sapLci.getLciId(), sapLci);
      // sessionsBySap is changed only while the sessionsByKey lock is held, so the two maps stay
      // in step.
      sessionsBySap.put(sap, sapLci);
    }
  }

  SapLciBinding activate(String key) {

    SapLciBinding result = null;
    // Takes the key lock and then the interface lock inside it. An unknown key returns null and
    // changes nothing.
    synchronized (sessionsByKey) {
      result = (SapLciBinding) sessionsByKey.remove(key);
      
      if (result != null) {
        //activate
        ServiceActivationPoint sap = result.getSap();
        synchronized (sessionsByInterface) {

          sessionsByInterface.put(sap.getICC().getInterfaceName(), result);
        }
      }
    }
    
    return result;
  }

  void remove(ServiceActivationPoint sap) {

    synchronized (sessionsByKey) {
      
      SapLciBinding sapLci = (SapLciBinding) sessionsBySap.remove(sap);
      sessionsByKey.remove(sapLci.getLciId());
    }
  }

  void clear() {

    // only the key index and the SAP entries of its bindings are cleared here
    synchronized (sessionsByKey) {
      // Drops from sessionsBySap only those entries whose binding is still pending in the key
      // index, so bindings that were already activated keep their SAP entry.
      sessionsBySap.values().removeAll(sessionsByKey.values());
      sessionsByKey.clear();
    }
  }

  SapLciBinding findByInterface(ServiceActivationPoint sap) {

    synchronized (sessionsByInterface) {
      
      return (SapLciBinding) sessionsByInterface.get(sap.getICC().getInterfaceName());
    }
  }
  
  List getAll() {
    
    //Only bindings that are attached to an interface are returned.
    List result = new ArrayList();
    
    synchronized (sessionsByInterface) {
    
      result.addAll(sessionsByInterface.values());
    }
    
    return result;
  }

  void clearInterfaces() {
  
    synchronized (sessionsByInterface) {
    sessionsByInterface.clear();
    }
  }

  int size() {

    // Counts only interface-bound bindings, by copying them through getAll.
    return getAll().size();
  }
  
  private void initMaps() {
    
    sessionsByInterface = new HashMap(10);
    sessionsByKey = new HashMap(10);
    
    sessionsBySap = new HashMap(10);
  }
  
  PcmmSAPRegistry() {
    
    initMaps();
  }
}
