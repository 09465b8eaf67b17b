package net.jalnero.smgt.sae.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.session.AttributeMap;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * The user profiles of the logged-in subscribers, one shared object per DN. A login registers the
 * session's profile and its ancestors and counts it: every profile of the chain counts the users
 * below it (numberOfUsers, read by the group limit), the profile itself its logged-in users (read
 * by the maxLogin limit). A logout counts it down; a profile without users is dropped.
 */
class UserProfileManager {

    private static LogWriter debugLog = LogWriter.getLogWriter("UserProfileManager", (byte) 10);

    private final Map profiles = new HashMap();

    synchronized UserProfile getProfile(DN userDn) {
        return (UserProfile) profiles.get(userDn);
    }

    /** The shared profile of the DN, as getProfile. */
    synchronized UserProfile findProfile(DN userDn) {
        return getProfile(userDn);
    }

    /** The number of users counted under the DN, 0 when none is logged in. */
    synchronized int getUserCount(DN userDn) {
        UserProfile p = getProfile(userDn);
        return p == null ? 0 : p.getNumberOfUsers();
    }

    synchronized void removeProfile(DN userDn) {
        profiles.remove(userDn);
    }

    synchronized void updateAttributes(DN userDn, Map attributes) {
        UserProfile p = getProfile(userDn);
        if (p != null)
            p.setAttributes(attributes);
    }

    synchronized void addSubscription(DN userDn, ServiceProfile service) {
        UserProfile p = getProfile(userDn);
        if (p != null)
            p.addSubscription(service);
    }

    synchronized void removeSubscription(DN userDn, String serviceName) {
        UserProfile p = getProfile(userDn);
        if (p != null)
            p.removeSubscription(serviceName);
    }

    /** The schedule goes to the profile of its parent entry. */
    synchronized void addSchedule(UserProfileData data) {
        UserProfile p = ownerOf(data);
        if (p != null)
            p.addSchedule(data);
    }

    synchronized void removeSchedule(UserProfileData data) {
        UserProfile p = ownerOf(data);
        if (p != null)
            p.removeSchedule(data);
    }

    /** The subscription of the service, inherited ones included. */
    synchronized ServiceProfile getSubscription(DN userDn, String svcName) {
        UserProfile p = getProfile(userDn);
        return p == null ? null : (ServiceProfile) p.getMergedSubscriptions().get(svcName);
    }

    /** Gives every profile under the retailer DN the retailer's implicit service. */
    synchronized void applyImplicitService(String ispName, DN retailerDn) {
        for (Iterator it = under(retailerDn).iterator(); it.hasNext();) {
            UserProfile p = (UserProfile) it.next();
            try {
                Map attrMap = new AttributeMap();
                attrMap.put("sspState", "SUBSCRIBED");
                attrMap.put("sspAction", "DEF_ACTION");
                attrMap.put("serviceName", ispName);
                p.addSubscription(new ServiceProfile(attrMap));
                p.setImplicitIspServiceName(ispName);
            } catch (SSG_Exception e) {
                debugLog.println("Implicit service " + ispName + " not applied to " + p.getUserDn() + ": " + e);
            }
        }
    }

    synchronized void removeImplicitService(String ispName, DN retailerDn) {
        for (Iterator it = under(retailerDn).iterator(); it.hasNext();) {
            UserProfile p = (UserProfile) it.next();
            if (ispName.equals(p.getImplicitIspServiceName())) {
                p.removeSubscription(ispName);
                p.setImplicitIspServiceName(null);
            }
        }
    }

    void login(UserSession s) throws SSG_Exception {
        login(s, false);
    }

    /**
     * Counts the session's profile. A restored session was counted before the restart, so the
     * login limits are not checked for it.
     */
    synchronized void login(UserSession s, boolean restored) throws SSG_Exception {
        UserProfile up = s.getLdapState();
        if (up == null)
            return;
        UserProfile shared = register(up);
        if (!restored && (shared.isMaxLoginReached() || shared.isMaxLoginGroupReached())) {
            dropUnused(shared);
            throw new SSG_Exception("Maximum number of logins reached for " + shared.getUserDn());
        }
        shared.incrementLoggedUsers();
        for (UserProfile p = shared; p != null; p = p.getParent())
            registered(p).incrementUsers();
    }

    synchronized void logout(UserSession s) {
        UserProfile up = s.getLdapState();
        if (up == null)
            return;
        UserProfile shared = getProfile(up.getUserDn());
        if (shared == null)
            return;
        if (shared.getNumberOfLoggedUsers() > 0)
            shared.decrementLoggedUsers();
        for (UserProfile p = shared; p != null; p = p.getParent())
            if (registered(p).getNumberOfUsers() > 0)
                registered(p).decrementUsers();
        dropUnused(shared);
    }

    /** The profile registered for the DN of p, else p itself. */
    private UserProfile registered(UserProfile p) {
        UserProfile r = getProfile(p.getUserDn());
        return r != null ? r : p;
    }

    /** Drops the profiles of the chain that count no user. */
    private void dropUnused(UserProfile profile) {
        for (UserProfile p = profile; p != null; p = p.getParent())
            if (registered(p).getNumberOfUsers() == 0 && p.getUserDn() != null)
                profiles.remove(p.getUserDn());
    }

    /** Keeps the first profile registered for each DN of the chain; returns the session's one. */
    private UserProfile register(UserProfile up) {
        UserProfile shared = getProfile(up.getUserDn());
        if (shared == null) {
            shared = up;
            for (UserProfile p = up; p != null && p.getUserDn() != null; p = p.getParent())
                if (!profiles.containsKey(p.getUserDn()))
                    profiles.put(p.getUserDn(), p);
        }
        return shared;
    }

    private UserProfile ownerOf(UserProfileData data) {
        DN dn = data.getDn();
        return (dn == null || dn.size() < 2) ? null : getProfile(dn.getPrefix(dn.size() - 1));
    }

    private List under(DN dn) {
        List l = new ArrayList();
        for (Iterator it = profiles.values().iterator(); it.hasNext();) {
            UserProfile p = (UserProfile) it.next();
            if (p.getUserDn().startsWith(dn))
                l.add(p);
        }
        return l;
    }
}
