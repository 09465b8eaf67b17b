/*
 * Collects router interfaces, provisioning sets and a map from service sessions to user sessions.
 * Interfaces are stored both in an insertion-ordered list and in a hash set, which speeds up
 * membership checks. Both lists are exposed as read-only views, but the session map is returned
 * directly. Nothing here is synchronized.
 */
package net.jalnero.smgt.sae.session;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.router.RouterSerializable;

/**
 * Session registry
 *
 * Stores router interfaces, provisioning sets and user sessions.
*/
public class SessionRegistry {

  //-----------------------------------------------------------------------
  //members
  private List routerInterfaces = new java.util.LinkedList();
  
  private List provisioningSets = new java.util.LinkedList();
  
  private  HashSet interfaceSet = new HashSet();
  
  private Map userSessions = new HashMap();
  
  //-----------------------------------------------------------------------
  // member functions
  void addRouterInterface(RouterSerializable iface) {
    routerInterfaces.add(iface);
    // The same interface added twice appears twice in the list but only once in the set.
    interfaceSet.add(iface);
  }
  
  void addProvisioningSet(ProvisioningSet pset) {
    provisioningSets.add(pset);
  }
  
  void putUserSession(ServiceSession ssession, UserSession usession) {
    // A second put for the same service session replaces the user session recorded earlier.
    userSessions.put(ssession, usession);
  }

  public List getRouterInterfaces() {
    return Collections.unmodifiableList(routerInterfaces);
  }
  
  public List getProvisioningSets() {
    return Collections.unmodifiableList(provisioningSets);
  }
  
  public Map getUserSessions() {
    // Callers receive the live map, so changes they make alter the registry.
    return userSessions;
  }
  
  public boolean containsRouterInterface(RouterSerializable iface) {
    return interfaceSet.contains(iface);
  }

  SessionRegistry() {}
}
