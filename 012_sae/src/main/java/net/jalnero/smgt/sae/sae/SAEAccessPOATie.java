/*
 * Tie-style servant for the access interface. It inherits request dispatch from SAEAccessPOA and
 * forwards every operation to a separate SAEAccessOperations object, so the implementing class
 * need not extend Servant. A request flows from the inherited _invoke into a method here and on to
 * the delegate. Holder arguments pass through unchanged, so the delegate fills them directly. An
 * optional POA given at construction becomes the default POA.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.IntHolder;
import org.omg.PortableServer.POA;

public class SAEAccessPOATie extends net.jalnero.smgt.sae.sae.SAEAccessPOA
{

	/**
	 * Target of every forwarded call. It is never checked for null, so it must be set before the
	 * first request or each call ends in NullPointerException. The setter below can swap it while
	 * the servant is active, which affects later calls.
	 */
	private net.jalnero.smgt.sae.sae.SAEAccessOperations _delegate;

	/**
	 * Null when the one-argument constructor is used, which makes _default_POA fall back to the
	 * inherited choice.
	 */
	private POA _poa;
	public net.jalnero.smgt.sae.sae.SAEAccess _this()
	{
		return net.jalnero.smgt.sae.sae.SAEAccessHelper.narrow (_this_object());
	}
	public net.jalnero.smgt.sae.sae.SAEAccess _this(org.omg.CORBA.ORB orb)
	{
		return net.jalnero.smgt.sae.sae.SAEAccessHelper.narrow (_this_object(orb));
	}
	public net.jalnero.smgt.sae.sae.SAEAccessOperations _delegate()
	{
		return this._delegate;
	}
	public void _delegate(net.jalnero.smgt.sae.sae.SAEAccessOperations delegate)
	{
		this._delegate = delegate;
	}
	/**
	 * Chooses the POA used by _this and implicit activation: the one given at construction if any,
	 * otherwise the inherited default.
	 */
	public POA _default_POA()
	{
		if (_poa != null) {
			return _poa;
		} else {
			return super._default_POA();
		}
	}

	/**
	 * The delegate receives the same holder objects _invoke created, so whatever it stores in
	 * searchId and totalHits is exactly what goes into the reply.
	 */
	public Subscriber[] findSubscriber(String findString, int chunk_size, SubscriberIteratorHolder searchId, IntHolder totalHits)
            throws SAEException
	{
		return _delegate.findSubscriber (findString, chunk_size, searchId, totalHits);
	}

	public Subscriber[] getSubscriberFilter(net.jalnero.smgt.sae.sae.SubscriberId sId, String sortBy, int chunk_size, SubscriberIteratorHolder searchId, IntHolder totalHits) throws SAEException
	{
		return _delegate.getSubscriberFilter (sId, sortBy, chunk_size, searchId, totalHits);
	}

	public Registration[] getRegisteredEquipment(String defaultIspName, String operator) throws SAEException, LoginException
	{
		return _delegate.getRegisteredEquipment (defaultIspName, operator);
	}

	public boolean loginUser(String operator, String userId, String password) throws SAEException, LoginException
	{
		return _delegate.loginUser (operator, userId, password);
	}

	public void unregisterEquipment(String operator, String defaultIspName, String serialNum) throws SAEException
	{
		_delegate.unregisterEquipment (operator, defaultIspName, serialNum);
	}

	public void registerNextLogin(String operator, String websiteId, String userId, String oldLogin, String newPassword, String newLogin) throws SAEException, LoginException
	{
		_delegate.registerNextLogin (operator, websiteId, userId, oldLogin, newPassword, newLogin);
	}

	public void registerEquipmentAttr(String operator, String websiteId, String equipmentUniqueRef, String vendor, String product, String serialNumber, net.jalnero.smgt.sae.sae.DhcpAttribute[] attr) throws SAEException
	{
		_delegate.registerEquipmentAttr (operator, websiteId, equipmentUniqueRef, vendor, product, serialNumber, attr);
	}

	public Subscriber getSubscriber(net.jalnero.smgt.sae.sae.SubscriberId sId) throws UnknownUserException, NonUniqueUserException
	{
		return _delegate.getSubscriber (sId);
	}

	/**
	 * Declares no exceptions, which matches the dispatch case that has no catch.
	 */
	public Subscriber[] getSubscriberSet(net.jalnero.smgt.sae.sae.SubscriberId sId, int chunk_size, SubscriberIteratorHolder searchId, IntHolder totalHits)
	{
		return _delegate.getSubscriberSet (sId, chunk_size, searchId, totalHits);
	}

	public void registerLoginCredentials(String operator, String websiteId, String userId, String newLogin, String newPassword, String existingLogin) throws SAEException, LoginException
	{
		_delegate.registerLoginCredentials (operator, websiteId, userId, newLogin, newPassword, existingLogin);
	}

	public Registration[] getRegisteredLogins(String operator, String userId) throws SAEException, LoginException
	{
		return _delegate.getRegisteredLogins (operator, userId);
	}

	public void unregisterLogin(String operator, String oldLogin, String newLogin) throws SAEException, LoginException
	{
		_delegate.unregisterLogin (operator, oldLogin, newLogin);
	}

	public void registerLogin(String operator, String websiteId, String userId, String newLogin, String newPassword, String existingLogin) throws SAEException, LoginException
	{
		_delegate.registerLogin (operator, websiteId, userId, newLogin, newPassword, existingLogin);
	}

	public void registerEquipment(String operator, String websiteId, String equipmentUniqueRef, String equipmentType, String interfaceType, String macAddr) throws SAEException
	{
		_delegate.registerEquipment (operator, websiteId, equipmentUniqueRef, equipmentType, interfaceType, macAddr);
	}

	/**
	 * Leaves _poa null, so the inherited default POA applies.
	 */
	public SAEAccessPOATie(SAEAccessOperations delegate)
	{
		this._delegate = delegate;
	}
	public SAEAccessPOATie(SAEAccessOperations delegate, POA poa)
	{
		this._delegate = delegate;
		this._poa = poa;
	}
} // class SAEAccessPOATie
