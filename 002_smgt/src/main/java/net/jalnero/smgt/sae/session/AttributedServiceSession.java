/*
 * Service request that also carries a ServiceSessionAttributes object, passing 0 and the given
 * priority to the ServiceRequest constructor.
 */
package net.jalnero.smgt.sae.session;

public class AttributedServiceSession
    extends ServiceRequest {
  // session attributes
  protected ServiceSessionAttributes attributes;

  ServiceSessionAttributes getAttributes() {
    return attributes;
  }

  private final void resetDefaults() {
    attributes = null;
  }

  public AttributedServiceSession(UserSession user, String serviceName,
                                  String sessionName,
                                  ServiceSessionAttributes atts, int priority) {
    super(user, serviceName, sessionName, 0, priority);
    // Clears attributes before the constructor assigns the caller's value, which may be null.
    resetDefaults();
    attributes = atts;
  }

}
