/*
 * Server-side CORBA dispatch for the Subscriber interface: the ORB passes each incoming request to
 * _invoke with its operation name and a stream of marshalled arguments, and a concrete subclass
 * supplies the actual SubscriberOperations methods. _invoke turns the name into a number through
 * the static operationNumbers table, reads the arguments in the fixed order the caller wrote them,
 * creates a normal reply, calls the abstract operation on this, and writes any result into that
 * reply. When the operation throws one of the user exceptions listed for its case, the reply is
 * replaced by an exception reply carrying that exception, written by its helper. The name table
 * and the switch labels share one numbering, and repositoryIds, filled by the constructor, is what
 * _all_interfaces reports to the POA.
 */
package net.jalnero.smgt.sae.sae;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Abstract because none of the SubscriberOperations methods are implemented here; a concrete
 * servant extends this class, provides those methods and is activated in a POA so that requests
 * reach _invoke. Extending Servant supplies the POA-facing hooks such as _this_object and
 * _all_interfaces, while InvokeHandler is the interface through which the ORB hands over each
 * request.
 */
public abstract class SubscriberPOA extends Servant implements InvokeHandler, SubscriberOperations {
    /**
     * Maps every IDL operation name to the int used as its case label in _invoke. Being static, it
     * is filled once when the class loads and shared by all instances and all request threads;
     * Hashtable methods are synchronized, and after the static block it is only read.
     */
    private static final Hashtable operationNumbers = new Hashtable();
    /**
     * Set by the constructor through initRepositoryIds and handed out unchanged by
     * _all_interfaces; it is null only until the constructor body has run.
     */
    private String[] repositoryIds;

    static {
        // Each number here must equal a case label in _invoke, for example "login" maps to 25 and
        // case 25 reads password then username. Adding an operation needs a new put with an unused
        // number plus a case with the same label; a name missing from this table makes _invoke
        // throw BAD_OPERATION even if a case exists. Keys are compared exactly, letter case
        // included, with the operation name carried by the request.
        operationNumbers.put("updateScheduleEntry", new Integer(0));
        operationNumbers.put("modifyServiceSession", new Integer(1));
        operationNumbers.put("getOneTimeScheduleEntryEventDates", new Integer(2));
        operationNumbers.put("fragmentReactivating", new Integer(3));
        operationNumbers.put("getUsage", new Integer(4));
        operationNumbers.put("deletePersistentSession", new Integer(5));
        operationNumbers.put("grantPublicIpAttr", new Integer(6));
        operationNumbers.put("addSubscription", new Integer(7));
        operationNumbers.put("getScheduleEntriesByIds", new Integer(8));
        operationNumbers.put("addOneTimeScheduleEntry", new Integer(9));
        operationNumbers.put("setSessionVolumeQuota", new Integer(10));
        operationNumbers.put("deleteScheduleEntry", new Integer(11));
        operationNumbers.put("addSubscriptionAttributes", new Integer(12));
        operationNumbers.put("deactivateService", new Integer(13));
        operationNumbers.put("fragmentDown", new Integer(14));
        operationNumbers.put("deactivateServiceBackground", new Integer(15));
        operationNumbers.put("updateOneTimeScheduleEntryActions", new Integer(16));
        operationNumbers.put("readSubscriber", new Integer(17));
        operationNumbers.put("activateServiceBackground", new Integer(18));
        operationNumbers.put("activateServiceSession", new Integer(19));
        operationNumbers.put("setSessionTimeout", new Integer(20));
        operationNumbers.put("updateServiceSessionTimeout", new Integer(21));
        operationNumbers.put("getScheduleEntryById", new Integer(22));
        operationNumbers.put("activateService", new Integer(23));
        operationNumbers.put("updateSessionTimeout", new Integer(24));
        operationNumbers.put("login", new Integer(25));
        operationNumbers.put("getScheduleEntryIds", new Integer(26));
        operationNumbers.put("disconnect", new Integer(27));
        operationNumbers.put("logout", new Integer(28));
        operationNumbers.put("readSubscription", new Integer(29));
        operationNumbers.put("readService", new Integer(30));
        operationNumbers.put("setInterimTime", new Integer(31));
        operationNumbers.put("grantPublicIp", new Integer(32));
        operationNumbers.put("setActivationTrigger", new Integer(33));
        operationNumbers.put("deactivateServiceReason", new Integer(34));
        operationNumbers.put("modifyPersistentSession", new Integer(35));
        operationNumbers.put("deleteSubscription", new Integer(36));
        operationNumbers.put("addScheduleEntry", new Integer(37));
        operationNumbers.put("setPersistentSession", new Integer(38));
        operationNumbers.put("getOneTimeScheduleEntryActions", new Integer(39));
        operationNumbers.put("deleteOneTimeScheduleEntries", new Integer(40));
        operationNumbers.put("deactivateServiceBackgroundReason", new Integer(41));
        operationNumbers.put("revokePublicIp", new Integer(42));
        // This last entry brings the table to 44 names numbered 0 through 43 with no gaps or
        // repeats, and the switch in _invoke has one case for each of those numbers.
        operationNumbers.put("read", new Integer(43));
    }

    /**
     * Gives a typed reference to the CORBA object this servant incarnates: _this_object() from the
     * Servant base class yields a generic object reference, and SubscriberHelper.narrow turns it
     * into a Subscriber so callers can use the remote interface directly.
     */
    public Subscriber _this() {
        return SubscriberHelper.narrow(_this_object());
    }

    /**
     * Same as _this(), but hands an explicit ORB to _this_object so the base class obtains the
     * reference through that ORB rather than through one already tied to this servant.
     */
    public Subscriber _this(ORB orb) {
        return SubscriberHelper.narrow(_this_object(orb));
    }

    /**
     * Called by the ORB once per request; returns the stream the ORB sends back as the answer. The
     * input stream carries argument values with no names or tags, so each case must read exactly
     * the types, in exactly the order, that the calling stub wrote them; a mismatch shifts every
     * later value.
     */
    public OutputStream _invoke(String operation, InputStream input, ResponseHandler handler) throws SystemException {
        // Every case assigns this, either from createReply before the operation runs or from
        // createExceptionReply inside a catch, so the value returned below is whichever was
        // assigned last.
        OutputStream reply = null;

        // Exact lookup by operation name; a null result means the name is not in the table.
        Integer operationNumber = (Integer) operationNumbers.get(operation);

        // An unknown name raises the CORBA system exception BAD_OPERATION, with the name in its
        // message, before any argument is read or any reply is created.
        if (operationNumber == null) {
            throw new BAD_OPERATION(operation + " not found");
        }

        // Every case follows one shape: read arguments, createReply, call the operation on this,
        // then write the result if there is one. Because the normal reply is created before the
        // call, a caught user exception makes the catch overwrite reply with an exception reply
        // and the first one is dropped; results are written only after the call returns, so a
        // failed call leaves nothing half-written. Exceptions not listed in a case, including a
        // SystemException thrown while reading arguments, are not caught and leave _invoke.
        switch (operationNumber.intValue()) {

            // Reads the entry id string, a ScheduledTime struct and an ActionExt sequence; the
            // operation returns nothing, so success sends the empty normal reply. This is the same
            // wire layout as addScheduleEntry in case 37, so the two differ only in which
            // operation is called.
            case 0:  // updateScheduleEntry
            {
                try {
                    String schedEntryId = input.read_string();
                    ScheduledTime scheduledTime = ScheduledTimeHelper.read(input);
                    ActionExt[] actionExtSeq = ActionExtSeqHelper.read(input);
                    reply = handler.createReply();
                    this.updateScheduleEntry(schedEntryId, scheduledTime, actionExtSeq);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads a subscriber id and a login id as two strings, then an Attr sequence. Its
            // catch list of eight user exception types is the longest in this switch; each catch
            // builds an exception reply and marshals the exception through its own helper, so the
            // client receives that exception instead of a normal reply.
            case 1:  // modifyServiceSession
            {
                try {
                    String subsId = input.read_string();
                    String loginId = input.read_string();
                    Attr[] attr = AttrSeqHelper.read(input);
                    reply = handler.createReply();
                    this.modifyServiceSession(subsId, loginId, attr);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (OverloadException e) {
                    reply = handler.createExceptionReply();
                    OverloadExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceSessionException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceSessionExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads two 64-bit bounds, begin first and end second, and writes the returned long
            // array with LongLongSeqHelper. getScheduleEntryIds (case 26) and
            // deleteOneTimeScheduleEntries (case 40) take the same two bounds in the same order.
            case 2:  // getOneTimeScheduleEntryEventDates
            {
                try {
                    long dateBegin = input.read_longlong();
                    long dateEnd = input.read_longlong();
                    reply = handler.createReply();
                    long setSeqResult[] = this.getOneTimeScheduleEntryEventDates(dateBegin, dateEnd);
                    LongLongSeqHelper.write(reply, setSeqResult);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads three strings in the order fragment type, subscriber id, selection value.
            // Since all three share one type, a caller that sends them in another order is not
            // rejected while reading; the values simply reach the wrong parameters. fragmentDown
            // in case 14 has the same layout with a reason string last.
            case 3:  // fragmentReactivating
            {
                try {
                    String subsFrType = input.read_string();
                    String subsId = input.read_string();
                    String bAddrSelectVal = input.read_string();
                    reply = handler.createReply();
                    this.fragmentReactivating(subsFrType, subsId, bAddrSelectVal);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceSessionException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceSessionExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads a single Select struct and writes the two-level Attr array with
            // AttrSeqSeqHelper; readSubscription (29) and readService (30) share this argument and
            // result shape and the UnknownUser, NonUniqueUser and SAE catches, while only this
            // case also catches OverloadException.
            case 4:  // getUsage
            {
                try {
                    Select select = SelectHelper.read(input);
                    reply = handler.createReply();
                    Attr setSeqResult[][] = this.getUsage(select);
                    AttrSeqSeqHelper.write(reply, setSeqResult);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (OverloadException e) {
                    reply = handler.createExceptionReply();
                    OverloadExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber type and value as two strings; no result is written, so success
            // sends the empty normal reply.
            case 5:  // deletePersistentSession
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    reply = handler.createReply();
                    this.deletePersistentSession(subsType, subsValue);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads two strings and then a DhcpAttribute sequence. grantPublicIp in case 32 takes
            // only the two strings; IDL does not allow overloading, so the variant with attributes
            // needs its own operation name and its own table entry.
            case 6:  // grantPublicIpAttr
            {
                try {
                    String subsFrType = input.read_string();
                    String subsId = input.read_string();
                    DhcpAttribute[] dhcpAttr = DhcpAttributesHelper.read(input);
                    reply = handler.createReply();
                    this.grantPublicIpAttr(subsFrType, subsId, dhcpAttr);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber type, subscriber value and an instance name as three strings, then
            // writes the returned String array with WStringSeqHelper. deleteSubscription in case
            // 36 has the identical argument and result layout.
            case 7:  // addSubscription
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    String instName = input.read_string();
                    reply = handler.createReply();
                    String wstringSeqResult[] = this.addSubscription(subsType, subsValue, instName);
                    WStringSeqHelper.write(reply, wstringSeqResult);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads the id list with ScheduleEntryIdSeqHelper, the same helper case 26 uses to
            // write getScheduleEntryIds results, so ids obtained there can be sent back here
            // unchanged. The returned ScheduleEntry array is written with ScheduleEntrySeqHelper.
            case 8:  // getScheduleEntriesByIds
            {
                try {
                    String wstringSeq[] = ScheduleEntryIdSeqHelper.read(input);
                    reply = handler.createReply();
                    ScheduleEntry setSeqResult[] = this.getScheduleEntriesByIds(wstringSeq);
                    ScheduleEntrySeqHelper.write(reply, setSeqResult);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads a 64-bit event date and then an Action sequence;
            // updateOneTimeScheduleEntryActions (case 16) reads the same pair, and
            // getOneTimeScheduleEntryActions (case 39) returns an Action array through the same
            // ActionSeqHelper.
            case 9:  // addOneTimeScheduleEntry
            {
                try {
                    long eventDate = input.read_longlong();
                    Action[] actionSeq = ActionSeqHelper.read(input);
                    reply = handler.createReply();
                    this.addOneTimeScheduleEntry(eventDate, actionSeq);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber id, tier and value as three strings; the quota value arrives as a
            // string, not as a numeric type, so nothing here checks its form before the operation
            // sees it.
            case 10:  // setSessionVolumeQuota
            {
                try {
                    String subsId = input.read_string();
                    String tier = input.read_string();
                    String value = input.read_string();
                    reply = handler.createReply();
                    this.setSessionVolumeQuota(subsId, tier, value);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads a single entry id string and sends the empty normal reply on success; only
            // UnknownUserException and SAEException are turned into exception replies here.
            case 11:  // deleteScheduleEntry
            {
                try {
                    String schedEntryId = input.read_string();
                    reply = handler.createReply();
                    this.deleteScheduleEntry(schedEntryId);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Same leading layout as addSubscription in case 7, with an Attr sequence read after
            // the instance name; the attributes must follow the three strings on the wire, and the
            // result is again a String array written with WStringSeqHelper.
            case 12:  // addSubscriptionAttributes
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    String instName = input.read_string();
                    Attr[] attrSeq = AttrSeqHelper.read(input);
                    reply = handler.createReply();
                    String wstringSeqResult[] = this.addSubscriptionAttributes(subsType, subsValue, instName, attrSeq);
                    WStringSeqHelper.write(reply, wstringSeqResult);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber type and value as two strings. deactivateServiceBackground in case
            // 15 has the same arguments and the same six catches; the Reason variants in cases 34
            // and 41 add a signed 32-bit code after the strings.
            case 13:  // deactivateService
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    reply = handler.createReply();
                    this.deactivateService(subsType, subsValue);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads fragment type, subscriber id and a reason, all as strings, in that order; the
            // catch list matches fragmentReactivating in case 3.
            case 14:  // fragmentDown
            {
                try {
                    String subsFrType = input.read_string();
                    String subsId = input.read_string();
                    String reason = input.read_string();
                    reply = handler.createReply();
                    this.fragmentDown(subsFrType, subsId, reason);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceSessionException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceSessionExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Identical wire layout to deactivateService in case 13; only the operation invoked on
            // this differs.
            case 15:  // deactivateServiceBackground
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    reply = handler.createReply();
                    this.deactivateServiceBackground(subsType, subsValue);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads a 64-bit event date and an Action sequence, exactly as addOneTimeScheduleEntry
            // in case 9 does.
            case 16:  // updateOneTimeScheduleEntryActions
            {
                try {
                    long eventDate = input.read_longlong();
                    Action[] actionSeq = ActionSeqHelper.read(input);
                    reply = handler.createReply();
                    this.updateOneTimeScheduleEntryActions(eventDate, actionSeq);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads the list of names with StringSeqHelper and writes a single-level Attr array,
            // unlike the Select-based reads that return nested arrays.
            case 17:  // readSubscriber
            {
                try {
                    String wstringSeq[] = StringSeqHelper.read(input);
                    reply = handler.createReply();
                    Attr setSeqResult[] = this.readSubscriber(wstringSeq);
                    AttrSeqHelper.write(reply, setSeqResult);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber type and value as strings, then an Attr sequence, and returns
            // nothing. activateService in case 23 has the same layout, and activateServiceSession
            // in case 19 differs only by returning a string.
            case 18:  // activateServiceBackground
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    Attr[] attr = AttrSeqHelper.read(input);
                    reply = handler.createReply();
                    this.activateServiceBackground(subsType, subsValue, attr);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (OverloadException e) {
                    reply = handler.createExceptionReply();
                    OverloadExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            case 19:  // activateServiceSession
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    Attr[] attr = AttrSeqHelper.read(input);
                    reply = handler.createReply();
                    String setResult = this.activateServiceSession(subsType, subsValue, attr);
                    // The returned string is written only after the operation completes; if the
                    // operation throws one of the listed exceptions this line is skipped and the
                    // exception reply is returned instead.
                    reply.write_string(setResult);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (OverloadException e) {
                    reply = handler.createExceptionReply();
                    OverloadExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            case 20:  // setSessionTimeout
            {
                try {
                    // IDL unsigned long maps to a Java int, so values above 2147483647 arrive
                    // negative: 3000000000 on the wire becomes 3000000000 - 4294967296 =
                    // -1294967296 here, and 4294967295 becomes -1. The same applies to the
                    // timeouts in cases 21 and 24 and the interim time in case 31.
                    int def = input.read_ulong();
                    reply = handler.createReply();
                    this.setSessionTimeout(def);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber id and login id as strings, followed by the timeout as an unsigned
            // 32-bit value read into an int.
            case 21:  // updateServiceSessionTimeout
            {
                try {
                    String subsId = input.read_string();
                    String loginId = input.read_string();
                    int sessionTimeout = input.read_ulong();
                    reply = handler.createReply();
                    this.updateServiceSessionTimeout(subsId, loginId, sessionTimeout);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads one id string and writes a single ScheduleEntry struct with
            // ScheduleEntryHelper; getScheduleEntriesByIds in case 8 returns a sequence of the
            // same struct.
            case 22:  // getScheduleEntryById
            {
                try {
                    String id = input.read_string();
                    reply = handler.createReply();
                    ScheduleEntry setResult = this.getScheduleEntryById(id);
                    ScheduleEntryHelper.write(reply, setResult);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Same arguments and catch list as activateServiceBackground in case 18; no result is
            // written.
            case 23:  // activateService
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    Attr[] attr = AttrSeqHelper.read(input);
                    reply = handler.createReply();
                    this.activateService(subsType, subsValue, attr);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (OverloadException e) {
                    reply = handler.createExceptionReply();
                    OverloadExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Same single unsigned 32-bit argument and same three catches as setSessionTimeout in
            // case 20.
            case 24:  // updateSessionTimeout
            {
                try {
                    int def = input.read_ulong();
                    reply = handler.createReply();
                    this.updateSessionTimeout(def);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                break;
            }

            // Returns a boolean written with write_boolean. Its catches are SAEException and
            // LoginException, and this is the only case that catches LoginException;
            // UnknownUserException is not listed here.
            case 25:  // login
            {
                try {
                    // The password is read before the username, so the calling stub must write
                    // them in that order; both are strings, so a swapped order would reach the
                    // operation without any reading error.
                    String password = input.read_string();
                    String username = input.read_string();
                    reply = handler.createReply();
                    boolean aresult = this.login(password, username);
                    reply.write_boolean(aresult);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (LoginException e) {
                    reply = handler.createExceptionReply();
                    LoginExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads begin and end as 64-bit values and writes the returned ids with
            // ScheduleEntryIdSeqHelper, the same helper case 8 uses to read ids.
            case 26:  // getScheduleEntryIds
            {
                try {
                    long dateBegin = input.read_longlong();
                    long dateEnd = input.read_longlong();
                    reply = handler.createReply();
                    String wstringSeqResult[] = this.getScheduleEntryIds(dateBegin, dateEnd);
                    ScheduleEntryIdSeqHelper.write(reply, wstringSeqResult);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Takes no arguments, so creating the normal reply is the first step. This is the only
            // case that catches UnsupportedException.
            case 27:  // disconnect
            {
                try {
                    reply = handler.createReply();
                    this.disconnect();
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnsupportedException e) {
                    reply = handler.createExceptionReply();
                    UnsupportedExceptionHelper.write(reply, e);
                }
                break;
            }

            // Also takes no arguments; only UnknownUserException and SAEException become exception
            // replies.
            case 28:  // logout
            {
                try {
                    reply = handler.createReply();
                    this.logout();
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads one Select struct and writes the nested Attr array with AttrSeqSeqHelper, the
            // same shape as getUsage in case 4.
            case 29:  // readSubscription
            {
                try {
                    Select select = SelectHelper.read(input);
                    reply = handler.createReply();
                    Attr[][] attrSeqSeq = this.readSubscription(select);
                    AttrSeqSeqHelper.write(reply, attrSeqSeq);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Same argument, result shape and catch list as readSubscription in case 29; only the
            // operation invoked differs.
            case 30:  // readService
            {
                try {
                    Select select = SelectHelper.read(input);
                    reply = handler.createReply();
                    Attr setSeqResult[][] = this.readService(select);
                    AttrSeqSeqHelper.write(reply, setSeqResult);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber id and login id as strings, then the interim time as an unsigned
            // 32-bit value read into an int, so the wraparound noted for case 20 applies.
            case 31:  // setInterimTime
            {
                try {
                    String subsId = input.read_string();
                    String loginId = input.read_string();
                    int interimTime = input.read_ulong();
                    reply = handler.createReply();
                    this.setInterimTime(subsId, loginId, interimTime);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads only the two strings; the attribute-carrying form is the separate
            // grantPublicIpAttr operation in case 6.
            case 32:  // grantPublicIp
            {
                try {
                    String subsFrType = input.read_string();
                    String subsId = input.read_string();
                    reply = handler.createReply();
                    this.grantPublicIp(subsFrType, subsId);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads a subscriber type and a trigger URL, both as plain strings; nothing in this
            // method inspects the URL before passing it on.
            case 33:  // setActivationTrigger
            {
                try {
                    String subsType = input.read_string();
                    String triggerUrl = input.read_string();
                    reply = handler.createReply();
                    this.setActivationTrigger(subsType, triggerUrl);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            case 34:  // deactivateServiceReason
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    // read_long is a signed 32-bit read, so negative reason codes pass through
                    // unchanged, unlike the unsigned fields read with read_ulong in other cases.
                    int reasonCode = input.read_long();
                    reply = handler.createReply();
                    this.deactivateServiceReason(subsType, subsValue, reasonCode);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber type and value as strings and then a boolean flag, in that order.
            case 35:  // modifyPersistentSession
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    boolean persistent = input.read_boolean();
                    reply = handler.createReply();
                    this.modifyPersistentSession(subsType, subsValue, persistent);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Same three-string layout as addSubscription in case 7, with the result likewise
            // written as a String array through WStringSeqHelper.
            case 36:  // deleteSubscription
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    String instName = input.read_string();
                    reply = handler.createReply();
                    String wstringSeqResult[] = this.deleteSubscription(subsType, subsValue, instName);
                    WStringSeqHelper.write(reply, wstringSeqResult);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Same layout as updateScheduleEntry in case 0: entry id string, ScheduledTime struct,
            // ActionExt sequence.
            case 37:  // addScheduleEntry
            {
                try {
                    String schedEntryId = input.read_string();
                    ScheduledTime scheduledTime = ScheduledTimeHelper.read(input);
                    ActionExt[] actionExtSeq = ActionExtSeqHelper.read(input);
                    reply = handler.createReply();
                    this.addScheduleEntry(schedEntryId, scheduledTime, actionExtSeq);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads subscriber type and value as strings followed by an Attr sequence; no result
            // is written.
            case 38:  // setPersistentSession
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    Attr[] attrSeq = AttrSeqHelper.read(input);
                    reply = handler.createReply();
                    this.setPersistentSession(subsType, subsValue, attrSeq);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads a 64-bit event date and writes the returned Action array with ActionSeqHelper,
            // the helper cases 9 and 16 use to read actions.
            case 39:  // getOneTimeScheduleEntryActions
            {
                try {
                    long eventDate = input.read_longlong();
                    reply = handler.createReply();
                    Action[] actionSeq = this.getOneTimeScheduleEntryActions(eventDate);
                    ActionSeqHelper.write(reply, actionSeq);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads begin and end as 64-bit values like cases 2 and 26, but returns nothing.
            case 40:  // deleteOneTimeScheduleEntries
            {
                try {
                    long dateBegin = input.read_longlong();
                    long dateEnd = input.read_longlong();
                    reply = handler.createReply();
                    this.deleteOneTimeScheduleEntries(dateBegin, dateEnd);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Same layout as deactivateServiceReason in case 34: two strings and a signed 32-bit
            // reason code read with read_long.
            case 41:  // deactivateServiceBackgroundReason
            {
                try {
                    String subsType = input.read_string();
                    String subsValue = input.read_string();
                    int reasonCode = input.read_long();
                    reply = handler.createReply();
                    this.deactivateServiceBackgroundReason(subsType, subsValue, reasonCode);
                }
                catch (ServiceAuthenticationException e) {
                    reply = handler.createExceptionReply();
                    ServiceAuthenticationExceptionHelper.write(reply, e);
                }
                catch (UnknownSubscriptionException e) {
                    reply = handler.createExceptionReply();
                    UnknownSubscriptionExceptionHelper.write(reply, e);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (UnknownServiceException e) {
                    reply = handler.createExceptionReply();
                    UnknownServiceExceptionHelper.write(reply, e);
                }
                break;
            }

            // Takes no arguments, unlike grantPublicIp which reads two strings; success sends the
            // empty normal reply.
            case 42:  // revokePublicIp
            {
                try {
                    reply = handler.createReply();
                    this.revokePublicIp();
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            // Reads two Select structs, the subscriber selection first and the service selection
            // second, then a string list with StringSeqHelper; both Selects share one type, so
            // their order on the wire decides which parameter each fills. The combined ReadResult
            // is written with ReadResultHelper.
            case 43:  // read
            {
                try {
                    Select selectSubscriber = SelectHelper.read(input);
                    Select selectService = SelectHelper.read(input);
                    String wstringSeq[] = StringSeqHelper.read(input);
                    reply = handler.createReply();
                    ReadResult readResult = this.read(selectSubscriber, selectService, wstringSeq);
                    ReadResultHelper.write(reply, readResult);
                }
                catch (UnknownUserException e) {
                    reply = handler.createExceptionReply();
                    UnknownUserExceptionHelper.write(reply, e);
                }
                catch (NonUniqueUserException e) {
                    reply = handler.createExceptionReply();
                    NonUniqueUserExceptionHelper.write(reply, e);
                }
                catch (SAEException e) {
                    reply = handler.createExceptionReply();
                    SAEExceptionHelper.write(reply, e);
                }
                break;
            }

            default:
                break;
        }

        // Either the normal reply, possibly carrying a result, or the exception reply built by the
        // last catch that ran.
        return reply;
    }

    /**
     * Ignores both the POA and the object id, so every object this servant incarnates reports the
     * same single repository id. It returns the field itself rather than a copy, so a caller that
     * changed the array would change what later calls return.
     */
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return repositoryIds;
    }

    private final void initRepositoryIds() {
        // The id follows the IDL repository id format: the IDL prefix, the scoped interface name,
        // then version 1.0 after the last colon.
        repositoryIds = new String[]{"IDL:smgt.jalnero.net/sae/Subscriber:1.0"};
    }

    /**
     * Subclass constructors reach this through super(), so repositoryIds is filled before any
     * subclass code runs and before the servant can be activated and asked for _all_interfaces.
     */
    public SubscriberPOA() {
        super();
        initRepositoryIds();
    }
}
