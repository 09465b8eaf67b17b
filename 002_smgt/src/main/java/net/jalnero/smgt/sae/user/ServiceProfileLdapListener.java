package net.jalnero.smgt.sae.user;

import javax.naming.Binding;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.DirectoryChangeListener;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.session.SubscriptionListenerJob;

/**
 * Keeps user-profile subscriptions in step with LDAP changes of subscription entries under baseDn.
 * Add, remove and change handlers are synchronized, so those events are processed one at a time.
 */
public class ServiceProfileLdapListener implements DirectoryChangeListener {

    private static LogWriter errorLog = LogWriter.getLogWriter("ServiceProfileLdapListener", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("ServiceProfileLdapListener", (byte) 10);

    /**
     * Indexed by the change type from compareSubscription, which must be in 0..9. Index 3 has no
     * message and logs an empty text.
     */
    private static String [] subscriptionChangeMessages =  {
        /* 0 */    "Activate affected sessions: activation trigger has been changed from 'Manual' to 'Automatically on login'.",
        /* 1 */    "Deactivate affected sessions: activation trigger has been changed from 'Automatically on login' to 'Manual'.",
        /* 2 */    "Will check need of sessions reactivation: substitutions have been changed.",
        /* 3 */   "",
        /* 4 */   "Nothing will be done.",
        /* 5 */   "Will just update SAE with the new subscription definition. Not necessary to check need of sessions reactivation.",
        /* 6 */   "Activate affected sessions and check need of sessions reactivation (for the already active ones): activation trigger has been changed from 'Manual' to 'Automatically on login' and substitutions have been changed.",
        /* 7 */   "Deactivate affected sessions: subscription status has been changed to 'Suspended'.",
        /* 8 */   "Activate affected sessions: subscription status has been changed to 'Active'.",
        /* 9 */   "Activate affected sessions and check need of sessions reactivation (for the already active ones): subscription status has been changed to 'Active' and substitutions have been changed."};

    private String baseDn;

    /**
     * Creates a service profile from the LDAP event. Then adds the subscription to the user profile and processes it.
     */
    public synchronized void objectAdded(NamingEvent evt) {

        boolean seekNewBinding = true;
        // The parent DN of the subscription entry is the user DN the subscription belongs to.
        DN dn = extractParentDn(evt, seekNewBinding);

        // Create a service profile from the event's binding
        ServiceProfile profile = extractServiceProfile(evt, seekNewBinding);

        if (profile == null) {
            if (debugLog.isActive())
                debugLog.println("Subscription Object Added event. No service profile could be extracted from the event. Will ignore it.");
            return;
        }

        // The name comes from the profile's attributes, not from the DN, so it matches what the
        // user profile stores.
        String serviceName = (String)profile.getAttribute("serviceName");

        if (debugLog.isActive())
            debugLog.println("Subscription Object Added event. Service name: " + serviceName + ". Dn: " + dn + '.');

        // Add subscription to the user profile
        UserManager.getInstance().addSubscriptionToUserProfile(dn, profile);

        // Process subscription
        new SubscriptionListenerJob(dn, serviceName, profile, 0,
                                    4, false, false);
    }

    /**
     * Removes the subscription from the user profile. The service name is taken from the old binding.
     */
    public synchronized void objectRemoved(NamingEvent evt) {
        boolean seekOldBinding = false;
        // A removed entry only has an old binding, so the DN and name are both parsed from its
        // binding name.
        DN dn = extractParentDn(evt, seekOldBinding);
        // Extract the service name from the event's binding
        String serviceName = extractServiceName(evt, seekOldBinding);

        if (serviceName == null) {
            if (debugLog.isActive())
                debugLog.println("Subscription Object Removed event. No service name could be extracted from the event. Will ignore it.");
            return;
        }

        // Events for services not loaded in SAE are dropped before the user profile is touched.
        ServiceManager servicemgr = ServiceManager.getLoadedServiceManager();
        Object service = servicemgr.getService(serviceName);
        if (service == null) {
            if (debugLog.isActive())
                debugLog.println("Subscription Object Removed event for dn [" + dn + "] and service name [" + serviceName + "]: service is not loaded to SAE. Will ignore the event.");
            return;
        }

        if (debugLog.isActive())
            debugLog.println("Subscription Object Removed event. Service name: " + serviceName + ". Dn: " + dn + '.');

        // Retrieve the subscription that is going to be removed

        ServiceProfile remSubscription = UserManager.getInstance().getSubscription(dn, serviceName);
        // Read before removal, because the subscription can no longer be looked up afterwards.
        boolean substitutionsFound = false;
        if ((remSubscription != null) && (remSubscription.getAttribute("parameterSubstitution") != null)) {
                substitutionsFound = true;
        }

        final boolean substitutionsRemoved = substitutionsFound;

        // Remove subscription from the user profile
        UserManager.getInstance().removeSubscriptionFromUserProfile(dn, serviceName);

        // No profile is passed, since the subscription no longer exists. The saved substitution
        // flag tells the job whether parameter substitutions were dropped.
        new SubscriptionListenerJob(dn, serviceName, null, 1, 4, false, substitutionsRemoved);
    }

    /**
     * Is not implemented. "Renaming" a service profile is not supported.
     */
    public void objectRenamed(NamingEvent evt) {
        if (debugLog.isActive())
            debugLog.println("Received renaming event. That event is not supported. Will ignore it.");
    }

    /**
     * Updates the user profile with the changed subscription and processes the change.
     */
    public synchronized void objectChanged(NamingEvent evt) {
        boolean seekNewBinding = true;

        DN dn = extractParentDn(evt, seekNewBinding);

        // Create a service profile from the event's binding
        ServiceProfile profile = extractServiceProfile(evt, seekNewBinding);

        if (profile == null) {
            if (debugLog.isActive())
                debugLog.println("Subscription Object Changed event. No service profile could be extracted from the event. Will ignore it.");
            return;
        }

        String serviceName = (String)profile.getAttribute("serviceName");

        if (debugLog.isActive())
            debugLog.println("Subscription Object Changed event. Service name: " + serviceName + ". Dn: " + dn + '.');

        // A null result means the user profile has no entry for this service yet.
        ServiceProfile oldSubscription = UserManager.getInstance().getSubscription(dn, serviceName);

        // Handling of newly activated subscriptions
        if (oldSubscription == null && profile != null) {
            // Only if the deleted attribute is not defined or equals 'false' then this is a new subscription
            Object delayObj = profile.getAttribute("deleted");
            String delay = delayObj == null ? null : (String) delayObj;
            // A missing deleted attribute, or one equal to "false" in any case, makes this a new
            // subscription handled as an add. Any other value with no old subscription ends with
            // nothing done.
            if ((delay != null && delay.equalsIgnoreCase("false")) || delay == null) {
                // Add subscription to the user profile
                UserManager.getInstance().addSubscriptionToUserProfile(dn, profile);

                // Process subscription
                new SubscriptionListenerJob(dn, serviceName, profile, 0,
                                            4, false, false);
                return;
            }
        }

        // From here on, the old subscription exists and is compared with the new one.
        if (oldSubscription != null) {
            // Track modification in mode of activation or in substitutions
            int changeType = oldSubscription.compareSubscription(profile);

            if (debugLog.isActive())
                 debugLog.println("Subscription [" + serviceName + "], Dn [" + dn + "] has been changed: " + subscriptionChangeMessages[changeType]);

            // Compare the substitutions of the old and the new subscription.
            boolean substitutionsRemoved = ServiceProfile.valuesEqual(oldSubscription.getAttribute("parameterSubstitution"),
                                                                           profile.getAttribute("parameterSubstitution"));

            // Only the subscription definition has changed: update the user profile and stop.
            if (changeType == 5)
                {
                    UserManager.getInstance().removeSubscriptionFromUserProfile(dn, serviceName);
                    UserManager.getInstance().addSubscriptionToUserProfile(dn, profile);
                    return;
                } else if (changeType == 6 ||
                           changeType == 2 ||
                           changeType == 9 ||
                           changeType == 0 ||
                           changeType == 8) {
            // Update user profile
            UserManager.getInstance().removeSubscriptionFromUserProfile(dn, serviceName);
            UserManager.getInstance().addSubscriptionToUserProfile(dn, profile);
        }

        // Process subscription
        new SubscriptionListenerJob(dn, serviceName, profile, 2,
                                    changeType, substitutionsRemoved, false);
        }
    }

    /**
     * Prints an exception.
     */
    public void namingExceptionThrown(NamingExceptionEvent evt) {
        if (debugLog.isActive())
            debugLog.println("A NamingExceptionEvent has happened: " + evt.getException());
    }

    /**
     * Extracts the service name from an LDAP event. For the new binding the name is read from its attributes;
     * for the old binding it is parsed from the binding name.
     * @param evt the NamingEvent
     * @return service name or null, if there was a failure.
     */
    private final String extractServiceName(NamingEvent evt,
                                            boolean seekNewBinding) {
        String serviceName = null;
        Binding binding;
        if (seekNewBinding) {
            binding = evt.getNewBinding();
        } else {
            binding = evt.getOldBinding();
        }
        // The binding name is relative to baseDn, so baseDn is appended to get the full DN.
        String serviceDn = binding.getName() + ',' + baseDn;

        // Takes the text between the first '=' and the first ','. For example, binding name
        // "serviceName=Video" with baseDn "o=base" gives "serviceName=Video,o=base", and the
        // result is "Video". The comma added before baseDn guarantees a comma exists.
        if (!seekNewBinding) {
            // Extract the name of the service from the dn
            int eqPos = serviceDn.indexOf("=");
            int commaPos = serviceDn.indexOf(",");

            if (eqPos != -1 && commaPos != -1) {
                serviceName = serviceDn.substring(eqPos + 1, commaPos).trim();
            }
        } else {
            // Extract the name of the service from the attributes in the binding
            Attributes atts = ((SearchResult)binding).getAttributes();
            try {
                Attribute att = atts.get("serviceName");
                serviceName = (String)att.get();
            } catch (NamingException namEx) {
                if (debugLog.isActive())
                    debugLog.println("Failed to retreive service name from an LDAP Service Change notification" + namEx);
            }
        }
        return serviceName;
    }

    /**
     * Extracts the parent dn from an LDAP event. The only way to achieve this is to parse the binding name
     * @param evt the NamingEvent
     * @return parent dn or null, if there was a failure.
     */
    private final DN extractParentDn(NamingEvent evt,
                                            boolean seekNewBinding) {

        Binding binding;
        if (seekNewBinding) {
            binding = evt.getNewBinding();
        } else {
            binding = evt.getOldBinding();
        }
        // Same DN building as extractServiceName: relative binding name plus ',' plus baseDn.
        String profileDn = binding.getName() + ',' + baseDn;

        EventDirContext eventContext = (EventDirContext) evt.getEventContext();
        DN userDN = null;
        try {
            // Remove the profile's own RDN to get the parent dn
           DN serviceprofileDn = new DN(profileDn);
           // Dropping the last component gives the user DN. For example, a 4-component profile DN
           // yields a 3-component parent DN.
           userDN = serviceprofileDn.getPrefix(serviceprofileDn.size()-1);
        } catch (NamingException namEx) {
                if (debugLog.isActive())
                    debugLog.println("Failed to retreive parent dn name from an LDAP Service Profile Change notification" + namEx);
        }
        return userDN;
    }

    /**
     * Creates a service profile from the LDAP event.
     * @param evt the NamingEvent
     * @return created service profile or null if there has been a failure.
     */
    private final ServiceProfile extractServiceProfile(NamingEvent evt,
                                                       boolean seekNewBinding) {
        ServiceProfile profile = null;
        Binding binding;
        if (seekNewBinding) {
            binding = evt.getNewBinding();
        } else {
            binding = evt.getOldBinding();
        }
        // The full DN identifies the profile to the user database; the binding itself must be a
        // SearchResult.
        String fullProfileDn = binding.getName() + ',' + baseDn;
        SearchResult searchResult = (SearchResult)  binding;
        try {
            profile = AccessManager.getAccessManager().getUserDB().createServiceProfile(searchResult, fullProfileDn);
        }
        catch(DataManagerException dataEx) {
                if (debugLog.isActive())
                    debugLog.println("Failed to create a Service Profile from an LDAP ServiceProfile notification" + dataEx);
        }
        return profile;
    }

    /**
     * Constructor.
     * @param baseDN name to be added to every DN to reference it from the root of the LDAP tree
     */
    public ServiceProfileLdapListener(String baseDN) {
        super();
        this.baseDn = baseDN;
    }
}
