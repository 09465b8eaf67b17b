/*
 * Serves interactive admin commands over CORBA by forwarding each call to a static helper on Admin
 * and returning that helper's string result. createObject activates this servant in the root POA
 * with the extension name's bytes as its object id, and remote clients then call the command
 * methods on the returned reference. Show, delete, logout and confirmation variants share the same
 * Admin helpers and differ only in the integer action code passed first. Calls whose helper throws
 * SSG_Exception rethrow it as CommandException, keeping only the message. The complete* methods
 * collect names from the router registry, the loaded service manager or the policy manager and
 * keep those starting with a prefix.
 */
package net.jalnero.smgt.sae.saeimpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.om.PolicyComparator;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.admin.AdminPOA;
import net.jalnero.smgt.sae.admin.CommandException;
import net.jalnero.smgt.sae.policy.PolicyManager;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.sim.SimRouterDriver;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.util.Admin;
import net.jalnero.smgt.sae.util.SSG_Exception;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

/**
 * AdminPOA CORBA POA implementation for interactive admin commands.
 *
 */
public class AdminImpl extends AdminPOA
	implements FeatureExtension
{
	/**
	 * The object id is the extension name encoded with the platform default charset, and the same
	 * bytes are used for activation and for the reference lookup. Any failure in either call is
	 * logged, and null is returned instead of a reference.
	 */
	public org.omg.CORBA.Object
		createObject(
			Properties props,
			String extensionName,
			ORB orb,
			POA rootPOA
			)
	{
		try {
			rootPOA.activate_object_with_id(
				extensionName.getBytes(), this);
			return rootPOA.id_to_reference(extensionName.getBytes());
		}
		catch (Exception e) {
			ExtInterfaceLogs.errorLog.println(
				"Problem activating Admin interface: " + e);
			return null;
		}
	}

	/**
	 * Property changes are ignored because nothing in this class reads properties.
	 */
	public void updateProperties(Properties props) {
	}


	/**
	 * Uses Admin.requestLoad with code 8. The requestLoad* methods below use the same path with
	 * codes 9 through 13.
	 */
	public java.lang.String clearBlackList()
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.requestLoad(8);
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	/**
	 * Passes action 3 with kind 4. showEquipmentRegistration uses action 2 and
	 * requestConfirmationInfo uses action 14, both with the same kind 4. The filter and show flags
	 * are not used for a delete, so null and 0 are passed.
	 */
	public java.lang.String deleteEquipmentRegistration(
		java.lang.String equipment,
		boolean confirm
		)
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			String ret = Admin.showOrDeleteRegistration(
				3, 4,
				equipment, confirm, null, 0);
			return ret;
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	/**
	 * All sixteen strings go to Admin.loginSimulatedUser unchanged and in the same order, and
	 * nothing is validated here.
	 */
	public java.lang.String loginUser(
		java.lang.String policyServer,
		java.lang.String userName,
		java.lang.String serviceName,
		java.lang.String priority,
		java.lang.String srcAddr,
		java.lang.String srcMask,
		java.lang.String dstAddr,
		java.lang.String dstMask,
		java.lang.String srcPort,
		java.lang.String dstPort,
		java.lang.String appsig,
		java.lang.String appTypeName,
		java.lang.String localNasName,
		java.lang.String externalNasIpAddress,
		java.lang.String loginRealm,
		java.lang.String vpnDomain
		)
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.loginSimulatedUser(
				policyServer, userName, serviceName, priority,
				srcAddr, srcMask, dstAddr, dstMask, srcPort,
				dstPort, appsig, appTypeName,
				localNasName, externalNasIpAddress,
				loginRealm, vpnDomain);
		}
		catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	/**
	 * Same as deleteEquipmentRegistration except that it passes kind 5, which the login show and
	 * confirmation calls also use.
	 */
	public java.lang.String deleteLoginRegistration(
			java.lang.String policyServer,
			boolean confirm)
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			String ret = Admin.showOrDeleteRegistration(
					3, 5,
					policyServer, confirm, null, 0);
			return ret;
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	/**
	 * Uses action 1 with no RADIUS info, an empty filter and -1 attributes. The helper throws no
	 * checked SSG_Exception, so there is nothing to wrap here. The three logout methods below
	 * follow the same pattern.
	 */
	public java.lang.String logoutUserByDn(
			java.lang.String distinguishedName)
	{
		String ret = Admin.showOrLogoutUserByDn(
				1, distinguishedName,
				false, "", -1);
		return ret;
	}


	public java.lang.String logoutUserByIp(
			java.lang.String ipAddr)
	{
		String ret = Admin.showOrLogoutUserByIp(
				1, ipAddr,
				false, "", -1);
		return ret;
	}


	public java.lang.String logoutUserByLoginName(
			java.lang.String login)
	{
		String ret = Admin.showOrLogoutUserByLoginName(
				1, login,
				false, "", -1);
		return ret;
	}


	public java.lang.String logoutUserBySessionId(
			java.lang.String sessionId)
	{
		String ret = Admin.showOrLogoutUserBySessionId(
				1, sessionId,
				false, "", -1);
		return ret;
	}


	/**
	 * Uses action 15. requestConfirmationInfo calls the same helper with action 14 and passes its
	 * identifier as the partner router.
	 */
	public java.lang.String modifyRouterFailover(
			java.lang.String routerName,
			int priority,
			boolean status,
			java.lang.String partnerRouter)
	{
		String ret = Admin.modifyRouterFailover(
			15, routerName, priority, status, partnerRouter);
		return ret;
	}


	/**
	 * Each case calls the helper behind one of the commands above, passing action 14 where that
	 * command passes its own action code, with the identifier in the argument that names the
	 * target. Case 6 is the exception and puts the identifier in the partner router argument.
	 * Cases 0 and 1 pass kinds 4 and 5, matching the equipment and login delete commands.
	 */
	public java.lang.String requestConfirmationInfo(
			net.jalnero.smgt.sae.admin.command.CommandWithConfirmation code,
			java.lang.String identifier)
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			int value = code.value();
			// Returned as is when the enum value matches none of cases 0 to 7.
			String ret_value = "";
			switch (value) {
			case 0 :
				ret_value = Admin.showOrDeleteRegistration(
						14, 4,
						identifier, false, null, 0);
				break;
			case 1 :
				ret_value = Admin.showOrDeleteRegistration(
						14, 5,
						identifier, false, null, 0);
				break;
			case 2 :
				ret_value = Admin.showOrLogoutUserByDn(
						14,
						identifier, false, "", -1);
				break;
			case 3 :
				ret_value = Admin.showOrLogoutUserByIp(
						14,
						identifier, false, "", -1);
				break;
			case 4 :
				ret_value = Admin.showOrLogoutUserByLoginName(
						14,
						identifier, false, "", -1);
				break;
			case 5 :
				ret_value = Admin.showOrLogoutUserBySessionId(
						14,
						identifier, false, "", -1);
				break;
			case 6 :
				// Router name is blank, priority is -1 and status is false, so only the identifier
				// carries information.
				ret_value = Admin.modifyRouterFailover(
						14,
						"", -1, false, identifier);
				break;
			case 7 :
				// Same helper as showRouters and shutdownRouter, with an empty filter and zero
				// flags.
				ret_value = Admin.showOrShutdownRouters(
						14,
						identifier, "", 0);
				break;
			}
			return ret_value;
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	public java.lang.String requestLoadConfiguration()
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.requestLoad(9);
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	public java.lang.String requestLoadDomainMap()
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.requestLoad(10);
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	public java.lang.String requestLoadInterfaceClassification()
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.requestLoad(11);
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	public java.lang.String requestLoadServices()
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.requestLoad(12);
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	public java.lang.String requestLoadSubscriptions()
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.requestLoad(13);
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	/**
	 * System.gc only requests a collection, so the JVM may do nothing. The empty XML document from
	 * Admin still gives the caller the same string format as the other commands.
	 */
	public java.lang.String runJavaGc()
	{
		java.lang.System.gc();
		return Admin.emptyXMLDocument();
	}


	public java.lang.String showDirectoryBlackList()
	{
		return Admin.showDirectoryBlackList();
	}


	public java.lang.String showInterfaces(
		java.lang.String router,
		java.lang.String lanIF,
		java.lang.String wanIF,
		int showDownIfaces
		)
	{
		return Admin.showInterfaces(
			router, lanIF, wanIF, showDownIfaces);
	}


	/**
	 * The domain, service and flags are passed straight through, and a helper failure becomes a
	 * CommandException carrying only its message.
	 */
	public java.lang.String showPolicies(
			java.lang.String domain,
			java.lang.String service,
			int showPolicies)
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.showPolicies(domain, service, showPolicies);
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	/**
	 * Action 6 selects the show path of the helper that shutdownRouter calls with 7.
	 */
	public java.lang.String showRouters(
			java.lang.String routerName,
			java.lang.String filter,
			int showRouters)
	{
		String ret = Admin.showOrShutdownRouters(
				6, routerName, filter, showRouters);
		return ret;
	}


	public java.lang.String showServices(
			java.lang.String virtualHost,
			boolean onlyLoadedServices,
			java.lang.String filter,
			int showServices)
	{
		return Admin.showServices(
			virtualHost, onlyLoadedServices, filter, showServices);
	}


	public java.lang.String showStatisticsDirectoryConnections(
			java.lang.String filter,
			java.lang.String endpoint)
	{
		return Admin.showStatisticsDirectoryConnections(filter, endpoint);
	}


	public java.lang.String showStatisticsDirectory()
	{
		return Admin.showStatisticsDirectory();
	}


	public java.lang.String showStatisticsLicenseClient()
	{
		return Admin.showStatisticsLicenseClient();
	}


	public java.lang.String showStatisticsLocalLicense()
	{
		return Admin.showStatisticsLocalLicense();
	}


	public java.lang.String showStatisticsVrLicense(
		java.lang.String owner,
		java.lang.String filter
		)
	{
		return Admin.showStatisticsVrLicense(owner, filter);
	}


	public java.lang.String showStatisticsPolicyManagement()
	{
		return Admin.showStatisticsPolicyManagement();
	}


	public java.lang.String showStatisticsRadiusClient(
			java.lang.String filter,
			java.lang.String deviceGroupName,
			java.lang.String from,
			java.lang.String to)
	{
		return Admin.showStatisticsRadiusClient(
				filter, deviceGroupName, from, to);
	}


	public java.lang.String showStatisticsRadius()
	{
		return Admin.showStatisticsRadius();
	}


	public java.lang.String showStatisticsRouter(
			java.lang.String filter,
			java.lang.String routerName)
	{
		return Admin.showStatisticsRouter(filter, routerName);
	}


	public java.lang.String showStatisticsRouterCommon(
			java.lang.String routerName)
	{
		return Admin.showStatisticsRouterCommon(routerName);
	}


	public java.lang.String showStatisticsProcess()
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.showStatisticsProcess();
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	public java.lang.String showStatisticsSessions()
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			return Admin.showStatisticsSessions();
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	/**
	 * Action 2 with kind 4, with confirm forced to false. The parent argument goes in the same
	 * slot that the delete commands use for their target.
	 */
	public java.lang.String showEquipmentRegistration(
			java.lang.String parent,
			java.lang.String filter,
			int showFlags)
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			String ret = Admin.showOrDeleteRegistration(
					2, 4,
					parent, false, filter, showFlags);
			return ret;
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	/**
	 * Same as showEquipmentRegistration but passes kind 5.
	 */
	public java.lang.String showLoginRegistration(
			java.lang.String parent,
			java.lang.String filter,
			int showFlags)
		throws net.jalnero.smgt.sae.admin.CommandException
	{
		try {
			String ret = Admin.showOrDeleteRegistration(
					2, 5,
					parent, false, filter, showFlags);
			return ret;
		} catch (SSG_Exception ssgE) {
			throw new CommandException(ssgE.getMessage());
		}
	}


	public java.lang.String showThreads()
	{
		return Admin.showThreads();
	}


	/**
	 * Same helper and action 0 as showUsersByDn, but with an empty distinguished name.
	 */
	public java.lang.String showUsers(
			boolean includeRadiusInfo,
			java.lang.String filter,
			int showUsersAttrs)
	{
		return Admin.showOrLogoutUserByDn(
				0, "", includeRadiusInfo,
				filter, showUsersAttrs);
	}


	public java.lang.String showUsersByDn(
			java.lang.String distinguishedName,
			boolean includeRadiusInfo,
			java.lang.String filter,
			int showUsersAttrs)
	{
		return Admin.showOrLogoutUserByDn(
				0, distinguishedName, includeRadiusInfo,
				filter, showUsersAttrs);
	}


	public java.lang.String showUsersByIp(
			java.lang.String ipAddr,
			boolean includeRadiusInfo,
			java.lang.String filter,
			int showUsersAttrs)
	{
		return Admin.showOrLogoutUserByIp(
				0, ipAddr, includeRadiusInfo,
				filter, showUsersAttrs);
	}


	public java.lang.String showUsersByLoginName(
			java.lang.String login,
			boolean includeRadiusInfo,
			java.lang.String filter,
			int showUsersAttrs)
	{
		return Admin.showOrLogoutUserByLoginName(
				0, login, includeRadiusInfo,
				filter, showUsersAttrs);
	}


	/**
	 * Uses the by-service-name helper, which has no matching logout command in this class.
	 */
	public java.lang.String showUsersByServiceName(
			java.lang.String serviceName,
			boolean includeRadiusInfo,
			java.lang.String filter,
			int showUsersAttrs)
	{
		return Admin.showOrLogoutUserByServiceName(
				0, serviceName, includeRadiusInfo,
				filter, showUsersAttrs);
	}


	public java.lang.String showUsersBySessionId(
			java.lang.String sessionId,
			boolean includeRadiusInfo,
			java.lang.String filter,
			int showUsersAttrs)
	{
		return Admin.showOrLogoutUserBySessionId(
				0, sessionId, includeRadiusInfo,
				filter, showUsersAttrs);
	}


	/**
	 * Action 7 with a null filter and zero flags. No confirmation is asked for here; the
	 * confirmation text comes separately from requestConfirmationInfo case 7.
	 */
	public java.lang.String shutdownRouter(java.lang.String name)
	{
		return Admin.showOrShutdownRouters(
				7, name, null, 0);
	}


	public java.lang.String[] completeRouterNames(java.lang.String prefix)
	{
		return completeRouterNames(prefix, false);
	}


	public java.lang.String[] completeSimRouterNames(java.lang.String prefix)
	{
		return completeRouterNames(prefix, true);
	}

	
	/**
	 * Walks every registered router name. With simOnly set, a name is kept only if its driver is a
	 * SimRouterDriver, and a name whose driver lookup throws is dropped. An empty prefix keeps
	 * every name, and a null prefix throws NullPointerException. For example, routers "r1", "sim1"
	 * and "r2" with prefix "r" give ["r1", "r2"], in the order the registry's collection iterates.
	 */
	public java.lang.String[] completeRouterNames(
		java.lang.String prefix,
		boolean    simOnly
		)
	{
		RouterRegistry rr = RouterRegistry.getInstance();
		java.util.Iterator routers= rr.getRouterNames().iterator();
		java.util.List _resultList = new java.util.ArrayList();
		String _r = null;

	   while( routers.hasNext() ) {
			_r = (String) routers.next();
			boolean ok = true;

			if( simOnly) {
				try {
					if( !(rr.getDriver(_r) instanceof SimRouterDriver) )
						ok = false;
				} catch( RouterDriverException rde) {
					ok = false;
				}
			}
			if( ok ) {
				if( prefix.length() == 0 || _r.startsWith( prefix ) )
					_resultList.add(_r);
			}
		}
		String [] result = new String[_resultList.size()];
		_resultList.toArray(result);

		return result;
	}


	/**
	 * The candidate names are the keys of the loaded service manager's entries, cast to String,
	 * and they are filtered by the same prefix rule as router names.
	 */
	public java.lang.String[] completeServiceNames(java.lang.String prefix)
	{
		java.util.List _resultList = new java.util.ArrayList();
		ServiceManager _serviceManager = ServiceManager.getLoadedServiceManager();

		Iterator _it = _serviceManager.serviceEntryIterator();
		while ( _it.hasNext() ) {
			String _name = (String) ((Map.Entry)_it.next()).getKey();
			if ( (prefix.length()==0 ) || (_name.startsWith(prefix)) )
				_resultList.add( _name );
		}

		String [] result = new String[_resultList.size()];
		_resultList.toArray(result);

		return result;
	}


	public java.lang.String[] completePolicyNames(java.lang.String prefix)
	{
		java.util.List _resultList = new java.util.ArrayList();
		// The set is ordered by the PolicyComparator built on getAbsoluteId, while the filter
		// below tests getId.
		SortedSet _SortedSet = new TreeSet(
				new PolicyComparator("getAbsoluteId", 1));
		PolicyManager _policyManager = 
			(PolicyManager) Main.theComponentRegistry.get(
						"PolicyManager.component" );
		try {
			// The set returned by getPolicies replaces the one passed in. If it returns null, the
			// result is an empty array.
			_SortedSet = (SortedSet) _policyManager.getPolicies(prefix ,_SortedSet);
			if( _SortedSet != null ) {
				PolicyGroup _policy = null;
				Iterator _it = _SortedSet.iterator();
				while( _it.hasNext() ) {
					_policy = (PolicyGroup) _it.next();
					String _name = _policy.getId();
					if ( ( prefix.length()==0 ) || (_name.startsWith(prefix) ) )
						_resultList.add(_name);
				}
			}
		} catch ( SMCException se ) {
			//ignore
		}
		String [] result = new String[_resultList.size()];
		_resultList.toArray(result);

		return result;
	}


	/**
	 * Gathers managed interface names across all routers. Routers whose driver lookup fails, or
	 * whose list is null, are skipped. Duplicate names from different routers all appear in the
	 * result.
	 */
	public java.lang.String[] completeInterfaceNames(java.lang.String prefix)
	{
		java.util.List _resultList = new java.util.ArrayList();
		RouterRegistry _routerRegistry = RouterRegistry.getInstance();
		Collection _evr = _routerRegistry.getRouterNames();
		java.util.Iterator _rt = _evr.iterator();
		while( _rt.hasNext() ){
			String _rn = (String) _rt.next();
			try {
				List _is = _routerRegistry.getDriver( _rn ).getManagedInterfaces();
				if( _is == null ) continue;
				Iterator _it = _is.iterator();
				while( _it.hasNext() ) {
					String element = (String) _it.next();
					if( ( prefix.length()==0 ) || (element.startsWith(prefix) ) )
						_resultList.add(element);
				}
			} catch ( RouterDriverException rd ) {
				// ignore
			}
		}
		String [] result = new String[_resultList.size()];
		_resultList.toArray(result);

		return result;
	}
}
