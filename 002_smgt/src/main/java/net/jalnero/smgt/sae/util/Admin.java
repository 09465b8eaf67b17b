/*
 * Answers administrative queries and commands about subscriber sessions, MAC registrations,
 * routers and their interfaces, services, policy groups, licences, directory connections and
 * runtime statistics. The instance methods read managers that getInstance stores in static fields,
 * so getInstance must run before any of them. They build SAEObjectXMLHelper documents and return
 * null when nothing matches. The static show, logout, delete and load methods fetch their managers
 * directly and build CliXMLHelper output. They fall back to emptyXMLDocument when there is nothing
 * to show, and for CONFIRMATION_INFO they return keys joined by RECORD_SEPARATOR. Classification
 * hands a script and a request object to a Jython interpreter that is created on first use and
 * kept for later calls.
 */
package net.jalnero.smgt.sae.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.naming.NamingException;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.des.ConnectionManager;
import net.jalnero.smgt.lib.des.DESConnections;
import net.jalnero.smgt.lib.des.DESConnectionsXML;
import net.jalnero.smgt.lib.des.DESState;
import net.jalnero.smgt.lib.des.DirectoryBlackList;
import net.jalnero.smgt.lib.des.DirectoryBlackListXML;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.logging.Logger;
import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.om.Policies;
import net.jalnero.smgt.policy.om.PoliciesXML;
import net.jalnero.smgt.policy.om.PolicyComparator;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.admin.ThreadGroupWrapper;
import net.jalnero.smgt.sae.admin.ThreadGroupWrapperXML;
import net.jalnero.smgt.sae.admin.ThreadList;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.dhcp.DhcpManager;
import net.jalnero.smgt.sae.license.LicenseList;
import net.jalnero.smgt.sae.license.LicenseListXml;
import net.jalnero.smgt.sae.license.LicenseManager;
import net.jalnero.smgt.sae.license.LicenseManagerXml;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.portal.Ssp;
import net.jalnero.smgt.sae.router.InterfacesXml;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterDriverList;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterXmlSerializer;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.ServiceActivationPointList;
import net.jalnero.smgt.sae.router.junos.JunosRouterDriver;
import net.jalnero.smgt.sae.router.sim.SimDriverManager;
import net.jalnero.smgt.sae.router.sim.SimRouterDriver;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceObject;
import net.jalnero.smgt.sae.service.ServiceList;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.service.ServiceXmlWriter;
import net.jalnero.smgt.sae.session.CopiedUserSession;
import net.jalnero.smgt.sae.session.InfrastructureServiceSession;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.SessionXmlWriter;
import net.jalnero.smgt.sae.session.SimulatedLoginSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.session.UserSessionList;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sae.user.MacCacheData;
import net.jalnero.smgt.sae.user.MacCacheList;
import net.jalnero.smgt.sae.user.RegistrationsXml;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sysman.mi.AccRadiusPeerMIOperations;
import net.jalnero.smgt.sysman.mi.AuthRadiusPeerMIOperations;
import net.jalnero.smgt.sysman.mi.DataManagerMIOperations;
import net.jalnero.smgt.sysman.mi.LicenseClientMIPOA;
import net.jalnero.smgt.sysman.mi.PolicyDecisionPointMIPOA;
import net.jalnero.smgt.sysman.mi.PolicyEngineMIPOA;
import net.jalnero.smgt.sysman.mi.RouterCommonMIPOA;
import net.jalnero.smgt.sysman.mi.RouterDriverMIPOA;
import net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIPOA;
import net.jalnero.smgt.sysman.mi.SspMIOperations;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * One shared instance is kept in the static instance field, and every manager reference is static
 * too, so all Admin objects see the same managers once getInstance has run.
 */
public class Admin {
    private static Admin instance;

    private static SspSM sspManager;

    private static AccessManager accessManager;  // From it you will get the User Database

    private static UserManager userManager;      // This is the container of the UserSession objects

    private static UserDataManager userDatabase;   // Stores the subscriber profiles

    private static PolicyManager policyManager;  // Accessing to all policies

    /**
     * Created by the first runClassifier call, which also runs lib/classify.py in it once; later
     * calls reuse the same interpreter, so whatever the script defined stays available.
     */
    private static PythonInterpreter pythonInterpreter;

    /**
     * Overwritten by every classification that gets past the script-reading step, with the
     * interpreter's current classify_obj object.
     */
    private static PyObject classifyFunction;

    /**
     * getInstance puts exactly two entries here, "Login" for the user manager's login cache and
     * "Equipment" for the DHCP manager's cache; the RAM registration methods take these keys as
     * type names.
     */
    private static Map ramRegistrations;  // key is a name, value is a MacCache object

    /**
     * Three writers share the name "Admin" and differ only in the byte level they are created
     * with; debug output is sometimes guarded by isActive so the message is only built when that
     * writer is on.
     */
    static LogWriter errorLogWriter = LogWriter.getLogWriter("Admin", (byte) 50);
    static LogWriter infoLogWriter = LogWriter.getLogWriter("Admin", (byte) 20);
    static LogWriter debugLogWriter = LogWriter.getLogWriter("Admin", (byte) 10);
    /**
     * Action and registration-type codes passed to the static show, logout, delete, load and
     * failover methods; each value is also the index of its text in REQUEST_NAMES.
     */
    public static final int SHOW_USER = 0;
    public static final int LOGOUT_USER = 1;
    public static final int SHOW_REGISTRATION = 2;
    public static final int DELETE_REGISTRATION = 3;
    public static final int EQUIPMENT_REGISTRATION = 4;
    public static final int LOGIN_REGISTRATION = 5;
    public static final int SHOW_ROUTER = 6;
    public static final int SHUTDOWN_ROUTER = 7;
    public static final int CLEAR_BLACK_LIST = 8;
    public static final int LOAD_CONFIGURATION = 9;
    public static final int LOAD_DOMAIN_MAP = 10;
    public static final int LOAD_INTERFACE_CLASSIFICATION = 11;
    public static final int LOAD_SERVICES = 12;
    public static final int LOAD_SUBSCRIPTIONS = 13;
    public static final int CONFIRMATION_INFO = 14;
    public static final int MODIFY_ROUTER_FAILOVER = 15;
    /**
     * Indexed by the code constants above, so the order must match them: requestLoad(9) reports
     * failures as "request sae load configuration". A new constant needs its text at the same
     * position here.
     */
    static final String[] REQUEST_NAMES = new String[]{
        "show user",
        "logout user",

        "show registration",
        "delete registration",

        "equipment registration",
        "login registration",

        "show router",
        "shutdown router",

        "clear black-list",

        "load configuration",
        "load domain-map",
        "load interface-classification",
        "load services",
        "load subscriptions",

        "confirmation info",

        "modify router failover"
    };
    /**
     * The ASCII unit separator control character. CONFIRMATION_INFO results append it after every
     * key, so routers "r1" and "r2" come back as "r1", separator, "r2", separator, with a trailing
     * separator.
     */
    private static final char RECORD_SEPARATOR = '\u001f';

    /**
     * Handed to the Python read_classifier and classify_obj functions through Py.java2py, so
     * script code can call setErrorMessage; runClassifier reads errorMessage after the
     * script-reading step. It is an inner class, so it can only be created from an Admin instance.
     */
    public class ClassifierErrorReporter {
        private void resetErrorMessage() {
            errorMessage = null;
        }

        public void setErrorMessage(String message) {
            errorMessage = message;
        }

        public String errorMessage;

        public ClassifierErrorReporter() {
            resetErrorMessage();
        }
    }

    /**
     * With a null type every cache in ramRegistrations is touched, otherwise only the named one;
     * an unknown type name is ignored. A null MAC clears the whole cache, while a given MAC
     * removes just that entry.
     */
    public void deleteRamRegistrations(String registrationTypeName, String macAddress) {  // registrationTypeName: Login, Equipment; null means all

        if (registrationTypeName == null) {
            // Each branch calls it.next() exactly once, so every cache is visited once whether it
            // is cleared or only loses one MAC.
            for (Iterator it = ramRegistrations.values().iterator(); it.hasNext();) {
                if (macAddress == null) {
                    ((MacCache)it.next()).clear();
                }
                else {
                    ((MacCache)it.next()).remove(macAddress);
                }
            }

        }
        else {
            MacCache targetCache = (MacCache)ramRegistrations.get(registrationTypeName);
            if (targetCache != null) {
                if (macAddress == null) {
                    targetCache.clear();
                }
                else {
                    targetCache.remove(macAddress);
                }
            }
        }
    }

    /**
     * The TreeSet copy sorts the type names, so "Equipment" is listed before "Login". Each type
     * becomes one object with its name and the size of its cache. The result is null only when the
     * map has no entries.
     */
    public String getRamRegisterationEntryTypes() {  //Sorted order

        SortedSet registrationTypeNames = new TreeSet(ramRegistrations.keySet());  //Sorted order
        if (registrationTypeNames.size() == 0) {
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        for (Iterator it = registrationTypeNames.iterator(); it.hasNext();) {
            Map info = new HashMap();
            String registrationTypeName = (String)it.next();
            info.put("Name", registrationTypeName);
            info.put("Number registration", new Integer(((MacCache)ramRegistrations.get(registrationTypeName)).size()));

            saeObjectXMLHelper.addSAEObject("Ram Registration Type", info);
        }

        return saeObjectXMLHelper.toXML();
    }

    /**
     * Empty strings are turned into null so that an empty form field means "all". The method
     * returns null when the named type is unknown, when its cache is empty, or when the MAC is
     * absent.
     */
    public String getRamRegistrationEntries(String registrationTypeName, String macAddress) {  // registrationTypeName: Login, Equipment, null means all; macAddress: null means all

        if (registrationTypeName != null && registrationTypeName.length() == 0) {
            registrationTypeName = null;
        }
        if (macAddress != null && macAddress.length() == 0) {
            macAddress = null;
        }
        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        if (registrationTypeName != null) {  //just display entries of the specified type
            MacCache targetCache = (MacCache)ramRegistrations.get(registrationTypeName);
            if (targetCache == null) {  //not existed
                return null;
            }

            if (macAddress == null) {  //display all mac addresses for the specified type
                Set keys = targetCache.getKeys();
                if (keys.size() == 0) {
                    return null;
                }

                for (Iterator it = keys.iterator(); it.hasNext();) {
                    String macAddress2 = (String)it.next();
                    // A key whose get returns null is left out of the output rather than written
                    // as an empty entry.
                    MacCacheData macCacheData = targetCache.get(macAddress2);
                    if (macCacheData != null) {
                        macCacheData.toXML(saeObjectXMLHelper, registrationTypeName);
                    }
                }
                return saeObjectXMLHelper.toXML();

            }
            else { // just display the specified mac address registration for the specified type
                MacCacheData macCacheData = targetCache.get(macAddress);
                if (macCacheData != null) {
                    macCacheData.toXML(saeObjectXMLHelper, registrationTypeName);
                    return saeObjectXMLHelper.toXML();
                }
                else {
                    return null;
                }
            }

        }
        else {  // display all entries for all types

            // found is set only while listing whole caches and only for a type that had keys. With
            // a specific MAC, the first type holding it returns at once; if no type holds it, the
            // loop ends with found false and the result is null.
            boolean found = false;
            for (Iterator it = ramRegistrations.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                MacCache targetCache = (MacCache)entry.getValue();
                String registrationTypeName2 = (String)entry.getKey();

                if (macAddress == null) {  //display all mac addresses for the specified type
                    Set keys = targetCache.getKeys();
                    if (keys.size() == 0) {
                        continue;  // next distinct type
                    }

                    for (Iterator it2 = keys.iterator(); it2.hasNext();) {
                        String macAddress2 = (String)it2.next();
                        MacCacheData macCacheData = targetCache.get(macAddress2);
                        if (macCacheData != null) {
                            macCacheData.toXML(saeObjectXMLHelper, registrationTypeName2);
                        }
                    }
                    found = true;  // go on with the next type
                }
                else { // just display the specified mac address for the specified type
                    MacCacheData macCacheData = targetCache.get(macAddress);
                    if (macCacheData != null) {
                        macCacheData.toXML(saeObjectXMLHelper, registrationTypeName2);
                        return saeObjectXMLHelper.toXML();  // Done with all
                    }
                }
            }

            if (found) {
                return saeObjectXMLHelper.toXML();
            }
            return null;
        }
    }



    /**
     * Reads the DN from the session's LDAP state and returns its string form; the session must
     * carry such a state.
     */
    public String getUserDn(UserSession userSession) {
        return userSession.getLdapState().getUserDn().toString();
    }

    /**
     * Builds the instance on the first call and in the same step fills the static manager fields.
     * The policy manager is looked up in Main.theComponentRegistry under
     * "PolicyManager.component". Later calls return the same object without refreshing any of
     * these fields.
     */
    public static Admin getInstance() {

        if (instance == null) {
            instance = new Admin();
            sspManager = SspSM.getInstance();
	    accessManager = AccessManager.getAccessManager();
	    userManager = UserManager.getInstance();
	    userDatabase = AccessManager.getAccessManager().getUserDB();
	    ramRegistrations = new HashMap();
	    ramRegistrations.put("Login", UserManager.getInstance().getLoginCache());
	    ramRegistrations.put("Equipment", DhcpManager.getInstance().getCache());
	    policyManager = (PolicyManager)Main.theComponentRegistry.get("PolicyManager.component");

	}

        return instance;
    }


    /**
     * Router names are matched case-insensitively as substrings through listRouterNames, while the
     * interface pattern is a case-sensitive substring. The output holds one "Interface Info"
     * object per matching interface, followed by one "Router Names" object.
     */
    public String getIntfNames(String routerNamePattern, String interfaceNamePattern) {

        if (routerNamePattern != null && routerNamePattern.length() == 0) {
            routerNamePattern = null;
        }

        if (interfaceNamePattern != null && interfaceNamePattern.length() == 0) {
            interfaceNamePattern = null;
        }

        RouterRegistry routerRegistry = RouterRegistry.getInstance();
        RouterDriver routerDriver = null;

        List routerNames = listRouterNames(routerNamePattern);
        // listRouterNames gives null rather than an empty list when no active router matches, so
        // there is nothing to write.
        if (routerNames == null) {
            return null;
        }


        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        for (Iterator it = routerNames.iterator(); it.hasNext();) {
            String routerName = (String)it.next();
            routerDriver = null;
            // Names from listRouterNames are lower-cased, so the driver is looked up by the
            // lower-cased name; a router whose lookup fails is skipped but stays in routerNames.
            try {
                routerDriver = routerRegistry.getDriver(routerName);
            } catch (RouterDriverException rde) { // we work only with active routers
                continue;
            }

            if (routerDriver == null) {  // just a safe check
                continue;
            }

            List interfaces = routerDriver.getManagedInterfaces();
            // Routers with no managed interfaces are taken out of routerNames, so the final
            // "Router Names" object lists only routers that had interfaces or whose driver lookup
            // failed. The list is built fresh per call, so removing from it leaves the registry
            // untouched.
            if (interfaces == null || interfaces.size() <= 0) {  // just remove this one
                it.remove();
                continue;
            }

            for (Iterator it2 = interfaces.iterator(); it2.hasNext();) {
                String interfaceName = (String)it2.next();
                // A router's interfaces that miss the pattern are skipped, but the router itself
                // stays in the name list.
                if (interfaceNamePattern != null && interfaceName.indexOf(interfaceNamePattern) == -1) {
                    continue;
                }

                Map interfaceHash = new HashMap();
                interfaceHash.put("Interface name", interfaceName);
                interfaceHash.put("Router name", routerDriver.getRouterName());

                saeObjectXMLHelper.addSAEObject("Interface Info", interfaceHash);
            }
        }

        Map routerNameHash = new HashMap();
        routerNameHash.put("Names", routerNames.toArray());
        saeObjectXMLHelper.addSAEObject("Router Names", routerNameHash);

        return saeObjectXMLHelper.toXML();
    }  /// getIntfNames


    /**
     * Both names are required. The method returns null when the router has no active driver or
     * when the driver finds no service activation point for the interface; getSAP is called with
     * null as its second argument.
     */
    public String getIntf(String routerName, String interfaceName) {

        if (routerName == null || routerName.length() == 0) {
            return null;
        }
        if (interfaceName == null || interfaceName.length() == 0) {
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        RouterRegistry routerRegistry = RouterRegistry.getInstance();
        RouterDriver routerDriver = null;
        try {
            routerDriver = routerRegistry.getDriver(routerName);
        } catch (RouterDriverException rde) { }  // we work only with active routers

        if (routerDriver == null) {
            return null;
        }

        ServiceActivationPoint sap = routerDriver.getSAP(interfaceName, null);

        if (sap == null) {
            return null;
        }

        sap.toXML(saeObjectXMLHelper);

        return saeObjectXMLHelper.toXML();

    }  /// getIntf


    /**
     * Adds up getNumOfIntfs over all active routers; a router whose driver lookup fails adds
     * nothing instead of stopping the count.
     */
    public int getNumIntfs() {
        int total = 0;
        RouterRegistry routerRegistry = RouterRegistry.getInstance();
        Collection routerNames = routerRegistry.getRouterNames(false);
        for (Iterator it = routerNames.iterator(); it.hasNext();) {
            RouterDriver routerDriver = null;
            String routerName = (String)it.next();
            try {
                routerDriver = routerRegistry.getDriver(routerName);
            } catch (RouterDriverException rde) {
            }
            if (routerDriver != null) {
                total = total + routerDriver.getNumOfIntfs();
            }
        }

        return total;
    }

    public SortedSet getIspServiceNames(String isp) {
        SortedSet result = new TreeSet();

        return result;
    }

    /**
     * Counts are read from the ServiceObject the AccessManager resolves for the name.
     */
    public int getNumServiceActivations(String userService) {
        int result = 0;
        Service service = AccessManager.getAccessManager().getService(userService);
        if (service != null) {
            // The service returned by AccessManager is assumed to be a ServiceObject. An unknown
            // service name gives 0.
            result = ((ServiceObject)service).numCurrentlyActive();
        }

        return result;
    }

    public int getNumIntfUsers() {

        return userManager.getNumIntfUsers();
    }

    public int getNumIpUsers() {
        return userManager.getNumIpUsers();
    }

    /**
     * A null group name asks the policy manager for all groups, which are ordered by absolute id.
     * On SMCException, result keeps the empty set it started with, so the count is 0.
     */
    public int getNumPolicies() {
        SortedSet result = new TreeSet(new PolicyComparator("getAbsoluteId", 1));
        try {
            result = (SortedSet)policyManager.getPolicies(null, result);
        } catch (SMCException pe) {}

        return result.size();
    }



    public int getNumServices() {
        return ServiceManager.getLoadedServiceManager().getServiceCount();
    }

    /**
     * An empty name is passed on as null. The method returns null when the policy manager has no
     * PolicyGroup under that name; otherwise it writes the group's full XML.
     */
    public String getPolicy(String groupName) {
        if (groupName != null && groupName.length() == 0) {
            groupName = null;
        }

        PolicyGroup policyGroup = (PolicyGroup)policyManager.getPolicyObject(groupName);
        if (policyGroup == null) {
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        policyGroup.toXML(saeObjectXMLHelper);

        return saeObjectXMLHelper.toXML();
    }

    /**
     * The name is lower-cased before the lookup. An SMCException leaves the starting empty set in
     * place, so the caller gets an XML document with no objects rather than null.
     */
    public String getPolicyGroups(String groupName) {
        if (groupName != null && groupName.length() == 0) {
            groupName = null;
        }

        if (groupName != null) {
            groupName = groupName.toLowerCase();
        }

        SortedSet result = new TreeSet(new PolicyComparator("getAbsoluteId", 1));
        try {
            result = (SortedSet)policyManager.getPolicies(groupName, result);
        } catch (SMCException pe) {}

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
        for (Iterator it = result.iterator(); it.hasNext();) {
            PolicyGroup policyGroup = (PolicyGroup)it.next();
            policyGroup.toXMLSimpleVersion(saeObjectXMLHelper);

        } // for group

        return saeObjectXMLHelper.toXML();

    } // getPolicyGroups


    /**
     * Only null is rejected here; an empty name goes to the access manager, and the method returns
     * null if it yields no service.
     */
    public String getService(String serviceName) {
        if (serviceName == null) {
            return null;
        }

        Service service = accessManager.getService(serviceName);

        if (service == null) {
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        service.toXML(saeObjectXMLHelper);

        return saeObjectXMLHelper.toXML();

    }

    // Lists only the services for which no location has the isVisible field set to true.
    public String getServices(String serviceName) {

        if (serviceName != null && serviceName.length() == 0) {
            serviceName = null;
        }
        if (serviceName != null) {
            serviceName = serviceName.toLowerCase();
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();


        // count includes every loaded service before any filtering. The method therefore returns
        // null only when no service is loaded at all; a pattern that matches nothing still yields
        // a document with no objects.
        Iterator iterator = ServiceManager.getLoadedServiceManager().serviceEntryIterator();
        int count = 0;
        while (iterator.hasNext()) {
            count++;
	    Map.Entry serviceEntry = (Map.Entry)iterator.next();
	    String name = (String)serviceEntry.getKey();
	    Service service = (Service)serviceEntry.getValue();
	    // The filter is a case-insensitive substring match: pattern "Video" is lower-cased to
	    // "video" and matches the service "HD-Video".
	    if (serviceName != null && name.toLowerCase().indexOf(serviceName) == -1) {
		continue;
	    }

            //check if this service is visible
            boolean isVisible = false;
            // A service counts as visible as soon as one of its locations has an isVisible field
            // equal to "true", ignoring case; a service with no locations is never visible.
            for (Iterator locationIter =
                 service.getServiceLocationIterator(); locationIter.hasNext();) {
                String serviceLocationName = (String)locationIter.next();
                String isVisibleStr = (String)service.getField("isVisible", serviceLocationName);
                if (Boolean.TRUE.toString().equalsIgnoreCase(isVisibleStr)) {
                    isVisible = true;
                    break;
                }
            }
            if (!isVisible) {
                service.toXMLSimpleVersion(saeObjectXMLHelper);
            }

	  } // while

	  if (count > 0) {
	    return saeObjectXMLHelper.toXML();
	  }
	  else {
	    return null;
	  }
    } // getServices


    /**
     * Writes the session's full XML; an unknown id gives null.
     */
    public String getUserBySessionId(String sessionId) {
        if (sessionId == null || sessionId.length() == 0) {
            return null;
        }
        UserSession userSession = userManager.getBySessionId(sessionId);
        if (userSession != null) {
            SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
            userSession.toXML(saeObjectXMLHelper);

            return saeObjectXMLHelper.toXML();
        }

        return null;

    } // getUserBySessionId

    /**
     * A result is given only when exactly one session has this IP; zero or several sessions give
     * null. getUsersByIp lists all of them instead.
     */
    public String getUserByIp(String subscriberIp) {
        if (subscriberIp == null || subscriberIp.length() == 0) {
            return null;
        }

        InetAddress inet = IpAddressUtil.getInetAddress(subscriberIp);
        List list = userManager.get(inet);
        if (list == null || list.size() < 1 || list.size() > 1) {
            return null;
        }

        UserSession userSession = (UserSession)list.get(0);
        if (userSession != null) {
            SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
            userSession.toXML(saeObjectXMLHelper);

            return saeObjectXMLHelper.toXML();
        }

        return null;

    } // getUserByIp

    /**
     * The sorted IP set comes from the user manager; a null or empty pattern asks for all, and an
     * empty result gives null.
     */
    public String getUserIps(String subscriberIpPattern) {  //Sorted

        if (subscriberIpPattern != null && subscriberIpPattern.length() == 0) {
            subscriberIpPattern = null;
        }
        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        SortedSet result = userManager.getUserIps(subscriberIpPattern);

        if (result == null || result.size() == 0) {
            return null;
        }

        Map subscriberIpHash = new HashMap();
        subscriberIpHash.put("IPs", result.toArray());
        saeObjectXMLHelper.addSAEObject("User IPs", subscriberIpHash);

        return saeObjectXMLHelper.toXML();

    } // getUserIps


    /**
     * Only the empty string is rejected, and null goes on to getByLoginName. Each matching session
     * is written in its simple form.
     */
    public String getUsersByLoginName(String loginName) {
        if (loginName != null && loginName.length() == 0) {
            return null;
        }
        List list = userManager.getByLoginName(loginName);
        if (list == null) {
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
        UserSession userSession = null;
        for (Iterator it = list.iterator(); it.hasNext();) {
            userSession = (UserSession)it.next();
            userSession.toXMLSimpleVersion(saeObjectXMLHelper);
        }

        return saeObjectXMLHelper.toXML();

    } // getUsersByLoginName

    /**
     * A null pattern asks the user manager for every login name; the sorted result is written as
     * one array-valued object.
     */
    public String getUserLoginNames(String loginNamePattern) {  //Sorted
        if (loginNamePattern != null && loginNamePattern.length() == 0) {
            loginNamePattern = null;
        }
        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        SortedSet result = userManager.getUserLoginNames(loginNamePattern);

        if (result == null || result.size() == 0) {
            return null;
        }

        Map loginNameHash = new HashMap();
        loginNameHash.put("Login names", result.toArray());
        saeObjectXMLHelper.addSAEObject("User login names", loginNameHash);

        return saeObjectXMLHelper.toXML();

    } // getUserLoginNames


    /**
     * Sessions come from the loaded ServiceManager for the service name; no sessions, or a null
     * list, gives null.
     */
    public String getUsersByServiceName(String serviceName) {  // service keyword
        if (serviceName != null && serviceName.length() == 0) {
            return null;
        }
        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
        UserSession userSession = null;
        List list = ServiceManager.getLoadedServiceManager().getSessions(serviceName);
        if (list != null && list.size() > 0) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                userSession = (UserSession)it.next();
                userSession.toXMLSimpleVersion(saeObjectXMLHelper);
            }
            return saeObjectXMLHelper.toXML();

        }

        return null;

    } // getUsersByServiceName



    /**
     * The DN text is parsed first, which can throw NamingException. As with getUserByIp, only a
     * single matching interface user is written, and zero or several give null.
     */
    public String getIntfUserByDn(String dnString) throws NamingException {
        if (dnString != null && dnString.length() == 0) {
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
        DN dn = new DN(dnString);
        List list = userManager.getIntfUser(dn);
        if (list == null || list.size() < 1 || list.size() > 1) {
            return null;
        }

        UserSession userSession = (UserSession)list.get(0);
        if (userSession != null) {
            userSession.toXML(saeObjectXMLHelper);

            return saeObjectXMLHelper.toXML();
        }

        return null;
    } // getIntfUserByDn


    /**
     * Lists every session sharing the IP, each in its simple form, unlike getUserByIp which needs
     * exactly one.
     */
    public String getUsersByIp(String subscriberIpString) throws NamingException {
        if (subscriberIpString != null && subscriberIpString.length() == 0) {
            return null;
        }
        InetAddress inet = IpAddressUtil.getInetAddress(subscriberIpString);
        List list = userManager.get(inet);
        if (list == null || list.size() <= 0) {
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
        UserSession userSession = null;
        for (Iterator it = list.iterator(); it.hasNext();) {
            userSession = (UserSession)it.next();
            userSession.toXMLSimpleVersion(saeObjectXMLHelper);
        }

        return saeObjectXMLHelper.toXML();

    } //getUsersByIp


    /**
     * Collects every session whose user DN equals the parsed DN, in simple form; an empty list
     * gives null.
     */
    public String getUsersByDn(String dnString) throws NamingException {  //dn means the user dn
        if (dnString != null && dnString.length() == 0) {
            return null;
        }
        DN dn = new DN(dnString);
        List list = userManager.getAllUsersWithDn(dn);
        if (list == null || list.size() <= 0) {
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        UserSession userSession = null;
        for (Iterator it = list.iterator(); it.hasNext();) {
            userSession = (UserSession)it.next();
            userSession.toXMLSimpleVersion(saeObjectXMLHelper);
        }

        return saeObjectXMLHelper.toXML();

    } // getUsersByDn


    /**
     * The DN set from the user manager is sorted; a null pattern means all, and an empty result
     * gives null.
     */
    public String getUserDns(String dnPattern) {  //Sorted
        if (dnPattern != null && dnPattern.length() == 0) {
            dnPattern = null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        Map dnHash = new HashMap();
        SortedSet result = userManager.getUserDns(dnPattern);
        if (result == null || result.size() <= 0) {
            return null;
        }

        dnHash.put("DNs", result.toArray());
        saeObjectXMLHelper.addSAEObject("User DNs", dnHash);

        return saeObjectXMLHelper.toXML();

    } // getUserDns

    /**
     * Fills the five extra arguments with null and delegates.
     */
    public UserSession loginSimUser(String profileName, String loginName, String loginPassword, String macAddress, String routerIp, String routerName, String physicalInterface, String logicalInterface, String serviceName, String sessionTimeout, String plainRetailerName) {
        return loginSimUser(profileName, loginName, loginPassword, macAddress, routerIp, routerName, physicalInterface, logicalInterface, serviceName, sessionTimeout, plainRetailerName, null, null, null, null, null);
    }

    /**
     * Works only on routers whose active driver is a SimRouterDriver. An unknown router throws
     * IllegalStateException with text starting "Unknown router ", and any other driver type throws
     * it with NOT_SIMULATED_ROUTER_PREFIX; loginSimulatedUser recognises both by those prefixes.
     */
    public UserSession loginSimUser(String profileName, String loginName, String loginPassword, String macAddress, String routerIp, String routerName, String physicalInterface, String logicalInterface, String serviceName, String sessionTimeout, String plainRetailerName, String extra1, String extra2, String extra3, String extra4, String extra5) {

        RouterDriver routerDriver = null;
        try {
            routerDriver = RouterRegistry.getInstance().getDriver(routerName);
        } catch (RouterDriverException rde) { // we work only with active routers
            throw new IllegalStateException("Unknown router [" + routerName + ']');
        }

        if (routerDriver instanceof SimRouterDriver) {
	    final SimRouterDriver simRouterDriver = (SimRouterDriver)routerDriver;

	    SapLciBinding pap = null;
	    try {
		// Steps: the driver builds a simulated binding from the arguments, a SimulatedLoginSession
		// is created for the login name, checkPap runs the login against that binding, and the
		// resulting session is returned.
		pap = simRouterDriver.createSimulatedPAP(profileName, loginPassword, macAddress, routerIp, physicalInterface, logicalInterface, serviceName, sessionTimeout, plainRetailerName, loginName, extra1, extra2, extra3, extra4, extra5);

		SimulatedLoginSession simulator = new SimulatedLoginSession(loginName, pap);

		simulator.checkPap(pap);

		return simulator.getSession();

	    } catch (SessionException se) {
		debugLogWriter.println("Simulated login failed: " + se);
		// After a failed login the binding is discarded so it does not stay on the simulated
		// driver; a failure to discard is logged only when debug logging is active.
		try {
		    simRouterDriver.discardPAP(pap, null);
		}
		catch (RouterInitException rie) {
		    if (debugLogWriter.isActive()) {
			debugLogWriter.println("Could not discard PAP: " + rie.getMessage());
		    }
		}
	    } catch (RouterException re) {
		// A RouterException from creating the binding is logged as an error and the method falls
		// through to return null.
		errorLogWriter.println("Could not create simulated user session: " + re);
	    }

        }
        else {
            throw new IllegalStateException(NOT_SIMULATED_ROUTER_PREFIX + '[' + routerName + ']');
        }

        // null tells the caller that the login failed and that the logs hold the reason.
        return null;
    }

    /**
     * Finds the driver by the router name stored in the session's binding and asks it to discard
     * that binding. A missing driver or a discard failure is written to the debug log and never
     * thrown, so callers cannot tell success from failure.
     */
    public static void logoutUserSession(UserSession userSession) {
        SapLciBinding pap = userSession.getPAP();
        try {
            RouterDriver driver = RouterRegistry.getInstance().getDriver(pap.getRouterName());
            driver.discardPAP(pap, null);
        } catch (RouterDriverException ex) {
            if (debugLogWriter.isActive()) {
                debugLogWriter.println("Could not get router driver: " + ex);
            }
        } catch (RouterInitException ex) {
            if (debugLogWriter.isActive()) {
                debugLogWriter.println("Could not discard PAP: " + ex.getMessage());
            }
        }
    }

    /**
     * Nothing happens when the id is null, empty or unknown.
     */
    public void logoutUserSessionBySessionId(String sessionId) {
        if (sessionId == null || sessionId.length() == 0) {
            return ;
        }
        UserSession userSession = userManager.getBySessionId(sessionId);
        if (userSession != null) {
            logoutUserSession(userSession);
        }

        return ;

    } //logoutUserSessionBySessionId

    /**
     * As with getUserByIp, logout happens only when exactly one session has this IP.
     */
    public void logoutUserSessionByIP(String subscriberIpString) {
        if (subscriberIpString == null || subscriberIpString.length() == 0) {
            return ;
        }

        InetAddress inet = IpAddressUtil.getInetAddress(subscriberIpString);
        List list = userManager.get(inet);
        if (list == null || list.size() < 1 || list.size() > 1) {
            return ;
        }

        UserSession userSession = (UserSession)list.get(0);
        if (userSession != null) {
            logoutUserSession(userSession);
        }

        return ;

    } // logoutUserSessionByIP


    /**
     * Logs out only when exactly one interface user matches the DN; an empty string returns early,
     * while null goes on to the DN constructor.
     */
    public void logoutUserSessionByDN(String dnString) throws NamingException {
        if (dnString != null && dnString.length() == 0) {
            return ;
        }

        DN dn = new DN(dnString);
        List list = userManager.getIntfUser(dn);
        if (list == null || list.size() < 1 || list.size() > 1) {
            return ;
        }

        UserSession userSession = (UserSession)list.get(0);
        if (userSession != null) {
            logoutUserSession(userSession);
        }

        return ;

    } // logoutUserSessionByDN

    /**
     * Delegates to the simulation driver manager with the properties as given.
     */
    public void newSimRouter(String routerName, Properties properties) {
        SimDriverManager.getInstance().createDriver(routerName, properties);
    }

    public void deleteSimRouter(String routerName) {
        SimDriverManager.getInstance().removeDriver(routerName);
    }

    /**
     * Packs the subscriber attributes into a UserSessionState, with null in one slot, and runs the
     * classifier with result type "ucc", so a match is looked up as a user profile.
     */
    public String classifyUser(String classifierScripts, String username, String domain, String dhcpServerIp, String dhcpServerMac, String circuitId, String remoteData, String ipVersion, String clientIp, String clientMac, String incomingPort, String nasIp, String callingStationId, String voiceOverWlan, String ratValue, String timezone, String evoCdmaAccessNetworkData, String ssid, String locationNumber, String imsi) throws UnknownHostException {
        UserSessionState uss = new UserSessionState(username, domain, dhcpServerIp, dhcpServerMac, circuitId, remoteData, ipVersion, clientIp, clientMac, incomingPort, nasIp, callingStationId, voiceOverWlan, ratValue, timezone, evoCdmaAccessNetworkData, ssid, locationNumber, null, imsi);
        return runClassifier("ucc", uss, classifierScripts);
    }

    /**
     * Packs the interface attributes into a SimInterfaceClassificationContext and runs the
     * classifier with result type "iobj", so a match is looked up as a policy group.
     */
    public String classifyIntf(String classifierScripts, String dhcpServerIp, String dhcpServerMac, String circuitId, String remoteData, String clientMacOrFqdn, String ipVersion, String odo, String connectType, String dhcpSubOpt53, String carrier, String circuitType, String persistentId, String protocolType, String profile, String provider, String dhcpSubOpt117, String authType, String clientSystemID, String dhcpSubOpt82, String userId, String aaaServerIp, String username, String nasPortType, String rateLimit) {
        SimInterfaceClassificationContext sicc = new SimInterfaceClassificationContext(dhcpServerIp, dhcpServerMac, circuitId, remoteData, clientMacOrFqdn, ipVersion, odo, connectType, dhcpSubOpt53, carrier, circuitType, persistentId, protocolType, profile, provider, dhcpSubOpt117, authType, clientSystemID, dhcpSubOpt82, userId, aaaServerIp, username, nasPortType, rateLimit);
        return runClassifier("iobj", sicc, classifierScripts);
    }

    /**
     * Loads the classifier scripts through read_classifier, then runs classify_obj on the request
     * object, then resolves the returned name as a policy group ("iobj") or as a user profile
     * ("ucc"). Each stage runs only if the earlier ones left errorMessage null.
     */
    private final String runClassifier(String resultType, Object uss, String classifierScripts) {
        String errorMessage = null;
        String result = null;

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        if (pythonInterpreter == null) {
            pythonInterpreter = new PythonInterpreter();
            pythonInterpreter.execfile("lib/classify.py");
        }

        // A new reporter for each call, so an error recorded by an earlier call cannot leak into
        // this one.
        ClassifierErrorReporter classifierErrorReporter = new ClassifierErrorReporter();
        PyObject pyfunc = Py.java2py(classifierErrorReporter);

        if (classifierScripts == null || classifierScripts.length() == 0) {
            errorMessage = "Please fill in 'Classifier scripts' field first.";
        }
        else {
            try {
                PyObject pystr = Py.java2py(classifierScripts);
                PyObject pytype = Py.java2py(resultType);
                // The scripts, the result type and the reporter are passed to the Python
                // read_classifier function. An exception's message becomes the error text, and a
                // null message becomes an empty suffix.
                pythonInterpreter.get ( "read_classifier" ).__call__ (pystr, pytype, pyfunc);
            }
            catch (Exception e) {
                String emsg = e.getMessage();
                if (emsg == null) {
                    emsg = "";
                }
                errorMessage = "Invalid classifier scripts: " + emsg;
            }
            // An error the script reports through the reporter replaces any message taken from an
            // exception.
            if (classifierErrorReporter.errorMessage != null) {
                errorMessage = "Invalid classifier scripts: " + classifierErrorReporter.errorMessage;
            }

            if (errorMessage == null) {
                String execErrorMessage = null;
                try {
                    // classify_obj receives the wrapped request object and the reporter; its
                    // return value is turned into a Java string.
                    classifyFunction = pythonInterpreter.get ( "classify_obj" );
                    PyObject pyobj = Py.java2py(uss);
                    result = classifyFunction.__call__(pyobj, pyfunc).toString();

                }
                catch (Exception e) {
                    execErrorMessage = e.getMessage();
                }
                if (execErrorMessage != null || result == null) {
                    errorMessage = "Classification failed: " + (execErrorMessage == null ? "" : execErrorMessage);

                }
                else {
                    // The string "-" from the script means no classifier matched.
                    if (result.equals("-")) {
                        errorMessage = "Matched result not found.";
                    }
                    else {
                        if (resultType.equals("iobj")) {
                            // For "iobj" the match must name a known policy group; that group's
                            // XML is written ahead of the result object.
                            PolicyGroup policyGroup = (PolicyGroup)policyManager.getPolicyObject(result);
                            if (policyGroup == null) {
                                errorMessage = "Policy group " + result + " not found.";
                            }
                            else {
                                policyGroup.toXML(saeObjectXMLHelper);
                            }
                        }
                        if (resultType.equals("ucc")) {
                            UserProfile userProfile = null;
                            try {
                                // For "ucc" a DataManagerException is swallowed, so a failing
                                // lookup is reported the same way as an absent profile.
                                userProfile = userDatabase.getUser(result);
                            } catch (DataManagerException dme) {
                            }
                            if (userProfile != null) {
                                userProfile.toXML(saeObjectXMLHelper, 1, null);
                            }
                            else {
                                errorMessage = "User profile " + result + " not found.";
                            }
                        }
                    }
                }
            }
        }

        // Every call ends with one "Classify Result" object holding either the matched name or the
        // error message, never both.
        Map hm = new HashMap();
        if (errorMessage == null) {
            hm.put("Result", result);
        }
        else {
            hm.put("Error message", errorMessage);
        }
        saeObjectXMLHelper.addSAEObject("Classify Result", hm);

        return saeObjectXMLHelper.toXML();
    }

    /**
     * A missing login name becomes an error message instead of a parse attempt; the output always
     * holds one "Domain Parsing Result" object.
     */
    public String getDomainParsingResult(String config, String loginName) throws IOException {
	String userName = null;
	String domainName = null;
        String errorMessage = null;

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        if (loginName == null || loginName.length() == 0) {
            errorMessage = "Please input login name";
        }

        if (errorMessage == null) {
            // An empty config uses the shared LoginNameParser; otherwise a new parser is built
            // from the given config text, and an SSG_Exception from it is reported as the error
            // message.
            if (config == null || config.length() == 0) {
                userName = LoginNameParser.getInstance().parseUserName(loginName);
                domainName = LoginNameParser.getInstance().parseDomainName(loginName);
            }
            else {
                try {
                    LoginNameParser loginNameParser = new LoginNameParser(config);
                    userName = loginNameParser.parseUserName(loginName);
                    domainName = loginNameParser.parseDomainName(loginName);
                }
                catch (SSG_Exception se) {
                    errorMessage = se.getMessage();
                }
            }
        }

        Map hm = new HashMap();
        if (errorMessage == null) {
            hm.put("User name", userName);
            hm.put("Domain name", domainName);
        }
        else {
            hm.put("Error message", errorMessage);
        }
        saeObjectXMLHelper.addSAEObject("Domain Parsing Result", hm);

        return saeObjectXMLHelper.toXML();
    }

    public String getDESBlackList() {
        return null;
    }

    public void clearDESBlackList() {
    }

    public void removeFromDESBlackList(String fullDn) {
    }

    public void reconfig() {
        // Passes null to Main.reconfig; the same call backs LOAD_CONFIGURATION in requestLoad.
        Main.reconfig(null);
    }

    public void processServicesChangesInDirectory() throws SSG_Exception {
        AccessManager.getAccessManager().processServicesChangesInDirectory();
    }

    public void processSubscriptionsChangesInDirectory() throws SSG_Exception {
        AccessManager.getAccessManager().processSubscriptionsChangesInDirectory();
    }

    public void processIClassifierChangesInDirectory() throws SSG_Exception {
        AccessManager.getAccessManager().processIClassifierChangesInDirectory();
    }

    /**
     * Rebuilds the domain-name mapping from Main.theSystemProperties, the same action as
     * LOAD_DOMAIN_MAP in requestLoad.
     */
    public void reloadDomainNameMapping() throws DataManagerException {
        AccessManager.getAccessManager().getUserDB().createDomainNameMapping(Main.theSystemProperties);
    }


    public void rotateLogs() {
        Logger.rotateLogs();
    }

    public String getConfig() {

	// Copying into a TreeMap writes the properties sorted by key.
	TreeMap sysProp = new TreeMap(Main.theSystemProperties);  // sorted by key

	SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

	saeObjectXMLHelper.addSAEObject("Configuration", sysProp);

	return saeObjectXMLHelper.toXML();

    }

    public String getThreads() throws IOException {
        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
        ThreadList.toXML(saeObjectXMLHelper);

        return saeObjectXMLHelper.toXML();
    }


    /**
     * An empty pattern becomes null, meaning all active routers; null is returned when none
     * matches.
     */
    public String getRouterNames(String routerNamePattern) {

        if (routerNamePattern != null && routerNamePattern.length() == 0) {
            routerNamePattern = null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        List routerNames = listRouterNames(routerNamePattern);
        if (routerNames == null) {
            return null;
        }

        Map routerNameHash = new HashMap();
        routerNameHash.put("Names", routerNames.toArray());
        saeObjectXMLHelper.addSAEObject("Router Names", routerNameHash);

        return saeObjectXMLHelper.toXML();

    }  /// getRouterNames

    /**
     * Substring mode of listRouterNamesMatching.
     */
    private final static List listRouterNames(String routerNamePattern) {
        return listRouterNamesMatching(routerNamePattern, false);
    }

    // Returns the lower-cased names of the active routers, or null if none matches.
    private final static List listRouterNamesMatching(String routerNamePattern, boolean fullstop) {  // fullstop: true means use equals, false means use indexOf
        // getRouterNames(false) is the same active-router source used by getNumRouters and
        // getNumIntfs. Both the names and the pattern are lower-cased, so pattern "Edge" matches
        // "edge-1" and "core-edge" in substring mode, but only "edge" in exact mode.
        Iterator it = RouterRegistry.getInstance().getRouterNames(false).iterator();
        if (routerNamePattern != null) {
            routerNamePattern = routerNamePattern.toLowerCase();
        }
        List routerNames = new ArrayList();
        while (it.hasNext()) {
            String name = ((String)it.next()).toLowerCase();
            if (routerNamePattern != null) {
                if (fullstop && !name.equals(routerNamePattern)) {
                    continue;
                }
                if (!fullstop && name.indexOf(routerNamePattern) == -1) {
                    continue;
                }
            }
            routerNames.add(name);
        }
        // Callers test for null, not for an empty list.
        if (routerNames.size() == 0) {
            return null;
        }

        return routerNames;
    }

    /**
     * Unlike the active list, dormant names and the pattern are compared as given, without
     * lower-casing.
     */
    private final static List listDormantRouterNames(String routerNamePattern) {
        Iterator it = RouterRegistry.getInstance().getDormantRouterNames().iterator();
        List routerNames = new ArrayList();
        while (it.hasNext()) {
            String name = (String)it.next();
            if (routerNamePattern != null && name.indexOf(routerNamePattern) == -1) {
                continue;
            }
            routerNames.add(name);
        }
        if (routerNames.size() == 0) {
            return null;
        }

        return routerNames;
    }

    public int getNumRouters() {
        RouterRegistry routerRegistry = RouterRegistry.getInstance();
        Collection results = routerRegistry.getRouterNames(false);
        return results.size();
    }

    /**
     * Only the empty string is rejected; the router's driver, if active, writes its own XML, and
     * otherwise the result is null.
     */
    public String getRouter(String routerName) {

        if (routerName != null && routerName.length() == 0) {
            return null;
        }

        RouterRegistry routerRegistry = RouterRegistry.getInstance();
        RouterDriver routerDriver = null;
        try {
            routerDriver = routerRegistry.getDriver(routerName);
        } catch (RouterDriverException rde) {  // we work only with active routers
        }

        if (routerDriver == null) {  //Just skip
            return null;
        }

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();

        routerDriver.toXML(saeObjectXMLHelper);

        return saeObjectXMLHelper.toXML();

    }  /// getRouter

    /**
     * The driver is cast to JunosRouterDriver; an inactive router or any other driver type is
     * absorbed by the two empty catch blocks. The three configuration methods differ only in the
     * first argument passed to doConfCheck.
     */
    public void checkConfiguration(String routerName) {  // No effect if not a JUNOS router
        if (routerName == null) {
            return ;
        }

        RouterRegistry routerRegistry = RouterRegistry.getInstance();
        try {
            JunosRouterDriver driver = (JunosRouterDriver)routerRegistry.getDriver(routerName);
            driver.doConfCheck((byte) 3, false);
        } catch (RouterDriverException rde) {        // we work only with active routers
        } catch (ClassCastException e) {
        }

        return ;
    }

    /**
     * Same pattern as checkConfiguration with a different doConfCheck code.
     */
    public void synchronizeConfiguration(String routerName) {  // No effect if not a JUNOS router
        if (routerName == null) {
            return ;
        }

        RouterRegistry routerRegistry = RouterRegistry.getInstance();
        try {
            JunosRouterDriver driver = (JunosRouterDriver)routerRegistry.getDriver(routerName);
            driver.doConfCheck((byte) 2, false);
        } catch (RouterDriverException rde) {        // we work only with active routers
        } catch (ClassCastException e) {
        }

        return ;
    }

    /**
     * Same pattern as checkConfiguration with a different doConfCheck code.
     */
    public void enforceConfiguration(String routerName) {  // No effect if not a JUNOS router
        if (routerName == null) {
            return ;
        }

        RouterRegistry routerRegistry = RouterRegistry.getInstance();
        try {
            JunosRouterDriver driver = (JunosRouterDriver)routerRegistry.getDriver(routerName);
            driver.doConfCheck((byte) 1, false);
        } catch (RouterDriverException rde) {        // we work only with active routers
        } catch (ClassCastException e) {
        }

        return ;
    }





    /**
     * Returns "N/A" whatever value is passed.
     */
    public static String getOverloadBehaviour(int behaviour) {
        return "N/A";
    }

    // Joins all XML outputs of the list into one document
    public String jointXML(List list) throws IOException, SAXParseException, SAXException {
        // A null or empty list gives null. Each element must be an XML string, and a parse error
        // in any of them propagates to the caller.
        if (list == null || list.size() == 0) {
            return null;
        }

        Iterator it = list.iterator();

        SAEObjectXMLHelper saeObjectXMLHelper = new SAEObjectXMLHelper();
        while (it.hasNext()) {
            String xmlString = (String)it.next();
            saeObjectXMLHelper.appendXML(xmlString);
        }

        return saeObjectXMLHelper.toXML();
    }

    public String getXMLVrLicense(String vrName) {
        SAEObjectXMLHelper xmlh = new SAEObjectXMLHelper();
        // The licence manager writes the licence of the named virtual router into the helper.
        Main.getLicMgr().toXMLVrLicense(xmlh, vrName);
        return xmlh.toXML();
    }

    public String getXMLLicense() {
        SAEObjectXMLHelper xmlh = new SAEObjectXMLHelper();
        Main.getLicMgr().toXML(xmlh);
        return xmlh.toXML();
    }

    public String getDESConnections() {
        // Closing connection managers are skipped, and the HashSet keeps each id once even if
        // several managers share it; the order of ids is not defined.
        Iterator it = ConnectionManager.getAllInstances().iterator();
        Set DES_ids = new HashSet();
        while (it.hasNext()) {
            ConnectionManager cm = (ConnectionManager)it.next();
            if (cm.closing()) {
                continue;
            }
            DES_ids.add(cm.getId());
        }
        SAEObjectXMLHelper xmlh = new SAEObjectXMLHelper();
        Map map = new HashMap();
        map.put("DES connection IDs", DES_ids.toArray());
        xmlh.addSAEObject("DES Connection IDs", map);
        return xmlh.toXML();
    }

    public String getDESConnection(String connectionId) {
        // getInstanceById returns a list, so one id can yield several "DES Connection" objects,
        // one for each manager that is not closing.
        List cmlist = ConnectionManager.getInstanceById(connectionId);
        if (cmlist == null) {
            return null;
        }

        Iterator it = cmlist.iterator();

        SAEObjectXMLHelper xmlh = new SAEObjectXMLHelper();
        while (it.hasNext()) {
            ConnectionManager cm = (ConnectionManager)it.next();
            if (cm.closing()) {
                continue;
            }
            DESState ds = cm.getMonitorData();
            Map map = new HashMap();
            map.put("Connection ID", ds.getConnectionId());
            map.put("Number of read", new Integer(ds.getNumReads()));
            map.put("Number of write", new Integer(ds.getNumWrites()));
            map.put("Number of events sent", new Integer(ds.getNumSentEvents()));
            map.put("Number of events dropped", new Integer(ds.getNumDroppedEvents()));
            map.put("Average read time", new Integer(ds.getAvgReadTime()));
            map.put("Average write time", new Integer(ds.getAvgWriteTime()));
            map.put("Directory host", ds.getDirHost());
            map.put("Directory port", new Integer(ds.getDirPort()));
            // A true directory type is shown as "Primary", and anything else as "Backup".
            map.put("Directory type", ds.getDirType().booleanValue() ? "Primary" : "Backup");
            map.put("Primary restore time", new Integer(ds.getLastPrimaryRestoreTime()));
            map.put("Last directory connection failure time", new Integer(ds.getLastDirConnFailureTime()));
            map.put("Event queue length", new Integer(ds.getEventQueueLength()));
            xmlh.addSAEObject("DES Connection", map);
        }

        return xmlh.toXML();
    }


    /**
     * Returns fixed marker strings instead of throwing when the session is unknown or the named
     * service session is not an infrastructure session.
     */
    public String getSharedSessionNameOfInfrastructureSession(String sessionId, String serviceName, String routerName) {
        String result = "";
        UserSession usrSession = UserManager.getInstance().getBySessionId(sessionId);
        if (usrSession == null) result = "DID NOT FIND USER SESSION";
        else {
           ServiceSession subSession = usrSession.getServiceSession(serviceName, routerName);
           if (subSession instanceof InfrastructureServiceSession) {
              result = ((InfrastructureServiceSession)subSession).getSharedServiceName();
           } else {
              result = "NOT AN INFRASTRUCTURE SESSION";
           }
        }
        return result;
    }


    /**
     * loginSimulatedUser matches these prefixes against the messages thrown by loginSimUser, so
     * the two must stay in step.
     */
    private static final String UNKNOWN_ROUTER_PREFIX = "Unknown router ";
    private static final String NOT_SIMULATED_ROUTER_PREFIX = "Not a simulated router ";

    /**
     * Runs loginSimUser on the shared instance and turns its failures into SSG_Exception: router
     * problems carry their message, and a null session points to the logs. On success it returns
     * CLI XML naming the new RADIUS session id.
     */
    public static String loginSimulatedUser(
	String profileName,
	String loginName,
	String loginPassword,
	String macAddress,
	String routerIp,
	String routerName,
	String physicalInterface,
	String logicalInterface,
	String serviceName,
	String sessionTimeout,
	String plainRetailerName,
	String extra1,
	String extra2,
	String extra3,
	String extra4,
	String extra5)
	    throws SSG_Exception {

        UserSession userSession = null;
        try {
            userSession = getInstance().loginSimUser(profileName, loginName, loginPassword, macAddress, routerIp, routerName, physicalInterface, logicalInterface, serviceName, sessionTimeout, plainRetailerName, extra1, extra2, extra3, extra4, extra5);
        }
	catch (IllegalStateException ex) {
	    String message = ex.getMessage();
	    // Any IllegalStateException not raised by the router checks in loginSimUser is rethrown
	    // unchanged.
	    if (message == null || !(message.startsWith(UNKNOWN_ROUTER_PREFIX) || message.startsWith(NOT_SIMULATED_ROUTER_PREFIX))) {
		throw ex;
	    }
	    else {
		// Ok, it was really about simulator driver.

		throw new SSG_Exception("Login simulated subscriber failed: " + message);
	    }
	}
        if (userSession == null) {
            throw new SSG_Exception("Login simulated subscriber failed. See SAE error and debug logs for details");
        }
        else {
            return addMessage("A simulated subscriber with session id = " + userSession.getRadiusSessionId() + " has been logged in", null).toXML();
        }
    }


    /**
     * Finds the router-driver management object whose clientId equals the given id,
     * case-sensitively. CONFIRMATION_INFO returns that id, or "" when no client matches. Otherwise
     * only settings that differ from the current ones are written, each adding one message.
     */
    public static String modifyRouterFailover(int operation, String newSapIpAddress, int newSapUdpPortNumber, boolean useFailOverIpPort, String clientId) {
	StringBuffer result = new StringBuffer();

	CliXMLHelper xmlh = null;

	// Check if client exists
	RouterDriverMIPOA rdipoa = null;
	List rdipoaList = SspSM.getInstance().getRouterDriverMiOps();

	for (Iterator it = rdipoaList.iterator(); it.hasNext();) {
	    RouterDriverMIPOA rdipoa2 = (RouterDriverMIPOA)it.next();
	    if (rdipoa2.clientId().equals(clientId)) {
		rdipoa = rdipoa2;
		break;
	    }
	}
	if (rdipoa == null) {
	    if (operation == CONFIRMATION_INFO) {
		return ""; // Indicates there is no confirmation to ask for.
	    }
	    else {
		return emptyXMLDocument();
	    }
	}

	// Confirmation info request
	if (operation == CONFIRMATION_INFO) {
	    return clientId;
	}


	// The failover IP is skipped when null or empty, so an empty field keeps the current address.
	if (newSapIpAddress != null && newSapIpAddress.length() > 0 && !newSapIpAddress.equals(rdipoa.failOverIP())) {
	    rdipoa.failOverIP(newSapIpAddress);
	    xmlh = addMessage("Modified SAE failover server IP address", xmlh);
	}

	// The port is always compared, so with the same address and flag, changing 1812 to 1813 yields
	// exactly one message.
	if (newSapUdpPortNumber != rdipoa.failOverPort()) {
	    rdipoa.failOverPort(newSapUdpPortNumber);
	    xmlh = addMessage("Modified SAE failover server port number", xmlh);
	}

	// The flag is held as an int on the management object, so the boolean is mapped to 1 or 0
	// before comparing.
	int uifp = useFailOverIpPort ? 1 : 0;
	if (uifp != rdipoa.useFailOverIpPort()) {
	    rdipoa.useFailOverIpPort(uifp);
	    xmlh = addMessage("Modified use-failover-server flag", xmlh);
	}

	if (xmlh != null) {
	    result.append(xmlh.toXML());
	}

	// When nothing changed, no message was added, and the caller gets the empty document.
	return result.length() == 0 ? emptyXMLDocument() : result.toString();
    }


    /**
     * Runs one directory or configuration reload and returns a CLI message saying what was
     * reloaded. Codes outside the cases add no message, so they return the empty document.
     */
    public static String requestLoad(int load) throws SSG_Exception {
	StringBuffer result = new StringBuffer();

	CliXMLHelper xmlh = null;

	try {
	    // The access manager is fetched here rather than read from the static field, so this
	    // method works even if getInstance has never run.
	    AccessManager accessManager = AccessManager.getAccessManager();
	    switch (load) {
	    case CLEAR_BLACK_LIST:
		xmlh = addMessage("The DES black list has been cleared.", xmlh);
		break;

	    case LOAD_CONFIGURATION:
		Main.reconfig(null);
		xmlh = addMessage("SAE configuration has been reloaded and is now in effect.", xmlh);
		break;

	    case LOAD_DOMAIN_MAP:
		accessManager.getUserDB().createDomainNameMapping(Main.theSystemProperties);
		xmlh = addMessage("The mapping of retailer domain names to retailer DNs has been reloaded from the directory.", xmlh);
		break;

	    case LOAD_INTERFACE_CLASSIFICATION:
		accessManager.processIClassifierChangesInDirectory();
		xmlh = addMessage("All interface classifiers have been reloaded from the directory.", xmlh);
		break;

	    case LOAD_SERVICES:
		accessManager.processServicesChangesInDirectory();
		xmlh = addMessage("All services, scopes, virtual routers, policies, service mutex groups and service schedules have been reloaded from the directory.", xmlh);
		break;

	    case LOAD_SUBSCRIPTIONS:
		accessManager.processSubscriptionsChangesInDirectory();
		xmlh = addMessage("All subscriptions have been reloaded from the directory.", xmlh);
		break;
	    }
	}
	catch (SSG_Exception ex) {
	    // The failing request is named by REQUEST_NAMES[load], e.g. 12 gives "load services".
	    throw new SSG_Exception("Failed to execute 'request sae " + REQUEST_NAMES[load] + "':" + ex);
	}

	if (xmlh != null) {
	    result.append(xmlh.toXML());
	}

	return result.length() == 0 ? emptyXMLDocument() : result.toString();
    }




    public static String showDirectoryBlackList() {  // XML

	DirectoryBlackList blist = DirectoryBlackList.getInstance();

	// The black list is written without a top element name or an existing helper.
	CliXMLHelper xmlh = DirectoryBlackListXML.toXML(blist, null, null);

	return xmlh.toXML();
    }



    /**
     * Returns true as soon as one location's isVisible field equals "true", ignoring case; with no
     * locations it returns false.
     */
    private static final boolean isServiceVisible(Service service) {
        for (Iterator locationIter = service.getServiceLocationIterator(); locationIter.hasNext();) {
            String serviceLocationName = (String)locationIter.next();
            String isVisibleStr = (String)service.getField("isVisible", serviceLocationName);
            if (Boolean.TRUE.toString().equalsIgnoreCase(isVisibleStr)) {
                return true;
            }
        }
        return false;
    }





    /**
     * Router names are matched case-insensitively and interface names as case-sensitive
     * substrings. maxNumInterfaces caps the number of service activation points, not interfaces,
     * across all routers together; the rest are counted and reported in a trailing message.
     */
    public static String showInterfaces(String interfaceNamePattern, String routerNamePattern, String xmlTopElementName, int maxNumInterfaces) { // null for all

	if (routerNamePattern != null && routerNamePattern.length() == 0) {
            routerNamePattern = null;
        }

	if (interfaceNamePattern != null && interfaceNamePattern.length() == 0) {
            interfaceNamePattern = null;
        }

	RouterRegistry routerRegistry = RouterRegistry.getInstance();
        RouterDriver routerDriver = null;

        List routerNames = listRouterNames(routerNamePattern);
        if (routerNames == null || routerNames.isEmpty()) {
            return emptyXMLDocument();
        }

	StringBuffer result = new StringBuffer();
	CliXMLHelper xmlh = null;


	ServiceActivationPointList interfaces = new ServiceActivationPointList();
	int numIntfs = 0;
	int numIntfsSkipped = 0;

        for (Iterator it = routerNames.iterator(); it.hasNext();) {
            String routerName = (String)it.next();
            routerDriver = null;
            try {
                routerDriver = routerRegistry.getDriver(routerName);
            } catch (RouterDriverException rde) { // we work only with active routers
                continue;
            }

            if (routerDriver == null) {  // just a safe check
                continue;
            }

            List interfaceNames = routerDriver.getManagedInterfaces();
            if (interfaceNames == null) {  // just skip
                continue;
            }

            for (Iterator it2 = interfaceNames.iterator(); it2.hasNext();) {
                String interfaceName = (String)it2.next();
                if (interfaceNamePattern != null && interfaceName.indexOf(interfaceNamePattern) == -1) {
                    continue;
                }

		// Every activation point of a matching interface counts toward the cap: with a cap of 3
		// and two interfaces holding two points each, 3 are listed and 1 is reported as skipped.
		for (Iterator it3 = routerDriver.getSAPsByInterface(interfaceName).iterator(); it3.hasNext();) {
		    if (numIntfs < maxNumInterfaces) {
			numIntfs++;
			interfaces.addPoint((ServiceActivationPoint)it3.next());
		    }
		    else {
			numIntfsSkipped++;
			it3.next(); // just skip it
		    }
		} // for it3

	    } // for it2

        } // for it


	// The serializer is given a null helper and returns the one that the optional overflow message
	// is added to.
	xmlh = InterfacesXml.interfacesToXmlHelper(interfaces, xmlTopElementName, xmlh);
	if (numIntfsSkipped > 0) {
	    xmlh = addMessage("More results available. Display has reached the maximum number of results. Number of skipped results: " + numIntfsSkipped, xmlh);
	}

	result.append(xmlh.toXML());

	return result.length() == 0 ? emptyXMLDocument() : result.toString();

    }



    /**
     * An empty group name means all groups; others are lower-cased. Groups are ordered by absolute
     * id, and an SMCException is rethrown as SSG_Exception.
     */
    public static String showPolicies(String groupName, String xmlTopElementName, int maxNumPolicies) throws SSG_Exception { // null for all
        if (groupName != null) {
            if (groupName.length() == 0) {
                groupName = null;
            }
            else {
                groupName = groupName.toLowerCase();
            }
        }

        SortedSet all = new TreeSet(new PolicyComparator("getAbsoluteId", 1));
	PolicyManager policyManager = null;
        try {
	    policyManager = (PolicyManager)Main.theComponentRegistry.get("PolicyManager.component");
	    all = (SortedSet)policyManager.getPolicies(groupName, all);
        } catch (SMCException pe) {
	    throw new SSG_Exception("Failed in show policies due to " + pe);
	}

        if (all == null || all.isEmpty()) {
            return emptyXMLDocument();
        }

	Policies groups = new Policies();
	int numGroups = 0;
	int numGroupsSkipped = 0;

	CliXMLHelper xmlh = null;

	// With 25 groups and a cap of 10, numGroups is 10 and numGroupsSkipped is 15; the loop counts
	// numGroups down, so exactly the first 10 in id order are added.
	numGroups = Math.min(maxNumPolicies, all.size());
	numGroupsSkipped = all.size() - numGroups;

	for (Iterator it = all.iterator(); it.hasNext() && numGroups > 0; numGroups--) {  // get top level
	    groups.addPolicyGroup((PolicyGroup)it.next());
        }

	xmlh = PoliciesXML.toXML(groups, xmlTopElementName, xmlh);
	if (numGroupsSkipped > 0) {
	    xmlh = addMessage("More results available. Display has reached the maximum number of results. Number of skipped results: " + numGroupsSkipped, xmlh);
	}

	return xmlh.toXML();
    }



    /**
     * Active routers are matched by substring for SHOW_ROUTER and CONFIRMATION_INFO, but by exact
     * lower-cased name for SHUTDOWN_ROUTER. Dormant routers matching the pattern are added as
     * well. Shutdown is sent only to management objects whose clientId equals the router name,
     * ignoring case.
     */
    public static String showOrShutdownRouters(int action, // Admin.SHOW_ROUTER or Admin.SHUTDOWN_ROUTER or Admin.CONFIRMATION_INFO
					       String routerNamePattern,   // null for all
					       String xmlTopElementName,
					       int maxNumRouters) {
	if (routerNamePattern != null && routerNamePattern.length() == 0) {
            routerNamePattern = null;
        }

	List routerNames = listRouterNamesMatching(routerNamePattern, (action == SHUTDOWN_ROUTER ? true : false));  // shutdown needs an exact router name
	List dormantRouterNames = listDormantRouterNames(routerNamePattern);

	// When no active router matches, the dormant list is used instead; otherwise dormant names are
	// appended to the active list built for this call.
	if (routerNames == null || routerNames.isEmpty()) {
	    if (dormantRouterNames == null || dormantRouterNames.isEmpty()) {
		// Nothing more to do.
	    }
	    else {
		// Use the list of dormant routers
		routerNames = dormantRouterNames;
	    }
	}
	else if (dormantRouterNames != null) {
	    // Use the list of active routers, but add the names from the dormant list...
	    routerNames.addAll(dormantRouterNames);
        }

        if (routerNames == null || routerNames.isEmpty()) {
            return action == CONFIRMATION_INFO ? "" : emptyXMLDocument();
        }

	// We have at least one router to process...

	List rdmipoalist = SspSM.getInstance().getRouterDriverMiOps();

	StringBuffer result = new StringBuffer();

	CliXMLHelper xmlh = null;

	RouterDriverList drivers = null;

	if (action == SHOW_ROUTER) {
	    drivers = new RouterDriverList();
	}

	RouterDriver driver = null;

	RouterRegistry routerRegistry = RouterRegistry.getInstance();

	int numRouters = 0;
	int numRoutersSkipped = 0;

	for (Iterator it = routerNames.iterator(); it.hasNext();) {
	    String routerName = (String)it.next();
	    driver = null;
	    try {
		driver = routerRegistry.getDriver(routerName);
	    }
	    catch (RouterDriverException rde) {
		// A name with no active driver is retried as a dormant driver, which is how dormant
		// routers get shown or shut down.
		driver = routerRegistry.getDormantDriver(routerName);
	    }
	    if (driver == null) {
		continue;
	    }

	    switch (action) {

	    case SHOW_ROUTER:
		// With a cap of 5 and 7 routers found, 5 drivers are listed and a message reports 2
		// skipped.
		if (numRouters < maxNumRouters) {
		    numRouters++;
		    drivers.addRouter(driver);
		}
		else {
		    numRoutersSkipped++;
		}
		break;

	    case SHUTDOWN_ROUTER:
		if (rdmipoalist == null) { // just skip
		    break;
		}
		for (Iterator it2 = rdmipoalist.iterator(); it2.hasNext();) {
		    RouterDriverMIPOA rddmipoa = (RouterDriverMIPOA)it2.next();
		    String clientId = rddmipoa.clientId();
		    // The MI object list is searched for the client whose id matches the driver's router
		    // name; only the first match is shut down.
		    if (!driver.getRouterName().equalsIgnoreCase(clientId)) {
			continue;
		    }
		    rddmipoa.shutdown(1);
		    xmlh = addMessage("Shutdown for router " + clientId + " has been processed.", xmlh);
		    break;
		}
		break;

	    case CONFIRMATION_INFO:
		// Confirmation returns the router names followed by separators, with no XML.
		result.append(routerName).append(RECORD_SEPARATOR);
		break;

	    } // switch action

	} // for it


	switch (action) {
	case SHOW_ROUTER:
	    xmlh = RouterXmlSerializer.toXmlInto(drivers, xmlTopElementName, xmlh);
	    if (numRoutersSkipped > 0) {
		xmlh = addMessage("More results available. Display has reached the maximum number of results. Number of skipped results: " + numRoutersSkipped, xmlh);
	    }
	    break;

	} // switch

	if (xmlh != null) {
	    result.append(xmlh.toXML());
	}

	// An empty result means "" for CONFIRMATION_INFO, so callers can tell that nothing needs
	// confirming.
	return result.length() == 0 ? (action == CONFIRMATION_INFO ? "" : emptyXMLDocument()) : result.toString();

    } // showOrShutdownRouters




    /**
     * An empty pattern means all services; otherwise the pattern is a case-insensitive substring.
     * With isVisible false, services with any visible location are left out; with true, visible
     * and non-visible services are both listed.
     */
    public static String showServices(String serviceNamePattern, boolean isVisible, String xmlTopElementName, int maxNumServices) {
        if (serviceNamePattern != null) {
            if (serviceNamePattern.length() == 0) {
                serviceNamePattern = null;
            }
            else {
                serviceNamePattern = serviceNamePattern.toLowerCase();
            }
        }

	StringBuffer result = new StringBuffer();

	CliXMLHelper xmlh = null;

	// Construct the list of services to show
	List al = new ArrayList();

	int numServices = 0;
	int numServicesSkipped = 0;

	boolean serviceVisible = false;
	Service service = null;

	Iterator iterator =
            ServiceManager.getLoadedServiceManager().serviceEntryIterator();

	while (iterator.hasNext()) {
	    Map.Entry serviceEntry = (Map.Entry)iterator.next();
	    String servName = (String)serviceEntry.getKey();
	    service = (Service)serviceEntry.getValue();

	    if (serviceNamePattern != null && servName.toLowerCase().indexOf(serviceNamePattern) == -1) {
		continue;
	    }

	    // check if this service is visible
	    serviceVisible = isServiceVisible(service);

	    // visible services are only listed when isVisible is set
	    if (serviceVisible && !isVisible) continue;

	    // With a cap of 2 and 5 services passing the filters, 2 are written and a message reports
	    // 3 skipped.
	    if (numServices < maxNumServices) {
		numServices++;
		al.add(service);
	    }
	    else {
		numServicesSkipped++;
	    }

	}  // while iterator

	// When no service passes the filters, no XML is built and the empty document is returned.
	if (!al.isEmpty()) {
	    xmlh = ServiceXmlWriter.buildXml(new ServiceList(al), xmlTopElementName, xmlh);

	    if (numServicesSkipped > 0) {
		xmlh = addMessage("More results available. Display has reached the maximum number of results. Number of skipped results: " + numServicesSkipped, xmlh);
	    }
	}

	if (xmlh != null) {
	    result.append(xmlh.toXML());
	}

	return result.length() == 0 ? emptyXMLDocument() : result.toString();
    }


    /**
     * DNs matching the pattern are fetched first, and then the sessions for each DN; maxNumUsers
     * is passed to both lookups, and no total cap is applied here. SHOW_USER lists sessions,
     * LOGOUT_USER logs each one out and counts it, and CONFIRMATION_INFO returns RADIUS session
     * ids joined by separators.
     */
    public static String showOrLogoutUserByDn(int action, // Admin.SHOW_USER, or Admin.LOGOUT_USER, or Admin.CONFIRMATION_INFO
					      String userDnPattern, // null for all
					      boolean userOriginalObject, // false for copy, true for original
					      String xmlTopElementName,
					      int maxNumUsers) {
	if (userDnPattern != null && userDnPattern.length() == 0) {
            userDnPattern = null;
        }

	SortedSet results = UserManager.getInstance().getUserDns(userDnPattern, maxNumUsers);

        if (results == null || results.isEmpty()) {
	    return action == CONFIRMATION_INFO ? "" : emptyXMLDocument();
        }
	else {
	    StringBuffer result = new StringBuffer();
	    CliXMLHelper xmlh = null;

	    UserSessionList sessionList = new UserSessionList();

	    int numUsers = 0;

	    for (Iterator dnIt = results.iterator(); dnIt.hasNext();) {

		List userList = UserManager.getInstance().getAllUsersWithDn((DN)dnIt.next(), maxNumUsers);

		if (userList == null || userList.isEmpty()) {
		    continue;
		}
		else {
		    UserSession userSession = null;
		    for (Iterator it = userList.iterator(); it.hasNext();) {
			userSession = (UserSession)it.next();
			switch (action) {
			case SHOW_USER:
			    // When userOriginalObject is false, each session is wrapped in a CopiedUserSession
			    // before being listed.
			    if (userOriginalObject) {
				sessionList.addSession(userSession);
			    }
			    else {
				sessionList.addSession(new CopiedUserSession(userSession));
			    }
			    break;
			case LOGOUT_USER:
			    userSession.getLoginName();
			    // logoutUserSession never throws, so numUsers counts logout attempts, including
			    // ones whose discard failed.
			    Admin.logoutUserSession(userSession);
			    numUsers++;
			    break;
			case CONFIRMATION_INFO:
			    result.append(userSession.getRadiusSessionId()).append(RECORD_SEPARATOR);
			    break;
			}
		    }

		}

	    }


	    // Only SHOW_USER and LOGOUT_USER produce XML; CONFIRMATION_INFO returns only the
	    // separator-joined ids.
	    if (action == SHOW_USER) {
		xmlh = SessionXmlWriter.toXmlWithHelper(sessionList, xmlTopElementName, xmlh);
	    }
	    else if (action == LOGOUT_USER) {
		xmlh = addMessage("Logout request has been processed. Number of logged out users: " + numUsers, xmlh);
	    }

	    if (xmlh != null) {
		result.append(xmlh.toXML());
	    }

	    return result.length() == 0 ? (action == CONFIRMATION_INFO ? "" : emptyXMLDocument()) : result.toString();

	}

    } // showOrLogoutUserByDn


    /**
     * Same flow as showOrLogoutUserByDn, but keyed by subscriber IP strings; every session sharing
     * a listed IP is handled.
     */
    public static String showOrLogoutUserByIp(int action, // Admin.SHOW_USER, or Admin.LOGOUT_USER, or Admin.CONFIRMATION_INFO
					      String userIpPattern, // null for all
					      boolean userOriginalObject, // false for copy, true for original
					      String xmlTopElementName,
					      int maxNumUsers) {
	if (userIpPattern != null && userIpPattern.length() == 0) {
            userIpPattern = null;
        }

	SortedSet results = UserManager.getInstance().getUserIps(userIpPattern, maxNumUsers);

        if (results == null || results.isEmpty()) {
	    return action == CONFIRMATION_INFO ? "" : emptyXMLDocument();
        }
	else {
	    StringBuffer result = new StringBuffer();
	    CliXMLHelper xmlh = null;

	    UserSessionList sessionList = new UserSessionList();

	    int numUsers = 0;

	    for (Iterator ipIt = results.iterator(); ipIt.hasNext();) {

		// Each IP string is turned back into an InetAddress, because the user manager looks up
		// sessions by address.
		InetAddress inet = IpAddressUtil.getInetAddress((String)ipIt.next());

		List userList = UserManager.getInstance().get(inet);

		if (userList == null || userList.isEmpty()) {
		    continue;
		}

		for (Iterator it = userList.iterator(); it.hasNext();) {
		    UserSession userSession = (UserSession)it.next();
		    switch (action) {
		    case SHOW_USER:
			if (userOriginalObject) {
			    sessionList.addSession(userSession);
			}
			else {
                            sessionList.addSession(new CopiedUserSession(userSession));
                        }
			break;
		    case LOGOUT_USER:
			userSession.getLoginName();
			Admin.logoutUserSession(userSession);
			numUsers++;
			break;
		    case CONFIRMATION_INFO:
			result.append(userSession.getRadiusSessionId()).append(RECORD_SEPARATOR);
			break;
		    }
		}

	    }


	    if (action == SHOW_USER) {
		xmlh = SessionXmlWriter.toXmlWithHelper(sessionList, xmlTopElementName, xmlh);
	    }
	    else if (action == LOGOUT_USER) {
		xmlh = addMessage("Logout request has been processed. Number of logged out users: " + numUsers, xmlh);
	    }

	    if (xmlh != null) {
		result.append(xmlh.toXML());
	    }

	    return result.length() == 0 ? (action == CONFIRMATION_INFO ? "" : emptyXMLDocument()) : result.toString();

	}

    } // showOrLogoutUserByIp




    /**
     * Same flow as showOrLogoutUserByDn, keyed by login name; the cap is applied when fetching
     * names, and every session under a listed name is handled.
     */
    public static String showOrLogoutUserByLoginName(int action, // Admin.SHOW_USER, or Admin.LOGOUT_USER, or Admin.CONFIRMATION_INFO
                                              String loginNamePattern, // null for all
                                              boolean userOriginalObject, // false for copy, true for original
                                              String xmlTopElementName,
					      int maxNumUsers) {
	if (loginNamePattern != null && loginNamePattern.length() == 0) {
            loginNamePattern = null;
        }

	SortedSet results = UserManager.getInstance().getUserLoginNames(loginNamePattern, maxNumUsers);

        if (results == null || results.isEmpty()) {
	    return action == CONFIRMATION_INFO ? "" : emptyXMLDocument();
        }
	else {
	    StringBuffer result = new StringBuffer();
	    CliXMLHelper xmlh = null;

	    UserSessionList sessionList = new UserSessionList();

	    int numUsers = 0;

	    for (Iterator nameIt = results.iterator(); nameIt.hasNext();) {

		List userList = UserManager.getInstance().getByLoginName((String)nameIt.next());

		if (userList == null || userList.isEmpty()) {
		    continue;
		}

		for (Iterator it = userList.iterator(); it.hasNext();) {
		    UserSession userSession = (UserSession)it.next();
		    switch (action) {
		    case SHOW_USER:
			if (userOriginalObject) {
			    sessionList.addSession(userSession);
			}
			else {
                            sessionList.addSession(new CopiedUserSession(userSession));
                        }
			break;
		    case LOGOUT_USER:
			userSession.getLoginName();
			Admin.logoutUserSession(userSession);
			numUsers++;
			break;
		    case CONFIRMATION_INFO:
			result.append(userSession.getRadiusSessionId()).append(RECORD_SEPARATOR);
			break;
		    }
		}

	    }

	    if (action == SHOW_USER) {
		xmlh = SessionXmlWriter.toXmlWithHelper(sessionList, xmlTopElementName, xmlh);
	    }
	    else if (action == LOGOUT_USER) {
		xmlh = addMessage("Logout request has been processed. Number of logged out users: " + numUsers, xmlh);
	    }

	    if (xmlh != null) {
		result.append(xmlh.toXML());
	    }

	    return result.length() == 0 ? (action == CONFIRMATION_INFO ? "" : emptyXMLDocument()) : result.toString();
	}

    } // showOrLogoutUserByLoginName



    /**
     * The loaded ServiceManager returns the sessions for services matching the pattern, capped by
     * maxNumUsers; each is then shown, logged out or listed for confirmation.
     */
    public static String showOrLogoutUserByServiceName(int action, // Admin.SHOW_USER, or Admin.LOGOUT_USER, or Admin.CONFIRMATION_INFO
                                              String serviceNamePattern, // null for all
                                              boolean userOriginalObject, // false for copy, true for original
                                              String xmlTopElementName,
					      int maxNumUsers) {
	if (serviceNamePattern != null && serviceNamePattern.length() == 0) {
            serviceNamePattern = null;
        }


	List userList = ServiceManager.getLoadedServiceManager().findSessions(serviceNamePattern, maxNumUsers);


        if (userList == null || userList.isEmpty()) {
	    return action == CONFIRMATION_INFO ? "" : emptyXMLDocument();
        }
	else {
	    StringBuffer result = new StringBuffer();
	    CliXMLHelper xmlh = null;

	    UserSessionList sessionList = new UserSessionList();

	    int numUsers = 0;

	    for (Iterator it = userList.iterator(); it.hasNext();) {
		UserSession userSession = (UserSession)it.next();
		switch (action) {
		case SHOW_USER:
		    if (userOriginalObject) {
			sessionList.addSession(userSession);
		    }
		    else {
                        sessionList.addSession(new CopiedUserSession(userSession));
                    }
		    break;
		case LOGOUT_USER:
		    userSession.getLoginName();
		    Admin.logoutUserSession(userSession);
		    numUsers++;
		    break;
		case CONFIRMATION_INFO:
		    result.append(userSession.getRadiusSessionId()).append(RECORD_SEPARATOR);
		    break;
		}
	    }



	    if (action == SHOW_USER) {
		xmlh = SessionXmlWriter.toXmlWithHelper(sessionList, xmlTopElementName, xmlh);
	    }
	    else if (action == LOGOUT_USER) {
		xmlh = addMessage("Logout request has been processed. Number of logged out users: " + numUsers, xmlh);
	    }

	    if (xmlh != null) {
		result.append(xmlh.toXML());
	    }

	    return result.length() == 0 ? (action == CONFIRMATION_INFO ? "" : emptyXMLDocument()) : result.toString();
	}

    } // showOrLogoutUserByServiceName




    /**
     * The user manager matches sessions by session-id pattern, capped by maxNumUsers; the actions
     * are the same as in the other user methods.
     */
    public static String showOrLogoutUserBySessionId(int action, // Admin.SHOW_USER, or Admin.LOGOUT_USER, or Admin.CONFIRMATION_INFO
						     String sessionIdPattern, // null for all
						     boolean userOriginalObject, // false for copy, true for original
						     String xmlTopElementName,
						     int maxNumUsers) {
	if (sessionIdPattern != null && sessionIdPattern.length() == 0) {
            sessionIdPattern = null;
        }

	List results = UserManager.getInstance().getUsersBySessionId(sessionIdPattern, maxNumUsers);


        if (results == null || results.isEmpty()) {
	    return action == CONFIRMATION_INFO ? "" : emptyXMLDocument();
        }
	else {
	    StringBuffer result = new StringBuffer();
	    CliXMLHelper xmlh = null;

	    UserSessionList sessionList = new UserSessionList();

	    int numUsers = 0;

	    for (Iterator it = results.iterator(); it.hasNext();) {
		UserSession userSession = (UserSession)it.next();
		switch (action) {
		case SHOW_USER:
		    if (userOriginalObject) {
			sessionList.addSession(userSession);
		    }
		    else {
                        sessionList.addSession(new CopiedUserSession(userSession));
                    }
		    break;
		case LOGOUT_USER:
		    userSession.getRadiusSessionId();
		    Admin.logoutUserSession(userSession);
		    numUsers++;
		    break;
		case CONFIRMATION_INFO:
		    result.append(userSession.getRadiusSessionId()).append(RECORD_SEPARATOR);
		    break;
		}
	    }



	    if (action == SHOW_USER) {
		xmlh = SessionXmlWriter.toXmlWithHelper(sessionList, xmlTopElementName, xmlh);
	    }
	    else if (action == LOGOUT_USER) {
		xmlh = addMessage("Logout request has been processed. Number of logged out users: " + numUsers, xmlh);
	    }

	    if (xmlh != null) {
		result.append(xmlh.toXML());
	    }

	    return result.length() == 0 ? (action == CONFIRMATION_INFO ? "" : emptyXMLDocument()) : result.toString();
	}

    } // showOrLogoutUserBySessionId




    /**
     * The registration type picks the DHCP equipment cache or the user manager's login cache; any
     * other type returns at once as if nothing matched. The MAC pattern is a case-sensitive
     * substring, and only SHOW_REGISTRATION applies the cap.
     */
    public static String showOrDeleteRegistration(int action, // Admin.SHOW_REGISTRATION, or Admin.DELETE_REGISTRATION, or Admin.CONFIRMATION_INFO
						  int registrationType, // Admin.EQUIPMENT_REGISTRATION or Admin.LOGIN_REGISTRATION
						  String macAddressPattern, // null for all
						  boolean unregister, // also unregister at the SSP before deleting
						  String xmlTopElementName,
						  int maxNumRegistrations) throws SSG_Exception {
	StringBuffer result = new StringBuffer();
	CliXMLHelper xmlh = null;

	MacCache cache = null;
	MacCacheList registrations = new MacCacheList();

	switch (registrationType) {
	case EQUIPMENT_REGISTRATION:
	    cache = DhcpManager.getInstance().getCache();
	    break;
	case LOGIN_REGISTRATION:
	    cache = UserManager.getInstance().getLoginCache();
	    break;
	}

	if (cache == null) {
	    return action == CONFIRMATION_INFO ? "" : emptyXMLDocument();
	}

	int numRegistrations = 0;
	int numRegistrationsSkipped = 0;
	int numRegistrationsCleared = 0;

	for (Iterator it = cache.getKeys().iterator(); it.hasNext();) {
	    String macAddress = (String)it.next();
	    // An empty pattern is treated the same as null and matches every MAC.
	    if (macAddressPattern != null && macAddressPattern.length() != 0 && macAddress.indexOf(macAddressPattern) == -1) {
		continue;
	    }

	    MacCacheData macCacheData = cache.get(macAddress);
	    if (macCacheData == null) {
		continue;
	    }

	    switch (action) {
	    case SHOW_REGISTRATION:
		if (numRegistrations < maxNumRegistrations) {
		    numRegistrations++;
		    registrations.add(macCacheData);
		}
		else {
		    numRegistrationsSkipped++;
		}
		break;
	    case DELETE_REGISTRATION:
		// When unregister is set, the SSP is told first. If that throws, the SSG_Exception ends
		// the whole request, and entries removed earlier in the loop stay removed.
		if (unregister) {
		    unregisterRegistration(macAddress, registrationType);
		}
		cache.remove(macAddress);
		numRegistrationsCleared++;
		break;
	    case CONFIRMATION_INFO:
		result.append(macAddress).append(RECORD_SEPARATOR);
		break;
	    }
	}

	if (action == SHOW_REGISTRATION) {
	    xmlh = RegistrationsXml.writeTo(registrations, xmlTopElementName, xmlh);
	    if (numRegistrationsSkipped > 0) {
		xmlh = addMessage("More results available. Display has reached the maximum number of results. Number of skipped results: " + numRegistrationsSkipped, xmlh);
	    }
	}
	else if (action == DELETE_REGISTRATION) {
	    // The message reports how many entries were removed in this call.
	    xmlh = addMessage("Clear registration request has been processed. Number of cleared registrations: " + numRegistrationsCleared, xmlh);
	}

	if (xmlh != null) {
	    result.append(xmlh.toXML());
	}

	return result.length() == 0 ? (action == CONFIRMATION_INFO ? "" : emptyXMLDocument()) : result.toString();

    } // showOrDeleteRegistration


    /**
     * Any Throwable from the SSP call becomes an SSG_Exception naming the registration kind and
     * the MAC; an unknown type does nothing.
     */
    private static final void unregisterRegistration(String macAddress, int registrationType) throws SSG_Exception {
	if (EQUIPMENT_REGISTRATION == registrationType) {
	    try {
		Ssp.unregisterEquipment(macAddress, null, null);
	    }
	    catch (Throwable t) {
		throw new SSG_Exception("Failed to delete equipment registration: " + t.getMessage() + ". Mac address: " + macAddress);
	    }
	}
	else if (LOGIN_REGISTRATION == registrationType) {
	    try {
		Ssp.unregisterLogin(macAddress, null, null);
	    }
	    catch (Throwable t) {
		throw new SSG_Exception("Failed to delete login registration: " + t.getMessage() + ". Mac address: " + macAddress);
	    }
	}
    }




    public static String showStatisticsDirectoryConnections(String id, String xmlTopElementName) {
	Set connectionManagers = ConnectionManager.getAllInstances();

	DESConnections connections = new DESConnections();

	for (Iterator it = connectionManagers.iterator(); it.hasNext();) {
	    ConnectionManager connectionManager = (ConnectionManager)it.next();
	    if (connectionManager.closing()) {
                continue;
            }
	    // An empty or null id matches every open connection manager; otherwise the id is a
	    // substring of the manager's id.
	    if (id == null || id.length() == 0 || connectionManager.getId().indexOf(id) != -1) {
		connections.addConnection(connectionManager.getMonitorData());
	    }
	} // for it

	if (connections.getConnections().isEmpty()) {
	    return emptyXMLDocument();
	}

	return DESConnectionsXML.toXML(connections, xmlTopElementName);
    } // showStatisticsDirectoryConnections


    public static String showStatisticsDirectory() {
	// With no data-manager management object, the empty document is returned instead of
	// statistics.
	DataManagerMIOperations dmipoa = SspSM.getInstance().getDataMgrMiOps();
	if (dmipoa == null) {
	    return emptyXMLDocument();
	}
	else {
	    return DirectoryStatisticsXml.toXML(new DirectoryStatistics(dmipoa), null);
	}
    }


    public static String showStatisticsLocalLicense() {

        StringBuffer result = new StringBuffer();

        CliXMLHelper xmlh = null;

        LicenseManager lm = Main.getLicMgr();

        // The licence mode string, lower-cased, is used as the top element name.
        xmlh = LicenseManagerXml.toXmlInto(lm, lm.getLicModeStr().toLowerCase(), xmlh);

        if (xmlh != null) {
            result.append(xmlh.toXML());
        }

        return result.length() == 0 ? emptyXMLDocument() : result.toString();
    }


    public static String showStatisticsVrLicense(String virtualRouter, String xmlTopElementName) {

        // The virtual routers' licences come from the licence-server client; an empty list gives
        // the empty document.
        List licenses = Main.getLicMgr().getLicenseServerClient().getVrLicenses(virtualRouter);

	if (licenses.isEmpty()) {
	    return emptyXMLDocument();
	}

	return LicenseListXml.toXml(new LicenseList(licenses), xmlTopElementName);

    }



    public static String showStatisticsLicenseClient() {
	// With no licence-client management object, the empty document is returned.
	LicenseClientMIPOA lcmipoa = SspSM.getInstance().getLicenseClientMiOps();
	if (lcmipoa == null) {
	    return emptyXMLDocument();
	}
	else {
	    return LicenseClientStatisticsXml.toXml(new LicenseClientStatistics(lcmipoa), null);
	}
    }



    public static String showStatisticsPolicyManagement() {
	PolicyEngineMIPOA penp = SspSM.getInstance().getPenPoa();
	PolicyDecisionPointMIPOA pdpp = SspSM.getInstance().getPenPdpPoa();
	SharedObjectRepositoryMIPOA sorp = SspSM.getInstance().getPenSorPoa();
	// Statistics are built if at least one of the three policy management objects exists; the
	// missing ones are passed on as null.
	if (penp == null && pdpp == null && sorp == null) {
	    return emptyXMLDocument();
	}
	else {
	    return PolicyManagementStatisticsXml.toXml(new PolicyManagementStatistics(penp, pdpp, sorp), null);
	}
    }




    public static String showStatisticsRadius() {
	// With no SSP management object, the empty document is returned.
	SspMIOperations sspmiOps = SspSM.getInstance().getSspMiOps();
	if (sspmiOps == null) {
	    return emptyXMLDocument();
	}
	else {
	    return RadiusStatisticsXml.toXml(new RadiusStatistics(sspmiOps), null);
	}
    }

    /**
     * type must be "accounting" or "authentication"; any other value collects nothing and returns
     * the empty document.
     */
    public static String showStatisticsRadiusClient(String type, String serverName, String serverPortNumber, String xmlTopElementName) {

        CliXMLHelper xmlh = null;

        StatsCollector sc = new StatsCollector();

	StringBuffer result = new StringBuffer();

        if ("accounting".equals(type)) {
            List rmipoaList = SspSM.getInstance().getAccPeerMIOps();
            for (Iterator it = rmipoaList.iterator(); it.hasNext();) {
                AccRadiusPeerMIOperations rmipoa = (AccRadiusPeerMIOperations)it.next();
                String address = rmipoa.accServerAddress();
                String port = Integer.toString(rmipoa.accClientServerPortNumber());
                // && binds tighter than ||, so a peer is skipped when a given name is not in its
                // address or a given port is not in its port text; the port is a substring, so
                // "18" matches both 1812 and 1813.
                if (serverName != null && serverName.length() != 0 && address.indexOf(serverName) == -1 || serverPortNumber != null && serverPortNumber.length() != 0 && port.indexOf(serverPortNumber) == -1) {
                    continue;
                }

                sc.addEntry(new RadiusClientStatistics(rmipoa, null));
            }
        }
        else if ("authentication".equals(type)) {
            List rmipoaList = SspSM.getInstance().getAuthPeerMIOps();
            for (Iterator it = rmipoaList.iterator(); it.hasNext();) {
                AuthRadiusPeerMIOperations rmipoa = (AuthRadiusPeerMIOperations)it.next();
                String address = rmipoa.authServerAddress();
                String port = Integer.toString(rmipoa.authClientServerPortNumber());
                if (serverName != null && serverName.length() != 0 && address.indexOf(serverName) == -1 || serverPortNumber != null && serverPortNumber.length() != 0 && port.indexOf(serverPortNumber) == -1) {
                    continue;
                }

                sc.addEntry(new RadiusClientStatistics(null, rmipoa));
            }
        }

	if (sc.getEntries().isEmpty()) {
	    return emptyXMLDocument();
	}

	xmlh = StatsXML.toXML(sc, xmlTopElementName, xmlh);

        if (xmlh != null) {
            result.append(xmlh.toXML());
        }

        return result.length() == 0 ? emptyXMLDocument() : result.toString();
    }




    public static String showStatisticsRouter(String clientId, String xmlTopElementName) {
	StringBuffer result = new StringBuffer();
	CliXMLHelper xmlh = null;

	StatsCollector sc = new StatsCollector();

	List rmipoaList = SspSM.getInstance().getRouterDriverMiOps();

	for (Iterator it = rmipoaList.iterator(); it.hasNext();) {
	    RouterDriverMIPOA rmipoa = (RouterDriverMIPOA)it.next();
	    String address = rmipoa.clientId();
	    // The client id filter is a substring match against each driver's clientId; an empty or
	    // null id keeps every driver.
	    if (clientId != null && clientId.length() != 0 && address.indexOf(clientId) == -1) {
		continue;
	    }

	    sc.addDriverStats(new DriverStats(rmipoa));
	}

	if (sc.getDriverStats().isEmpty()) {
	    return emptyXMLDocument();
	}

	xmlh = StatsXML.toXML(sc, xmlTopElementName, xmlh);
        if (xmlh != null) {
            result.append(xmlh.toXML());
        }

        return result.length() == 0 ? emptyXMLDocument() : result.toString();
    }


    public static String showStatisticsRouterCommon(String driverType) {
	StringBuffer result = new StringBuffer();
	CliXMLHelper xmlh = null;

	StatsCollector sc = new StatsCollector();

	List rclist = SspSM.getInstance().getRouterCommonMipoas();

	for (Iterator it = rclist.iterator(); it.hasNext();) {
	    RouterCommonMIPOA rmipoa = (RouterCommonMIPOA)it.next();
	    int type = rmipoa.driverType();
	    // The numeric driver type indexes ROUTER_DRIVER_TYPES, and the filter compares the
	    // resulting text exactly, e.g. driverType "JUNOS" keeps only type 1.
	    String type_string = ROUTER_DRIVER_TYPES[type];
	    if (driverType != null && driverType.length() != 0 && !driverType.equals(type_string)) {
		continue;
	    }

	    sc.addCommonStats(new CommonStats(rmipoa));
	}

	if (sc.getCommonStats().isEmpty()) {
	    return emptyXMLDocument();
	}

	// The top element name is fixed to "detail" for this output.
	xmlh = StatsXML.toXML(sc, "detail", xmlh);   // hard code
        if (xmlh != null) {
            result.append(xmlh.toXML());
        }

        return result.length() == 0 ? emptyXMLDocument() : result.toString();
    }

    /**
     * Indexed by the number each router-common management object reports as driverType(); position
     * 0 is "undefined".
     */
    private static final String ROUTER_DRIVER_TYPES[] = {
      "undefined",
      "JUNOS",
      "JUNOSE COPS",
      "PACKETCABLE COPS",
      "PROXY",
      "AAA",
      "INTELLIGENT SERVICE EDGE"
    };

    public static String showStatisticsProcess() throws SSG_Exception {
	// With no SSP management object, the empty document is returned.
	SspMIOperations sspmiOps = SspSM.getInstance().getSspMiOps();
	if (sspmiOps == null) {
	    return emptyXMLDocument();
	}
	else {
	    return ProcessStatisticsXml.toXml(new SystemStats(sspmiOps), null);
	}
    }


    public static String showStatisticsSessions() throws SSG_Exception {
	// With no SSP management object, the empty document is returned.
	SspMIOperations sspmiOps = SspSM.getInstance().getSspMiOps();
	if (sspmiOps == null) {
	    return emptyXMLDocument();
	}
	else {
	    return SessionStatsXML.toXML(new SspCounters(sspmiOps), null);
	}
    }


    public static String showThreads() {
	StringBuffer result = new StringBuffer();
	CliXMLHelper xmlh = null;

	// Starts from the initial thread group and walks its child groups through addThreadGroup.
	xmlh = addThreadGroup(ThreadList.getInitialThreadGroup(), xmlh);
	if (xmlh != null) {
            result.append(xmlh.toXML());
        }

        return result.length() == 0 ? emptyXMLDocument() : result.toString();
    }


    /**
     * Writes this group into the helper and then recurses into each active child group, depth
     * first, passing the same helper so that all groups end up in one document.
     */
    private static final CliXMLHelper addThreadGroup(ThreadGroupWrapper threadGroup, CliXMLHelper xmlh) {
	CliXMLHelper currentXmlh = ThreadGroupWrapperXML.toXML(threadGroup, null, xmlh);

	List childGroupList = threadGroup.getActiveGroups();

	if (childGroupList == null) {
	    return currentXmlh;
	}

	for (Iterator it = childGroupList.iterator(); it.hasNext();) {
	    ThreadGroupWrapper childGroup = (ThreadGroupWrapper)it.next();
	    addThreadGroup(childGroup, currentXmlh);
	}

	return currentXmlh;
    }




    /**
     * A document holding one empty message; callers return it to mean "nothing to show", while
     * CONFIRMATION_INFO uses "" instead.
     */
    public static String emptyXMLDocument() {
	CliXMLHelper xmlh = new CliXMLHelper();
	addMessage("", xmlh); // empty message
	return xmlh.toXML();
    }


    /**
     * Creates the helper on demand when given null and returns it, so calls can be chained
     * starting from null.
     */
    private static final CliXMLHelper addMap(Map map, CliXMLHelper xmlh) {
	if (xmlh == null) {
	    xmlh = new CliXMLHelper();
	}

	xmlh.createMap(map);

	return xmlh;
    }




    /**
     * Creates the helper when given null, so callers can write xmlh = addMessage(text, xmlh) from
     * a null start and keep every message in one helper.
     */
    private static final CliXMLHelper addMessage(String message, CliXMLHelper xmlh) {
	if (xmlh == null) {
	    xmlh = new CliXMLHelper();
	}

	xmlh.createMessage(message);

	return xmlh;
    }

}
