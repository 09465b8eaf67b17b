/*
 * Dispatches incoming Subscriber CORBA requests for the server side. The ORB hands each request to
 * _invoke with an operation name, and a static name-to-index table turns that name into a switch
 * case. Each case unmarshals the arguments from the request stream and calls the matching
 * SubscriberOperations method, which a concrete subclass must supply because this class is
 * abstract. The case then marshals the result or a declared user exception into the reply. The
 * constructor records the repository id that _all_interfaces reports, and the two _this methods
 * return a typed object reference for the servant. The name table is filled once when the class
 * loads, is only read afterwards, and is shared by all instances.
 */
package net.jalnero.smgt.sae.sae;

/**
 * The class supplies only the request plumbing, so a subclass must implement every
 * SubscriberOperations method, and _invoke reaches them through this. Extending Servant lets an
 * instance be activated in a POA, and implementing InvokeHandler is how the ORB delivers requests
 * to _invoke.
 */
public abstract class SubscriberPOA extends org.omg.PortableServer.Servant
                      implements org.omg.CORBA.portable.InvokeHandler, SubscriberOperations
{
  // constructor
  public SubscriberPOA ()
  {
    // Servant's own setup runs first. this_() then fills ids, so the repository id is in place
    // before the servant can be activated or asked for its interfaces.
    super();
    this_();
  } // ctor

  // this()
  private void this_() {
    // This array holds the single repository id, in the IDL:name:version form. _all_interfaces
    // returns it, and the default _is_a of a Servant answers type checks from that list, so this
    // exact string decides whether a client may treat the reference as a Subscriber. A new array
    // is built for each instance.
    ids = new String[] {"IDL:smgt.jalnero.net/sae/Subscriber:1.0"};
  } // this_

  // _this()
  public Subscriber _this() {
    // _this_object() gets this servant's reference from its delegate, which exists only once the
    // servant is tied to an ORB, for example while it is serving a request or after it has been
    // activated. SubscriberHelper.narrow turns the generic org.omg.CORBA.Object into the typed
    // Subscriber reference.
    return SubscriberHelper.narrow(super._this_object());
  } // _this

  /**
   * Use this overload before the servant is tied to an ORB. Passing orb makes _this_object
   * associate the servant with that ORB first, which lets it be activated implicitly in its
   * default POA where that POA's policies allow it. The reference is then narrowed as in the
   * no-argument form.
   */
  public Subscriber _this(org.omg.CORBA.ORB orb) {
    return SubscriberHelper.narrow(super._this_object(orb));
  } // _this

  // private static Hash
  private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();

  // initialize Hash with operations
  static
  {
    // Each key is an operation name exactly as a client sends it in the request, and each value is
    // the case label in _invoke that handles it, so keys and labels must change together. Indices
    // run from 0 to 43 with no gaps, giving 44 operations, and their order carries no meaning of
    // its own. The table is static and filled during class initialization, so it is complete
    // before any instance can run _invoke, and it is never written again.
    m_opsHash.put("updateScheduleEntry", new java.lang.Integer(0));
    m_opsHash.put("modifyServiceSession", new java.lang.Integer(1));
    m_opsHash.put("getOneTimeScheduleEntryEventDates", new java.lang.Integer(2));
    m_opsHash.put("fragmentReactivating", new java.lang.Integer(3));
    m_opsHash.put("getUsage", new java.lang.Integer(4));
    m_opsHash.put("deletePersistentSession", new java.lang.Integer(5));
    m_opsHash.put("grantPublicIpAttr", new java.lang.Integer(6));
    m_opsHash.put("addSubscription", new java.lang.Integer(7));
    m_opsHash.put("getScheduleEntriesByIds", new java.lang.Integer(8));
    m_opsHash.put("addOneTimeScheduleEntry", new java.lang.Integer(9));
    m_opsHash.put("setSessionVolumeQuota", new java.lang.Integer(10));
    m_opsHash.put("deleteScheduleEntry", new java.lang.Integer(11));
    m_opsHash.put("addSubscriptionAttributes", new java.lang.Integer(12));
    m_opsHash.put("deactivateService", new java.lang.Integer(13));
    m_opsHash.put("fragmentDown", new java.lang.Integer(14));
    m_opsHash.put("deactivateServiceBackground", new java.lang.Integer(15));
    m_opsHash.put("updateOneTimeScheduleEntryActions", new java.lang.Integer(16));
    m_opsHash.put("readSubscriber", new java.lang.Integer(17));
    m_opsHash.put("activateServiceBackground", new java.lang.Integer(18));
    m_opsHash.put("activateServiceSession", new java.lang.Integer(19));
    m_opsHash.put("setSessionTimeout", new java.lang.Integer(20));
    m_opsHash.put("updateServiceSessionTimeout", new java.lang.Integer(21));
    m_opsHash.put("getScheduleEntryById", new java.lang.Integer(22));
    m_opsHash.put("activateService", new java.lang.Integer(23));
    m_opsHash.put("updateSessionTimeout", new java.lang.Integer(24));
    m_opsHash.put("login", new java.lang.Integer(25));
    m_opsHash.put("getScheduleEntryIds", new java.lang.Integer(26));
    m_opsHash.put("disconnect", new java.lang.Integer(27));
    m_opsHash.put("logout", new java.lang.Integer(28));
    m_opsHash.put("readSubscription", new java.lang.Integer(29));
    m_opsHash.put("readService", new java.lang.Integer(30));
    m_opsHash.put("setInterimTime", new java.lang.Integer(31));
    m_opsHash.put("grantPublicIp", new java.lang.Integer(32));
    m_opsHash.put("setActivationTrigger", new java.lang.Integer(33));
    m_opsHash.put("deactivateServiceReason", new java.lang.Integer(34));
    m_opsHash.put("modifyPersistentSession", new java.lang.Integer(35));
    m_opsHash.put("deleteSubscription", new java.lang.Integer(36));
    m_opsHash.put("addScheduleEntry", new java.lang.Integer(37));
    m_opsHash.put("setPersistentSession", new java.lang.Integer(38));
    m_opsHash.put("getOneTimeScheduleEntryActions", new java.lang.Integer(39));
    m_opsHash.put("deleteOneTimeScheduleEntries", new java.lang.Integer(40));
    m_opsHash.put("deactivateServiceBackgroundReason", new java.lang.Integer(41));
    m_opsHash.put("revokePublicIp", new java.lang.Integer(42));
    // read takes the last index. Adding an operation means adding a key here with the next free
    // index, 44, and a case with the same number in _invoke. An index that has no matching case
    // falls out of the switch, and _invoke then returns null.
    m_opsHash.put("read", new java.lang.Integer(43));
  } // static block


  // invoke method
  public org.omg.CORBA.portable.OutputStream _invoke(String method,
                                                     org.omg.CORBA.portable.InputStream _in,
                                                     org.omg.CORBA.portable.ResponseHandler handler)
                                              throws org.omg.CORBA.SystemException
  {
    // This stays null only when the switch matches no case. Every case assigns it before its
    // break, either with a normal reply or with an exception reply when a declared exception was
    // caught.
    org.omg.CORBA.portable.OutputStream _out = null;

    // get the hash value for dispatching the method
    java.lang.Integer opsValue = (java.lang.Integer)m_opsHash.get(method);

    // The Hashtable lookup is exact and case-sensitive, so an unknown name, or a name with
    // different case such as "Login", yields null. The request then fails with the standard
    // BAD_OPERATION system exception, which carries the name and propagates to the ORB instead of
    // becoming a reply here.
    if (null == opsValue)
      throw new org.omg.CORBA.BAD_OPERATION(method + " not found");

    // Every case follows the same steps. It reads the arguments from _in in exactly the order the
    // client marshalled them, because the stream carries no field names and a misordered read
    // would misinterpret the bytes. It then calls createReply, runs the operation, and writes any
    // result after the reply header. Declared user exceptions are caught and the reply is replaced
    // by an exception reply. Anything else, such as a SystemException or a runtime error,
    // propagates out of _invoke to the ORB.
    switch(opsValue.intValue())
    {
      // This case reads a string id, then a ScheduledTime, then an ActionExt sequence, all before
      // any reply exists. A malformed argument therefore surfaces as an exception from the read,
      // and no reply is created here. The operation returns nothing, so a successful reply carries
      // only its header.
      case 0: // updateScheduleEntry
       {
         try {
             String startId = _in.read_string();
             ScheduledTime whenToRun = ScheduledTimeHelper.read(_in);
             net.jalnero.smgt.sae.sae.ActionExt action[] = ActionExtSeqHelper.read(_in);
             // createReply comes before the call. If updateScheduleEntry throws, this stream is
             // dropped: the catch overwrites _out with an exception reply, and only that stream is
             // returned.
             _out = handler.createReply();
             this.updateScheduleEntry(startId, whenToRun, action);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             // Each catch creates a fresh exception reply and lets the exception's helper marshal
             // it, including its repository id, so the client can map it back to the same
             // exception type. Only the types caught in a case reach clients as user exceptions.
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      // The break after each block stops fall-through into the next case. Without it, the next
      // case would read further arguments from an already consumed stream and create a second
      // reply.
      break;

      // Java rejects a catch for a subclass placed after a catch for its superclass. Since
      // SAEException is caught here before NonUniqueUserException and UnknownServiceException,
      // neither of those can be a subclass of SAEException. The first matching clause wins, so
      // reordering catches only changes which helper writes the reply when the types are related.
      case 1: // modifyServiceSession
       {
         try {
             // The name is plural, but the value is a single string on the wire, and this layer
             // passes it to the operation unparsed.
             String sessionIds = _in.read_string();
             String username = _in.read_string();
             // An Attr sequence is length-prefixed on the wire, and the helper reads that length
             // before reading the elements. The Attr sequence comes last, after the two strings,
             // because it is read last.
             net.jalnero.smgt.sae.sae.Attr attrs[] = AttrSeqHelper.read(_in);
             _out = handler.createReply();
             this.modifyServiceSession(sessionIds, username, attrs);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.OverloadException ex )
           {
             _out = handler.createExceptionReply();
             OverloadExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceSessionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceSessionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // Both bounds are CORBA long long values, which map to Java long with no narrowing. The
      // start is read before the end. The long long sequence result is written by
      // LongLongSeqHelper only after the call returns, so a call that throws writes nothing to the
      // normal reply.
      case 2: // getOneTimeScheduleEntryEventDates
       {
         try {
             long startTime = _in.read_longlong();
             long endTime = _in.read_longlong();
             _out = handler.createReply();
             LongLongSeqHelper.write(_out, this.getOneTimeScheduleEntryEventDates(startTime, endTime));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The three strings are read in the order session id, user name, service name. All three are
      // strings, so a client that swaps two of them causes no wire-level error, but the operation
      // receives the wrong values.
      case 3: // fragmentReactivating
       {
         try {
             String sessionId = _in.read_string();
             String username = _in.read_string();
             String serviceName = _in.read_string();
             _out = handler.createReply();
             this.fragmentReactivating(sessionId, username, serviceName);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceSessionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceSessionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // getUsage takes a Select and returns a sequence of Attr sequences, a two-level array, which
      // AttrSeqSeqHelper writes after the call.
      case 4: // getUsage
       {
         try {
             net.jalnero.smgt.sae.sae.Select toRetrieve = SelectHelper.read(_in);
             _out = handler.createReply();
             AttrSeqSeqHelper.write(_out, this.getUsage(toRetrieve));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.OverloadException ex )
           {
             // OverloadException is declared only by modifyServiceSession, getUsage,
             // activateServiceBackground, activateServiceSession and activateService, so only
             // those cases catch it.
             _out = handler.createExceptionReply();
             OverloadExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The service name is read before the user name here, the reverse of setSessionVolumeQuota
      // and setPersistentSession, which read the user name first. Clients and the implementation
      // must follow each operation's own order.
      case 5: // deletePersistentSession
       {
         try {
             String serviceName = _in.read_string();
             String username = _in.read_string();
             _out = handler.createReply();
             this.deletePersistentSession(serviceName, username);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case reads the same session id and user name as grantPublicIp (case 32), followed by
      // a DhcpAttribute sequence, and it catches the same three exceptions.
      case 6: // grantPublicIpAttr
       {
         try {
             String sessionId = _in.read_string();
             String username = _in.read_string();
             net.jalnero.smgt.sae.sae.DhcpAttribute attrs[] = DhcpAttributesHelper.read(_in);
             _out = handler.createReply();
             this.grantPublicIpAttr(sessionId, username, attrs);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The result is a string sequence written by WStringSeqHelper. addSubscriptionAttributes and
      // deleteSubscription use the same helper, so all three operations share one result encoding.
      case 7: // addSubscription
       {
         try {
             String username = _in.read_string();
             String attrName = _in.read_string();
             String attrValue = _in.read_string();
             _out = handler.createReply();
             WStringSeqHelper.write(_out, this.addSubscription(username, attrName, attrValue));
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // A sequence of schedule-entry ids goes in and a ScheduleEntry sequence comes out.
      // getScheduleEntryIds writes its result with the same ScheduleEntryIdSeqHelper, so ids
      // returned by that call have the type this one reads.
      case 8: // getScheduleEntriesByIds
       {
         try {
             String ids[] = ScheduleEntryIdSeqHelper.read(_in);
             _out = handler.createReply();
             ScheduleEntrySeqHelper.write(_out, this.getScheduleEntriesByIds(ids));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case uses Action and ActionSeqHelper, while addScheduleEntry and updateScheduleEntry
      // use ActionExt. The one-time entry operations (cases 9, 16 and 39) identify an entry by a
      // 64-bit time value, not a string id.
      case 9: // addOneTimeScheduleEntry
       {
         try {
             long when = _in.read_longlong();
             net.jalnero.smgt.sae.sae.Action action[] = ActionSeqHelper.read(_in);
             _out = handler.createReply();
             this.addOneTimeScheduleEntry(when, action);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The quota arrives as a string, not a number. This layer only copies it, so any parsing or
      // range checking happens in setSessionVolumeQuota.
      case 10: // setSessionVolumeQuota
       {
         try {
             String username = _in.read_string();
             String serviceName = _in.read_string();
             String volQuota = _in.read_string();
             _out = handler.createReply();
             this.setSessionVolumeQuota(username, serviceName, volQuota);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case reads one string and writes no result, so a successful reply is just the header.
      case 11: // deleteScheduleEntry
       {
         try {
             String id = _in.read_string();
             _out = handler.createReply();
             this.deleteScheduleEntry(id);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The arguments are three strings followed by an Attr sequence, and the sequence must come
      // last on the wire because it is read last.
      case 12: // addSubscriptionAttributes
       {
         try {
             String username = _in.read_string();
             String subscriptionName = _in.read_string();
             String service = _in.read_string();
             net.jalnero.smgt.sae.sae.Attr extraAttrs[] = AttrSeqHelper.read(_in);
             _out = handler.createReply();
             WStringSeqHelper.write(_out, this.addSubscriptionAttributes(username, subscriptionName, service, extraAttrs));
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // deactivateService, deactivateServiceBackground (15) and their Reason variants (34 and 41)
      // read the same two leading strings and catch the same six exceptions. The Reason variants
      // only add a reason read with read_long.
      case 13: // deactivateService
       {
         try {
             String sessionId = _in.read_string();
             String username = _in.read_string();
             _out = handler.createReply();
             this.deactivateService(sessionId, username);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case reads the same three strings in the same order and catches the same six
      // exceptions as fragmentReactivating (case 3); only the method called differs.
      case 14: // fragmentDown
       {
         try {
             String sessionId = _in.read_string();
             String username = _in.read_string();
             String serviceName = _in.read_string();
             _out = handler.createReply();
             this.fragmentDown(sessionId, username, serviceName);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceSessionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceSessionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      case 15: // deactivateServiceBackground
       {
         try {
             String serviceSessionId = _in.read_string();
             String username = _in.read_string();
             _out = handler.createReply();
             this.deactivateServiceBackground(serviceSessionId, username);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The wire layout is the same as addOneTimeScheduleEntry (case 9): a long long time followed
      // by an Action sequence.
      case 16: // updateOneTimeScheduleEntryActions
       {
         try {
             long when = _in.read_longlong();
             net.jalnero.smgt.sae.sae.Action actions[] = ActionSeqHelper.read(_in);
             _out = handler.createReply();
             this.updateOneTimeScheduleEntryActions(when, actions);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The requested attribute names arrive as a string sequence. The answer is one flat Attr
      // sequence, unlike readSubscription and readService, which return nested sequences.
      case 17: // readSubscriber
       {
         try {
             String attrNames[] = StringSeqHelper.read(_in);
             _out = handler.createReply();
             AttrSeqHelper.write(_out, this.readSubscriber(attrNames));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // activateServiceBackground, activateServiceSession (19) and activateService (23) read the
      // same service name, user name and Attr sequence and catch the same seven exceptions. They
      // differ only in the method called and in case 19 also writing a string result.
      case 18: // activateServiceBackground
       {
         try {
             String serviceName = _in.read_string();
             String username = _in.read_string();
             net.jalnero.smgt.sae.sae.Attr attrs[] = AttrSeqHelper.read(_in);
             _out = handler.createReply();
             this.activateServiceBackground(serviceName, username, attrs);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.OverloadException ex )
           {
             _out = handler.createExceptionReply();
             OverloadExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      case 19: // activateServiceSession
       {
         try {
             String serviceName = _in.read_string();
             String username = _in.read_string();
             net.jalnero.smgt.sae.sae.Attr attrs[] = AttrSeqHelper.read(_in);
             _out = handler.createReply();
             // The result is a plain string, so it is written with write_string directly and needs
             // no helper. The write happens only after activateServiceSession returns.
             _out.write_string(this.activateServiceSession(serviceName, username, attrs));
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.OverloadException ex )
           {
             _out = handler.createExceptionReply();
             OverloadExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // An IDL unsigned long is carried in a Java int, so values from 2147483648 to 4294967295
      // arrive negative; for example, 4294967295 reads as -1. setSessionTimeout receives the raw
      // int, and any unsigned reading of it is left to the operation.
      case 20: // setSessionTimeout
       {
         try {
             int timeout = _in.read_ulong();
             _out = handler.createReply();
             this.setSessionTimeout(timeout);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
       }
      break;

      case 21: // updateServiceSessionTimeout
       {
         try {
             String sessionIds = _in.read_string();
             String username = _in.read_string();
             // The timeout is again an unsigned long in an int, read last, after both strings. A
             // timeout of 3000000000 would arrive as 3000000000 - 4294967296 = -1294967296.
             int timeout = _in.read_ulong();
             _out = handler.createReply();
             this.updateServiceSessionTimeout(sessionIds, username, timeout);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case returns a single ScheduleEntry and is the one-item counterpart of
      // getScheduleEntriesByIds (case 8).
      case 22: // getScheduleEntryById
       {
         try {
             String id = _in.read_string();
             _out = handler.createReply();
             ScheduleEntryHelper.write(_out, this.getScheduleEntryById(id));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      case 23: // activateService
       {
         try {
             String serviceName = _in.read_string();
             String username = _in.read_string();
             net.jalnero.smgt.sae.sae.Attr attrs[] = AttrSeqHelper.read(_in);
             _out = handler.createReply();
             this.activateService(serviceName, username, attrs);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.OverloadException ex )
           {
             _out = handler.createExceptionReply();
             OverloadExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The layout and caught exceptions are the same as setSessionTimeout (case 20): one unsigned
      // long read into an int.
      case 24: // updateSessionTimeout
       {
         try {
             int timeout = _in.read_ulong();
             _out = handler.createReply();
             this.updateSessionTimeout(timeout);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
       }
      break;

      // login is the only operation that declares LoginException and the only case that does not
      // catch UnknownUserException. The user name and password are read as plain strings, in that
      // order.
      case 25: // login
       {
         try {
             String username = _in.read_string();
             String password = _in.read_string();
             _out = handler.createReply();
             // The boolean result is written as a single CORBA boolean straight onto the reply
             // stream.
             _out.write_boolean(this.login(username, password));
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.LoginException ex )
           {
             _out = handler.createExceptionReply();
             LoginExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case reads the same two long long bounds as getOneTimeScheduleEntryEventDates (case
      // 2). The start is read first, so clients must send the start before the end.
      case 26: // getScheduleEntryIds
       {
         try {
             long startTime = _in.read_longlong();
             long endTime = _in.read_longlong();
             _out = handler.createReply();
             ScheduleEntryIdSeqHelper.write(_out, this.getScheduleEntryIds(startTime, endTime));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // There are no arguments to read, so the reply is created at once. disconnect is the only
      // operation that declares UnsupportedException.
      case 27: // disconnect
       {
         try {
             _out = handler.createReply();
             this.disconnect();
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnsupportedException ex )
           {
             _out = handler.createExceptionReply();
             UnsupportedExceptionHelper.write( _out, ex );
           }
       }
      break;

      // logout also takes no arguments. It catches only UnknownUserException and SAEException,
      // fewer than disconnect.
      case 28: // logout
       {
         try {
             _out = handler.createReply();
             this.logout();
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // readSubscription, readService (30) and getUsage (4) all take a Select and return nested
      // Attr sequences. readSubscription and readService catch the same three exceptions, and
      // getUsage also catches OverloadException.
      case 29: // readSubscription
       {
         try {
             net.jalnero.smgt.sae.sae.Select toRetrieve = SelectHelper.read(_in);
             _out = handler.createReply();
             AttrSeqSeqHelper.write(_out, this.readSubscription(toRetrieve));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      case 30: // readService
       {
         try {
             net.jalnero.smgt.sae.sae.Select toRetrieve = SelectHelper.read(_in);
             _out = handler.createReply();
             AttrSeqSeqHelper.write(_out, this.readService(toRetrieve));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case reads the id and user name strings first, then defaultTime, another unsigned
      // long mapped to int with the same wrap above 2147483647.
      case 31: // setInterimTime
       {
         try {
             String id = _in.read_string();
             String username = _in.read_string();
             int defaultTime = _in.read_ulong();
             _out = handler.createReply();
             this.setInterimTime(id, username, defaultTime);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // grantPublicIp takes no attribute sequence; grantPublicIpAttr (case 6) is the same call
      // with DhcpAttribute values added.
      case 32: // grantPublicIp
       {
         try {
             String sessionId = _in.read_string();
             String username = _in.read_string();
             _out = handler.createReply();
             this.grantPublicIp(sessionId, username);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case reads a subscription name and then a service name. It takes no user name
      // argument, yet it still catches UnknownUserException and NonUniqueUserException.
      case 33: // setActivationTrigger
       {
         try {
             String subscriptionName = _in.read_string();
             String serviceName = _in.read_string();
             _out = handler.createReply();
             this.setActivationTrigger(subscriptionName, serviceName);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      case 34: // deactivateServiceReason
       {
         try {
             String sessionId = _in.read_string();
             String username = _in.read_string();
             // reason is a signed IDL long read with read_long, so every int value, including
             // negatives, passes through unchanged, unlike the unsigned timeouts.
             int reason = _in.read_long();
             _out = handler.createReply();
             this.deactivateServiceReason(sessionId, username, reason);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The third argument is a single CORBA boolean read with read_boolean, after the service
      // name and user name.
      case 35: // modifyPersistentSession
       {
         try {
             String serviceName = _in.read_string();
             String username = _in.read_string();
             boolean functioning = _in.read_boolean();
             _out = handler.createReply();
             this.modifyPersistentSession(serviceName, username, functioning);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The arguments are read in the order subscription name, user name, service.
      // addSubscriptionAttributes (case 12) reads the user name first, so the two operations do
      // not share a layout even though both return a string sequence.
      case 36: // deleteSubscription
       {
         try {
             String subscriptionName = _in.read_string();
             String username = _in.read_string();
             String service = _in.read_string();
             _out = handler.createReply();
             WStringSeqHelper.write(_out, this.deleteSubscription(subscriptionName, username, service));
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The wire layout and caught exceptions are the same as updateScheduleEntry (case 0): a
      // string id, a ScheduledTime and an ActionExt sequence.
      case 37: // addScheduleEntry
       {
         try {
             String startId = _in.read_string();
             ScheduledTime whenToRun = ScheduledTimeHelper.read(_in);
             net.jalnero.smgt.sae.sae.ActionExt action[] = ActionExtSeqHelper.read(_in);
             _out = handler.createReply();
             this.addScheduleEntry(startId, whenToRun, action);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The user name comes first here, then the service name, then the attributes. The related
      // deletePersistentSession (case 5) reads the service name first.
      case 38: // setPersistentSession
       {
         try {
             String username = _in.read_string();
             String serviceName = _in.read_string();
             net.jalnero.smgt.sae.sae.Attr attrs[] = AttrSeqHelper.read(_in);
             _out = handler.createReply();
             this.setPersistentSession(username, serviceName, attrs);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // The result is an Action sequence written by ActionSeqHelper, the same type that
      // addOneTimeScheduleEntry and updateOneTimeScheduleEntryActions read.
      case 39: // getOneTimeScheduleEntryActions
       {
         try {
             long when = _in.read_longlong();
             _out = handler.createReply();
             ActionSeqHelper.write(_out, this.getOneTimeScheduleEntryActions(when));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case takes a start and end time rather than a single time, reads the start first, and
      // writes no result.
      case 40: // deleteOneTimeScheduleEntries
       {
         try {
             long startTime = _in.read_longlong();
             long endTime = _in.read_longlong();
             _out = handler.createReply();
             this.deleteOneTimeScheduleEntries(startTime, endTime);
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      case 41: // deactivateServiceBackgroundReason
       {
         try {
             String serviceSessionId = _in.read_string();
             String username = _in.read_string();
             int reason = _in.read_long();
             _out = handler.createReply();
             this.deactivateServiceBackgroundReason(serviceSessionId, username, reason);
           }
         catch ( net.jalnero.smgt.sae.sae.ServiceAuthenticationException ex )
           {
             _out = handler.createExceptionReply();
             ServiceAuthenticationExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownSubscriptionException ex )
           {
             _out = handler.createExceptionReply();
             UnknownSubscriptionExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownServiceException ex )
           {
             _out = handler.createExceptionReply();
             UnknownServiceExceptionHelper.write( _out, ex );
           }
       }
      break;

      // revokePublicIp takes no arguments, unlike grantPublicIp, which reads a session id and user
      // name. It catches only UnknownUserException and SAEException.
      case 42: // revokePublicIp
       {
         try {
             _out = handler.createReply();
             this.revokePublicIp();
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

      // This case reads the most arguments of any case: two Select values back to back, then a
      // string sequence of service names. Both Select values are read by the same helper, so only
      // their position tells the subscriber selection from the subscriber-in-service selection.
      // The result is a single ReadResult value.
      case 43: // read
       {
         try {
             net.jalnero.smgt.sae.sae.Select subscriberSelect = SelectHelper.read(_in);
             net.jalnero.smgt.sae.sae.Select subscriberInServiceSelect = SelectHelper.read(_in);
             String services[] = StringSeqHelper.read(_in);
             _out = handler.createReply();
             ReadResultHelper.write(_out, this.read(subscriberSelect, subscriberInServiceSelect, services));
           }
         catch ( net.jalnero.smgt.sae.sae.UnknownUserException ex )
           {
             _out = handler.createExceptionReply();
             UnknownUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.NonUniqueUserException ex )
           {
             _out = handler.createExceptionReply();
             NonUniqueUserExceptionHelper.write( _out, ex );
           }
         catch ( net.jalnero.smgt.sae.sae.SAEException ex )
           {
             _out = handler.createExceptionReply();
             SAEExceptionHelper.write( _out, ex );
           }
       }
      break;

    }
    // This is the normal or the exception reply stream of the case that ran, for the ORB to send.
    // It is null only when no case matched.
    return _out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private String[] ids;

  /**
   * Both the POA and the object id are ignored, so every object this servant incarnates reports
   * the same single repository id set in this_(). The field itself is returned, not a copy.
   */
  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
  {
    return ids;
  } // _all_interfaces

} // class SubscriberPOA
