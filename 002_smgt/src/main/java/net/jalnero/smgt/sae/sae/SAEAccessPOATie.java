/*
 * Lets an object that only implements SAEAccessOperations serve SAEAccess requests without
 * extending the skeleton. The inherited _invoke unmarshals each request and calls the operation
 * methods here, and each of these forwards its arguments unchanged to the delegate. Results,
 * holder values and exceptions pass straight back to the skeleton for marshalling. A POA given at
 * construction replaces the default POA used when the servant is activated through _this.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class SAEAccessPOATie
  extends SAEAccessPOA
{

    /**
     * Receives every forwarded call; it must be set before requests arrive, since each operation
     * dereferences it.
     */
    private SAEAccessOperations delegate;

    /**
     * Null unless passed to the two-argument constructor, in which case _default_POA returns it.
     */
    private POA poa;

    public SAEAccess _this() 
    {
	return SAEAccessHelper.narrow(_this_object());
    }

    public SAEAccess _this(ORB orb) 
    {
	return SAEAccessHelper.narrow(_this_object(orb));
    }

    public SAEAccessOperations _delegate() 
    {
	return delegate;
    }

    /**
     * Swaps the implementation, so requests dispatched after this call go to the new delegate.
     */
    public void _delegate(SAEAccessOperations delegate) 
    {
	this.delegate = delegate;
    }

    /**
     * With no POA supplied, this falls back to the Servant default, which in the standard mapping
     * is the ORB's root POA.
     */
    public POA _default_POA()
    {
	if (poa != null)
	    return poa;
	else
	    return super._default_POA();
    }

    /**
     * The holders are passed on as the same objects, so values the delegate stores in them reach
     * the skeleton, which writes them out as out parameters.
     */
    public Subscriber[] findSubscriber(java.lang.String id, int l, SubscriberIteratorHolder i, IntHolder n)
	throws SAEException
    {
	return delegate.findSubscriber(id,l,i,n);
    }

    public Subscriber[] getSubscriberFilter(SubscriberId user, java.lang.String id, int l, SubscriberIteratorHolder i, IntHolder n)
	throws SAEException
    {
	return delegate.getSubscriberFilter(user,id,l,i,n);
    }

    public Registration[] getRegisteredEquipment(java.lang.String equipmentId, java.lang.String id)
	throws SAEException, LoginException
    {
	return delegate.getRegisteredEquipment(equipmentId,id);
    }

    public boolean loginUser(java.lang.String userId, java.lang.String password, java.lang.String equipmentId)
	throws SAEException, LoginException
    {
	return delegate.loginUser(userId,password,equipmentId);
    }

    public void unregisterEquipment(java.lang.String id, java.lang.String login, java.lang.String equipmentId)
	throws SAEException
    {
	delegate.unregisterEquipment(id,login,equipmentId);
    }

    public void registerNextLogin(java.lang.String id, java.lang.String login, java.lang.String equipmentId, java.lang.String dlmId, java.lang.String userId, java.lang.String serialNo)
	throws SAEException, LoginException
    {
	delegate.registerNextLogin(id,login,equipmentId,dlmId,userId,serialNo);
    }

    public void registerEquipmentAttr(java.lang.String id, java.lang.String password, java.lang.String macAddress, java.lang.String ipAddress, java.lang.String vlanId, java.lang.String equipmentId, DhcpAttribute[] attributes)
	throws SAEException
    {
	delegate.registerEquipmentAttr(id,password,macAddress,ipAddress,vlanId,equipmentId,attributes);
    }

    public Subscriber getSubscriber(SubscriberId id)
	throws UnknownUserException, NonUniqueUserException
    {
	return delegate.getSubscriber(id);
    }

    /**
     * Declares no checked exceptions, matching the skeleton's unguarded dispatch for this
     * operation.
     */
    public Subscriber[] getSubscriberSet(SubscriberId id, int l, SubscriberIteratorHolder i, IntHolder n)
    {
	return delegate.getSubscriberSet(id,l,i,n);
    }

    public void registerLoginCredentials(java.lang.String id, java.lang.String password, java.lang.String macAddress, java.lang.String ipAddress, java.lang.String vlanId, java.lang.String equipmentId)
	throws SAEException, LoginException
    {
	delegate.registerLoginCredentials(id,password,macAddress,ipAddress,vlanId,equipmentId);
    }

    public Registration[] getRegisteredLogins(java.lang.String equipmentId, java.lang.String id)
	throws SAEException, LoginException
    {
	return delegate.getRegisteredLogins(equipmentId,id);
    }

    public void unregisterLogin(java.lang.String id, java.lang.String login, java.lang.String equipmentId)
	throws SAEException, LoginException
    {
	delegate.unregisterLogin(id,login,equipmentId);
    }

    public void registerLogin(java.lang.String id, java.lang.String login, java.lang.String equipmentId, java.lang.String dlmId, java.lang.String userId, java.lang.String serialNo)
	throws SAEException, LoginException
    {
	delegate.registerLogin(id,login,equipmentId,dlmId,userId,serialNo);
    }

    public void registerEquipment(java.lang.String id, java.lang.String password, java.lang.String macAddress, java.lang.String ipAddress, java.lang.String vlanId, java.lang.String equipmentId)
	throws SAEException
    {
	delegate.registerEquipment(id,password,macAddress,ipAddress,vlanId,equipmentId);
    }

    /**
     * Leaves poa null, so the default POA is used.
     */
    public SAEAccessPOATie(SAEAccessOperations delegate)
    {
	this.delegate = delegate;
    }
    public SAEAccessPOATie(SAEAccessOperations delegate, POA poa)
    {
	this.delegate = delegate;
	this.poa = poa;
    }
}
