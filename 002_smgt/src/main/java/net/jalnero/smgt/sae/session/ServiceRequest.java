/*
 * Holds one service request against a user session: its type code, target service and session
 * name, and flags. ActivationJob reads the type to decide which subclass to cast the request to.
 */
package net.jalnero.smgt.sae.session;

public class ServiceRequest  {

  /**
   * Type codes that ActivationJob switches on; each must be paired with the request class its
   * branch expects.
   */
  protected static final int ACTIVATION = 0;
  protected static final int DEACTIVATION = 1;
  protected static final int DEACTIVATE_ALL = 2;
  protected static final int REACTIVATION = 3;

  protected int            type;
  protected UserSession    userSession;
  protected String         serviceName;
  protected String         sessionName;
  protected int            flags;

  int getType() {
    return type;
  }

  UserSession getUserSession() {
    return userSession;
  }

  String getServiceName() {
    return serviceName;
  }

  String getSessionName() {
    return sessionName;
  }

  int getFlags() {
    return flags;
  }

  private final void resetDefaults() {
    // The -1 type matches none of the codes, and the session name defaults to "default".
    type           = -1;
    userSession    = null;
    serviceName    = null;
    sessionName    = "default";
    flags          = 0;
  }
  

  public ServiceRequest(UserSession us, String sName, String qName, 
                        int aType, int flags) {
    resetDefaults();
    
    userSession = us;
    serviceName = sName;

    // A null qualified name keeps "default", so the session name is never null after construction.
    if (qName != null)
      sessionName = qName;

    type        = aType;
    this.flags  = flags;
  }
}
