/*
 * Server-side skeleton for the access interface: it turns incoming CORBA requests into calls on
 * abstract operation methods that a subclass must supply. The ORB calls _invoke with an operation
 * name and a request stream. The name is mapped through a static table to a number, and that
 * number's case reads the arguments in wire order, calls the operation, and writes the result and
 * any out parameters into a reply. Where a case lists user exceptions, they are caught and sent as
 * exception replies instead. The constructor fills the repository ID list that _all_interfaces
 * hands back to the POA.
 */
package net.jalnero.smgt.sae.sae;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.Servant;

public abstract class SAEAccessPOA extends Servant
	implements net.jalnero.smgt.sae.sae.SAEAccessOperations, InvokeHandler
{

	/**
	 * Maps each operation name, as it arrives in the request, to a case label in _invoke; for
	 * example "loginUser" gives 3 and runs case 3. The numbers must stay in step with the case
	 * labels, so adding an operation means adding both an entry here and a case. The table is
	 * filled once by the static initializer and only read after that.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static
	{
		m_opsHash.put ( "findSubscriber", new Integer (0));
		m_opsHash.put ( "getSubscriberFilter", new Integer (1));
		m_opsHash.put ( "getRegisteredEquipment", new Integer (2));
		m_opsHash.put ( "loginUser", new Integer (3));
		m_opsHash.put ( "unregisterEquipment", new Integer (4));
		m_opsHash.put ( "registerNextLogin", new Integer (5));
		m_opsHash.put ( "registerEquipmentAttr", new Integer (6));
		m_opsHash.put ( "getSubscriber", new Integer (7));
		m_opsHash.put ( "getSubscriberSet", new Integer (8));
		m_opsHash.put ( "registerLoginCredentials", new Integer (9));
		m_opsHash.put ( "getRegisteredLogins", new Integer (10));
		m_opsHash.put ( "unregisterLogin", new Integer (11));
		m_opsHash.put ( "registerLogin", new Integer (12));
		m_opsHash.put ( "registerEquipment", new Integer (13));
	}

	/**
	 * Returns a typed reference to the object this servant incarnates by narrowing the generic
	 * reference from _this_object. That relies on the servant being active, or implicitly
	 * activatable, in its default POA.
	 */
	public net.jalnero.smgt.sae.sae.SAEAccess _this()
	{
		return net.jalnero.smgt.sae.sae.SAEAccessHelper.narrow (_this_object());
	}

	/**
	 * Same as _this(), but first associates the servant with the given ORB.
	 */
	public net.jalnero.smgt.sae.sae.SAEAccess _this(org.omg.CORBA.ORB orb)
	{
		return net.jalnero.smgt.sae.sae.SAEAccessHelper.narrow (_this_object(orb));
	}

	/**
	 * Dispatch entry point the ORB calls for each request on this servant. Every case assigns out,
	 * either a normal or an exception reply, before the method returns. An exception the case does
	 * not catch propagates out of this method instead.
	 */
	public OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream in,
		ResponseHandler rsh) throws SystemException
	{
		OutputStream out = null ;

		Integer methodObj = (Integer) m_opsHash.get (method);

		// An unrecognised name raises BAD_OPERATION rather than returning a null reply.
		if (methodObj == null)
			throw new BAD_OPERATION(method + " not found");

		switch (methodObj.intValue())
		{
			// Arguments must be read in exactly the order and encoding the client stub wrote them;
			// one read out of place shifts every later field. The chunk size is an unsigned 32-bit
			// value held in a Java int, so values above 2147483647 arrive negative.
			case 0:  // sae/SAEAccess/findSubscriber
			{
				try {
					String findString = in.read_string ();
					int chunk_size = in.read_ulong ();
					// searchId and totalHits are out parameters: the operation fills these empty
					// holders, and their values are written after the result sequence.
					SubscriberIteratorHolder searchId = new SubscriberIteratorHolder ();
					IntHolder totalHits = new IntHolder ();
					// The normal reply is opened before the call. If the operation throws
					// SAEException, out is reassigned to an exception reply and the unused normal
					// reply is dropped.
					out = rsh.createReply();
					Subscriber[] _result = findSubscriber (findString, chunk_size, searchId, totalHits);
					// The client must read the reply back in this order: subscriber sequence,
					// iterator reference, then the hit count as an unsigned long.
					net.jalnero.smgt.sae.sae.SubscriberSeqHelper.write (out,_result);
					net.jalnero.smgt.sae.sae.SubscriberIteratorHelper.write (out,searchId.value);
					out.write_ulong (totalHits.value);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , ex);
				}
				break;
			}
			// Same three-part reply as findSubscriber, but the request starts with a structured
			// subscriber id read by its helper, followed by the sort key and the chunk size.
			case 1:  // sae/SAEAccess/getSubscriberFilter
			{
				try {
					SubscriberId sId = net.jalnero.smgt.sae.sae.SubscriberIdHelper.read(in);
					String sortBy = in.read_string ();
					int chunk_size = in.read_ulong ();
					SubscriberIteratorHolder searchId = new SubscriberIteratorHolder ();
					IntHolder totalHits = new IntHolder ();
					out = rsh.createReply();
					Subscriber[] _result = getSubscriberFilter (sId, sortBy, chunk_size, searchId, totalHits);
					net.jalnero.smgt.sae.sae.SubscriberSeqHelper.write (out,_result);
					net.jalnero.smgt.sae.sae.SubscriberIteratorHelper.write (out,searchId.value);
					out.write_ulong (totalHits.value);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				break;
			}
			// This case and several below list two user exceptions. Each is written with its own
			// helper, so the client can tell which one was raised.
			case 2:  // sae/SAEAccess/getRegisteredEquipment
			{
				try {
					String defaultIspName = in.read_string ();
					String operator = in.read_string ();
					out = rsh.createReply();
					Registration[] $result = getRegisteredEquipment (defaultIspName, operator);
					net.jalnero.smgt.sae.sae.RegistrationSeqHelper.write (out,$result);
				}
				catch (net.jalnero.smgt.sae.sae.LoginException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.LoginExceptionHelper.write (out , $ex);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				break;
			}
			case 3:  // sae/SAEAccess/loginUser
			{
				try {
					String operator = in.read_string ();
					String userId = in.read_string ();
					String password = in.read_string ();
					out = rsh.createReply();
					boolean $result = loginUser (operator, userId, password);
					out.write_boolean ($result);
				}
				catch (net.jalnero.smgt.sae.sae.LoginException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.LoginExceptionHelper.write (out , $ex);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				break;
			}
			// A void operation with no out parameters sends an empty normal reply, which still
			// tells the client that no listed exception occurred.
			case 4:  // sae/SAEAccess/unregisterEquipment
			{
				try {
					String operator = in.read_string ();
					String defaultIspName = in.read_string ();
					String serialNum = in.read_string ();
					out = rsh.createReply();
					unregisterEquipment (operator, defaultIspName, serialNum);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				break;
			}
			case 5:  // sae/SAEAccess/registerNextLogin
			{
				try {
					String operator = in.read_string ();
					// websiteId is read as a wide string while its neighbours are narrow. The same
					// mix recurs in cases 6, 9, 12 and 13, and the client stub must use the
					// matching write for each position.
					String websiteId = in.read_wstring ();
					String userId = in.read_string ();
					String oldLogin = in.read_string ();
					String newPassword = in.read_string ();
					String newLogin = in.read_string ();
					out = rsh.createReply();
					registerNextLogin (operator, websiteId, userId, oldLogin, newPassword, newLogin);
				}
				catch (net.jalnero.smgt.sae.sae.LoginException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.LoginExceptionHelper.write (out , $ex);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				break;
			}
			case 6:  // sae/SAEAccess/registerEquipmentAttr
			{
				try {
					String operator = in.read_string ();
					String websiteId = in.read_wstring ();
					String equipmentUniqueRef = in.read_string ();
					String vendor = in.read_string ();
					String product = in.read_string ();
					String serialNumber = in.read_string ();
					DhcpAttribute[] attr = net.jalnero.smgt.sae.sae.DhcpAttributesHelper.read(in);
					out = rsh.createReply();
					registerEquipmentAttr (operator, websiteId, equipmentUniqueRef, vendor, product, serialNumber, attr);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				break;
			}
			// This case catches no SAEException; only UnknownUserException and
			// NonUniqueUserException become exception replies.
			case 7:  // sae/SAEAccess/getSubscriber
			{
				try {
					SubscriberId sId = net.jalnero.smgt.sae.sae.SubscriberIdHelper.read(in);
					out = rsh.createReply();
					Subscriber $result = getSubscriber (sId);
					net.jalnero.smgt.sae.sae.SubscriberHelper.write (out,$result);
				}
				catch (net.jalnero.smgt.sae.sae.UnknownUserException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.write (out , $ex);
				}
				catch (net.jalnero.smgt.sae.sae.NonUniqueUserException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.write (out , $ex);
				}
				break;
			}
			// There is no try block because getSubscriberSet declares no user exceptions, so
			// anything it throws leaves _invoke directly. The argument named nl is passed as the
			// operation's chunk size, and the reply has the same layout as findSubscriber.
			case 8:  // sae/SAEAccess/getSubscriberSet
			{
				SubscriberId sId = net.jalnero.smgt.sae.sae.SubscriberIdHelper.read(in);
				int nl = in.read_ulong ();
				SubscriberIteratorHolder searchId = new SubscriberIteratorHolder ();
				IntHolder totalHits = new IntHolder ();
				out = rsh.createReply();
				Subscriber[] _result = getSubscriberSet (sId, nl, searchId, totalHits);
				net.jalnero.smgt.sae.sae.SubscriberSeqHelper.write (out,_result);
				net.jalnero.smgt.sae.sae.SubscriberIteratorHelper.write (out,searchId.value);
				out.write_ulong (totalHits.value);
				break;
			}
			// SAEException is final and extends UserException directly, so neither it nor
			// LoginException can be a supertype of the other. The order of the two catch clauses
			// therefore has no effect.
			case 9:  // sae/SAEAccess/registerLoginCredentials
			{
				try {
					String operator = in.read_string ();
					String websiteId = in.read_wstring ();
					String userId = in.read_string ();
					String newLogin = in.read_string ();
					String newPassword = in.read_string ();
					String existingLogin = in.read_string ();
					out = rsh.createReply();
					registerLoginCredentials (operator, websiteId, userId, newLogin, newPassword, existingLogin);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				catch (net.jalnero.smgt.sae.sae.LoginException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.LoginExceptionHelper.write (out , $ex);
				}
				break;
			}
			case 10:  // sae/SAEAccess/getRegisteredLogins
			{
				try {
					String operator = in.read_string ();
					String userId = in.read_string ();
					out = rsh.createReply();
					Registration[] $result = getRegisteredLogins (operator, userId);
					net.jalnero.smgt.sae.sae.RegistrationSeqHelper.write (out,$result);
				}
				catch (net.jalnero.smgt.sae.sae.LoginException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.LoginExceptionHelper.write (out , $ex);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				break;
			}
			case 11:  // sae/SAEAccess/unregisterLogin
			{
				try {
					String operator = in.read_string ();
					String oldLogin = in.read_string ();
					String newLogin = in.read_string ();
					out = rsh.createReply();
					unregisterLogin (operator, oldLogin, newLogin);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				catch (net.jalnero.smgt.sae.sae.LoginException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.LoginExceptionHelper.write (out , $ex);
				}
				break;
			}
			case 12:  // sae/SAEAccess/registerLogin
			{
				try {
					String operator = in.read_string ();
					String websiteId = in.read_wstring ();
					String userId = in.read_string ();
					String newLogin = in.read_string ();
					String newPassword = in.read_string ();
					String existingLogin = in.read_string ();
					out = rsh.createReply();
					registerLogin (operator, websiteId, userId, newLogin, newPassword, existingLogin);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				catch (net.jalnero.smgt.sae.sae.LoginException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.LoginExceptionHelper.write (out , $ex);
				}
				break;
			}
			case 13:  // sae/SAEAccess/registerEquipment
			{
				try {
					String operator = in.read_string ();
					String websiteId = in.read_wstring ();
					String equipmentUniqueRef = in.read_string ();
					String equipmentType = in.read_string ();
					String interfaceType = in.read_string ();
					String macAddr = in.read_string ();
					out = rsh.createReply();
					registerEquipment (operator, websiteId, equipmentUniqueRef, equipmentType, interfaceType, macAddr);
				}
				catch (net.jalnero.smgt.sae.sae.SAEException $ex) {
					out = rsh.createExceptionReply ();
					net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (out , $ex);
				}
				break;
			}
		}

		// Never null at this point: the table holds only the values 0 to 13, each has a case, and
		// every case assigns out or throws.
		return out;
	}

	// Type-specific CORBA::Object operations
	private String ids[];

	/**
	 * Returns the same array for every POA and object id, so each object this servant serves
	 * reports both interfaces. The array returned is the field itself.
	 */
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return ids;
	}

	private final void this_(){
		// The access interface's repository ID comes first, followed by SAEFeature's.
		ids = new String[] {"IDL:smgt.jalnero.net/sae/SAEAccess:1.0", "IDL:smgt.jalnero.net/sae/SAEFeature:1.0"};
	}
	/**
	 * this_() must run here so that ids is filled before the POA asks for the interface list.
	 */
	public SAEAccessPOA(){
		super();
		this_();
	}

} // class SAEAccessPOA
