/*
 * Turns any SubscriberOperations object into a CORBA servant by delegation. Each Subscriber
 * operation passes its arguments unchanged to the held delegate and hands back that delegate's
 * return value or declared exception. The only state is the delegate and an optional POA, and the
 * delegate can be replaced at any time so that later calls go to the new one. _default_POA returns
 * the POA given at construction, or the inherited default when none was given. _this narrows the
 * servant's object reference to the Subscriber type through SubscriberHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.PortableServer.POA;

public class SubscriberPOATie extends SubscriberPOA
{
  /**
   * Receives every forwarded call and is set by either constructor or by the _delegate setter.
   * Nothing checks it for null, so a null delegate makes each operation fail with
   * NullPointerException when it is invoked.
   */
  private SubscriberOperations _delegate;

  /**
   * Stays null when the one-argument constructor is used, which makes _default_POA fall back to
   * the inherited choice.
   */
  private POA _poa;
  /**
   * Use this when the servant should be activated on the inherited default POA rather than a
   * specific one.
   */
  public SubscriberPOATie(SubscriberOperations delegate) {
    this._delegate = delegate;
  }
  /**
   * Ties the servant to the given POA. Passing null here behaves exactly like the one-argument
   * constructor, because _default_POA only tests for null.
   */
  public SubscriberPOATie(SubscriberOperations delegate, POA poa) {
    this._delegate = delegate;
    this._poa = poa;
  }
  /**
   * Gets the reference from _this_object() and narrows it with SubscriberHelper, so callers
   * receive a typed Subscriber instead of a plain CORBA object.
   */
  public net.jalnero.smgt.sae.sae.Subscriber _this() {
    return SubscriberHelper.narrow(_this_object());
  }
  /**
   * Works like _this() but passes the given ORB to _this_object, so the reference is produced
   * through that ORB.
   */
  public net.jalnero.smgt.sae.sae.Subscriber _this(org.omg.CORBA.ORB orb) {
    return SubscriberHelper.narrow(_this_object(orb));
  }
  /**
   * Returns the current delegate, which lets callers reach the underlying implementation directly.
   */
  public SubscriberOperations _delegate() {
    return this._delegate;
  }
  /**
   * Swaps the implementation without reactivating the servant. The change applies to calls made
   * after the assignment, not to calls already running on the old delegate.
   */
  public void _delegate(SubscriberOperations delegate) {
    this._delegate = delegate;
  }
  /**
   * The null test picks the POA: one given to the two-argument constructor wins, otherwise
   * super._default_POA() is used.
   */
  public POA _default_POA()
  {
    if (_poa != null) {
      return _poa;
    }
    else {
      return super._default_POA();
    }
  }
  /**
   * Every operation below has the same shape. Arguments go to the delegate untouched, and any
   * result or declared exception passes straight back, so argument checks and business rules live
   * only in the delegate.
   */
  public void updateScheduleEntry(String entryId, ScheduledTime schedule, ActionExt[] actions) throws UnknownUserException, SAEException
{
    _delegate.updateScheduleEntry(entryId, schedule, actions);
  } // updateScheduleEntry

  /**
   * Eight exception types may come back here; this layer neither catches nor translates any of
   * them.
   */
  public void modifyServiceSession(String userId, String serviceName, Attr[] attributes) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.modifyServiceSession(userId, serviceName, attributes);
  } // modifyServiceSession

  /**
   * The date range reaches the delegate as given, and this layer does not check that fromDate is
   * not after toDate.
   */
  public long[] getOneTimeScheduleEntryEventDates(long fromDate, long toDate) throws UnknownUserException, SAEException
{
    return _delegate.getOneTimeScheduleEntryEventDates(fromDate, toDate);
  } // getOneTimeScheduleEntryEventDates

  public void fragmentReactivating(String userId, String serviceName, String sessionName) throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.fragmentReactivating(userId, serviceName, sessionName);
  } // fragmentReactivating

  /**
   * The two-dimensional result is returned exactly as the delegate built it, with no copy made
   * here.
   */
  public Attr[][] getUsage(Select s) throws UnknownUserException, OverloadException, NonUniqueUserException, SAEException
{
    return _delegate.getUsage(s);
  } // getUsage

  public void deletePersistentSession(String userId, String serviceName) throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.deletePersistentSession(userId, serviceName);
  } // deletePersistentSession

  public void grantPublicIpAttr(String userId, String serviceName, DhcpAttribute[] attributes) throws ServiceAuthenticationException, UnknownUserException, SAEException
{
    _delegate.grantPublicIpAttr(userId, serviceName, attributes);
  } // grantPublicIpAttr

  /**
   * The String array result comes straight from the delegate, including a null or empty array if
   * that is what it returns.
   */
  public String[] addSubscription(String userId, String serviceName, String subscriptionName) throws ServiceAuthenticationException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    return _delegate.addSubscription(userId, serviceName, subscriptionName);
  } // addSubscription

  public ScheduleEntry[] getScheduleEntriesByIds(String[] scheduleIds) throws UnknownUserException, SAEException
{
    return _delegate.getScheduleEntriesByIds(scheduleIds);
  } // getScheduleEntriesByIds

  /**
   * The one-time schedule operations key entries by a long eventDate, while the operations above
   * key them by a string id; both kinds are forwarded the same way.
   */
  public void addOneTimeScheduleEntry(long eventDate, Action[] actions) throws UnknownUserException, SAEException
{
    _delegate.addOneTimeScheduleEntry(eventDate, actions);
  } // addOneTimeScheduleEntry

  public void setSessionVolumeQuota(String userId, String serviceName, String quota) throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.setSessionVolumeQuota(userId, serviceName, quota);
  } // setSessionVolumeQuota

  public void deleteScheduleEntry(String scheduleId) throws UnknownUserException, SAEException
{
    _delegate.deleteScheduleEntry(scheduleId);
  } // deleteScheduleEntry

  public String[] addSubscriptionAttributes(String userId, String serviceName, String subscriptionName, Attr[] attributes) throws ServiceAuthenticationException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    return _delegate.addSubscriptionAttributes(userId, serviceName, subscriptionName, attributes);
  } // addSubscriptionAttributes

  public void deactivateService(String userId, String serviceName) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.deactivateService(userId, serviceName);
  } // deactivateService

  public void fragmentDown(String userId, String serviceName, String sessionName) throws UnknownSubscriptionException, UnknownUserException, UnknownServiceSessionException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.fragmentDown(userId, serviceName, sessionName);
  } // fragmentDown

  public void deactivateServiceBackground(String userId, String serviceName) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.deactivateServiceBackground(userId, serviceName);
  } // deactivateServiceBackground

  public void updateOneTimeScheduleEntryActions(long eventDate, Action[] actions) throws UnknownUserException, SAEException
{
    _delegate.updateOneTimeScheduleEntryActions(eventDate, actions);
  } // updateOneTimeScheduleEntryActions

  /**
   * The requested attribute ids are passed through unchanged, so their order and any duplicates
   * reach the delegate as the caller sent them.
   */
  public Attr[] readSubscriber(String[] attributesIds) throws UnknownUserException, NonUniqueUserException, SAEException
{
    return _delegate.readSubscriber(attributesIds);
  } // readSubscriber

  public void activateServiceBackground(String userId, String serviceName, Attr[] attributes) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.activateServiceBackground(userId, serviceName, attributes);
  } // activateServiceBackground

  public String activateServiceSession(String userId, String serviceName, Attr[] sessionAttributes) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException
{
    return _delegate.activateServiceSession(userId, serviceName, sessionAttributes);
  } // activateServiceSession

  /**
   * setSessionTimeout and updateSessionTimeout both take a single int, but each forwards to its
   * own delegate method, so the two must not be merged here.
   */
  public void setSessionTimeout(int timeout) throws UnknownUserException, SAEException, NonUniqueUserException
{
    _delegate.setSessionTimeout(timeout);
  } // setSessionTimeout

  public void updateServiceSessionTimeout(String userId, String serviceName, int timeout) throws UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.updateServiceSessionTimeout(userId, serviceName, timeout);
  } // updateServiceSessionTimeout

  public ScheduleEntry getScheduleEntryById(String scheduleId) throws UnknownUserException, SAEException
{
    return _delegate.getScheduleEntryById(scheduleId);
  } // getScheduleEntryById

  public void activateService(String subscriberId, String serviceName, Attr[] sessionAttributes) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, OverloadException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.activateService(subscriberId, serviceName, sessionAttributes);
  } // activateService

  public void updateSessionTimeout(int sessionTimeout) throws UnknownUserException, SAEException, NonUniqueUserException
{
    _delegate.updateSessionTimeout(sessionTimeout);
  } // updateSessionTimeout

  /**
   * Both the boolean result and a LoginException come from the delegate; this tie keeps no login
   * state of its own.
   */
  public boolean login(String userId, String password) throws SAEException, LoginException
{
    return _delegate.login(userId, password);
  } // login

  public String[] getScheduleEntryIds(long fromDate, long toDate) throws UnknownUserException, SAEException
{
    return _delegate.getScheduleEntryIds(fromDate, toDate);
  } // getScheduleEntryIds

  /**
   * disconnect is the only operation here that declares UnsupportedException, which lets the
   * delegate refuse the call.
   */
  public void disconnect() throws UnknownUserException, SAEException, NonUniqueUserException, UnsupportedException
{
    _delegate.disconnect();
  } // disconnect

  public void logout() throws UnknownUserException, SAEException
{
    _delegate.logout();
  } // logout

  public Attr[][] readSubscription(Select select) throws UnknownUserException, NonUniqueUserException, SAEException
{
    return _delegate.readSubscription(select);
  } // readSubscription

  public Attr[][] readService(Select select) throws UnknownUserException, NonUniqueUserException, SAEException
{
    return _delegate.readService(select);
  } // readService

  public void setInterimTime(String userId, String serviceName, int interimTime) throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.setInterimTime(userId, serviceName, interimTime);
  } // setInterimTime

  public void grantPublicIp(String userId, String serviceName) throws ServiceAuthenticationException, UnknownUserException, SAEException
{
    _delegate.grantPublicIp(userId, serviceName);
  } // grantPublicIp

  public void setActivationTrigger(String userId, String trigger) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.setActivationTrigger(userId, trigger);
  } // setActivationTrigger

  /**
   * The int reason code is passed through unexamined; its meaning is defined only by the delegate.
   */
  public void deactivateServiceReason(String subscriberId, String serviceName, int reason) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.deactivateServiceReason(subscriberId, serviceName, reason);
  } // deactivateServiceReason

  public void modifyPersistentSession(String userId, String serviceName, boolean persistent) throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.modifyPersistentSession(userId, serviceName, persistent);
  } // modifyPersistentSession

  public String[] deleteSubscription(String userId, String serviceName, String subscriptionName) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    return _delegate.deleteSubscription(userId, serviceName, subscriptionName);
  } // deleteSubscription

  public void addScheduleEntry(String scheduleId, ScheduledTime whenToExecute, ActionExt[] actions) throws UnknownUserException, SAEException
{
    _delegate.addScheduleEntry(scheduleId, whenToExecute, actions);
  } // addScheduleEntry

  public void setPersistentSession(String userId, String serviceName, Attr[] sessionAttributes) throws UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.setPersistentSession(userId, serviceName, sessionAttributes);
  } // setPersistentSession

  public Action[] getOneTimeScheduleEntryActions(long date) throws UnknownUserException, SAEException
{
    return _delegate.getOneTimeScheduleEntryActions(date);
  } // getOneTimeScheduleEntryActions

  public void deleteOneTimeScheduleEntries(long fromDate, long toDate) throws UnknownUserException, SAEException
{
    _delegate.deleteOneTimeScheduleEntries(fromDate, toDate);
  } // deleteOneTimeScheduleEntries

  /**
   * This is the background variant of deactivateServiceReason and carries the same reason code
   * through unchanged.
   */
  public void deactivateServiceBackgroundReason(String userId, String serviceName, int reason) throws ServiceAuthenticationException, UnknownSubscriptionException, UnknownUserException, SAEException, NonUniqueUserException, UnknownServiceException
{
    _delegate.deactivateServiceBackgroundReason(userId, serviceName, reason);
  } // deactivateServiceBackgroundReason

  public void revokePublicIp() throws UnknownUserException, SAEException
{
    _delegate.revokePublicIp();
  } // revokePublicIp

  /**
   * The two Select arguments are passed in their received order, so swapping select and select2
   * would change what the delegate reads.
   */
  public ReadResult read(Select select, Select select2, String[] attributesIds) throws UnknownUserException, NonUniqueUserException, SAEException
{
    return _delegate.read(select, select2, attributesIds);
  } // read

} // class SubscriberPOATie
