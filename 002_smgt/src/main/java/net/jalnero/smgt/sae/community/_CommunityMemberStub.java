/*
 * Client-side proxy for the CommunityMember remote interface: each operation either sends a CORBA
 * request through the ORB or, when the object is served in the same process, calls the servant
 * directly. Every method has the same shape: a loop that retries the remote path on
 * RemarshalException and checks _is_local() again on each pass, then a local path bracketed by
 * _servant_preinvoke and _servant_postinvoke. The static _opsClass, resolved once at class load,
 * is the type handed to the ORB for local calls, and _ids supplies the repository id the ORB uses
 * to identify the type.
 */
package net.jalnero.smgt.sae.community;

import org.omg.CORBA.UNKNOWN;

public class _CommunityMemberStub
    extends org.omg.CORBA.portable.ObjectImpl
    implements net.jalnero.smgt.sae.community.CommunityMember
{

    /**
     * Writes cm as an object reference through the helper, then num and val as 32-bit IDL longs,
     * in that order, which must match the order the servant side reads them. The true flag asks
     * for a reply, and the one boolean in it is the result.
     */
    public boolean request(net.jalnero.smgt.sae.community.CommunityMember cm, int num, int val)
    {
        // The loop repeats only through the RemarshalException branch; every other exit returns or
        // throws, and once _is_local() is true control falls through to the in-process call.
        while(!(_is_local()))
        {
            org.omg.CORBA.portable.InputStream _in = null;
            try
            {
                org.omg.CORBA.portable.OutputStream _out = _request("request", true);
                net.jalnero.smgt.sae.community.CommunityMemberHelper.write(_out, cm);
                _out.write_long(num);
                _out.write_long(val);
                _in = _invoke(_out);
                boolean _result = _in.read_boolean();
                return _result;
            }
            catch(org.omg.CORBA.portable.RemarshalException _exception)
            {
                // The ORB asked for the request to be sent again, so the next pass builds a new
                // request from scratch.
                continue;
            }
            catch(org.omg.CORBA.portable.ApplicationException _exception)
            {
                String _exception_id = _exception.getId();
                // This operation declares no user exceptions, so any application exception is
                // reported as an unchecked error carrying only its repository id.
                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_exception_id).toString());
            }
            finally
            {
                // Runs on every exit, including the return, handing the reply stream back to the
                // ORB; _in is still null if _invoke failed before a reply arrived.
                _releaseReply(_in);
            }
        }
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("request", net.jalnero.smgt.sae.community._CommunityMemberStub._opsClass);
        // A null result means the ORB gave no local servant of the expected type; the stub then
        // fails with CORBA UNKNOWN instead of returning to the remote loop.
        if(_so == null)
            throw new UNKNOWN("local invocations not supported!");
        net.jalnero.smgt.sae.community.CommunityMemberOperations _self = (net.jalnero.smgt.sae.community.CommunityMemberOperations)_so.servant;
        boolean result;
        try
        {
            result = _self.request(cm, num, val);
        }
        finally
        {
            // Must pair with every successful _servant_preinvoke, so it sits in finally to run
            // even when the servant throws.
            _servant_postinvoke(_so);
        }
        return result;
    }

    public void stepdown()
    {
        while(!(_is_local()))
        {
            org.omg.CORBA.portable.InputStream _in = null;
            try
            {
                // False marks stepdown as a call without a reply, so nothing is read from _in.
                org.omg.CORBA.portable.OutputStream _out = _request("stepdown", false);
                _in = _invoke(_out);
                return;
            }
            catch(org.omg.CORBA.portable.RemarshalException _exception)
            {
                continue;
            }
            catch(org.omg.CORBA.portable.ApplicationException _exception)
            {
                String _exception_id = _exception.getId();
                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_exception_id).toString());
            }
            finally
            {
                _releaseReply(_in);
            }
        }
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("stepdown", net.jalnero.smgt.sae.community._CommunityMemberStub._opsClass);
        if(_so == null)
            throw new UNKNOWN("local invocations not supported!");
        net.jalnero.smgt.sae.community.CommunityMemberOperations _self = (net.jalnero.smgt.sae.community.CommunityMemberOperations)_so.servant;
        try
        {
            _self.stepdown();
            return;
        }
        finally
        {
            _servant_postinvoke(_so);
        }
    }

    public void ping()
    {
        while(!(_is_local()))
        {
            org.omg.CORBA.portable.InputStream _in = null;
            try
            {
                // Like stepdown, ping is sent without a reply, so returning normally does not show
                // that the member answered.
                org.omg.CORBA.portable.OutputStream _out = _request("ping", false);
                _in = _invoke(_out);
                return;
            }
            catch(org.omg.CORBA.portable.RemarshalException _exception)
            {
                continue;
            }
            catch(org.omg.CORBA.portable.ApplicationException _exception)
            {
                String _exception_id = _exception.getId();
                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_exception_id).toString());
            }
            finally
            {
                _releaseReply(_in);
            }
        }
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("ping", net.jalnero.smgt.sae.community._CommunityMemberStub._opsClass);
        if(_so == null)
            throw new UNKNOWN("local invocations not supported!");
        net.jalnero.smgt.sae.community.CommunityMemberOperations _self = (net.jalnero.smgt.sae.community.CommunityMemberOperations)_so.servant;
        try
        {
            _self.ping();
            return;
        }
        finally
        {
            _servant_postinvoke(_so);
        }
    }

    public int isMaster()
    {
        while(!(_is_local()))
        {
            org.omg.CORBA.portable.InputStream _in = null;
            try
            {
                // Expects a reply holding one IDL long, which is returned unchanged.
                org.omg.CORBA.portable.OutputStream _out = _request("isMaster", true);
                _in = _invoke(_out);
                int _result = _in.read_long();
                return _result;
            }
            catch(org.omg.CORBA.portable.RemarshalException _exception)
            {
                continue;
            }
            catch(org.omg.CORBA.portable.ApplicationException _exception)
            {
                String _exception_id = _exception.getId();
                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_exception_id).toString());
            }
            finally
            {
                _releaseReply(_in);
            }
        }
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("isMaster", net.jalnero.smgt.sae.community._CommunityMemberStub._opsClass);
        if(_so == null)
            throw new UNKNOWN("local invocations not supported!");
        net.jalnero.smgt.sae.community.CommunityMemberOperations _self = (net.jalnero.smgt.sae.community.CommunityMemberOperations)_so.servant;
        int result;
        try
        {
            result = _self.isMaster();
        }
        finally
        {
            _servant_postinvoke(_so);
        }
        return result;
    }

    public void grant(net.jalnero.smgt.sae.community.CommunityMember community, int event)
    {
        while(!(_is_local()))
        {
            org.omg.CORBA.portable.InputStream _in = null;
            try
            {
                // Sent without a reply; the member reference is written before the event number,
                // and the servant side must read them in that order.
                org.omg.CORBA.portable.OutputStream _out = _request("grant", false);
                net.jalnero.smgt.sae.community.CommunityMemberHelper.write(_out, community);
                _out.write_long(event);
                _in = _invoke(_out);
                return;
            }
            catch(org.omg.CORBA.portable.RemarshalException _exception)
            {
                continue;
            }
            catch(org.omg.CORBA.portable.ApplicationException _exception)
            {
                String _exception_id = _exception.getId();
                throw new RuntimeException((new StringBuilder()).append("Unexpected exception ").append(_exception_id).toString());
            }
            finally
            {
                _releaseReply(_in);
            }
        }
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("grant", net.jalnero.smgt.sae.community._CommunityMemberStub._opsClass);
        if(_so == null)
            throw new UNKNOWN("local invocations not supported!");
        net.jalnero.smgt.sae.community.CommunityMemberOperations _self = (net.jalnero.smgt.sae.community.CommunityMemberOperations)_so.servant;
        try
        {
            _self.grant(community, event);
            return;
        }
        finally
        {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Set once by the static initializer and passed to _servant_preinvoke so the ORB can check the
     * local servant's type.
     */
    public static final java.lang.Class _opsClass;

    /**
     * With b false, returns the component type, so the array descriptor for
     * CommunityMemberOperations yields CommunityMemberOperations itself. A missing class becomes
     * NoClassDefFoundError, with the original exception kept as its cause.
     */
    static java.lang.Class loadClass(java.lang.String name , boolean b)
    {
        try
        {
            java.lang.Class c = java.lang.Class.forName(name);
            return b ? c : c.getComponentType();
        }
        catch(java.lang.ClassNotFoundException e)
        {
            throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
        }
    }

    private final void initIds()
    {
        _ids = new String[] {
            "IDL:smgt.jalnero.net/community/CommunityMember:1.0"
        };
    }

    public String[] _ids()
    {
        // Returns the field itself, not a copy, so a caller that edits the array changes the ids
        // this stub reports.
        return _ids;
    }

    public _CommunityMemberStub()
    {
        initIds();
    }

    private java.lang.String[] _ids;
    static java.lang.Class array$Lnet$juniper$smgt$sae$community$CommunityMemberOperations;

    static
    {
        java.lang.Class op = array$Lnet$juniper$smgt$sae$community$CommunityMemberOperations;
        // The field has no initializer, so it is still null here; the lookup fills it and its
        // result becomes _opsClass.
        if(op == null)
        {
            op = array$Lnet$juniper$smgt$sae$community$CommunityMemberOperations = loadClass("[Lnet.jalnero.smgt.sae.community.CommunityMemberOperations;", false);
        }
        _opsClass = op;
    }
}
