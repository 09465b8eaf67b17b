/*
 * Wraps a UserProfile and shows its attributes with extra values laid on top, while every other
 * query, change, counter and text or XML output is forwarded to the wrapped profile. The merged
 * view is an AttributeMap copy of the delegate's attributes with extraAttributes put over it, so
 * extra values win when keys clash. It is built in the constructor and rebuilt whenever
 * setAttributes runs. Attribute reads use the merged copy, and getAttribRec falls back to the
 * delegate only when that copy has no value. Because user and login counts go to the delegate, all
 * overlays of one profile share the same counters.
 */
package net.jalnero.smgt.sae.user;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.session.AttributeMap;

/**
 * OverlayUserProfile overrides attributes of a (more generic) UserProfile with extra values and
 * delegates everything else to it.
 *
 */
class OverlayUserProfile extends UserProfile {
  /* cached attributes */
  private Map mergedAttributes;

  private Map extraAttributes;

  private UserProfile delegate;

  public Map getAttributes() {
    return mergedAttributes;
  }

  public Object getAttrib(String attribName) {
    return mergedAttributes.get(attribName);
  }

  public Object getAttribRec(String attribName) {
    // A key that is absent from both maps, or mapped to null, is resolved by the delegate's own
    // recursive lookup.
    Object val=mergedAttributes.get(attribName);
    if (val!=null)
      return val;
    return delegate.getAttribRec(attribName);
  }

  
  /**
   * Returns the wrapped profile rather than this overlay, so callers that use getSelf reach the
   * underlying profile and its plain attributes.
   */
  UserProfile getSelf() {
    return delegate;
  }

  public boolean isUnauthenticated()
  {
    return delegate.isUnauthenticated();
  }

  public DN getUserDn() {
    return delegate.getUserDn();
  }

  public Map getSubscriptions() {
    return delegate.getSubscriptions();
  }

  public Map getSchedules() {
    return delegate.getSchedules();
  }

  public String getImplicitIspServiceName() 
  {
   return delegate.getImplicitIspServiceName();
  }

  public void setImplicitIspServiceName(String serviceName)
  {
   delegate.setImplicitIspServiceName(serviceName);
  }

  public UserProfile getParent() { return delegate.getParent(); }

  public int getSessionTimeout() { return delegate.getSessionTimeout(); }
  
  /**
   * The parent is changed on the delegate, so every overlay of that profile sees the new parent.
   */
  void setParent(UserProfile parent) {
    delegate.setParent(parent);
  }
  
  /**
   * Order matters here: the delegate stores the new attributes first, then the merged copy is
   * rebuilt from them and the extras are applied again. Without the rebuild, getAttrib would keep
   * returning the old values.
   */
  void setAttributes(Map _attributes) {
    delegate.setAttributes(_attributes);
    mergedAttributes=new AttributeMap(_attributes);
    mergedAttributes.putAll(extraAttributes);
  }
  
  Set getChangedScopes(Map userRequestSubstitutions) {
    return delegate.getChangedScopes(userRequestSubstitutions);
  }

  boolean hasChangedSubstitution(Map userRequestSubstitutions) {
    return delegate.hasChangedSubstitution(userRequestSubstitutions);
  }
  
  public void addSubscription(ServiceProfile serviceProfile) {
    delegate.addSubscription(serviceProfile);
  }

  public void removeSubscription(String serviceName) {
    delegate.removeSubscription(serviceName);
  }

  public void addSchedule(UserProfileData subscriberData) {
    delegate.addSchedule(subscriberData);
  }

  public void removeSchedule(UserProfileData subscriberData) {
    delegate.removeSchedule(subscriberData);
  }

  // delegate counting to originating user profile
  void incrementUsers() {
    delegate.incrementUsers();
  }

  void decrementUsers() {
    delegate.decrementUsers();
  }

  public int getNumberOfUsers() {
    return delegate.getNumberOfUsers();
  }

  void incrementLoggedUsers() {
    delegate.incrementLoggedUsers();
  }

  void decrementLoggedUsers() {
    delegate.decrementLoggedUsers();
  }

  boolean isMaxLoginReached() {
    return delegate.isMaxLoginReached();
  }

  boolean isMaxLoginGroupReached() {
    return delegate.isMaxLoginGroupReached();
  }

  public Map getMergedSubscriptions() {
    return delegate.getMergedSubscriptions();
  }
  
  public Map getMergedSchedules() {
    return delegate.getMergedSchedules();
  }
  
  public SortedSet getScopes() {
    return delegate.getScopes();
  }
  
  /**
   * toString and toXML describe only the delegate, so the extra attributes do not appear in either
   * output.
   */
  public String toString() {
    return delegate.toString();
  }

  public void toXML(SAEObjectXMLHelper xmlHelper, int regDepth, String style) {
    delegate.toXML(xmlHelper, regDepth, style);
  }
  
  /**
   * extraAttributes is kept by reference and applied again on every setAttributes call, so later
   * changes to that map show up only after the next rebuild.
   */
  OverlayUserProfile(UserProfile _delegate, Map extraAttributes) {
    delegate=_delegate;
    this.mergedAttributes = new AttributeMap(_delegate.getAttributes());
    this.extraAttributes=extraAttributes;
    mergedAttributes.putAll(extraAttributes);
  }
  
}
