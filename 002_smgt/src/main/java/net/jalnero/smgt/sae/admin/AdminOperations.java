package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.sae.admin.command.CommandWithConfirmation;
import net.jalnero.smgt.sae.sae.SAEFeatureOperations;

/**
 * Administrative operations; each returns the command result as text.
 */
public interface AdminOperations extends SAEFeatureOperations {

    /**
     * Erase the blacklist table for login failures
     */
    String clearBlackList() throws CommandException;
    
    /**
     * Delete MAC registration entry
     */
    String deleteEquipmentRegistration(String macAddress, boolean all) throws CommandException;

    /**
     * Delete authentication entry
     */
    String deleteLoginRegistration(String loginName, boolean all) throws CommandException;


    /**
     * Log in a user and activate the session.
     */
    String loginUser(String name, String domain, String ipAddress, String service,
                     String virtualRouter, String sourceInterface,
                     String policyName, String accountingUnits, String accountingTime,
                     String agingTime, String overWrite, String policyManager,
                     String policyManagerCount, String inactiveTimeout, String logCommunity,
                     String protocol )
                     throws CommandException;

    /**
     * Log out a user with the given distinguished name.
     */
    String logoutUserByDn(String dn)
        throws CommandException;

    /**
     * Log out user with given IP address.
     */
    String logoutUserByIp(String ipAddress)
        throws CommandException;


    /**
     * Log out user with given login name.
     */
    String logoutUserByLoginName(String userName)
        throws CommandException;

    /**
     * Given a session id you can log a user out.
     */
    String logoutUserBySessionId(String sessionId)
        throws CommandException;

    /**
     * Change failover settings for the named router: its policy manager count, whether it is
     * active, and its srdName.
     */
    String modifyRouterFailover(String routerName, int routerPolicyManagerCount, boolean routerActive, String srdName) 
    	throws CommandException;
    
    /**
     * Return the confirmation information for a command that asks for confirmation, given the
     * input string.
     */
    String requestConfirmationInfo(CommandWithConfirmation command, String inputString)
        throws CommandException;
    
    /**
     * Load config data only
     */
    String requestLoadConfiguration()
            throws CommandException;
    
    /**
     * Load domain map
     */
    String requestLoadDomainMap() throws CommandException;
    
    /**
     * Load interface classification
     */
    String requestLoadInterfaceClassification() throws CommandException;
    
    /**
     * Load services data only
     */
    String requestLoadServices()
            throws CommandException;

    /**
     * Load subscriptions service data only
     */
    String requestLoadSubscriptions()
             throws CommandException;


    /**
     * Run the java garbage collector
     */
    String runJavaGc()
            throws CommandException;

    /**
     * Show list of temporarily blacklisted IPs due to exceeding invalid authentications
     */
    String showDirectoryBlackList()
            throws CommandException;


    /**
     * Show MAC registration entry
     */
    String showEquipmentRegistration(String macAddress, String realm, int detail) throws CommandException;

    /**
     * Show interfaces. The list, statistics and type options are passed as strings, and
     * statisticDetail sets how much statistics detail is shown.
     */
    String showInterfaces(String list, String statistics, String type, int statisticDetail)
                          throws CommandException;

    /**
     * Show a login authentication entry
     */
    String showLoginRegistration(String loginName, String realm, int detail)
    		throws CommandException;

    /**
     * Show policies
     */
    String showPolicies(String type, String detail, int statisticDetail)
         throws CommandException;

    /**
     * Show routers, with the same list, statistics and statisticDetail options as showInterfaces
     * but no type option.
     */
    String showRouters(String list, String statistics, int statisticDetail)
                       throws CommandException;

    /**
     * Show service definitions
     */
    String showServices(String list, boolean detail, String name, int statisticDetail)
                        throws CommandException;

    /**
     * Show directory statistics. Like the other operations here, the result comes back as text,
     * and CommandException is thrown if the command fails.
     */
    String showStatisticsDirectory()
	    throws CommandException;

    /**
     * Show statistics for directory connections at the given detail, optionally for one id.
     */
    String showStatisticsDirectoryConnections(String detail, String id)
	    throws CommandException;

    /**
     * Show license client statistics.
     */
    String showStatisticsLicenseClient()
            throws CommandException;

    /**
     * Show statistics for the local license.
     */
    String showStatisticsLocalLicense()
            throws CommandException;

    /**
     * Show policy management statistics.
     */
    String showStatisticsPolicyManagement()
            throws CommandException;

    /**
     * Show RADIUS client statistics; realm, nasport, nasip and protocol select which clients are
     * reported.
     */
    String showStatisticsRadiusClient(
            String realm, String nasport, String nasip, String protocol)
            throws CommandException;

    /**
     * Show RADIUS statistics.
     */
    String showStatisticsRadius()
            throws CommandException;

    /**
     * Show statistics for the named router at the given detail.
     */
    String showStatisticsRouter(String detail, String routerName)
        throws CommandException;

    /**
     * Show the common statistics for the named router.
     */
    String showStatisticsRouterCommon(String routerName)
        throws CommandException;

    /**
     * Show process statistics.
     */
    String showStatisticsProcess()
            throws CommandException;

    /**
     * Show session statistics.
     */
    String showStatisticsSessions()
            throws CommandException;

    /**
     * Show VR license statistics for inter1 and type.
     */
    String showStatisticsVrLicense(String inter1, String type)
                                   throws CommandException;

    /**
     * Show threads.
     */
    String showThreads()
            throws CommandException;

    /**
     * Show users currently activated
     */
    String showUsers(boolean statistics, String packets, int statisticDetail)
        throws CommandException;

    /**
     * Show users with given distinguished name
     */
    String showUsersByDn(String dn, boolean statistics, String packets, int statisticDetail)
        throws CommandException;
    /**
     * Show users with given IP address
     */
    String showUsersByIp(String ip, boolean statistics, String packets, int statisticDetail)
        throws CommandException;


    /**
     * Show users with given login name
     */
    String showUsersByLoginName(String loginName, boolean statistics, String packets, int statisticDetail)
                                throws CommandException;


    /**
     * Show users with a service activated
     */
    String showUsersByServiceName(String serviceName, boolean statistics, String packets, int statisticDetail)
                                  throws CommandException;


    /**
     * Show users with given session id
     */
    String showUsersBySessionId(String sessionId, boolean statistics, String packets, int statisticDetail)
        throws CommandException;


    /**
     * Shutdown a router
     */
    String shutdownRouter(String routerName)
            throws CommandException;


    /**
     * Return router name completions, including simulation routers.
     */
    String[] completeSimRouterNames(String partialName)
             throws CommandException;
    /**
     * Return router name completions
     */
    String[] completeRouterNames(String partialName)
             throws CommandException;



    /**
     * Return service name completions
     */
    String[] completeServiceNames(String partialName)
             throws CommandException;


    /**
     * Return policy name completions
     */
    String[] completePolicyNames(String partialName)
             throws CommandException;


    /**
     * Return interface name completions
     */
    String[] completeInterfaceNames(String routerName)
            throws CommandException;

}
