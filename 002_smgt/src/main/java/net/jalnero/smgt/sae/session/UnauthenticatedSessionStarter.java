/*
 * Stops a user session, then starts a replacement session on the same PAP with the shared
 * unauthenticated profile. The data source is looked up once, on the first construction, and kept
 * in a static field. Any failure while building or starting the replacement is logged and makes
 * the result false.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.user.UserProfile;

public class UnauthenticatedSessionStarter extends LogoutRequest {

  /**
   * Static and resolved lazily, so every instance after the first reuses the same data source.
   */
  protected static UserDataManager userDataManager;

  public boolean stopSession() {
    boolean updateStatus = super.stopSession();
    
    try {
      String unauthDN = UserProfile.getUnauthUserDn().toString();
      UserProfile newProfile = userDataManager.getUser(unauthDN);
      // The new session works on a clone of the old session's classification context.
      UserClassificationContext ucc = (UserClassificationContext) userSession.getUcc().clone();

      UserSession loginReq = new UserSession(userSession.getPAP(), ucc, newProfile, null);
      loginReq.start();
    } catch (Exception ex) {
      traceLog.println("Cannot start unauthenticated user session: " + ex);
      // The result becomes false here even if the stop itself succeeded.
      updateStatus = false;
    }

    return updateStatus;
  }

  public UnauthenticatedSessionStarter(UserSession us, int stopReason) {
    if (userDataManager == null)
      userDataManager = (UserDataManager)Main.theComponentRegistry.get("UserDataSource.component");
    
    userSession = us;
    stopCode = stopReason;
  }
}
