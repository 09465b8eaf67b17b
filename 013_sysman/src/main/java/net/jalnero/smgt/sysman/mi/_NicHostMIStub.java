/*
 * Client-side CORBA stub that reads monitoring values from a NicHostMI object, which may be remote
 * or in the same process. Every accessor runs the same loop. If _is_local() is false, it marshals
 * a request through the ORB delegate inherited from ObjectImpl and unmarshals the reply, retrying
 * when the ORB signals a remarshal. If the object is local, it brackets a direct call on the
 * servant with _servant_preinvoke and _servant_postinvoke. The only state is the repository ID
 * array, which the constructor fills, plus the delegate that ObjectImpl holds.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * Implements the NicHostMI signature by forwarding each call, so callers hold this stub rather
 * than the servant. A delegate must be attached through ObjectImpl._set_delegate before any
 * accessor works, because ObjectImpl methods such as _request and _is_local throw BAD_OPERATION
 * when no delegate is set. The no-argument constructor does not attach one.
 */
public class _NicHostMIStub extends ObjectImpl implements NicHostMI {
	
	/**
	 * Resolves to NicHostMIOperations.class through the array type's component type.
	 * _servant_preinvoke receives it as the expected servant type, so the cast of _so.servant to
	 * NicHostMIOperations in each local branch matches what the ORB checked.
	 */
	public static final Class _opsClass = NicHostMIOperations[].class.getComponentType();
	/**
	 * Reports the repository IDs this stub supports to the ObjectImpl machinery. The array is the
	 * one built in initIds, so it is non-null for any instance made through the constructor.
	 */
	public String[] _ids() {
		return ids;
	}
	/**
	 * Fills ids with the most-derived interface first, then its base ManagementInterface. The
	 * constructor must call this, or _ids() would return null.
	 */
	private final void initIds() {
		ids = new String[] {"IDL:net/jalnero/smgt/sysman/mi/NicHostMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
	}
	/**
	 * Repository IDs for this stub. They are set once in initIds and never reassigned afterwards.
	 */
	private String ids[];
	
	/**
	 * Builds a stub with its ID list ready but with no delegate, so it must be bound to an ORB
	 * reference before use.
	 */
	public _NicHostMIStub() {
		initIds();
	}
	
	/**
	 * Reads the upTime attribute. Its IDL unsigned long is mapped to a Java int, so values above
	 * 2147483647 come back negative. For example, 4294967295 is returned as -1.
	 */
	public int upTime()
	{
	    // The loop exists only for retries. Each path returns or throws, except a
	    // RemarshalException, which drops through and makes the loop build a fresh request.
	    for(;;)
	    {
	        // Checked on every pass, so a retry after a remarshal can switch from the remote path
	        // to the local one if the ORB now finds the servant in-process.
	        if(!(_is_local()))
	        {
	            // Declared outside the try so the finally can release it. It stays null if
	            // _request or _invoke throws before a reply stream is obtained.
	            InputStream _is = null;
	            try
	            {
	                // The "_get_" prefix is the IDL-to-Java naming for an attribute read. The true
	                // flag asks the ORB to expect a reply, which _invoke then returns as _is.
	                OutputStream _os = _request("_get_upTime", true);
	                // Sends the request and blocks for the reply. If the ORB throws
	                // RemarshalException here, for instance on a location forward, the empty catch
	                // swallows it and the for loop repeats the whole call.
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                // An ApplicationException means the server raised a user exception. This
	                // getter declares none, so any such ID is wrapped in an unchecked
	                // RuntimeException whose message names the repository ID.
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                // Runs on return, retry and exception alike, so the ORB gets the reply stream
	                // back even when read_ulong throws partway.
	                _releaseReply(_is);
	            }
	        } else
	        {
	            // Asks the ORB for the colocated servant, checking it against _opsClass. A
	            // non-null result must always be paired with _servant_postinvoke, which the
	            // finally below guarantees.
	            ServantObject _so = _servant_preinvoke("_get_upTime", _opsClass);
	            // A null means the ORB will not permit a direct call here. The stub does not fall
	            // back to the remote path; it raises the CORBA system exception UNKNOWN instead.
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            // The cast is expected to succeed because _servant_preinvoke was given the
	            // NicHostMIOperations type.
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                // A direct Java call with no marshalling, so the servant's int is returned
	                // unchanged and any runtime exception it throws propagates to the caller.
	                _result = _localServant.upTime();
	                
	                return _result;
	            }
	            finally
	            {
	                // Ends the colocated call even if upTime() throws, keeping the ORB's pre/post
	                // bookkeeping balanced.
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads numberofNoMatchResolutions by the same remote-or-local loop as upTime. The operation
	 * name passed to the ORB must match the IDL attribute exactly, or the server will not
	 * recognise it.
	 */
	public int numberofNoMatchResolutions()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberofNoMatchResolutions", true);
	                _is = _invoke(_os);
	                // The unsigned reply is read into a signed int, so counts past 2147483647
	                // appear negative to the caller.
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            // The same "_get_" name is passed here so the ORB can apply any per-operation
	            // policy for the colocated call as well.
	            ServantObject _so = _servant_preinvoke("_get_numberofNoMatchResolutions", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberofNoMatchResolutions();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Fetches redundancyStatus as a raw integer. Its meaning is defined by the server, and the
	 * stub does no range check or translation.
	 */
	public int redundancyStatus()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_redundancyStatus", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                // Carries only the exception's repository ID; the exception body left in the
	                // stream is not read.
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            // The same servant lookup as the remote case, but keyed on this attribute's name.
	            ServantObject _so = _servant_preinvoke("_get_redundancyStatus", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.redundancyStatus();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Returns heapLimit exactly as the servant or remote reply supplies it; no units are applied
	 * in the stub.
	 */
	public int heapLimit()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_heapLimit", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                // This release happens before the loop either exits or retries, so each retry
	                // starts with no reply stream held.
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_heapLimit", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.heapLimit();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads numberofDataItemsInNotification. It follows the same retry rule: only a
	 * RemarshalException repeats the request, and other system exceptions from _invoke propagate
	 * to the caller.
	 */
	public int numberofDataItemsInNotification()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberofDataItemsInNotification", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            // If this returns a servant, the call never touches the network, so any
	            // server-side interceptors for remote requests are not involved.
	            ServantObject _so = _servant_preinvoke("_get_numberofDataItemsInNotification", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberofDataItemsInNotification();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Retrieves numberofNotifications from the remote or colocated object with the shared loop.
	 */
	public int numberofNotifications()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberofNotifications", true);
	                _is = _invoke(_os);
	                // Reading stops after one ulong; the reply is expected to carry nothing else.
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_numberofNotifications", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberofNotifications();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads resolutionTime as an int. The stub passes the server's value through without
	 * conversion.
	 */
	public int resolutionTime()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_resolutionTime", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            // A null from this call is never retried; UNKNOWN leaves the loop at once.
	            ServantObject _so = _servant_preinvoke("_get_resolutionTime", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.resolutionTime();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Fetches numberofResolutionErrors with the same remote-or-local dispatch.
	 */
	public int numberofResolutionErrors()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberofResolutionErrors", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                // Because RuntimeException is unchecked, callers of this getter see no
	                // declared exception even though the server may raise one.
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_numberofResolutionErrors", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberofResolutionErrors();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads numberOfStateSwitches; note the capital O in the attribute name, which must match the
	 * IDL exactly in both branches.
	 */
	public int numberOfStateSwitches()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberOfStateSwitches", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_numberOfStateSwitches", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberOfStateSwitches();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads numberofPullsPerformed through the shared loop.
	 */
	public int numberofPullsPerformed()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberofPullsPerformed", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_numberofPullsPerformed", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                // The local result is returned from inside the try, and the finally still runs
	                // _servant_postinvoke before control leaves.
	                _result = _localServant.numberofPullsPerformed();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads numberOfElections, again with a capital O that both the request name and the local
	 * call must keep.
	 */
	public int numberOfElections()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberOfElections", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_numberOfElections", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberOfElections();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads lastComponentRestartTime as a 32-bit value. Like the other ulong attributes, large
	 * unsigned values wrap to negative ints in Java.
	 */
	public int lastComponentRestartTime()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_lastComponentRestartTime", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_lastComponentRestartTime", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.lastComponentRestartTime();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Unlike the attribute getters, getClassName is sent under its own name without the "_get_"
	 * prefix, which marks it as an IDL operation with no arguments rather than an attribute.
	 */
	public String getClassName()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("getClassName", true);
	                _is = _invoke(_os);
	                // The reply is unmarshalled as an IDL string instead of a ulong, so the wire
	                // type differs from the numeric getters.
	                return _is.read_string();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            String _result;
	            try
	            {
	                // On the local path the servant's String is returned as it is, including null
	                // if the servant returns one, since no marshalling takes place.
	                _result = _localServant.getClassName();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads heapUsed; comparing it with heapLimit means two separate calls, each of which may
	 * retry on its own.
	 */
	public int heapUsed()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_heapUsed", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_heapUsed", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.heapUsed();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Fetches numberofComponentRestarts through the shared remote-or-local loop.
	 */
	public int numberofComponentRestarts()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberofComponentRestarts", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_numberofComponentRestarts", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberofComponentRestarts();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads lastSwitch as an int straight from the reply or the servant.
	 */
	public int lastSwitch()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_lastSwitch", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_lastSwitch", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.lastSwitch();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads numberofResolutions. It is a separate request from numberofResolutionErrors and
	 * numberofNoMatchResolutions, so the three values are not read at a single instant.
	 */
	public int numberofResolutions()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberofResolutions", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_numberofResolutions", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberofResolutions();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads numberThreads through the same dispatch pattern.
	 */
	public int numberThreads()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_numberThreads", true);
	                _is = _invoke(_os);
	                return _is.read_ulong();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_numberThreads", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            int _result;
	            try
	            {
	                _result = _localServant.numberThreads();
	                
	                return _result;
	            }
	            finally
	            {
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
	
	/**
	 * Reads the address attribute, which arrives as an IDL string through the "_get_address"
	 * accessor.
	 */
	public String address()
	{
	    for(;;)
	    {
	        if(!(_is_local()))
	        {
	            InputStream _is = null;
	            try
	            {
	                OutputStream _os = _request("_get_address", true);
	                _is = _invoke(_os);
	                // A RemarshalException at _invoke, just above, still causes a full retry here,
	                // just as for the numeric attributes.
	                return _is.read_string();
	            }
	            catch(RemarshalException _rx) { }
	            catch(ApplicationException _ax)
	            {
	                String _id = _ax.getId();
	                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_id).toString());
	            }
	            finally
	            {
	                _releaseReply(_is);
	            }
	        } else
	        {
	            ServantObject _so = _servant_preinvoke("_get_address", _opsClass);
	            if(_so == null)
	                throw new UNKNOWN("local invocations not supported!");
	            NicHostMIOperations _localServant = (NicHostMIOperations)_so.servant;
	            String _result;
	            try
	            {
	                // Returns whatever String the colocated servant provides, with no copy or
	                // validation in between.
	                _result = _localServant.address();
	                
	                return _result;
	            }
	            finally
	            {
	                // Always paired with the successful _servant_preinvoke above, including when
	                // address() throws.
	                _servant_postinvoke(_so);
	            }
	        }
	    }
	}
}
