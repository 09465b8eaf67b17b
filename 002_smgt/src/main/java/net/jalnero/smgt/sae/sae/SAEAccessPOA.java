/*
 * Server-side skeleton that turns incoming CORBA requests for the SAEAccess interface into calls
 * on the abstract operations a subclass implements. _invoke looks up the request's operation name
 * in a static table to get a case number, unmarshals the arguments in the order the client wrote
 * them, and calls the matching method. It then marshals either the result and out parameters or a
 * declared user exception into the reply. _all_interfaces reports the repository ids the servant
 * answers to, and _this narrows the activated object reference to the SAEAccess type.
 */
package net.jalnero.smgt.sae.sae;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

abstract public class SAEAccessPOA extends Servant
    implements InvokeHandler, SAEAccessOperations
{


    /**
     * Maps each operation name to the case number _invoke switches on and is filled once in the
     * static block below; every number 0 through 13 has a matching case, so a failed lookup is
     * rejected before the switch rather than by a default case.
     */
    private static final Hashtable operationNames = new Hashtable ();
    static
    {
	operationNames.put ("findSubscriber", new Integer (0));
	operationNames.put ("getSubscriberFilter", new Integer (1));
	operationNames.put ("getRegisteredEquipment", new Integer (2));
	operationNames.put ("loginUser", new Integer (3));
	operationNames.put ("unregisterEquipment", new Integer (4));
	operationNames.put ("registerNextLogin", new Integer (5));
	operationNames.put ("registerEquipmentAttr", new Integer (6));
	operationNames.put ("getSubscriber", new Integer (7));
	operationNames.put ("getSubscriberSet", new Integer (8));
	operationNames.put ("registerLoginCredentials", new Integer (9));
	operationNames.put ("getRegisteredLogins", new Integer (10));
	operationNames.put ("unregisterLogin", new Integer (11));
	operationNames.put ("registerLogin", new Integer (12));
	operationNames.put ("registerEquipment", new Integer (13));
    }

    /**
     * Repository ids this servant answers to, the SAEAccess id first and then the SAEFeature id;
     * _all_interfaces returns this array unchanged.
     */
    private String[] repositoryIds = { "IDL:smgt.jalnero.net/sae/SAEAccess:1.0", "IDL:smgt.jalnero.net/sae/SAEFeature:1.0" };

    /**
     * Needs the servant to be reachable through _this_object; the plain object reference is
     * narrowed to SAEAccess by SAEAccessHelper.
     */
    public SAEAccess _this() 
    {
	return SAEAccessHelper.narrow(_this_object());
    }

    public SAEAccess _this(ORB orb) 
    {
	return SAEAccessHelper.narrow(_this_object(orb));
    }

    /**
     * Each case follows one pattern: read the in-arguments, create a normal reply, call the
     * operation, then write the result followed by the out-holder values. If the operation throws
     * a declared user exception, the catch replaces _out with an exception reply and writes that
     * exception instead, so the half-built normal reply is dropped. Exceptions not caught in a
     * case propagate to the ORB.
     */
    public OutputStream _invoke(String method, InputStream _input, ResponseHandler _handler)
	throws SystemException
    {
	OutputStream _out = null;
	// A name absent from the table, for example a misspelt operation, gives null here and is
	// reported to the caller as BAD_OPERATION.
	Integer __method = (Integer)operationNames.get(method);
	if (__method == null)
	    throw new BAD_OPERATION(method + " not found");

	switch (__method.intValue())
	{
	case 0: // findSubscriber
	{
	    try {
		// Arguments must be read in exactly this order and with these types, because the stream
		// carries no field markers; a different order on either side misaligns every later read.
		String id = _input.read_string();
		int limit = _input.read_ulong();
		// The holders start empty and are filled by the implementation; their values become the
		// out parameters written after the result sequence.
		SubscriberIteratorHolder iterator = new SubscriberIteratorHolder();
		IntHolder number = new IntHolder();
		Subscriber __result[] = null;
		// The reply is created before the call so the result can be written straight away; if the
		// call throws, the catch below replaces it.
		_out = _handler.createReply();
		__result = this.findSubscriber(id, limit, iterator, number);
		SubscriberSeqHelper.write(_out, __result);
		// The reply layout is the result sequence, then the iterator reference, then the count as
		// an unsigned long, and the client reads it back in that order.
		SubscriberIteratorHelper.write(_out, iterator.value);
		_out.write_ulong(number.value);
	    } catch (SAEException ex) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out, ex);
	    }
	    break;
	}


	case 1: // getSubscriberFilter
	{
	    try {
		// Same reply layout as findSubscriber, with a SubscriberId read ahead of the id string and
		// the limit.
		SubscriberId user = SubscriberIdHelper.read(_input);
		String id = _input.read_string();
		int limit = _input.read_ulong();
		SubscriberIteratorHolder iterator = new SubscriberIteratorHolder();
		IntHolder number = new IntHolder();
		Subscriber __result[] = null;
		_out = _handler.createReply();
		__result = this.getSubscriberFilter(user,id, limit, iterator, number);
		SubscriberSeqHelper.write(_out, __result);
		SubscriberIteratorHelper.write(_out, iterator.value);
		_out.write_ulong(number.value);
	    } catch (SAEException ex) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out, ex);
	    }
	    break;
	}


	case 2: // getRegisteredEquipment
	{
	    try {
		String equipmentId = _input.read_string();
		String id = _input.read_string();
		Registration __result[] = null;
		_out = _handler.createReply();
		__result = this.getRegisteredEquipment(equipmentId,id);
		RegistrationSeqHelper.write(_out, __result);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    } catch (LoginException _ex1) {
		_out = _handler.createExceptionReply();
		LoginExceptionHelper.write(_out,_ex1);
	    }
	    break;
	}


	case 3: // loginUser
	{
	    try {
		String userId = _input.read_string();
		String password = _input.read_string();
		String equipmentId = _input.read_string();
		boolean __result = false;
		_out = _handler.createReply();
		__result = this.loginUser(userId,password,equipmentId);
		_out.write_boolean(__result);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    } catch (LoginException _ex1) {
		_out = _handler.createExceptionReply();
		LoginExceptionHelper.write(_out,_ex1);
	    }
	    break;
	}


	case 4: // unregisterEquipment
	{
	    try {
		String id = _input.read_string();
		String login = _input.read_string();
		String equipmentId = _input.read_string();
		_out = _handler.createReply();
		// A void operation: the normal reply carries no body and only signals completion.
		this.unregisterEquipment(id,login,equipmentId);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    }
	    break;
	}


	case 5: // registerNextLogin
	{
	    try {
		String id = _input.read_string();
		// login is read as a wide string while the other arguments are narrow strings, so the
		// client has to marshal it with write_wstring.
		String login = _input.read_wstring();
		String equipmentId = _input.read_string();
		String dlmId = _input.read_string();
		String userId = _input.read_string();
		String serialNo = _input.read_string();
		_out = _handler.createReply();
		this.registerNextLogin(id,login,equipmentId,dlmId,userId,serialNo);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    } catch (LoginException _ex1) {
		_out = _handler.createExceptionReply();
		LoginExceptionHelper.write(_out,_ex1);
	    }
	    break;
	}


	case 6: // registerEquipmentAttr
	{
	    try {
		String id = _input.read_string();
		// password is a wide string, and the DHCP attribute sequence is read only after all six
		// strings.
		String password = _input.read_wstring();
		String macAddress = _input.read_string();
		String ipAddress = _input.read_string();
		String vlanId = _input.read_string();
		String equipmentId = _input.read_string();
		DhcpAttribute[] attributes = DhcpAttributesHelper.read(_input);
		_out = _handler.createReply();
		this.registerEquipmentAttr(id,password,macAddress,ipAddress,vlanId,equipmentId,attributes);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    }
	    break;
	}


	case 7: // getSubscriber
	{
	    try {
		// This operation declares no SAEException; only the unknown-user and non-unique-user
		// outcomes become exception replies.
		SubscriberId id = SubscriberIdHelper.read(_input);
		Subscriber __result = null;
		_out = _handler.createReply();
		__result = this.getSubscriber(id);
		SubscriberHelper.write(_out, __result);
	    } catch (UnknownUserException _ex0) {
		_out = _handler.createExceptionReply();
		UnknownUserExceptionHelper.write(_out,_ex0);
	    } catch (NonUniqueUserException _ex1) {
		_out = _handler.createExceptionReply();
		NonUniqueUserExceptionHelper.write(_out,_ex1);
	    }
	    break;
	}


	case 8: // getSubscriberSet
	{
	    // There is no try block because getSubscriberSet declares no user exceptions, so anything
	    // thrown here reaches the ORB instead of becoming a typed exception reply.
	    SubscriberId id = SubscriberIdHelper.read(_input);
	    int l = _input.read_ulong();
	    SubscriberIteratorHolder i = new SubscriberIteratorHolder();
	    IntHolder n = new IntHolder();
	    Subscriber __result[] = null;
	    _out = _handler.createReply();
	    __result = this.getSubscriberSet(id, l, i, n);
	    SubscriberSeqHelper.write(_out, __result);
	    SubscriberIteratorHelper.write(_out, i.value);
	    _out.write_ulong(n.value);
	    break;
	}


	case 9: // registerLoginCredentials
	{
	    try {
		String id = _input.read_string();
		String password = _input.read_wstring();
		String macAddress = _input.read_string();
		String ipAddress = _input.read_string();
		String vlanId = _input.read_string();
		String equipmentId = _input.read_string();
		_out = _handler.createReply();
		this.registerLoginCredentials(id,password,macAddress,ipAddress,vlanId,equipmentId);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    } catch (LoginException _ex1) {
		_out = _handler.createExceptionReply();
		LoginExceptionHelper.write(_out,_ex1);
	    }
	    break;
	}


	case 10: // getRegisteredLogins
	{
	    try {
		String equipmentId = _input.read_string();
		String id = _input.read_string();
		Registration __result[] = null;
		_out = _handler.createReply();
		__result = this.getRegisteredLogins(equipmentId,id);
		RegistrationSeqHelper.write(_out, __result);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    } catch (LoginException _ex1) {
		_out = _handler.createExceptionReply();
		LoginExceptionHelper.write(_out,_ex1);
	    }
	    break;
	}


	case 11: // unregisterLogin
	{
	    try {
		String id = _input.read_string();
		String login = _input.read_string();
		String equipmentId = _input.read_string();
		_out = _handler.createReply();
		this.unregisterLogin(id,login,equipmentId);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    } catch (LoginException _ex1) {
		_out = _handler.createExceptionReply();
		LoginExceptionHelper.write(_out,_ex1);
	    }
	    break;
	}


	case 12: // registerLogin
	{
	    try {
		String id = _input.read_string();
		String login = _input.read_wstring();
		String equipmentId = _input.read_string();
		String dlmId = _input.read_string();
		String userId = _input.read_string();
		String serialNo = _input.read_string();
		_out = _handler.createReply();
		this.registerLogin(id,login,equipmentId,dlmId,userId,serialNo);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    } catch (LoginException _ex1) {
		_out = _handler.createExceptionReply();
		LoginExceptionHelper.write(_out,_ex1);
	    }
	    break;
	}


	case 13: // registerEquipment
	{
	    try {
		String id = _input.read_string();
		String password = _input.read_wstring();
		String macAddress = _input.read_string();
		String ipAddress = _input.read_string();
		String vlanId = _input.read_string();
		String equipmentId = _input.read_string();
		_out = _handler.createReply();
		this.registerEquipment(id,password,macAddress,ipAddress,vlanId,equipmentId);
	    } catch (SAEException _ex0) {
		_out = _handler.createExceptionReply();
		SAEExceptionHelper.write(_out,_ex0);
	    }
	    break;
	}

	} // switch
	// By this point _out holds either the normal reply or the exception reply, whichever was
	// created last, and it is handed back to the ORB.
	return _out;
    }

    /**
     * Returns the same ids for every POA and object id; neither parameter is consulted.
     */
    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
	return repositoryIds;
    }

    private final void this_()
    {
    }

    /**
     * this_ has an empty body, so construction does nothing beyond the Servant constructor.
     */
    public SAEAccessPOA()
    {
	this_();
    }
}
