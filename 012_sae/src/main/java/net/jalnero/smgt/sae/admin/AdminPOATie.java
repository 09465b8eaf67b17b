/*
 * Serves the Admin CORBA interface by forwarding every operation to a separate AdminOperations
 * object, so the implementing class need not extend the AdminPOA skeleton itself. The tie holds
 * two pieces of state: the delegate that receives calls, and an optional POA. Each operation
 * passes its arguments through in the same order and returns the delegate's result unchanged. A
 * CommandException thrown by the delegate reaches the caller without being wrapped or translated.
 * Object references come from _this, which narrows the servant's reference under whichever POA
 * _default_POA reports.
 */
package net.jalnero.smgt.sae.admin;

import org.omg.PortableServer.POA;

public class AdminPOATie extends AdminPOA
{


  /**
   * The target of every operation. Each call reads this field when it runs, so replacing it
   * through _delegate(AdminOperations) redirects later calls. With the one-argument constructor it
   * holds whatever was passed; if that was null, any operation fails with NullPointerException.
   */
  private AdminOperations _delegate;

  /**
   * Stays null when the one-argument constructor is used, which makes _default_POA fall back to
   * the inherited default.
   */
  private POA _poa;
  public AdminPOATie(AdminOperations delegate)
  {
    this._delegate = delegate;
  }

  /**
   * Binds the servant to a specific POA, so that _this and activation use it instead of the
   * inherited default POA.
   */
  public AdminPOATie(AdminOperations delegate, POA poa)
  {
    this._delegate = delegate;
    this._poa = poa;
  }

  /**
   * _this_object obtains the reference from the POA chosen by _default_POA, activating the servant
   * implicitly if the POA allows it. AdminHelper.narrow then gives it the typed Admin view.
   */
  public net.jalnero.smgt.sae.admin.Admin _this()
  {
    return AdminHelper.narrow(_this_object());
  }

  /**
   * Associates the servant with the given ORB before obtaining and narrowing its reference. Use
   * this variant when the servant has not yet been connected to an ORB.
   */
  public net.jalnero.smgt.sae.admin.Admin _this(org.omg.CORBA.ORB orb)
  {
    return AdminHelper.narrow(_this_object(orb));
  }

  public net.jalnero.smgt.sae.admin.AdminOperations _delegate()
  {
    return _delegate;
  }

  /**
   * Swaps the implementation at runtime without re-activating the servant. The object reference
   * stays the same and only the receiver of calls changes.
   */
  public void _delegate(AdminOperations delegate)
  {
    this._delegate = delegate;
  }

  /**
   * The POA given to the constructor wins. Otherwise the decision is deferred to the superclass
   * default, for example the root POA of the servant's ORB.
   */
  public POA _default_POA()
  {
    if (_poa != null)
    {
      return _poa;
    }
    else
    {
      return super._default_POA();
    }
  }

  /**
   * Like every method below, this forwards argument by argument to the delegate and returns its
   * string as is. Nothing is validated or caught here.
   */
  public String showUsers(boolean includeNamingAttributes, String serviceName, int expand)
    throws CommandException
  {
    return this._delegate.showUsers(includeNamingAttributes, serviceName, expand);
  }

  public String logoutUserByLoginName(String parameters)
    throws CommandException
  {
    return this._delegate.logoutUserByLoginName(parameters);
  }

  public String showStatisticsRadiusClient(String routerName, String address, String virtualRouter, String ns)
    throws CommandException
  {
    return this._delegate.showStatisticsRadiusClient(routerName, address, virtualRouter, ns);
  }

  public String logoutUserByDn(String parameters)
    throws CommandException
  {
    return this._delegate.logoutUserByDn(parameters);
  }

  public String logoutUserBySessionId(String parameters)
    throws CommandException
  {
    return this._delegate.logoutUserBySessionId(parameters);
  }

  public String showStatisticsRouter(String routerName, String serviceName)
    throws CommandException
  {
    return this._delegate.showStatisticsRouter(routerName, serviceName);
  }

  /**
   * agingInterval and catchUpByReset are passed through without range checks. Any limits must be
   * enforced by the delegate.
   */
  public String modifyRouterFailover(String basic, int agingInterval, boolean catchUpByReset, String target)
    throws CommandException
  {
    return this._delegate.modifyRouterFailover(basic, agingInterval, catchUpByReset, target);
  }

  public String showStatisticsLocalLicense()
    throws CommandException
  {
    return this._delegate.showStatisticsLocalLicense();
  }

  /**
   * The argument order here (startAddress, includeNamingAttributes, endAddress, expand) differs
   * from showUsers. Both addresses are Strings, so swapping them would compile silently and must
   * be checked by eye.
   */
  public String showUsersByIp(String startAddress, boolean includeNamingAttributes, String endAddress, int expand)
    throws CommandException
  {
    return this._delegate.showUsersByIp(startAddress, includeNamingAttributes, endAddress, expand);
  }

  public String showEquipmentRegistration(String basic, String interfaceName, int expand)
    throws CommandException
  {
    return this._delegate.showEquipmentRegistration(basic, interfaceName, expand);
  }

  public String showInterfaces(String routerName, String ie, String attr, int expand)
    throws CommandException
  {
    return this._delegate.showInterfaces(routerName, ie, attr, expand);
  }

  /**
   * The command is one of the eight CommandWithConfirmation constants (values 0 to 7). It is
   * passed by reference to the delegate.
   */
  public String requestConfirmationInfo(net.jalnero.smgt.sae.admin.AdminPackage.CommandWithConfirmation command, String tmp)
    throws CommandException
  {
    return this._delegate.requestConfirmationInfo(command, tmp);
  }

  public String showLoginRegistration(String basic, String target, int expand)
    throws CommandException
  {
    return this._delegate.showLoginRegistration(basic, target, expand);
  }

  public String showDirectoryBlackList()
    throws CommandException
  {
    return this._delegate.showDirectoryBlackList();
  }

  public String requestLoadSubscriptions()
    throws CommandException
  {
    return this._delegate.requestLoadSubscriptions();
  }

  public String showStatisticsProcess()
    throws CommandException
  {
    return this._delegate.showStatisticsProcess();
  }

  /**
   * The array from the delegate is returned directly. An empty array and a null array are both
   * passed on unchanged.
   */
  public String[] completeInterfaceNames(String prefix)
    throws CommandException
  {
    return this._delegate.completeInterfaceNames(prefix);
  }

  public String requestLoadConfiguration()
    throws CommandException
  {
    return this._delegate.requestLoadConfiguration();
  }

  public String requestLoadServices()
    throws CommandException
  {
    return this._delegate.requestLoadServices();
  }

  public String[] completePolicyNames(String prefix)
    throws CommandException
  {
    return this._delegate.completePolicyNames(prefix);
  }

  public String showUsersByServiceName(String target, boolean includeNamingAttributes, String serviceName, int expand)
    throws CommandException
  {
    return this._delegate.showUsersByServiceName(target, includeNamingAttributes, serviceName, expand);
  }

  public String[] completeSimRouterNames(String prefix)
    throws CommandException
  {
    return this._delegate.completeSimRouterNames(prefix);
  }

  public String requestLoadInterfaceClassification()
    throws CommandException
  {
    return this._delegate.requestLoadInterfaceClassification();
  }

  public String runJavaGc()
    throws CommandException
  {
    return this._delegate.runJavaGc();
  }

  public String showUsersBySessionId(String startId, boolean includeNamingAttributes, String endId, int expand)
    throws CommandException
  {
    return this._delegate.showUsersBySessionId(startId, includeNamingAttributes, endId, expand);
  }

  public String showRouters(String listNames, String ie, int expand)
    throws CommandException
  {
    return this._delegate.showRouters(listNames, ie, expand);
  }

  public String showStatisticsSessions()
    throws CommandException
  {
    return this._delegate.showStatisticsSessions();
  }

  public String showServices(String id, boolean includeNamingAttributes, String target, int expand)
    throws CommandException
  {
    return this._delegate.showServices(id, includeNamingAttributes, target, expand);
  }

  public String clearBlackList()
    throws CommandException
  {
    return this._delegate.clearBlackList();
  }

  public String logoutUserByIp(String parameters)
    throws CommandException
  {
    return this._delegate.logoutUserByIp(parameters);
  }

  public String shutdownRouter(String reason)
    throws CommandException
  {
    return this._delegate.shutdownRouter(reason);
  }

  public String showStatisticsPolicyManagement()
    throws CommandException
  {
    return this._delegate.showStatisticsPolicyManagement();
  }

  public String requestLoadDomainMap()
    throws CommandException
  {
    return this._delegate.requestLoadDomainMap();
  }

  public String[] completeServiceNames(String prefix)
    throws CommandException
  {
    return this._delegate.completeServiceNames(prefix);
  }

  public String showStatisticsDirectoryConnections(String directory, String id)
    throws CommandException
  {
    return this._delegate.showStatisticsDirectoryConnections(directory, id);
  }

  public String[] completeRouterNames(String prefix)
    throws CommandException
  {
    return this._delegate.completeRouterNames(prefix);
  }

  public String showStatisticsRadius()
    throws CommandException
  {
    return this._delegate.showStatisticsRadius();
  }

  public String showUsersByDn(String url, boolean includeNamingAttributes, String serviceName, int expand)
    throws CommandException
  {
    return this._delegate.showUsersByDn(url, includeNamingAttributes, serviceName, expand);
  }

  public String showThreads()
    throws CommandException
  {
    return this._delegate.showThreads();
  }

  /**
   * The boolean travels alongside the raw parameter string. Any interpretation of either is left
   * to the delegate.
   */
  public String deleteLoginRegistration(String parameters, boolean id)
    throws CommandException
  {
    return this._delegate.deleteLoginRegistration(parameters, id);
  }

  public String showStatisticsVrLicense(String routerName, String license)
    throws CommandException
  {
    return this._delegate.showStatisticsVrLicense(routerName, license);
  }

  /**
   * Sixteen String arguments are forwarded strictly by position. Because all share one type,
   * reordering any of them still compiles but hands the delegate the wrong values, so keep this
   * list in step with AdminOperations.loginUser.
   */
  public String loginUser(String loginName, String ct, String nasPort, String portId, String acctSessionId, String portName, String target, String domain, String ip, String ie, String dst, String authenticationType, String managementDomain, String sessionCommand, String router, String command)
    throws CommandException
  {
    return this._delegate.loginUser(loginName, ct, nasPort, portId, acctSessionId, portName, target, domain, ip, ie, dst, authenticationType, managementDomain, sessionCommand, router, command);
  }

  public String deleteEquipmentRegistration(String parameters, boolean id)
    throws CommandException
  {
    return this._delegate.deleteEquipmentRegistration(parameters, id);
  }

  public String showUsersByLoginName(String url, boolean includeNamingAttributes, String serviceName, int expand)
    throws CommandException
  {
    return this._delegate.showUsersByLoginName(url, includeNamingAttributes, serviceName, expand);
  }

  public String showStatisticsLicenseClient()
    throws CommandException
  {
    return this._delegate.showStatisticsLicenseClient();
  }

  public String showStatisticsRouterCommon(String criteria)
    throws CommandException
  {
    return this._delegate.showStatisticsRouterCommon(criteria);
  }

  public String showStatisticsDirectory()
    throws CommandException
  {
    return this._delegate.showStatisticsDirectory();
  }

  public String showPolicies(String portName, String protocol, int expand)
    throws CommandException
  {
    return this._delegate.showPolicies(portName, protocol, expand);
  }

}
