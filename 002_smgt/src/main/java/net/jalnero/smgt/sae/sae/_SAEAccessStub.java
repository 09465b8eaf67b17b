/*
 * Client-side proxy for the SAEAccess interface that either sends each call to a remote object or
 * hands it to a servant in the same process. Every operation follows one pattern: while the target
 * is not local, it opens a request named after the operation, writes the arguments in declared
 * order, invokes, reads the return value and any out holders in order, and releases the reply in
 * finally. A RemarshalException repeats the loop, and an ApplicationException is turned back into
 * a declared user exception by its repository id. For a local target the call goes to a
 * SAEAccessOperations servant between _servant_preinvoke and _servant_postinvoke.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _SAEAccessStub extends ObjectImpl implements SAEAccess {
/**
 * classForName with false loads the array class by its binary name and returns its component type,
 * so this holds the SAEAccessOperations class that local dispatch checks servants against.
 */
public static final Class _opsClass = classForName( "[Lnet.jalnero.smgt.sae.sae.SAEAccessOperations;", false );
/**
 * Set once by the constructor and handed out by _ids.
 */
private String[] repositoryIds;

/**
 * Sends the query text and a result limit; the reply carries a subscriber sequence, an iterator
 * reference for the caller's holder and a remaining count.
 */
public Subscriber[] findSubscriber(String queryString, int maxInstances, SubscriberIteratorHolder subscriberIter, IntHolder remainingCount) throws SAEException {
	// The condition is tested again after each retry, so a target that becomes local after a
	// remarshal falls through to the servant path below.
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			// true asks for a reply; the operation name must match the server's name exactly or
			// the call fails on the server side.
			OutputStream out = _request( "findSubscriber", true );
			// Arguments must be written in the order the server reads them; swapping two strings
			// would swap their meaning without any error.
			out.write_string( queryString );
			// The int is sent as an unsigned long with the same bits, so -1 arrives as 4294967295.
			out.write_ulong( maxInstances );
			in = _invoke( out );

			Subscriber[] that;
			// The sequence is read before the out values, matching the reply layout: sequence,
			// iterator reference, remaining count.
			that = SubscriberSeqHelper.read( in );
			subscriberIter.value = SubscriberIteratorHelper.read( in );
			// A count above Integer.MAX_VALUE comes back negative, e.g. 4294967295 reads as -1.
			remainingCount.value = in.read_ulong() ;
			return that;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			// SAEException is the only declared exception here, so it is the one id mapped back;
			// its helper reads the exception body from the reply stream.
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			// Any other user exception id ends the call with an unchecked RuntimeException naming
			// that id.
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			// Runs on success, retry and failure alike; in is still null when the request failed
			// before _invoke returned.
			_releaseReply( in );
		}
	}
	// Yields the servant only when local dispatch is allowed for this operation and the operations
	// class; null means the ORB declined.
	ServantObject so = _servant_preinvoke( "findSubscriber", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	// The cast depends on the servant matching _opsClass, the class passed to preinvoke.
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		return servant.findSubscriber( queryString, maxInstances, subscriberIter, remainingCount );
	}
	finally {
		// Ends the local dispatch even when the servant throws.
		_servant_postinvoke( so );
	}
}
/**
 * Like findSubscriber but scoped by a subscriber id that is written ahead of the query and limit.
 */
public Subscriber[] getSubscriberFilter(SubscriberId filterId, String queryString, int maxInstances, SubscriberIteratorHolder subscriberIter, IntHolder remainingCount) throws SAEException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "getSubscriberFilter", true );
			// The id struct is written by its own helper before the plain arguments, matching the
			// parameter order.
			SubscriberIdHelper.write( out, filterId );
			out.write_string( queryString );
			out.write_ulong( maxInstances );
			in = _invoke( out );

			Subscriber[] that;
			that = SubscriberSeqHelper.read( in );
			subscriberIter.value = SubscriberIteratorHelper.read( in );
			remainingCount.value = in.read_ulong() ;
			return that;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "getSubscriberFilter", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		return servant.getSubscriberFilter( filterId, queryString, maxInstances, subscriberIter, remainingCount );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Sends realm and subscriber id and gets back only a registration sequence, with no out
 * parameters.
 */
public Registration[] getRegisteredEquipment(String domainRealm, String subscriberId) throws SAEException ,  LoginException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "getRegisteredEquipment", true );
			out.write_string( domainRealm );
			out.write_string( subscriberId );
			in = _invoke( out );

			Registration that[];
			that = RegistrationSeqHelper.read( in );
			return that;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			// Two user exceptions are declared, so the id is checked against each before the
			// RuntimeException fallback.
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/LoginException:1.0" ) )
				throw LoginExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "getRegisteredEquipment", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		return servant.getRegisteredEquipment( domainRealm, subscriberId );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Sends login name, IP address and realm; the reply holds one boolean and nothing else.
 */
public boolean loginUser(String loginName, String ipAddress, String domainRealm) throws SAEException ,  LoginException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "loginUser", true );
			out.write_string( loginName );
			out.write_string( ipAddress );
			out.write_string( domainRealm );
			in = _invoke( out );

			boolean that;
			that = in.read_boolean() ;
			return that;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/LoginException:1.0" ) )
				throw LoginExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "loginUser", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		return servant.loginUser( loginName, ipAddress, domainRealm );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Sends three narrow strings and expects an empty reply.
 */
public void unregisterEquipment(String mediaAccessCtrlAddr, String ipAddress, String domainRealm) throws SAEException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "unregisterEquipment", true );
			out.write_string( mediaAccessCtrlAddr );
			out.write_string( ipAddress );
			out.write_string( domainRealm );
			in = _invoke( out );

			// The reply has no data, so the stream is not read; returning from try still runs
			// _releaseReply.
			return;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "unregisterEquipment", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		 servant.unregisterEquipment( mediaAccessCtrlAddr, ipAddress, domainRealm );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Sends six arguments and expects an empty reply; SAEException and LoginException are mapped back
 * by id.
 */
public void registerNextLogin(String loginName, String password, String authType, String nextInframeStartUrl, String nextInframeEndUrl, String nextTopframeUrl) throws SAEException ,  LoginException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "registerNextLogin", true );
			out.write_string( loginName );
			// The password is the one argument sent as a wide string; the server must read a wide
			// string at this position.
			out.write_wstring( password );
			out.write_string( authType );
			out.write_string( nextInframeStartUrl );
			out.write_string( nextInframeEndUrl );
			out.write_string( nextTopframeUrl );
			in = _invoke( out );

			return;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/LoginException:1.0" ) )
				throw LoginExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "registerNextLogin", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		 servant.registerNextLogin( loginName, password, authType, nextInframeStartUrl, nextInframeEndUrl, nextTopframeUrl );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Same six leading arguments as registerEquipment, followed by a sequence of DHCP attributes.
 */
public void registerEquipmentAttr(String mediaAccessCtrlAddr, String password, String ipAddress, String subscriberId, String domainRealm, String inframeUrl, DhcpAttribute[] dhcpAttribute) throws SAEException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "registerEquipmentAttr", true );
			out.write_string( mediaAccessCtrlAddr );
			out.write_wstring( password );
			out.write_string( ipAddress );
			out.write_string( subscriberId );
			out.write_string( domainRealm );
			out.write_string( inframeUrl );
			// The attribute sequence goes last, written by its helper after every string argument.
			DhcpAttributesHelper.write( out, dhcpAttribute );
			in = _invoke( out );

			return;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "registerEquipmentAttr", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		 servant.registerEquipmentAttr( mediaAccessCtrlAddr, password, ipAddress, subscriberId, domainRealm, inframeUrl, dhcpAttribute );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Looks up one subscriber by id and returns a single struct rather than a sequence.
 */
public Subscriber getSubscriber(SubscriberId subscriber) throws UnknownUserException ,  NonUniqueUserException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "getSubscriber", true );
			SubscriberIdHelper.write( out, subscriber );
			in = _invoke( out );

			Subscriber that;
			that = SubscriberHelper.read( in );
			return that;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			// This operation declares UnknownUserException and NonUniqueUserException instead of
			// SAEException, so only those two ids are mapped.
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/UnknownUserException:1.0" ) )
				throw UnknownUserExceptionHelper.read( e.getInputStream() );
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0" ) )
				throw NonUniqueUserExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "getSubscriber", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		return servant.getSubscriber( subscriber );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Same reply layout as findSubscriber, but the request carries only the id and the limit.
 */
public Subscriber[] getSubscriberSet(SubscriberId filterId, int maxInstances, SubscriberIteratorHolder subscriberIter, IntHolder remainingCount) {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "getSubscriberSet", true );
			SubscriberIdHelper.write( out, filterId );
			out.write_ulong( maxInstances );
			in = _invoke( out );

			Subscriber[] that;
			that = SubscriberSeqHelper.read( in );
			subscriberIter.value = SubscriberIteratorHelper.read( in );
			remainingCount.value = in.read_ulong() ;
			return that;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			// No user exceptions are declared, so every application exception becomes a
			// RuntimeException.
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "getSubscriberSet", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		// In the local path the servant fills the caller's holders itself instead of them being
		// read from a reply.
		return servant.getSubscriberSet( filterId, maxInstances, subscriberIter, remainingCount );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Same argument list and wire layout as registerNextLogin: login name, wide-string password, then
 * four narrow strings.
 */
public void registerLoginCredentials(String loginName, String password, String authType, String nextInframeStartUrl, String nextInframeEndUrl, String nextTopframeUrl) throws SAEException ,  LoginException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "registerLoginCredentials", true );
			out.write_string( loginName );
			out.write_wstring( password );
			out.write_string( authType );
			out.write_string( nextInframeStartUrl );
			out.write_string( nextInframeEndUrl );
			out.write_string( nextTopframeUrl );
			in = _invoke( out );

			return;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/LoginException:1.0" ) )
				throw LoginExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "registerLoginCredentials", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		 servant.registerLoginCredentials( loginName, password, authType, nextInframeStartUrl, nextInframeEndUrl, nextTopframeUrl );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Same request and reply layout as getRegisteredEquipment under a different operation name.
 */
public Registration[] getRegisteredLogins(String domainRealm, String subscriberId) throws SAEException ,  LoginException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "getRegisteredLogins", true );
			out.write_string( domainRealm );
			out.write_string( subscriberId );
			in = _invoke( out );

			Registration that[];
			that = RegistrationSeqHelper.read( in );
			return that;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/LoginException:1.0" ) )
				throw LoginExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "getRegisteredLogins", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		return servant.getRegisteredLogins( domainRealm, subscriberId );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Sends the login name and then the two realm strings in the order given, and expects an empty
 * reply.
 */
public void unregisterLogin(String loginName, String domainRealm1, String domainRealm2) throws SAEException ,  LoginException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "unregisterLogin", true );
			out.write_string( loginName );
			out.write_string( domainRealm1 );
			out.write_string( domainRealm2 );
			in = _invoke( out );

			return;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/LoginException:1.0" ) )
				throw LoginExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "unregisterLogin", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		 servant.unregisterLogin( loginName, domainRealm1, domainRealm2 );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Here the IP address follows the password, so positions differ from registerNextLogin even though
 * several argument names match.
 */
public void registerLogin(String loginName, String password, String ipAddress, String authType, String nextInframeStartUrl, String nextInframeEndUrl) throws SAEException ,  LoginException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "registerLogin", true );
			out.write_string( loginName );
			out.write_wstring( password );
			out.write_string( ipAddress );
			out.write_string( authType );
			out.write_string( nextInframeStartUrl );
			out.write_string( nextInframeEndUrl );
			in = _invoke( out );

			return;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/LoginException:1.0" ) )
				throw LoginExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "registerLogin", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		 servant.registerLogin( loginName, password, ipAddress, authType, nextInframeStartUrl, nextInframeEndUrl );
	}
	finally {
		_servant_postinvoke( so );
	}
}
/**
 * Sends MAC address, wide-string password, IP address, subscriber id, realm and URL, and expects
 * an empty reply.
 */
public void registerEquipment(String mediaAccessCtrlAddr, String password, String ipAddress, String subscriberId, String domainRealm, String inframeUrl) throws SAEException {
	while( !this._is_local() )
	{
		InputStream in = null;
		try {
			OutputStream out = _request( "registerEquipment", true );
			out.write_string( mediaAccessCtrlAddr );
			out.write_wstring( password );
			out.write_string( ipAddress );
			out.write_string( subscriberId );
			out.write_string( domainRealm );
			out.write_string( inframeUrl );
			in = _invoke( out );

			return;
		}
		catch( RemarshalException e ) {
			// retry the request
		}
		catch( ApplicationException e ) {
			String identifier = e.getId();
			if( identifier.equals( "IDL:smgt.jalnero.net/sae/SAEException:1.0" ) )
				throw SAEExceptionHelper.read( e.getInputStream() );
			throw new RuntimeException( "Unexpected exception " + identifier );
		}
		finally {
			_releaseReply( in );
		}
	}
	ServantObject so = _servant_preinvoke( "registerEquipment", _opsClass );
	if( so == null )
		throw new UNKNOWN("local invocations not supported!");
	SAEAccessOperations servant = (SAEAccessOperations)so.servant;

	try {
		 servant.registerEquipment( mediaAccessCtrlAddr, password, ipAddress, subscriberId, domainRealm, inframeUrl );
	}
	finally {
		_servant_postinvoke( so );
	}
}
 /**
  * Returns the loaded class when returnArrayClass is true, or else its component type, which is
  * null for a class that is not an array. A missing class turns into NoClassDefFoundError with the
  * ClassNotFoundException as its cause.
  */
 static Class classForName(String className, boolean returnArrayClass) {
 	try {
 		Class theClass = Class.forName( className );
 		return returnArrayClass ? theClass : theClass.getComponentType();
 	}
 	catch( ClassNotFoundException e ) {
 		// initCause returns Throwable, so the cast restores the error type for the throw.
 		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
 	}
 }

private final void initRepositoryIds() {
 // The interface's own id comes first, then SAEFeature, so the stub reports both types.
 repositoryIds = new String[] {
 "IDL:smgt.jalnero.net/sae/SAEAccess:1.0",
 "IDL:smgt.jalnero.net/sae/SAEFeature:1.0",
};
}
public _SAEAccessStub() { initRepositoryIds(); }

/**
 * Hands out the field's own array, so changes a caller makes show up in later calls.
 */
public String[] _ids() { return repositoryIds; }
}
