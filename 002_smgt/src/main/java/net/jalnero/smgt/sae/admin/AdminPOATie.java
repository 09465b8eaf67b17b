/*
 * Serves the Admin remote interface by delegation: the ORB dispatches each request through the
 * AdminPOA skeleton to a public method here, which forwards its arguments unchanged to the
 * AdminOperations delegate and returns its result or lets its CommandException propagate. The
 * delegate field is read on every call, so replacing it through the setter redirects later
 * requests without re-registering the servant. The optional POA only changes which adapter
 * _default_POA reports.
 */
package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.sae.admin.command.CommandWithConfirmation;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class AdminPOATie
	extends AdminPOA
{	
	//
	// Instance variables
	//
	
	private AdminOperations _delegate;
	/**
	 * Stays null when the one-argument constructor is used, which makes _default_POA defer to the
	 * superclass.
	 */
	private POA _poa;
	
	//
	// Constructors
	//
	
	public AdminPOATie(AdminOperations delegate)
	{
		_delegate = delegate;
	}

	/**
	 * Use this form when the servant must be activated on a specific adapter rather than the
	 * default one; _default_POA then returns poa.
	 */
	public AdminPOATie(AdminOperations delegate, POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}

	//
	// Methods
	//

	public Admin _this()
	{
		// Without an ORB argument, _this_object relies on the servant already being associated
		// with one, for instance while it handles a request; narrow turns the generic reference
		// into a typed Admin reference.
		return AdminHelper.narrow(_this_object());
	}
	
	public Admin _this(ORB orb)
	{
		// This variant associates the servant with orb first, so it can be used before any request
		// has arrived.
		return AdminHelper.narrow(_this_object(orb));
	}
	
	public AdminOperations _delegate()
	{
		return _delegate;
	}
	
	public void _delegate(AdminOperations delegate)
	{
		// The new delegate takes effect for the next forwarded call; a call already running inside
		// the old delegate finishes there.
		_delegate = delegate;
	}
	
	public POA _default_POA()
	{
		if (_poa != null) return _poa;
		else return super._default_POA();
	}

	public String showUsers(boolean terse, String loginPattern, int limit)
		throws CommandException
	{
		// terse, loginPattern and limit are not validated here; what a zero or negative limit or a
		// null pattern means is left to the delegate.
		return _delegate.showUsers(terse, loginPattern, limit);
	}

	public String logoutUserByLoginName(String loginName)
		throws CommandException
	{
		// Each logout variant forwards a single identifier string, and the delegate's returned
		// text becomes the remote reply.
		return _delegate.logoutUserByLoginName(loginName);
	}

	public String showStatisticsRadiusClient(String sort, String order, String address, String port)
		throws CommandException
	{
		// All four arguments are strings, so swapping two of them at this call would still compile
		// but send the wrong values.
		return _delegate.showStatisticsRadiusClient(sort, order, address, port);
	}

	public String logoutUserByDn(String userDn)
		throws CommandException
	{
		return _delegate.logoutUserByDn(userDn);
	}

	public String logoutUserBySessionId(String sessionId)
		throws CommandException
	{
		return _delegate.logoutUserBySessionId(sessionId);
	}

	public String showStatisticsRouter(String routerName, String feature)
		throws CommandException
	{
		return _delegate.showStatisticsRouter(routerName, feature);
	}

	public String modifyRouterFailover(String routerName, int interval, boolean enable, String url)
		throws CommandException
	{
		// interval and enable are forwarded as given, so any range checking of interval belongs to
		// the delegate.
		return _delegate.modifyRouterFailover(routerName, interval, enable, url);
	}

	public String showStatisticsLocalLicense()
		throws CommandException
	{
		return _delegate.showStatisticsLocalLicense();
	}

	public String showUsersByIp(String ipAddress, boolean terse, String loginPattern, int limit)
		throws CommandException
	{
		return _delegate.showUsersByIp(ipAddress, terse, loginPattern, limit);
	}

	public String showEquipmentRegistration(String macAddressPattern, String ipAddress, int limit)
		throws CommandException
	{
		return _delegate.showEquipmentRegistration(macAddressPattern, ipAddress, limit);
	}

	public String showInterfaces(String routerName, String q, String filter, int limit)
		throws CommandException
	{
		return _delegate.showInterfaces(routerName, q, filter, limit);
	}

	public String requestConfirmationInfo(CommandWithConfirmation command, String cmdName)
		throws CommandException
	{
		// The CommandWithConfirmation object is handed over as received, together with cmdName;
		// the tie keeps no reference to it after the call.
		return _delegate.requestConfirmationInfo(command, cmdName);
	}

	public String showLoginRegistration(String userName, String orderBy, int limit)
		throws CommandException
	{
		return _delegate.showLoginRegistration(userName, orderBy, limit);
	}

	public String showDirectoryBlackList()
		throws CommandException
	{
		return _delegate.showDirectoryBlackList();
	}

	public String requestLoadSubscriptions()
		throws CommandException
	{
		return _delegate.requestLoadSubscriptions();
	}

	public String showStatisticsProcess()
		throws CommandException
	{
		return _delegate.showStatisticsProcess();
	}

	public String[] completeInterfaceNames(String name)
		throws CommandException
	{
		// The complete* operations return the delegate's array as it is, with no copying, sorting
		// or filtering.
		return _delegate.completeInterfaceNames(name);
	}

	public String requestLoadConfiguration()
		throws CommandException
	{
		// The requestLoad* operations take no arguments and only relay the delegate's reply
		// string.
		return _delegate.requestLoadConfiguration();
	}

	public String requestLoadServices()
		throws CommandException
	{
		return _delegate.requestLoadServices();
	}

	public String[] completePolicyNames(String name)
		throws CommandException
	{
		return _delegate.completePolicyNames(name);
	}

	public String showUsersByServiceName(String serviceName, boolean terse, String loginPattern, int limit)
		throws CommandException
	{
		return _delegate.showUsersByServiceName(serviceName, terse, loginPattern, limit);
	}

	public String[] completeSimRouterNames(String name)
		throws CommandException
	{
		return _delegate.completeSimRouterNames(name);
	}

	public String requestLoadInterfaceClassification()
		throws CommandException
	{
		return _delegate.requestLoadInterfaceClassification();
	}

	public String runJavaGc()
		throws CommandException
	{
		return _delegate.runJavaGc();
	}

	public String showUsersBySessionId(String sessionId, boolean terse, String loginPattern, int limit)
		throws CommandException
	{
		return _delegate.showUsersBySessionId(sessionId, terse, loginPattern, limit);
	}

	public String showRouters(String q, String filter, int limit)
		throws CommandException
	{
		return _delegate.showRouters(q, filter, limit);
	}

	public String showStatisticsSessions()
		throws CommandException
	{
		return _delegate.showStatisticsSessions();
	}

	public String showServices(String loginPattern, boolean showLoginCount, String orderBy, int limit)
		throws CommandException
	{
		return _delegate.showServices(loginPattern, showLoginCount, orderBy, limit);
	}

	public String clearBlackList()
		throws CommandException
	{
		return _delegate.clearBlackList();
	}

	public String logoutUserByIp(String ipAddress)
		throws CommandException
	{
		return _delegate.logoutUserByIp(ipAddress);
	}

	public String shutdownRouter(String routerName)
		throws CommandException
	{
		// Nothing at this layer guards or confirms the operation; the call goes straight to the
		// delegate.
		return _delegate.shutdownRouter(routerName);
	}

	public String showStatisticsPolicyManagement()
		throws CommandException
	{
		return _delegate.showStatisticsPolicyManagement();
	}

	public String requestLoadDomainMap()
		throws CommandException
	{
		return _delegate.requestLoadDomainMap();
	}

	public String[] completeServiceNames(String name)
		throws CommandException
	{
		return _delegate.completeServiceNames(name);
	}

	public String showStatisticsDirectoryConnections(String server, String port)
		throws CommandException
	{
		return _delegate.showStatisticsDirectoryConnections(server, port);
	}

	public String[] completeRouterNames(String name)
		throws CommandException
	{
		return _delegate.completeRouterNames(name);
	}

	public String showStatisticsRadius()
		throws CommandException
	{
		return _delegate.showStatisticsRadius();
	}

	public String showUsersByDn(String userDn, boolean terse, String loginPattern, int limit)
		throws CommandException
	{
		return _delegate.showUsersByDn(userDn, terse, loginPattern, limit);
	}

	public String showThreads()
		throws CommandException
	{
		return _delegate.showThreads();
	}

	public String deleteLoginRegistration(String userName, boolean confirm)
		throws CommandException
	{
		// The confirm flag is passed through untouched; the delegate decides what happens when it
		// is false.
		return _delegate.deleteLoginRegistration(userName, confirm);
	}

	public String showStatisticsVrLicense(String serviceType, String optionParameter)
		throws CommandException
	{
		return _delegate.showStatisticsVrLicense(serviceType, optionParameter);
	}

	public String loginUser(String login, String pass, String nasAddr, String nasPort, String ifName, String ifAlias, String interfaceClass, String mac, String oui, String loc, String circuitType, String ip, String vci, String vpi, String interfaceDescr, String interfaceSpeed)
		throws CommandException
	{
		// All sixteen strings are forwarded by position in declaration order; because they share
		// one type, a reordering here would compile silently and misroute values such as nasAddr
		// and ip.
		return _delegate.loginUser(login, pass, nasAddr, nasPort, ifName, ifAlias, interfaceClass, mac, oui, loc, circuitType, ip, vci, vpi, interfaceDescr, interfaceSpeed);
	}

	public String deleteEquipmentRegistration(String interfaceName, boolean confirm)
		throws CommandException
	{
		return _delegate.deleteEquipmentRegistration(interfaceName, confirm);
	}

	public String showUsersByLoginName(String loginName, boolean terse, String loginPattern, int limit)
		throws CommandException
	{
		return _delegate.showUsersByLoginName(loginName, terse, loginPattern, limit);
	}

	public String showStatisticsLicenseClient()
		throws CommandException
	{
		return _delegate.showStatisticsLicenseClient();
	}

	public String showStatisticsRouterCommon(String routerName)
		throws CommandException
	{
		return _delegate.showStatisticsRouterCommon(routerName);
	}

	public String showStatisticsDirectory()
		throws CommandException
	{
		return _delegate.showStatisticsDirectory();
	}

	public String showPolicies(String q, String filter, int limit)
		throws CommandException
	{
		return _delegate.showPolicies(q, filter, limit);
	}
}
