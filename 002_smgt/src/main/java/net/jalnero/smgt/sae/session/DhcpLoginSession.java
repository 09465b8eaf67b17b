/*
 * Prepares a DHCP address-based login from a PAP binding, looking up a remembered identity before
 * authentication starts. The constructor first takes any cached login for the MAC address out of
 * memory, then falls back to the registered profile in LDAP. The lookup leaves one of three
 * states: a preloaded user profile, a portal login name and secret, or neither. The overridden
 * hooks read that state: a profile skips classification and profile loading, portal credentials
 * replace the base authentication, and with neither every hook defers to LoginRequest.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.user.PersistentLoginProfile;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.datamgr.DataManagerException;

public class DhcpLoginSession extends LoginRequest {
  private UCCImpl ucc;
  private UserProfile userProfile;
  private String  portalLoginName;
  private String  portalLoginSecret;

  protected String authenticateViaVirtualRouter(UserClassificationContext ucc, SapLciBinding instBinding) 
                                             throws SessionException {
    // Both values are set together only when the LDAP registration has no user DN, so they are
    // either both present or both null.
    if (portalLoginName != null && portalLoginSecret != null) {
      return authenticateViaRetailer(ucc, instBinding, portalLoginName, portalLoginSecret);
    } else {
      return super.authenticateViaVirtualRouter(ucc, instBinding);
    }
  }

  protected UserClassificationContext getClassificationContext() {
    return ucc;
  }

  protected String classifyUser(UserClassificationContext ucc) throws SessionException {
    // With a profile already loaded, classification is skipped and the placeholder "n/a" is
    // returned in place of a class name.
    if (userProfile != null) 
      return "n/a";
    else
      return super.classifyUser(ucc);
  }

  protected UserProfile loadUserProfile(String domainName) throws SessionException {

    if (userProfile != null) {
      return userProfile;
    } else { 
      return super.loadUserProfile(domainName);
    }
  }
  

  private final void resetFailure() {
    userProfile = null;
    portalLoginName = portalLoginSecret = null;
  }

  public DhcpLoginSession(SapLciBinding pap) {
    resetFailure();

    SubscriberInfo lci = pap.getLci();
    UserType type = lci.getUserType();
    // Only address users may log in this way; any other type fails construction outright.
    if (type != UserType.ADDRESS_USER)
      throw new IllegalStateException("PAP has invalid user type for DHCP login: " + pap);
    String loginType;
    // Login type is AUTHADDR when the binding has a primary user name, and ADDR when it is the
    // empty string.
    if (! "".equals(lci.getPrimaryUserName()))
      loginType = "AUTHADDR";
    else
      loginType = "ADDR";

    ucc = new UCCImpl(loginType, pap);
    ucc.setLoginName(lci.getPrimaryUserName());

    if (debugLog.isActive())
      debugLog.println("Started " + loginType + " login for PAP="+pap);

    // Take any cached login for this MAC out of memory; discard it if stale
    PersistentLoginProfile ph = UserManager.getInstance().cacheRemove(ucc.getMacAddress());
    // Stale means the entry no longer matches this binding's virtual router, interface or context.
    if (ph != null && ph.isStale(ucc.getVirtualRouterName(), 
                                 ucc.getInterfaceName(), ucc)) {
      ph = null;
      if (debugLog.isActive())
        debugLog.println("Registered login found in memory for " + ucc.getMacAddress() +
                         " was stale.");
    }

    // Only an entry with a user DN can load a profile; if loading fails, userProfile stays null
    // and the LDAP path below runs.
    if (ph != null && ph.getUserDn() != null) {
      try {
        userProfile = userDataManager.getUser(ph.getUserDn());
        ucc.setLoginName(ph.getLoginName());
      } catch (DataManagerException ex) {
        errorLog.println("User identity was cached in memory, but failed to load user profile from LDAP at "+
                         ph.getUserDn()+": " + ex);
      }
    }

    // Reached when there was no cache entry, it was stale or had no DN, or its profile failed to
    // load.
    if (userProfile == null) {
      if (debugLog.isActive())
        debugLog.println("No registered login found in memory for " + ucc.getMacAddress() +
                         "; will look for registered login in LDAP.");

      try {
        ph = userDataManager.getAuthProfile(DhcpUtil.parseMacAddress(ucc.getMacAddress()),
                                                     ucc.getVirtualRouterName(),
                                                     ucc.getInterfaceName(),
                                                     ucc);
      } catch (DataManagerException ex) {
        // A failed LDAP lookup is treated like no registration.
        ph = null;
        if (debugLog.isActive()) 
          debugLog.println("Failed to load registered login from LDAP: " + ex);
      }

      if (ph != null) {
        try {
          if (ph.getUserDn() != null) {
            userProfile = userDataManager.getUser(ph.getUserDn());
          } else {
            portalLoginName = ph.getLoginName();
            portalLoginSecret = ph.getPassword();
            ucc.setLoginType("PORTAL");
          }
          // Skipped if getUser throws, leaving the login name from the earlier step.
          ucc.setLoginName(ph.getLoginName());
        } catch (DataManagerException ex) {
          errorLog.println("User identity was registered in LDAP, but failed to load user profile from LDAP at "+
                           ph.getUserDn()+": " + ex);
        }
      }
    }
  }
}
