/*
 * Reads service-management data from an LDAP directory and keeps JNDI event listeners registered
 * on the subtrees that hold it. Services, mutex groups, schedules and scopes are read from the
 * search base and its services and scopes sub-bases. Virtual routers and NAS groups under the
 * network base are mapped to scope DNs in a ScopeVrManager. Most directory reads and all listener
 * registrations hold the read side of the inherited guard lock, and the read methods refuse to run
 * without a connected context. Configuration enters through init or reconfigure, both going
 * through applyProperties; activate then connects directly or hands retries to a background
 * LdapListenerThread.
 */
package net.jalnero.smgt.sae.datamgr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingListener;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ComponentFactory;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.router.ApplicationManagerGroupListener;
import net.jalnero.smgt.sae.router.PolicyDecisionPointListener;
import net.jalnero.smgt.sae.router.RouterLdapListener;
import net.jalnero.smgt.sae.router.diameter.NasGroupListener;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.ScopeVrManager;
import net.jalnero.smgt.sae.service.ServiceScheduleLdapListener;
import net.jalnero.smgt.sae.service.ServiceMutexGroup;
import net.jalnero.smgt.sae.service.ServiceObject;
import net.jalnero.smgt.sae.service.VrLdapListener;
import net.jalnero.smgt.sae.service.ServiceLdapListener;
import net.jalnero.smgt.sae.service.ServiceMutexGroupLdapListener;
import net.jalnero.smgt.sae.service.ServiceMutexGroupManager;
import net.jalnero.smgt.sae.service.ServiceScopeLdapListener;
import net.jalnero.smgt.sae.session.AttributeMap;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sae.util.ReadWriteLock2;
import net.jalnero.smgt.sae.util.FilterEscaper;

/**
 * Registered as a Component under the key ServiceDataSource.component by init. The context, guard,
 * baseDN, loggers and connection settings used throughout are inherited rather than declared here.
 */
public class ServiceLDAPDataManager extends LdapDataManager implements ServiceDataManager, Component{

    /**
     * Matches scope entries; loadScopes and the scope listener look for it only one level below
     * scopesBaseDn.
     */
    public static final String LOCALITY_FILTER
        = "(objectClass=locality)";

    public static final String VR_FILTER
        = "(objectClass=umcVirtualRouter)";

    public static final String NAS_GROUP_FILTER
        = "(objectClass=nasGroup)";
    
    /**
     * Expands to (|(objectClass=umcVirtualRouter)(objectClass=nasGroup)), so one registration lets
     * the VR listener see changes to either kind of entry.
     */
    public static final String VR_OR_NAS_FILTER
        = "(|" + VR_FILTER + NAS_GROUP_FILTER + ")"; 

    public static final String MUTEX_GROUP_FILTER
        = "(objectClass=umcMutexGroup)";

    public static final String SERVICE_FILTER
        = "(objectClass=sspService)";

    /**
     * May be single- or multi-valued on a scope entry; getScope turns it into a String array
     * either way.
     */
    public static final String PARAMETER_SUBSTITUTION_ATTR
        = "parameterSubstitution";

    public static final String SCHEDULE_FILTER
        = "(objectClass=serviceSchedule)";

    /**
     * Static, so every instance shares them and the instance setters overwrite them. Each DN form
     * is its RDN joined to baseDN with a comma.
     */
    public static String scopesBaseRdn;
    public static String servicesBaseRdn;
    public static String scopesBaseDn;
    public static String servicesBaseDn;
    public static String networkBaseDn;
    public static String aggregateServiceBaseDn;
    

    /**
     * These IDs are boxed into the Set that applySettings fills and reconfigure switches on. Each
     * ID selects one start method, so the values only need to be distinct.
     */
    private static final int NETWORK_ELEMENT_LISTENER_ID = 0;
    private static final int SERVICE_LISTENER_ID = 1;
    private static final int MUTEX_GROUP_LISTENER_ID = 2;
    private static final int SCHEDULE_LISTENER_ID = 3;
    private static final int SCOPE_LISTENER_ID = 4;
    private static final int VR_LISTENER_ID = 5;
    private static final int APP_MANAGER_GROUP_LISTENER_ID = 6;
    private static final int POLICY_DECISION_POINT_LISTENER_ID = 7;
    private static final int DIAMETER_LISTENER_ID = 8;
    
    
    private int numberServicesRead;
    // Not this object's monitor: reconfigure holds it while connect waits for the guard.
    private final Object numberServicesReadLock = new Object();
    private int numberServicesWritten;

    /**
     * Holds the last mapping built by readScopeVrMapping. It is null until the first successful
     * call and is left untouched when a later build fails.
     */
    private ScopeVrManager scopeVrsMapping;
    /**
     * Attribute IDs whose values read converts to Long; only the keys matter, because lookups use
     * containsKey.
     */
    private java.util.Map numericAttributes;

    /**
     * Each listener reference is kept so its start method can unregister the previous instance
     * before registering a new one. Without that, a restart would leave two listeners reporting
     * the same changes.
     */
    private NamingListener applicationManagerGroupListener;
    private NamingListener policyDecisionPointListener;
    private NamingListener networkElementListener;
    private NamingListener diameterListener;
    private NamingListener serviceListener;
    private NamingListener mutexGroupListener;
    private NamingListener scheduleListener;
    private NamingListener scopeListener;
    private NamingListener vrListener;
    

    /**
     * Builds a fresh mapping on every call and publishes it to scopeVrsMapping only after all
     * three steps finish. A NamingException from any step is wrapped, and the earlier mapping
     * stays in place.
     */
    public ScopeVrManager readScopeVrMapping()
        throws DataManagerException {
        ScopeVrManager scopeVrs = new ScopeVrManager();
        guard.acquireRead();
        try {

            // A null context means no connection. The check sits inside the try, so the finally
            // block still releases the lock when it throws.
            if (context == null) {
                throw new DataManagerException("LDAP Connection must be opened first.");
            }
            // 1.) load scopes to the scopeVrsManager
            loadScopes(scopeVrs);

            // 2.) create mapping between VRs and scopes (for an umcVirtualRouter object
            //     'dlmPhysicalLocationRef' contains the name of a scope object in LDAP).
            mapVrsToScopes(scopeVrs);

            // 3.) create mapping between nas groups and scopes
            // (a nas group entry contains a name of service scope in its dlmPhysicalLocationRef attribute)
            mapNasGroupsToScopes(scopeVrs);
        } catch (NamingException ne) {
            throw new DataManagerException( "Failed to load scope to vr mapping:" + ne);
        } finally {
            guard.releaseRead();
        }
        scopeVrsMapping = scopeVrs;

        return scopeVrs;
    }

    /*
     * Start event listening for the sspService objects below the services and scopes base Dn
     */
    public void startServiceLdapListener() {
       // Eventing is off only when enableEventing reads false in any letter case; null or any
       // other value leaves it on.
       if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)) {
           return;
       }
       // Without a context nothing is registered and nothing is logged; the listener stays absent
       // until this method runs again with a context.
       if (context == null) return;   
       SearchControls searchControls = createSearchControls(SearchControls.SUBTREE_SCOPE);
       guard.acquireRead();
       try {
           // Looking up the empty name yields a context for the connection root. It is cast to
           // EventDirContext because only that interface can register NamingListeners.
           EventDirContext eventContext = (EventDirContext) (context.lookup(""));
           // Removing the old listener before creating the next keeps a restart from doubling
           // event delivery.
           if (serviceListener != null) {
              eventContext.removeNamingListener(serviceListener);
           }
           // Unlike the other service-side listeners, this one receives the RDNs and baseDN rather
           // than full DNs and the guard.
           serviceListener = new ServiceLdapListener(servicesBaseRdn, scopesBaseRdn, baseDN);
           // One listener instance is registered on both sub-bases, so services defined
           // generically and per scope reach the same handler. If the second call fails, the
           // listener stays registered on the first base only.
           eventContext.addNamingListener(servicesBaseDn, SERVICE_FILTER, searchControls, serviceListener);
           eventContext.addNamingListener(scopesBaseDn, SERVICE_FILTER, searchControls, serviceListener);
       }
       catch(NamingException e) {
           // Failures are logged, not thrown, so startListeners goes on to the remaining
           // listeners.
           errorLog.println("Failed to start Service Ldap Listener"+e);
       }
       finally {
           guard.releaseRead();
       }
    }

    /*
     * Start event listening for the umcMutexGroup objects below the services and scopes base Dn
     */
    public void startServiceMutexGroupLdapListener() {
       if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)) {
           return;
       }
       if (context == null) return;   
       SearchControls searchControls = createSearchControls(SearchControls.SUBTREE_SCOPE);
       guard.acquireRead();
       try {
           EventDirContext eventContext = (EventDirContext) (context.lookup(""));
           if (mutexGroupListener != null) {
              eventContext.removeNamingListener(mutexGroupListener);
           }
           // Receives both full base DNs and the shared guard.
           mutexGroupListener = new ServiceMutexGroupLdapListener(servicesBaseDn, scopesBaseDn, guard);
           // Subtree scope on both bases, as with services, so mutex groups nested anywhere under
           // either base raise events.
           eventContext.addNamingListener(servicesBaseDn, MUTEX_GROUP_FILTER, searchControls, mutexGroupListener);
           eventContext.addNamingListener(scopesBaseDn, MUTEX_GROUP_FILTER, searchControls, mutexGroupListener);
       }
       catch(NamingException e) {
           errorLog.println("Failed to start Service Mutex Group Ldap Listener"+e);
       }
       finally {
           guard.releaseRead();
       }
    }

    /*
     * Start event listening for the serviceSchedule objects below the services and scopes base Dn
     */
    public void startServiceScheduleLdapListener() {
       if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)) {
           return;
       }
       if (context == null) return;   
       SearchControls searchControls = createSearchControls(SearchControls.SUBTREE_SCOPE);
       guard.acquireRead();
       try {
           EventDirContext eventContext = (EventDirContext) (context.lookup(""));
           if (scheduleListener != null) {
              eventContext.removeNamingListener(scheduleListener);
           }
           // Gets the same pair of full base DNs plus the guard as the mutex group listener.
           scheduleListener = new ServiceScheduleLdapListener(servicesBaseDn, scopesBaseDn, guard);
           // Covers the same two bases that readServiceSchedules searches, so events cover every
           // entry the initial load can return.
           eventContext.addNamingListener(servicesBaseDn, SCHEDULE_FILTER, searchControls, scheduleListener);
           eventContext.addNamingListener(scopesBaseDn, SCHEDULE_FILTER, searchControls, scheduleListener);
       }
       catch(NamingException e) {
           errorLog.println("Failed to start Service Schedule Ldap Listener"+e);
       }
       finally {
           guard.releaseRead();
       }
    }

    /*
     * Start event listening for the locality objects in the scopes base Dn.
     * Only single level scope is used.
     */
    public void startServiceScopeLdapListener() {
       if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)) {
           return;
       }
       if (context == null) return;   
       // One-level scope means only scope entries directly below scopesBaseDn raise events, not
       // services or groups nested inside a scope.
       SearchControls searchControls = createSearchControls(SearchControls.ONELEVEL_SCOPE);
       guard.acquireRead();
       try {
           EventDirContext eventContext = (EventDirContext) (context.lookup(""));
           if (scopeListener != null) {
              eventContext.removeNamingListener(scopeListener);
           }
           // Only the scopes base and the guard are passed, since this listener watches nothing
           // under the services base.
           scopeListener = new ServiceScopeLdapListener(scopesBaseDn, guard);
           eventContext.addNamingListener(scopesBaseDn, LOCALITY_FILTER, searchControls, scopeListener);
       }
       catch(NamingException e) {
           errorLog.println("Failed to start Service scope Ldap Listener"+e);
       }
       finally {
           guard.releaseRead();
       }
    }

    /*
     * Start event listening for the virtual router and nas group objects below the network base Dn
     */
    public void startServiceVrLdapListener() {
       if (Boolean.FALSE.toString().equalsIgnoreCase(enableEventing)) {
           return;
       }
       if (context == null) return;   
       SearchControls searchControls = createSearchControls(SearchControls.SUBTREE_SCOPE);
       guard.acquireRead();
       try {
           EventDirContext eventContext = (EventDirContext) (context.lookup(""));
           if (vrListener != null) {
              eventContext.removeNamingListener(vrListener);
           }
           vrListener = new VrLdapListener(networkBaseDn, guard);
           // Subtree scope under networkBaseDn with the combined VR-or-NAS filter, so one listener
           // serves both entry kinds.
           eventContext.addNamingListener(networkBaseDn, VR_OR_NAS_FILTER, searchControls, vrListener);
       }
       catch(NamingException e) {
           errorLog.println("Failed to start Service Vr Ldap Listener"+e);
       }
       finally {
           guard.releaseRead();
       }
    }


    /**
     * Hands out the same lock this manager reads under, so callers can order their own work
     * against these reads.
     */
    public ReadWriteLock2 getLock() {
        return guard;
    }


    public Iterator serviceNames()
        throws DataManagerException {

        // A HashSet collapses a service name defined both generically and in one or more scopes
        // into a single entry.
        Set serviceNames = new HashSet();
        guard.acquireRead();
        try {
            if (context == null) {
                throw new DataManagerException("LDAP Connection must be opened first.");
            }
             SearchControls controls =  createSearchControls(SearchControls.SUBTREE_SCOPE);
             // Only serviceName is fetched. Entries lacking it are skipped below, and a
             // multi-valued name contributes just its first value.
             controls.setReturningAttributes(new String[] {"serviceName"});
             NamingEnumeration answer =  context.search(baseDN, SERVICE_FILTER, controls);
             while (answer.hasMore()) {
                SearchResult sr = (SearchResult)answer.next();
                Attribute serviceName = sr.getAttributes().get("serviceName");
                if (serviceName != null) {
                   serviceNames.add((String) serviceName.get());
                }
            }
        } catch(NamingException ne) {
            // The explanation may be null; the message then carries only the fixed text and the
            // search-base hint.
            String explanation = ne.getExplanation();
            String errorString = "cannot retrieve list of services from LDAP Server. ";
            if(explanation != null)
               errorString = errorString + " " + explanation;
            errorString = errorString + " (maybe the searchbase was configured incorrectly)";
            throw new DataManagerException(errorString);
        } finally {
            guard.releaseRead();
        }
        return serviceNames.iterator();
    }

    /**
     * Collects every sspService entry with this serviceName anywhere below baseDN and merges them
     * into one ServiceObject. Its map is keyed by the scope string from getScopeDnString, and each
     * value holds that entry's attributes.
     */
    public Object read(String name)
        throws DataManagerException {
        Vector         services    = null;
        // The star returns user attributes only, so the two operational timestamps must be named
        // explicitly.
        String[]       returnedAtts = {"*", "createTimestamp", "modifyTimestamp"};
        String         filter = null;
        guard.acquireRead();
        try {
            if (context == null) {
                throw new DataManagerException("LDAP Connection must be opened first.");
            }
            services = new Vector();
            // The value is escaped so metacharacters in the name cannot change the filter; a name
            // a*b yields (&(serviceName=a\2ab)(objectClass=sspService)).
            filter ="(&(serviceName="+ escapeFilterValue(name) +")"+ SERVICE_FILTER +")";
            SearchControls ctls = createSearchControls(SearchControls.SUBTREE_SCOPE);
            ctls.setReturningAttributes(returnedAtts);
            try {
                NamingEnumeration answers =  context.search(baseDN, filter, ctls);
                while(answers.hasMore()) {
                    services.addElement(answers.next());
                }
                // An empty result is an error rather than an empty object.
                if(services.isEmpty()) {
                    throw new DataManagerException("service " + name + "not found in LDAP database");
                }
            } catch(NamingException ne) {
                throw new DataManagerException("service [" + name + "] not found: " + ne);
            }
            Map serviceAttributes = null;
            Map serviceObjectAttributes = (Map) new AttributeMap();
            SearchResult sr = null;
            Attribute attr = null;

            Enumeration serviceList = services.elements();
            while (serviceList.hasMoreElements() ) {

              sr = (SearchResult)serviceList.nextElement();
              Attributes lAttrs = sr.getAttributes();
              String location = sr.getName();
              serviceAttributes = (Map) new AttributeMap();
              // Entries whose name cannot be turned into a scope string are skipped, leaving the
              // service with fewer scopes instead of failing the read.
              String scopeDnStr = getScopeDnString(location, false, baseDN);
              if (scopeDnStr == null) continue;
              // The per-scope map is stored before it is filled. If two entries map to the same
              // scope string, only the later one survives.
              serviceObjectAttributes.put(scopeDnStr, serviceAttributes);
              try{
                  infoLog.println("LDAP: loaded Service " + location + ',' + baseDN);
                  NamingEnumeration addAttrs = lAttrs.getAll();
                  while (addAttrs.hasMore()) {
                      attr = (Attribute) addAttrs.next();
                      String attrId = attr.getID();
                      // Numeric attributes become a Long parsed from their first value; a
                      // non-numeric value is logged and left out of the map.
                      if (numericAttributes.containsKey(attrId)) {
                          try {
                               Long value = new Long((String)attr.get());
                               serviceAttributes.put(attr.getID(), value);
                          }
                          catch (NumberFormatException nfe) {
                                errorLog.println(attrId + " attribute could not be converted to a Long");
                          }
                     }
                     else {
                          // Other attributes keep getAttrValue's form, which is a String array
                          // when multi-valued.
                          serviceAttributes.put(attr.getID(), getAttrValue(attr));
                     }
                 }

                  // Absent attributes get defaults: sspType becomes Normal and available becomes
                  // the string true.
                  if (((String) serviceAttributes.get("sspType")) == null) {
                      serviceAttributes.put("sspType", "Normal");
                  }
                  if (serviceAttributes.get("available") == null) {
                       serviceAttributes.put("available", "true");
                  }
             }catch(NamingException e) {
                 throw new DataManagerException("Error while loading the service: " + name +
                                               ". Exception: "  + e);
             }
           }
        ServiceObject o = new ServiceObject(serviceObjectAttributes, name);
        // The counter is incremented only after the object is built, so failed reads are not
        // counted.
        synchronized (numberServicesReadLock) {
            numberServicesRead++;
        }
        return o;
        } finally {
                guard.releaseRead();
           }
    }

    public String getScopeDnString(String location, boolean global, String baseDN) {
        String scopeDnString = null;
        DN dn;
        try {
            dn = new DN(location);
        } catch (NamingException ne) {
            errorLog.println("Failed to parse " + location + " due to " + ne.getMessage());
            return null;
        }
        if (dn.size() < 2) {
            if (global) {
                return "@generic";
            } else {
               errorLog.println("Dn " + location + " is invalid.");
               return null;
            }
        }
        if (servicesBaseRdn.equalsIgnoreCase(dn.get(dn.size()-2))) {
            scopeDnString = "@generic";
        } else {
            // The baseDN parameter, not the field, is appended, which lets readServiceSchedules
            // build scope strings against scopesBaseDn.
            scopeDnString = dn.getPrefix(dn.size()-1).toString() + ',' + baseDN;
            try {
                scopeDnString = DN.trimSpaces(scopeDnString);
            } catch (NamingException ne) {
                // If trimming fails, the untrimmed string is still returned.
                errorLog.println("This should never happen, failed to trimSpaces for " + scopeDnString +
                          " due to:" + ne.getMessage());
            }
        }

        return scopeDnString;
  }

    /**
     * Searches under the lock, buffers the results, and parses them only after the lock is
     * released.
     */
    public ServiceMutexGroupManager readMutexGroups()
        throws DataManagerException {
        Enumeration allGroups = null;
        String desc = null;
        ServiceMutexGroupManager groups = new ServiceMutexGroupManager();
        Vector services = new Vector();
        guard.acquireRead();
        try {
            if (context == null) {
                throw new DataManagerException("LDAP Connection must be opened first.");
            }
            NamingEnumeration allInfo =
                    context.search(baseDN, MUTEX_GROUP_FILTER, createSearchControls(SearchControls.SUBTREE_SCOPE));

            while (allInfo.hasMore()) {
                services.addElement(allInfo.next());
            }
        } catch (NamingException ne) {
            throw new DataManagerException("failed to load mutexgroups:" + ne);
        } finally {
            guard.releaseRead();
        }

        // When no groups are found, an empty manager is returned rather than null.
        if (services.isEmpty() ) return groups;

        allGroups = services.elements();

        SearchResult sr = null;
        Attributes lAttrs = null;
        Attribute attr = null;

        while (allGroups.hasMoreElements() ) {

            sr = (SearchResult)allGroups.nextElement();
            lAttrs = sr.getAttributes();
            String dnString =  sr.getName();
            String scopeDnString = getScopeDnString(dnString, false, baseDN);
            if (scopeDnString == null) continue;
            String mutexGroupName = null;
            String activationDenied = null;
            List usedServiceList = new ArrayList();
            try {
                 mutexGroupName = (String) lAttrs.get("mutexName").get();
                 attr = lAttrs.get("Description");
                 // desc is declared outside the loop, so the else branch resets it. Without that,
                 // a group lacking Description would carry the previous group's text.
                 if (attr != null) desc = (String) attr.get();
                 else desc = null;
                 // Boolean.valueOf gives true only for the text true in any case; any other value,
                 // such as yes, gives false.
                 Boolean autoDeactivate = Boolean.valueOf((String) lAttrs.get("autoDeactivate").get());

                 Attribute usedServices = lAttrs.get("usedService");
                 // A group without usedService is logged and skipped entirely, not added with an
                 // empty list.
                 if (usedServices == null) {
                     errorLog.println("Error while loading the service mutex group: " + mutexGroupName +
                                                   " no used services list.");
                     continue;
                 }
                 // Each usedService value is copied in order into the list passed to
                 // ServiceMutexGroup.
                 for (int i =0; i < usedServices.size(); i++) {
                    usedServiceList.add((String) usedServices.get(i));
                 }
                 attr = lAttrs.get("activationDenied");
                 if (attr != null) activationDenied =  (String) attr.get();
                 infoLog.println("LDAP: loaded Service Mutex Group " + dnString + ',' + baseDN);
                 groups.addGroup(
                     new ServiceMutexGroup(mutexGroupName, desc, autoDeactivate, usedServiceList, scopeDnString, activationDenied));

            } catch (NamingException ne) {
                     // A failure in one entry is logged, and the loop continues with the next
                     // group.
                     errorLog.println("Error while loading the service mutex group: " + mutexGroupName +
                                      ". Exception: "  + ne);
            }
         }
      return groups;
    }

    /**
     * Gathers schedules from both the services and scopes sub-bases under one hold of the read
     * lock, then parses them after release.
     */
    public net.jalnero.smgt.sae.service.ServiceScheduleManager readServiceSchedules() throws DataManagerException {
       guard.acquireRead();
       net.jalnero.smgt.sae.service.ServiceScheduleManager schedules = new net.jalnero.smgt.sae.service.ServiceScheduleManager();
       List schedulesList = new ArrayList();
       try {
           if (context == null) {
               throw new DataManagerException("LDAP Connection must be opened first.");
           }
           NamingEnumeration scheduleInfo = context.search(servicesBaseDn, SCHEDULE_FILTER, createSearchControls(SearchControls.SUBTREE_SCOPE));
           while (scheduleInfo.hasMore()) {
                    schedulesList.add(scheduleInfo.next());
           }
           scheduleInfo = context.search(scopesBaseDn, SCHEDULE_FILTER, createSearchControls(SearchControls.SUBTREE_SCOPE));
           while (scheduleInfo.hasMore()) {
                    schedulesList.add(scheduleInfo.next());
           }

        } catch (NamingException ne) {
            throw new DataManagerException("Failed to load service schedules due to " + ne);
        } finally {
            guard.releaseRead();
        }
        if (schedulesList.isEmpty()) return schedules;
         String desc = null;
         String scopeDnString = null;

         List servicesList = null;
         SearchResult sr = null;
         Attributes lAttrs = null;
         Attribute attr = null;

         for (Iterator scheduleListIter = schedulesList.iterator(); scheduleListIter.hasNext();) {
            sr = (SearchResult)scheduleListIter.next();
            lAttrs = sr.getAttributes();
            String dnString =  sr.getName();
            // Built with global=true against scopesBaseDn, so a name too short to hold a scope
            // falls back to @generic instead of being dropped.
            scopeDnString = getScopeDnString(dnString, true, scopesBaseDn);
            if (scopeDnString == null) continue;
            String scheduleName = null;
            servicesList = new ArrayList();
            try {
                scheduleName = (String) lAttrs.get("scheduleName").get();
                attr = lAttrs.get("Description");
                // Reset in the else branch for the same reason as in readMutexGroups: desc
                // outlives the loop iteration.
                if (attr != null) desc = (String) attr.get();
                else desc = null;
                Attribute scheduleEntryList = lAttrs.get("scheduledEvent");
                // A schedule with no scheduledEvent values is logged and skipped.
                if (scheduleEntryList == null) {
                    errorLog.println("Error while loading service schedule: " + scheduleName +
                                                  ". The schedule has no entries.");
                    continue;
                }
                for (int i =0; i < scheduleEntryList.size(); i++) {
                   // servicesList collects every scheduledEvent value as a string, in attribute
                   // order.
                   servicesList.add((String) scheduleEntryList.get(i));
                }

                infoLog.println("LDAP: Loaded Service Schedule " + dnString + ',' + scopesBaseDn);
            } catch (NamingException ne) {
                     errorLog.println("Error while loading service schedule " + scheduleName +
                                      " due to " + ne);
                     continue;
            }
            try {
                // An IllegalArgumentException while building or adding the schedule is logged for
                // that schedule only; the rest still load.
                schedules.addSchedule(new net.jalnero.smgt.sae.service.ServiceSchedule(scheduleName, desc, servicesList, scopeDnString));
            } catch (IllegalArgumentException iae) {
                errorLog.println("Error while loading service schedule " + scheduleName +
                                 " due to " + iae);
            }
        }
        return schedules;
    }
     
    /**
     * Returns the live context, which is null while disconnected; no lock is taken.
     */
    public Context getDirectoryAccess() {
        return context;
    }


    /**
     * The environment and port are shown only while connected.
     */
    public String toString(){
        if (context != null) {
            return "ServiceLDAPDataManager "+ getName() +
            "context="+ context + " env="+ getEnvironment().toString() +
            " baseDN=" +  baseDN + " LDAPPort=" + defaultPort ;
        } else {
             return "ServiceLDAPDataManager "+ getName() + " current Server= unconnected";
        }
    };
               

    public void write(Object o)
        throws DataManagerException {
    }

    /**
     * Counts successful read calls since construction; read increments it under
     * numberServicesReadLock.
     */
    public int getNumberServicesRead() {
        return numberServicesRead;
    }

    public int getNumberServicesWritten() {
        return numberServicesWritten;
    }


    /**
     * Builds a Scope from a locality search result. Its DN is the relative name joined to
     * scopesBaseDn and trimmed, and precedence defaults to 0. A precedence that is not an integer,
     * such as ten, returns null, and loadScopes then skips that scope; 10 gives 10.
     */
    public Scope getScope(SearchResult sr)
        throws NamingException {
        String scopeName = sr.getName();
        String[] parameterSubstitution = null;
        Attribute attr = null;
        Object attrValue = null;

        Attributes lAttrs = sr.getAttributes();
        attr = lAttrs.get(PARAMETER_SUBSTITUTION_ATTR);
        if(attr != null) {
          attrValue = getAttrValue(attr);

          // A single value is wrapped into a one-element array, so Scope receives the same type
          // either way.
          if (attrValue instanceof String[] ) {
             parameterSubstitution  = (String[]) attrValue;
          } else {
            parameterSubstitution  = new String[1];
            parameterSubstitution[0] = (String) attrValue;
          }
        }
        attr = lAttrs.get("precedence");
        int precedence = 0;
        if (attr != null) {
           String precedenceString =  (String) attr.get();
           try {
               precedence = Integer.parseInt(precedenceString);
           } catch (NumberFormatException nfe) {
               errorLog.println("Failed to load scope " +
                                scopeName +
                                ": wrong precedence definition");
                return null;
           }
        }
        Scope scope = new Scope(
                           DN.trimSpaces(scopeName+ ',' + scopesBaseDn),
                           parameterSubstitution,
                           precedence
                           );
        return scope;
    }

    public ScopeVrManager getScopeVrsMapping() {
        return scopeVrsMapping;
    }

    /**
     * Unlike the public start methods, this one is not gated by enableEventing. It registers for
     * managed elements and virtual routers anywhere below networkBaseDn.
     */
    private final void startNetworkElementLdapListener() {
        if (context == null) return;
        SearchControls searchControls = null;
        searchControls = createSearchControls(SearchControls.SUBTREE_SCOPE);

        String filter = "(|(objectClass=dlm1ManagedElement)(objectClass=umcVirtualRouter))";
        guard.acquireRead();
        try {
            EventDirContext eventContext =
                    (EventDirContext) (context.lookup(""));

            if (networkElementListener != null) {
                eventContext.removeNamingListener(networkElementListener);
            }
            networkElementListener = new RouterLdapListener();
            eventContext.addNamingListener(networkBaseDn,
                    filter, searchControls, networkElementListener);
        } catch(NamingException e) {
            errorLog.println("Failed to add Ldap Listener"+e);
        }
        finally {
            guard.releaseRead();
        }
    }

    private final void startDiameterLdapListener() {
        if (context == null) return;
        // Watches only direct children of networkBaseDn, using the filter NasGroupListener builds
        // for a null argument.
        SearchControls searchControls = createSearchControls(SearchControls.ONELEVEL_SCOPE);

        guard.acquireRead();
        try {
            EventDirContext eventContext =
                    (EventDirContext) (context.lookup(""));
            if (diameterListener != null) {
                eventContext.removeNamingListener(diameterListener);
            }
            diameterListener = new NasGroupListener();
            eventContext.addNamingListener(networkBaseDn,
                    NasGroupListener.buildNasGroupFilter(null), searchControls, diameterListener);
        } catch(NamingException e) {
            errorLog.println("Failed to add Ldap Listener"+e);
        }
        finally {
            guard.releaseRead();
        }
    }

    private final void startApplicationManagerGroupLdapListener() {
        if (context == null) return;
        SearchControls searchControls = null;
        // Follows the same remove-then-register pattern, in subtree scope under networkBaseDn, for
        // applicationManagerGroup entries.
        searchControls = createSearchControls(SearchControls.SUBTREE_SCOPE);

        String filter = "(objectClass=applicationManagerGroup)";
        guard.acquireRead();
        try {
            EventDirContext eventContext =
                    (EventDirContext) (context.lookup(""));

            if (applicationManagerGroupListener != null) {
                eventContext.removeNamingListener(applicationManagerGroupListener);
            }
            applicationManagerGroupListener = new ApplicationManagerGroupListener();
            eventContext.addNamingListener(networkBaseDn,
                    filter, searchControls, applicationManagerGroupListener);
        } catch(NamingException e) {
            errorLog.println("Failed to add ApplicationManagerGroup Ldap Listener"+e);
        }
        finally {
            guard.releaseRead();
        }
    }

    private final void startPolicyDecisionPointLdapListener() {
        if (context == null) return;
        SearchControls searchControls = null;
        // Registers for policyDecisionPoint entries anywhere below networkBaseDn; a registration
        // failure is only logged.
        searchControls = createSearchControls(SearchControls.SUBTREE_SCOPE);

        String filter = "(objectClass=policyDecisionPoint)";
        guard.acquireRead();
        try {
            EventDirContext eventContext =
                    (EventDirContext) (context.lookup(""));

            if (policyDecisionPointListener != null) {
                eventContext.removeNamingListener(policyDecisionPointListener);
            }
            policyDecisionPointListener = new PolicyDecisionPointListener();
            eventContext.addNamingListener(networkBaseDn,
                    filter, searchControls, policyDecisionPointListener);
        } catch(NamingException e) {
            errorLog.println("Failed to add PolicyDecisionPoint Ldap Listener"+e);
        }
        finally {
            guard.releaseRead();
        }
    }




    /**
     * @param baseDn If this parameter is null, <code>networkBaseDn</code> is used as a base.
     * @param filter
     * @return NamingEnumeration with search results or <code>null</code> if naming exception was thrown
     * by a search operation.
     */
    public NamingEnumeration getNetworkElements(String baseDn, String filter) {
        // Runs without the guard and needs a non-null context. One-level scope means only direct
        // children of the chosen base are returned.
        NamingEnumeration retval = null;
        try {
            retval = context.search(baseDn == null ? networkBaseDn : baseDn, filter,
                                    createSearchControls(SearchControls.ONELEVEL_SCOPE));
        } catch (NamingException ne) {
            // ignore it
        }

        return retval;
    }

    public String getNetworkBaseDN() {
        return this.networkBaseDn;
    }

    /**
     * Returns a String array for multi-valued attributes and the bare value otherwise: values a
     * and b give {a, b}, while a single a gives the String a. The multi-value branch casts each
     * value to String.
     */
    public Object getAttrValue(Attribute attr)
        throws NamingException {
        int attrSize = attr.size();
        Object attrValue = null;

        if (attrSize > 1) {
           attrValue = new String[attrSize];
           for (int j = 0; j < attrSize; j++) {
             ((String[])attrValue)[j] = (String) attr.get(j);
           }
        }
        else {
            attrValue = attr.get();
        }
        return attrValue;
    }

   /**
    * Reads baseDN as it is at call time, which is why applyProperties calls it after
    * buildEnvironment. For example, ou=scopes with baseDN o=x gives ou=scopes,o=x.
    */
   void setScopesBase(String scopesBaseRdn) {
        this.scopesBaseRdn  = scopesBaseRdn;
        this.scopesBaseDn = scopesBaseRdn + ',' + baseDN;
    }

   void setServicesBase(String servicesBaseRdn) {
        // Like setScopesBase, this derives the full services DN from whatever baseDN holds when
        // called.
        this.servicesBaseRdn = servicesBaseRdn;
        this.servicesBaseDn = servicesBaseRdn + ',' + baseDN;
    }

    //
    // Private methods
    //
    // 1.) load scopes to the scopeVrsManager
    private final void loadScopes(ScopeVrManager scopeVrs)
    throws NamingException {
        NamingEnumeration msgs = null;
        // Searches one level below scopesBaseDn only. A NamingException from the search or
        // enumeration propagates to readScopeVrMapping and aborts the whole build.
        msgs = context.search(scopesBaseDn, LOCALITY_FILTER, createSearchControls(SearchControls.ONELEVEL_SCOPE));
        while (msgs.hasMore()) {
            Scope scope = getScope((SearchResult)msgs.nextElement());
            // A scope with an unparsable precedence comes back null and is skipped; a scope that
            // addScope rejects is logged and ignored.
            if(scope != null) {
                try {
                    scopeVrs.addScope(scope);
                    log.println("loaded scope " + scope.toString());
                } catch (SSG_Exception ce) {
                     errorLog.println( "Failed to add scope object due to " +
                                      ce.getMessage() + ". Object will be ignored.");
                }
            }
        }
    }

    public List getAuthPlugins(String vrName) throws DataManagerException {
        // Reads the authPlug attribute of the single matching virtual router through findPlugins.
        return findPlugins(vrName, "authPlug");
    }

    public List getTrackingPlugins(String vrName) throws DataManagerException {
        // Same lookup as getAuthPlugins, but reading the trackPlug attribute.
        return findPlugins(vrName, "trackPlug");
    }

    private final List findPlugins(String vrName, String pluginAttr) throws DataManagerException {
        // A null name returns null without touching the directory or the lock.
        if (vrName == null) {
            return null;
        }
        guard.acquireRead();
        try {
            if (context == null) {
                throw new DataManagerException("LDAP Connection must be opened before doing a getPlugins(vrName)");
            }
            List pluginsList = new ArrayList();
            String filterVrPart = "(&" + VR_FILTER + "(virtualRouterName=";
            String filter = null;
            String dnOfDevice = null;
            // With an @, the part before it is the escaped virtualRouterName and the part after it
            // names the device entry. For example, default@erx1 searches orderedCimKeys=erx1 under
            // networkBaseDn for virtualRouterName=default. Without an @, every router below the
            // device matches, so the call succeeds only when that device holds one router.
            int pos = vrName.indexOf("@");
            if (pos != -1) {
                filter = filterVrPart + escapeFilterValue(vrName.substring(0, pos)) + "))";
                dnOfDevice = "orderedCimKeys=" + vrName.substring(pos+1) + ',' + networkBaseDn;
            } else {
                filter = filterVrPart + "*))";
                dnOfDevice ="orderedCimKeys=" + vrName + ',' + networkBaseDn;
            }
            NamingEnumeration answer =
                    context.search(dnOfDevice, filter, createSearchControls(SearchControls.SUBTREE_SCOPE));
            int matchingEntriesCnt = 0;
            SearchResult result = null;
            while (answer.hasMore()) {
                matchingEntriesCnt++;
                result = (SearchResult) answer.nextElement();
            }
            // More than one match throws. No match returns null, which is distinct from the empty
            // list returned when the entry lacks the plugin attribute.
            if (matchingEntriesCnt > 1) {
                throw new DataManagerException("Looking for plug-ins for virtual router name = " + vrName +
                        ". Virtual router is not unique.");
            } else if (matchingEntriesCnt == 0) {
                return null;
            }
            Attribute plugsAttr = result.getAttributes().get(pluginAttr);
            String plugs = null;
            // Each value may hold a comma-separated list: values "a, b" and "c" give [a, b, c],
            // with whitespace trimmed from each token.
            for (int i = 0; plugsAttr != null && i < plugsAttr.size(); i++) {
                plugs = (String) plugsAttr.get(i);
                StringTokenizer tokenizer = new StringTokenizer(plugs, ",");
                String plugin = null;
                while (tokenizer.hasMoreTokens()) {
                    plugin = tokenizer.nextToken();
                    if (plugin != null) {
                        pluginsList.add(plugin.trim());
                    }
                }
            }
            return pluginsList;
        } catch (NamingException ne) {
            // Directory failures are logged and then rethrown as DataManagerException with the
            // same message.
            String errorMsg = "Failed to get interface tracking plug-ins for virtual router " +
                    vrName + " due to [" + ne.getMessage() + "].";
            errorLog.println(errorMsg);
            throw new DataManagerException(errorMsg);
        } finally {
            guard.releaseRead();
        }
    }

    // escapes the special characters of an LDAP search filter value
    private static String escapeFilterValue(String value) {
        // Null passes through unchanged.
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        // Each input character is examined once, so the backslash added by an escape is never
        // escaped again. For example, a(b) becomes a\28b\29, using the standard two-digit hex
        // codes of the replaced characters.
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\': escaped.append("\\5c"); break;
                case '*': escaped.append("\\2a"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\0': escaped.append("\\00"); break;
                default: escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    private final void setNetworkBaseDN(String  networkBase) {
        this.networkBaseDn = networkBase;
    }

     // 2.) map VRs to the scopes
    private final void mapVrsToScopes(ScopeVrManager scopeVrs)
        throws NamingException {
        // Subtree search for every umcVirtualRouter below networkBaseDn. Each router is mapped
        // under the name formed from DN components 1 and 0 joined by @.
        NamingEnumeration vrs =
            context.search(networkBaseDn, VR_FILTER, createSearchControls(SearchControls.SUBTREE_SCOPE));
        String scopeDnStr = null;
        while (vrs.hasMore()) {
            SearchResult vrLdapObj = (SearchResult)vrs.nextElement();
            DN dn = null;
            String vrName = null;
            try {
                dn = new DN(vrLdapObj.getName());
                // A parse or conversion failure skips that router only.
                vrName = (dn.getComponentValue(1) + '@' + dn.getComponentValue(0));
            } catch (NamingException ne) {
                errorLog.println("Failed to parse " + vrLdapObj.getName() + ne.getMessage());
                continue;
            } catch (Exception e) {
                errorLog.println("Failed to convert vr DN: " + vrLdapObj.getName() +
                                 " to vr@device format due to " + e.getMessage());
                continue;
            }
            Attribute locationsAttr = vrLdapObj.getAttributes().get("dlmPhysicalLocationRef");
            // Each dlmPhysicalLocationRef value is treated as a scope DN, and a mapping that
            // addVrToScope rejects is logged and ignored. A NamingException from DN.trimSpaces is
            // not caught here and ends the whole build.
            for (int i = 0; locationsAttr !=  null && i < locationsAttr.size(); i++) {
                try {
                    scopeDnStr = DN.trimSpaces((String) locationsAttr.get(i));
                    scopeVrs.addVrToScope(scopeDnStr, vrName);
                } catch (SSG_Exception ce) {
                    errorLog.println("Failed to map virtual router " + vrName +
                                     " to scope " + scopeDnStr + " due to [" +  ce.getMessage() + "]. Mapping will be ignored.");
                }
            }
        }
    }

    private final void mapNasGroupsToScopes(ScopeVrManager scopeVrs)
        throws NamingException {
        // Searches only direct children of networkBaseDn. A NAS group is keyed by DN component 0
        // alone and goes through addVrToScope, sharing the mapping with router names.
        NamingEnumeration nasGroups = context.search(networkBaseDn, NAS_GROUP_FILTER,
                createSearchControls(SearchControls.ONELEVEL_SCOPE));
        String nasGroupName = null;
        String scopeDnStr = null;
        while (nasGroups.hasMore()) {
            SearchResult nasGroupObj = (SearchResult) nasGroups.nextElement();
            DN dn = null;
            try {
                dn = new DN(nasGroupObj.getName());
                nasGroupName = dn.getComponentValue(0);
            } catch (Exception e) {
                errorLog.println("Failed to convert nas group DN '" + nasGroupObj.getName() +
                        "' to the name-only format due to " + e.getMessage());
                continue;
            }
            Attribute locationsAttr = nasGroupObj.getAttributes().get("dlmPhysicalLocationRef");
            for (int i = 0; locationsAttr != null && i < locationsAttr.size(); i++) {
                try {
                    scopeDnStr = DN.trimSpaces((String) locationsAttr.get(i));
                    scopeVrs.addVrToScope(scopeDnStr, nasGroupName);
                } catch (SSG_Exception ce) {
                    errorLog.println("Failed to map nas group " + nasGroupName +
                            " to scope " + scopeDnStr + " due to [" + ce.getMessage() + "]. Mapping will be ignored.");
                }
            }
        }
    }

    public void startListeners() {
        AccessManager am;
        // force service loading, if this has not yet been done
        // before starting the listeners.
        if ((am = AccessManager.getAccessManager()) != null
                && am.getLoadedServices().getServiceCount() == 0) {
            // Forces the initial service load only when an AccessManager exists and reports zero
            // loaded services.
            am.forceServiceLoading();
        }
        // The five public starters respect enableEventing; the four private ones after them
        // register regardless of it.
        startServiceScopeLdapListener();
        startServiceLdapListener();
        startServiceMutexGroupLdapListener();
        startServiceScheduleLdapListener();
        startServiceVrLdapListener();
        startNetworkElementLdapListener();
        startDiameterLdapListener();
        startApplicationManagerGroupLdapListener();
        startPolicyDecisionPointLdapListener();
    }
    
    /**
     * Function retrieves the timestamp (consisting of modifyTimestamp or, if that one is missing, createTimestamp) from LDAP server
     * @param dn: dn of the object with should retrieve the timestamp from
     * @return timestamp
     */
    public String getTimestamp(String dn) {
        // A null or empty dn returns null at once. The context check also runs before the lock is
        // taken.
        if (dn == null || dn.length() == 0) {
            return null;
        }
        if (context == null) {
            errorLog.println("Failed to retrieve timestamp for [" + dn +
                             "]. LDAP Connection must be opened first.");
            return null;
        }
        String timestamp = null;
        guard.acquireRead();
        try {
          String requestedAttrs [] = {"createTimestamp", "modifyTimestamp"};
          Attributes attrs = context.getAttributes(dn, requestedAttrs);
          // modifyTimestamp is preferred; an entry never modified falls back to createTimestamp,
          // and one with neither yields null.
          Attribute timestampAttr = attrs.get("modifyTimestamp");
          if (timestampAttr != null) {
              timestamp = (String) timestampAttr.get();
          } else {
              timestampAttr = attrs.get("createTimestamp");
              if (timestampAttr != null) {
                  timestamp = (String) timestampAttr.get();
              }
          }
        } catch (NamingException ne) {
          // Errors are logged and give null, the same result as a missing timestamp.
          errorLog.println("Failed to retrieve timestamp for [" + dn + "]: " + ne);
        } finally {
            guard.releaseRead();
        }
        return timestamp;
    }

    public void setAggregateServiceBaseDn(String outsideAggregateServiceBaseDn) {
        this.aggregateServiceBaseDn = outsideAggregateServiceBaseDn;
    }

    /**
     * Builds the DN of a SubscriberRef entry from a slash-separated subscriber path and returns
     * its subscriberRefExpr value. It returns null when the entry or the attribute is absent.
     */
    public String getSubscriberRefExpr(String subscriberName) throws DataManagerException {
        String subRefObjectclassFilter = "(objectClass=SubscriberRef)";
        StringBuffer baseDnPart = new StringBuffer();
        /* Escape the obtained string.*/
        subscriberName = FilterEscaper.escape(subscriberName);
        /*
         * Parse the subscriber name (path) to obtain its parts and
         * compose a dn filter from them.
         */
        String[] nameParts = subscriberName.split("/");
        // Parts are appended in reverse order, so a/b becomes cn=b,cn=a, followed by
        // aggregateServiceBaseDn; whitespace around each part is trimmed.
        for (int i = nameParts.length - 1; i >= 0; i--) {
          baseDnPart.append("cn=" + nameParts[i].trim() + ',');
        }
        baseDnPart.append(this.aggregateServiceBaseDn);
        SearchResult retObject = null;
        guard.acquireRead();
        try {
            if (context == null) {
                throw new DataManagerException("User Database must be opened first.");
            }
            int foundEntries = 0;
            // Object scope tests only the built DN itself against the SubscriberRef class.
            NamingEnumeration allInfo = context.search(baseDnPart.toString(),
                                                       subRefObjectclassFilter,
                                                       createSearchControls(SearchControls.OBJECT_SCOPE));
            // there should be only one matching entry
            while (allInfo.hasMore()) {
              foundEntries++;
              retObject = (SearchResult) allInfo.next();
            }
            if (foundEntries > 1) {
              String errMsg =
                  "Object SubscriberRef is not unique in LDAP directory.";
              errorLog.println(errMsg);
              throw new DataManagerException(errMsg);
            } else if (foundEntries == 0) {
              if (log.isActive()) {
                log.println(
                    "SubscriberRef object not found in LDAP directory. Base dn: " +
                    this.aggregateServiceBaseDn + ", search filter: " +
                    subRefObjectclassFilter);
              }
              // Returns before reading attributes, since retObject is still null on this path.
              return null;
            }
        } catch (NamingException ne) {
            throw new DataManagerException("Failed to find SubscriberRef object in LDAP directory: " + ne);
         } finally {
            guard.releaseRead();
        }
        String ret = null;
        try {
            // The attribute is read from the search result held in memory, after the lock has been
            // released.
            Attribute expr = retObject.getAttributes().get("subscriberRefExpr");
            if (expr != null) {
               ret = (String) expr.get();
            }
        } catch (NamingException ne) {
            throw new DataManagerException("Could not get Attributes of SubscriberRef: " + ne);
        }
        return ret;
    }

    private final void applyProperties(Properties config)
        throws ConfigurationException {

        // values and errMsgs are parallel: each property value is added with the label at the same
        // position, and ComponentFactory.validateParameters receives both.
        Vector values = new Vector();
        Vector errMsgs = new Vector();

        /*
         * Some error checking
         */

        String server  = config.getProperty("ServiceDataSource.repository.ldap.server.address",Main.getDefaultLdapServers());
        values.addElement(server);
        errMsgs.addElement("Service repository address");
        
        String portStr = config.getProperty("ServiceDataSource.repository.ldap.server.port");
        values.addElement(portStr);
        errMsgs.addElement("Service repository port number");

        String principal = config.getProperty("ServiceDataSource.repository.ldap.server.authDN",Main.getDefaultLdapBindDN());
        values.addElement(principal);
        errMsgs.addElement("Service repository authentication DN");
        
        String basedir = config.getProperty("ServiceDataSource.repository.ldap.server.base.dir");
      
        values.addElement(basedir);
        errMsgs.addElement("Service repository search base");
      
        String serviceBaseDir = config.getProperty("ServiceDataSource.repository.ldap.server.services.base");
        values.addElement(serviceBaseDir);
        errMsgs.addElement("Service repository search base");

        String networkBaseDir = config.getProperty("NetworkDataSource.repository.ldap.baseDN");
        values.addElement(networkBaseDir);
        errMsgs.addElement("Network search base");

        String scopeBaseDir = config.getProperty("ServiceDataSource.repository.ldap.server.scopes.base");
        values.addElement(scopeBaseDir);
        errMsgs.addElement("Service scopes repository search base");

        String credential = config.getProperty("ServiceDataSource.repository.ldap.server.password",Main.getDefaultLdapCredential());
        values.addElement(credential);
        errMsgs.addElement("Service repository password");

        String enableEventing = config.getProperty("ServiceDataSource.repository.ldap.server.des.enable_eventing");
        values.addElement(enableEventing);
        errMsgs.addElement("Des enable eventing");
        
        String pollingInterval = config.getProperty("ServiceDataSource.repository.ldap.server.des.pollinginterval");
        values.addElement(pollingInterval);
        errMsgs.addElement("Des polling interval");

        String managerClass = config.getProperty("ServiceDataSource.repository.ldap.server.des.connection_manager_id");
        values.addElement(managerClass);
        errMsgs.addElement("Des Manager Id");

        String factoryInitial = config.getProperty("DataSource.repository.ldap.server.des.delegate_factory_initial");
        values.addElement(factoryInitial);
        errMsgs.addElement("Des initial factory");

        String sizePool = config.getProperty("DataSource.repository.ldap.server.des.connection_pool_size");
        values.addElement(sizePool);
        errMsgs.addElement("Des pool size");

        String sizeDispatcher = config.getProperty("DataSource.repository.ldap.server.des.dispatcher_pool_size");
        values.addElement(sizeDispatcher);
        errMsgs.addElement("Des dispatcher pool size");

        String fakeDelete = config.getProperty("DataSource.repository.ldap.server.des.fake_delete");
        values.addElement(fakeDelete);
        errMsgs.addElement("Des fake delete");

        String showFakeDelete = config.getProperty("DataSource.repository.ldap.server.des.show_fake_delete");
        values.addElement(showFakeDelete);
        errMsgs.addElement("Des show fake delete");

        String timeout = config.getProperty("DataSource.repository.ldap.server.timeout");
        values.addElement(timeout);
        errMsgs.addElement("LDAP/IO operations timeout [ms]");

        // This local baseDN is the eventing base passed to setOptions. It shadows the inherited
        // field, so it does not change the search base; it and sigDN both fall back to
        // Directory.baseDN.
        String baseDN = config.getProperty("ServiceDataSource.repository.ldap.server.des.event_baseDN",
                                  config.getProperty("Directory.baseDN"));
        values.addElement(baseDN);
        errMsgs.addElement("Eventing timestamp renew BaseDN");
        
        String sigDN = config.getProperty("ServiceDataSource.repository.ldap.server.des.signatureDN",
                                  config.getProperty("Directory.baseDN"));
        values.addElement(sigDN);
        errMsgs.addElement("DN of Directory Signature Object");

        String aggregateServiceBaseDir = config.getProperty("ServiceDataSource.repository.ldap.server.aggregate.service.base.dir");
        values.addElement(aggregateServiceBaseDir);
        errMsgs.addElement("Dn of SubscriberRef Object");

        ComponentFactory.validateParameters("ServiceDataManager", values, errMsgs);

        // protocol and enableBlacklist are read after validation and are not part of it.
        String protocol  = config.getProperty("ServiceDataSource.repository.ldap.server.security.protocol");
        String enableBlacklist  = config.getProperty("ServiceDataSource.repository.ldap.server.des.enable_blacklist");

		String slavePortStr = null;
        if (server != null ) {

           // Only the first space-separated server is inspected. host1:3890 host2 gives a slave
           // port text of 3890; host1 host2 leaves it null, so the slave port equals the main
           // port.
           String token = new StringTokenizer(server, " ").nextToken();
           if (token.indexOf(':') > 0) {
              /* slave connection already defined, reuse here */
              slavePortStr = token.substring(token.indexOf(':')+1);
           }

        }

        /*
         * Catch errors on configured values.
         */
        int port, slavePort, timeout_ms;
        // A missing or non-numeric port, slave port or timeout makes parseInt throw
        // NumberFormatException, which is reported as a ConfigurationException.
        try {
            port = Integer.parseInt(portStr);
            if(slavePortStr != null) {
               slavePort = Integer.parseInt(slavePortStr);
            } else {
               slavePort = port;
            }
            timeout_ms = Integer.parseInt(timeout);
        } catch (NumberFormatException nfe) {
            throw new ConfigurationException("Invalid value[ServiceDataSource.repository.ldap.server.port]"+nfe.getMessage());
        }

        setServerList(server);
        setPorts(port,slavePort);
        setTimeLimit(timeout_ms);
        setSecurityProtocol(protocol);
        setOptions(enableEventing, pollingInterval, managerClass, factoryInitial, sizePool, sizeDispatcher, fakeDelete,  showFakeDelete, baseDN, sigDN, enableBlacklist);
        setCredentials(principal,credential);
        // buildEnvironment runs before the base setters, which read the baseDN field. Any failure
        // here becomes a ConfigurationException with the cause kept.
        try {
            buildEnvironment(basedir);
        } catch (Exception e) {
            throw new ConfigurationException("Unable to set base DN for ServiceLDAPDataManager due to " +
                                             e, e);
        }
        this.setServicesBase(serviceBaseDir);
        this.setScopesBase(scopeBaseDir);
        this.setNetworkBaseDN(networkBaseDir);
        this.setAggregateServiceBaseDn(aggregateServiceBaseDir);
      }


    public void init(Properties config, Map components)
        throws ConfigurationException {

        // Applies the configuration and registers this component; connecting is left to activate.
        applyProperties(config);

        this.config = config;
        components.put("ServiceDataSource.component", this);
      }

     public synchronized void reconfigure(Properties config, Map components)
        throws ConfigurationException {
        // Synchronized on this object. Properties are re-applied first so base DNs and options are
        // current before any listener restarts.
        applyProperties(config);
        // This local Set shadows the settings field, which holds the connection thread.
        // configChanged receives it to collect the listener IDs that applySettings adds, and
        // reports whether a full restart is needed.
        Set settings = new HashSet();
        boolean restart = configChanged(config, "ServiceDataSource.", settings);
        this.config = config;
        if (restart) {
             // If active, reconnect through a new connection thread. If inactive with a pending
             // thread, ask that thread to stop, then activate afresh.
             if (isActive()) {
                activate(components);
            } else if (this.settings != null) {
                // there is an unconnected connection thread, requesting it to stop
                this.settings.requestStop();
                this.activate(components);
            }
        } else {
             // Without a restart, only the listeners tied to changed base DNs are re-registered.
             // The Set holds each ID once even when several changed keys map to it.
             Iterator it = settings.iterator();
             while (it.hasNext()) {
                 switch (((Integer) it.next()).intValue()) {
                   case MUTEX_GROUP_LISTENER_ID :
                       startServiceMutexGroupLdapListener();
                       break;
                   case SERVICE_LISTENER_ID :
                       startServiceLdapListener();
                       break;
                   case NETWORK_ELEMENT_LISTENER_ID :
                       startNetworkElementLdapListener();
                       break;
		   case APP_MANAGER_GROUP_LISTENER_ID :
                       startApplicationManagerGroupLdapListener();
                       break;
	           case POLICY_DECISION_POINT_LISTENER_ID :
                       startPolicyDecisionPointLdapListener();
                       break;
                   case DIAMETER_LISTENER_ID :
                       startDiameterLdapListener();
                       break;
                   case SCHEDULE_LISTENER_ID :
                       startServiceScheduleLdapListener();
                       break;
                   case SCOPE_LISTENER_ID :
                       startServiceScopeLdapListener();
                       break;
                   case VR_LISTENER_ID :
                       startServiceVrLdapListener();
                       break;
                }
            }
         }
    }

    // removes the base DN settings from both property sets
    protected void removeBaseDirSetting(Properties config, Properties hardRestartCheck) {
        super.removeBaseDirSetting(config, hardRestartCheck);
        String nameServiceBase = "repository.ldap.server.aggregate.service.base.dir";
        config.remove(nameServiceBase);
        hardRestartCheck.remove(nameServiceBase);
        String nameServicesBase = "repository.ldap.server.services.base";
        config.remove(nameServicesBase);
        hardRestartCheck.remove(nameServicesBase);
        String nameNetworkBase = "NetworkDataSource.repository.ldap.baseDN";
        config.remove(nameNetworkBase);
        hardRestartCheck.remove(nameNetworkBase);
        String nameScopesBase = "repository.ldap.server.scopes.base";
        config.remove(nameScopesBase);
        hardRestartCheck.remove(nameScopesBase);
    }

    protected void applySettings(Properties config, Set settings) {
        // Maps each changed base-DN property to the listeners registered on that base. A new
        // network base restarts all five network listeners, and a new services base restarts the
        // service, mutex and schedule listeners. A new search or scopes base restarts those three
        // plus the scope listener.
        if (isValueChanged("ServiceDataSource.repository.ldap.server.base.dir", config)) {
             settings.add(new Integer(SERVICE_LISTENER_ID));
             settings.add(new Integer(MUTEX_GROUP_LISTENER_ID));
             settings.add(new Integer(SCHEDULE_LISTENER_ID));
             settings.add(new Integer(SCOPE_LISTENER_ID));
             
        }
        if (isValueChanged("ServiceDataSource.repository.ldap.server.services.base", config)) {
             settings.add(new Integer(SERVICE_LISTENER_ID));
             settings.add(new Integer(MUTEX_GROUP_LISTENER_ID));
             settings.add(new Integer(SCHEDULE_LISTENER_ID));
        }
         if (isValueChanged("NetworkDataSource.repository.ldap.baseDN", config)) {
             settings.add(new Integer(NETWORK_ELEMENT_LISTENER_ID));
             settings.add(new Integer(DIAMETER_LISTENER_ID));
             settings.add(new Integer(VR_LISTENER_ID));
             settings.add(new Integer(APP_MANAGER_GROUP_LISTENER_ID));
             settings.add(new Integer(POLICY_DECISION_POINT_LISTENER_ID));
        }
         if (isValueChanged("ServiceDataSource.repository.ldap.server.scopes.base", config)) {
             settings.add(new Integer(SERVICE_LISTENER_ID));
             settings.add(new Integer(MUTEX_GROUP_LISTENER_ID));
             settings.add(new Integer(SCHEDULE_LISTENER_ID));
             settings.add(new Integer(SCOPE_LISTENER_ID));
        }
    }


    public void activate(Map components) {
        // Creates a new connection thread on each call and first tries to connect on the calling
        // thread. The thread is started to keep retrying only when that attempt fails.
        settings = new LdapListenerThread(this, config , "ServiceLDAPDataManagerConnectionThread");
        // try to initialize the context immediately. If it fails (say, server is unreachable) run the worker thread
        // to continue on connection trials.
        try {
            settings.connect();
        } catch (DataManagerException dme) {
            // we couldn't connect on the connection thread, run the thread
            if (log.isActive()) {
                log.println("Failed to connect to directory; starting background connection thread");
            }
            settings.start();
        }
    }

    public boolean isActive() {
        // A non-null context is the only test of being connected.
        boolean isActive = false;
        if (context != null) {
          isActive = true;
        }
        return isActive;
    }

    public void shutdown(Map components) {
        // The connection thread is asked to stop first. The context is then closed with close
        // errors ignored, and nulled so isActive turns false and the read methods throw their
        // not-opened error.
        if (settings != null) {
            settings.requestStop();
        }
        if (this.isActive()) {
            try {
                context.close();
            } catch (NamingException ne) {
                // ignore it
            }
            context = null;
        }
    }

    
    
    public String getName() {
        return "Service Data Manager";
    }

    public synchronized boolean init(Properties config) {
        // Clears the connection-thread reference after superclass initialization, so reconfigure
        // sees no pending thread to stop.
        boolean retVal = super.init(config);
        this.settings = null;
        return retVal;
    }

    private final void initialize() {
        // Resets the counters and drops every listener reference without unregistering; the
        // constructor calls it before anything is registered.
        this.numberServicesRead = 0;
        this.numberServicesWritten = 0;
        this.applicationManagerGroupListener = null;
        this.policyDecisionPointListener = null;
        this.networkElementListener = null;
        this.diameterListener = null;
        this.serviceListener = null;
        this.mutexGroupListener = null;
        this.scheduleListener = null;
        this.scopeListener = null;
        this.vrListener = null;
    }


   public ServiceLDAPDataManager() {
     // Sets up three log writers at different levels and the numeric attribute keys before any
     // configuration arrives.
     initialize();
     errorLog=LogWriter.getLogWriter("ServiceLDAPDataManager", (byte) 50);
     this.log = LogWriter.getLogWriter("ServiceLDAPDataManager", (byte) 10);
     this.infoLog = LogWriter.getLogWriter("ServiceLDAPDataManager", (byte) 20);
     numericAttributes = new AttributeMap(5); 
     // One shared placeholder value serves for every key, since only membership is tested.
     Object val = new Object();
     numericAttributes.put("sspSessionTimeOut", val);
     numericAttributes.put("sspTimeOut", val);
     numericAttributes.put("radiusAcctInterimInterval", val);
     numericAttributes.put("serviceScriptType", val); 
   }
}
