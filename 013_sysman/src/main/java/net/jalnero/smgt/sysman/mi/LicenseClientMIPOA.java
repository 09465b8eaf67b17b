/*
 * Serves LicenseClientMI requests on the server side. _invoke maps an incoming operation name
 * through a static table to a case that calls the getter and writes its value into a new reply. It
 * serves nine attribute reads plus getClassName; strings go out with write_string and the other
 * values as unsigned longs. The constructor records the repository ids that _all_interfaces
 * returns, and _this yields a typed reference via LicenseClientMIHelper.narrow.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class LicenseClientMIPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, net.jalnero.smgt.sysman.mi.LicenseClientMIOperations
{
    public net.jalnero.smgt.sysman.mi.LicenseClientMI _this()
    {
        // The helper's checked narrow types the servant's reference as LicenseClientMI, or throws
        // BAD_PARAM if _is_a denies the id.
        return net.jalnero.smgt.sysman.mi.LicenseClientMIHelper.narrow(_this_object());
    }

    public net.jalnero.smgt.sysman.mi.LicenseClientMI _this(org.omg.CORBA.ORB orb)
    {
        return net.jalnero.smgt.sysman.mi.LicenseClientMIHelper.narrow(_this_object(orb));
    }

    //
    // Contains the operation names of this interface and its base classes.
    //
    private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();

    /**
     * Each value only needs to match a case label in _invoke; for example, _get_server maps to 4,
     * whose case writes a string rather than an unsigned long.
     */
    static
    {
        m_opsHash.put ("_get_leaseExpireTime", new java.lang.Integer(0));
        m_opsHash.put ("_get_lastRequestTime", new java.lang.Integer(1));
        m_opsHash.put ("_get_type", new java.lang.Integer(2));
        m_opsHash.put ("getClassName", new java.lang.Integer(3));
        m_opsHash.put ("_get_server", new java.lang.Integer(4));
        m_opsHash.put ("_get_licenses", new java.lang.Integer(5));
        m_opsHash.put ("_get_id", new java.lang.Integer(6));
        m_opsHash.put ("_get_status", new java.lang.Integer(7));
        m_opsHash.put ("_get_requests", new java.lang.Integer(8));
        m_opsHash.put ("_get_requestsDenied", new java.lang.Integer(9));
    }

    //
    // Treat the incoming request
    //
    public org.omg.CORBA.portable.OutputStream _invoke (String method,
                                                        org.omg.CORBA.portable.InputStream _input,
                                                        org.omg.CORBA.portable.ResponseHandler handler)
        throws org.omg.CORBA.SystemException
    {
        //
        // Select the method using the hashtable
        //
        org.omg.CORBA.portable.OutputStream _out = null;
        // Check whether the method exists for this object
        java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get (method);
        // A name outside the table, such as _set_status, causes BAD_OPERATION before any reply
        // stream exists.
        if (null == opsIndex)
            throw new org.omg.CORBA.BAD_OPERATION
                (method + " not found");
        
        switch (opsIndex.intValue ()) {
 
                   case 0: // get attribute leaseExpireTime
            {
                _out = handler.createReply();
                // A Java int is sent as an IDL unsigned long with its bits unchanged, so -1
                // arrives as 4294967295 at a client that reads it unsigned.
                _out.write_ulong(leaseExpireTime());
                break;
            }
 
                   case 1: // get attribute lastRequestTime
            {
                _out = handler.createReply();
                _out.write_ulong(lastRequestTime());
                break;
            }
 
                   case 2: // get attribute type
            {
                _out = handler.createReply();
                _out.write_ulong(type());
                break;
            }
 
                   case 3: // operation getClassName
            {
                _out = handler.createReply();
                String _result = this.getClassName();
                _out.write_string(_result);
                break;
            }
 
                   case 4: // get attribute server
            {
                _out = handler.createReply();
                // server is the one attribute written as an IDL string; every other attribute read
                // goes out with write_ulong.
                _out.write_string(server());
                break;
            }
 
                   case 5: // get attribute licenses
            {
                _out = handler.createReply();
                _out.write_ulong(licenses());
                break;
            }
 
                   case 6: // get attribute id
            {
                _out = handler.createReply();
                _out.write_ulong(id());
                break;
            }
 
                   case 7: // get attribute status
            {
                _out = handler.createReply();
                _out.write_ulong(status());
                break;
            }
 
                   case 8: // get attribute requests
            {
                _out = handler.createReply();
                _out.write_ulong(requests());
                break;
            }
 
                   case 9: // get attribute requestsDenied
            {
                _out = handler.createReply();
                _out.write_ulong(requestsDenied());
                break;
            }

        }
        // All ten cases assign _out and unknown names have already thrown, so the null start value
        // is never returned.
        return _out;
    }

    //
    // Get the repository ids of this interface and its base interfaces
    //
    public String[] _all_interfaces (org.omg.PortableServer.POA poa,
                                     byte[] objectId)
    {
        // Returns the ids stored by the constructor, most derived first, whatever POA or object id
        // is passed.
        return ids;
    }

    //
    // Repository ids of this interface
    //
    private String[] ids = null;

    //
    // Initialization called by the constructor
    //
    private final void this_ () {
        //
        // Store the repository ids of this interface
        //
        ids = new String[] { "IDL:net/jalnero/smgt/sysman/mi/LicenseClientMI:1.0",
                             "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
                             };
    }

    public LicenseClientMIPOA () {
        // Running this_ here fills ids before the servant can be activated and asked for its
        // interfaces.
        this_ ();
    }

} // class LicenseClientMIPOA
