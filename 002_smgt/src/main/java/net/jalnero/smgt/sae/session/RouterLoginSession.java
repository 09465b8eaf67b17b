/*
 * A login request that classifies the user with a "ROUTER" context built from the interface
 * binding. When authentication fails, it rethrows the cause instead of starting an unauthenticated
 * session.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

/**
 * Session for handling ROUTER logins
*/
public class RouterLoginSession extends LoginRequest {
 
  //Members  
  private UserClassificationContext classificationContext;

  protected UserClassificationContext getClassificationContext() {
    return classificationContext;
  }
  
  
  protected void startUnauthSession(SapLciBinding pap, 
    UserClassificationContext ucc, SessionException cause) throws SessionException {
      throw cause;
  }


  //Constructor
  public RouterLoginSession(final SapLciBinding pap) {
    // The context is created once per login and returned by getClassificationContext.
    classificationContext = new UCCImpl("ROUTER", pap);
    if(debugLog.isActive()) {
      StringBuffer sb = new StringBuffer(128);
      sb.append("Started ROUTER login for PAP=").append(pap);
      debugLog.println(sb.toString());
    }
  }

}
