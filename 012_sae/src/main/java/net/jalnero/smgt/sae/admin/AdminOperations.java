package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.sae.admin.AdminPackage.CommandWithConfirmation;
import net.jalnero.smgt.sae.sae.SAEFeatureOperations;

/**
 * Admin commands behind the console menus named below. Every command returns its output as text
 * and reports failure by throwing CommandException. The complete* methods return candidate strings
 * instead. numResults and the flags, constraints and filter strings are passed through as given.
 * This interface puts no range or format on them.
 */
public interface AdminOperations extends SAEFeatureOperations {

   /**
    * Clears the blacklist for a particular directory.
    * 
    * @return output result
    */
   public String clearBlackList()
      throws CommandException;

   /**
    * Deletes an equipment registration from the MRD repository.
    * 
    * @param registrationName registration name config name
    * @param saveConfig if true save config
    * @return output result
    */
   public String deleteEquipmentRegistration(final String registrationName, final boolean saveConfig)
      throws CommandException;

   /**
    * Deletes an login registration from the MRD repository.
    * 
    * @param loginName loginName
    * @param saveConfig if true save config
    * @return output result
    */
   public String deleteLoginRegistration(final String loginName, final boolean saveConfig)
      throws CommandException;

   /**
    * Logs in a user to JS. <br>
    * Menu: USER LOGIN
    * @param loginName
    * @param password
    * @param ipAddr string of ipAddress
    * @param sessionId
    * @param serviceName
    * @param domainName
    * @param userDn
    * @param clientName
    * @param clientVersion
    * @param macAddress
    * @param language
    * @param userAgent
    * @param member
    * @param flags
    * @param constraints
    * @param options
    */
   public String loginUser(final String loginName, final String password, final String ipAddr,
         final String sessionId, final String serviceName, final String domainName,
         final String userDn, final String clientName, final String clientVersion,
         final String macAddress, final String language, final String userAgent,
         final String member, final String flags, final String constraints,
         final String options)
      throws CommandException;

   /**
    * Logs out a user from JS by DN.<br>
    * Menu LOGOUT USER
    */
   public String logoutUserByDn(final String dn)
      throws CommandException;

   /**
    * Logs out a user from JS by IP Addressl.<br>
    * Menu: LOGOUT USER
    * 
    * @param ipAddress 
    */
   public String logoutUserByIp(final String ipAddress)
      throws CommandException;

   /**
    * Logs out a user from JS by login name.<br>
    * Menu: LOGOUT USER
    */
   public String logoutUserByLoginName(final String loginName)
      throws CommandException;

   /**
    * Logs out a user from JS by session id.<br>
    * Menu: LOGOUT USER
    */
   public String logoutUserBySessionId(final String sessionId)
      throws CommandException;

   /**
    * Modifies failover groups. <br>
    * Menu: MODIFY ROUTER
    * 
    * @param routerName router name
    * @param status active or inactive
    * @param failoverPriority failover priority
    * @param failoverName failover group name
    * @exception CommandException command exception
    */
   public String modifyRouterFailover(final String routerName, final int failoverPriority,
         final boolean status, final String failoverName)
      throws CommandException;

   /**
    * Requests information about a command, e.g. show routers.<br>
    * Menu: SHOW CONFIRMATION INFO
    * 
    * @param confirmationId confirmation id
    */
   public String requestConfirmationInfo(final CommandWithConfirmation type,
         final String confirmationId)
      throws CommandException;

   /**
    * Reloads the configuration.<br>
    * Menu: REQUEST LOAD
    */
   public String requestLoadConfiguration()
      throws CommandException;

   /**
    * Loads the data for the domain map. <br>
    * Menu: REQUEST LOAD
    */
   public String requestLoadDomainMap()
      throws CommandException;

   /***
    * Loads domain interface classification information.<br>
    * Menu: REQUEST LOAD
    */
   public String requestLoadInterfaceClassification()
      throws CommandException;

   /**
    * Loads the service map data.<br>
    * Menu: REQUEST LOAD
    */
   public String requestLoadServices()
      throws CommandException;

   /**
    * Loads the subscriber map data.<br>
    * Menu: REQUEST LOAD
    */
   public String requestLoadSubscriptions()
      throws CommandException;

   /***
    * Forces Java GC.<br>
    * Menu: PERFORM JAVAGC
    */
   public String runJavaGc()
      throws CommandException;

   /**
    * Shows the directory black list.<br>
    * Menu: SHOW SIEVE BLACK LIST
    */
   public String showDirectoryBlackList()
      throws CommandException;

   /**
    * Shows MRD Repository registration.<br>
    * Menu: SHOW REGISTRATION EQUIPMENT
    * 
    * @param loginName login name
    * @param flags from boolean flags
    */
   public String showEquipmentRegistration(final String loginName, final String flags,
         final int numResults)
      throws CommandException;

   /**
    * Shows interface information for specified router.<br>
    * Menu: SHOW INTERFACE
    * 
    * @param interfaceName router name
    * @param flags from boolean flags
    * @param constraints from string constraints
    */
   public String showInterfaces(final String interfaceName, final String flags,
         final String constraints, final int numResults)
      throws CommandException;

   /**
    * Shows MRD Repository registration.<br>
    * Menu: SHOW REGISTRTION LOGIN
    * 
    * @param loginName login name
    * @param flags from boolean flags
    */
   public String showLoginRegistration(final String loginName, final String flags,
         final int numResults)
      throws CommandException;

   /***
    * Shows status and information about policies for specific router.<br>
    * Menu: SHOW POLICIES
    * 
    * @param policyName policy name
    * @param flags from boolean flags
    */
   public String showPolicies(final String policyName, final String flags,
         final int numResults)
      throws CommandException;

   /***
    * Shows status and information for the specified routers.<br>
    * Menu: SHOW ROUTERS
    * 
    * @param routerName router name
    * @param flags from boolean flags
    */
   public String showRouters(final String routerName, final String flags,
         final int numResults)
      throws CommandException;

   /**
    * Shows status and information for specific services.<br>
    * Menu: SHOW SERVICES
    * 
    * @param serviceName service name
    * @param activeUsersFlag true if user data is used and outputed
    * @param flags from boolean flags
    */
   public String showServices(final String serviceName, final boolean activeUsersFlag,
         final String flags, final int numResults)
      throws CommandException;

   /***
    * Shows statistical information about ND directory.<br>
    * Menu: SHOW STATISTICS DIRECTORY
    */
   public String showStatisticsDirectory()
      throws CommandException;

   /***
    * Shows statistical information about ND directory connections.<br>
    * Menu: SHOW STATISTICS DIRECTORY
    * 
    * @param opSessionId connection session id
    * @param operationName operation name
    */
   public String showStatisticsDirectoryConnections(final String opSessionId,
         final String operationName)
      throws CommandException;

   /***
    * Shows statistical information about License Requests.<br>
    * Menu: SHOW STATISTICS LICENSE 
    */
   public String showStatisticsLicenseClient()
      throws CommandException;

   /***
    * Shows statistical information about SUB clients.<br>
    * Menu: SHOW STATISTICS LICENSE 
    */
   public String showStatisticsLocalLicense()
      throws CommandException;

   /***
    * Shows statistical information about Policy Management.<br>
    * Menu: SHOW STATISTICS POLICIES
    */
   public String showStatisticsPolicyManagement()
      throws CommandException;

   /***
    * Shows statistical information about RADIUS clients.<br>
    * Menu: SHOW STATISTICS RADIUS
    * 
    * @param clientName Radius client name
    * @param flags input flags
    * @param filter filter to return subset of data
    */
   public String showStatisticsRadiusClient(final String clientName, final String flags,
         final String showStateId, final String filter)
      throws CommandException;

   /***
    * Shows statistical information about RADIUS processing.<br>
    * Menu: SHOW STATISTICS RADIUS 
    */
   public String showStatisticsRadius()
      throws CommandException;

   /***
    * Shows statistical information about a specified router.
    * <br>
    * Menu: SHOW STATISTICS ROUTER
    * @param routerName router name 
    */
   public String showStatisticsRouter(final String routerName, final String detailedStats)
      throws CommandException;

   /***
    * Shows statistical information about a specified router.<br>
    * Menu: SHOW STATISTICS COMMON ROUTER
    * 
    * @param routerName router name
    */
   public String showStatisticsRouterCommon(final String routerName)
      throws CommandException;

   /***
    * Shows statistical information about main process.<br>
    * Menu: SHOW STATISTICS PROCESS
    */
   public String showStatisticsProcess()
      throws CommandException;

   /***
    * Shows statistical information about sessions.<br>
    * Menu: SHOW STATISTICS SESSIONS 
    */
   public String showStatisticsSessions()
      throws CommandException;

   /***
    * Shows statistical information about VR licenses.<br>
    * Menu: SHOW STATISTICS LICENSE
    * 
    * @param vrName virtual router name
    * @param constraints string constraints
    */
   public String showStatisticsVrLicense(final String vrName, final String constraints)
      throws CommandException;

   /**
    * Shows threads.
    */
   public String showThreads()
      throws CommandException;

   /***
    * Shows current logged-n users.<br>
    * Menu: SHOW USERS
    * 
    * @param feature boolean flags
    */
   public String showUsers(final boolean detailedInfo, final String feature,
         final int numResults)
      throws CommandException;

   /**
    * Show user list for specified DN.<br>
    * Menu: SHOW USERS
    */
   public String showUsersByDn(final String dn, final boolean detailedInfo,
         final String flags, final int numResults)
      throws CommandException;

   /**
    * Shows user data for a particular ip where full name of device is specified: <ip address><slot><port>.<br>
    * Menu: SHOW USERS
    */
   public String showUsersByIp(final String ipAddress, final boolean detailedInfo,
         final String flags, final int numResults)
      throws CommandException;

   /**
    * Shows users signed on with a specified login name.<br>
    * Menu: SHOW USERS
    * 
    * @param loginName login name
    * @param flags boolean flags
    */
   public String showUsersByLoginName(final String loginName, final boolean detailedInfo,
         final String flags, final int numResults)
      throws CommandException;

   /**
    * Shows all logged-in users for a particular service.<br>
    * Menu: SHOW USERS
    * 
    * @param serviceName service name
    * @param flags from boolean flags
    */
   public String showUsersByServiceName(final String serviceName,
         final boolean detailedInfo, final String flags, final int numResults)
      throws CommandException;

   /**
    * Shows user data for a particular user session.<br>
    * Menu: SHOW USERS
    * 
    * @param sessionId session id
    * @param flags from boolean flags
    */
   public String showUsersBySessionId(final String sessionId, final boolean detailedInfo,
         final String flags, final int numResults)
      throws CommandException;

   /**
    * Shuts down a specific routeer<br>.
    * MENU: SHUTDOWN
    * 
    * @param routerName routerName
    */
   public String shutdownRouter(final String routerName)
      throws CommandException;

   /**
    * Provides a list of tab completion strings to complete sim router names in the console<br>.
    * 
    * @param prefix
    * @return String[]
    * @throws CommandException
    */
   public String[] completeSimRouterNames(final String prefix)
      throws CommandException;

   /**
    * Provides a list of tab completion strings to complete router names in the console<br>.
    * 
    * @param prefix
    * @return String[]
    * @throws CommandException
    */
   public String[] completeRouterNames(final String prefix)
      throws CommandException;

   /**
    * Provides a list of tab completion strings to complete service names in the console<br>.
    * 
    * @param prefix
    * @return String[]
    * @throws CommandException
    */
   public String[] completeServiceNames(final String prefix)
      throws CommandException;

   /**
    * Provides a list of tab completion strings to complete policy names in the console<br>.
    * 
    * @param prefix
    * @return String[]
    * @throws CommandException
    */
   public String[] completePolicyNames(final String prefix)
      throws CommandException;

   /**
    * Tab-completion counterpart of the other complete* methods, for interface names. It returns
    * the candidates for the given prefix.
    */
   public String[] completeInterfaceNames(final String prefix)
      throws CommandException;

}
