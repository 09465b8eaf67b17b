/*
 * Server-side base for CompMI objects. A request from the ORB reaches _invoke with its operation
 * name, which a static name-to-index table turns into a case that calls one of the abstract
 * getters and marshals the result into a reply stream. A subclass supplies the getters, and the
 * constructor fills the repository id list that _all_interfaces reports.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class CompMIPOA extends org.omg.PortableServer.Servant
        implements CompMIOperations, org.omg.CORBA.portable.InvokeHandler
{
    /**
     * Filled once at class load and shared by every instance. Each index must equal a case label
     * in _invoke, so a new operation needs both a table entry and a case.
     */
    private final static Hashtable m_opsHash = new Hashtable();
    static
    {
        // Attribute reads arrive named "_get_" plus the attribute, so "_get_adminStatus" routes to
        // adminStatus().
        m_opsHash.put ( "_get_adminStatus", new Integer(0));
        m_opsHash.put ( "_get_name", new Integer(1));
        m_opsHash.put ( "_get_operStatus", new Integer(2));
        // getClassName is a plain operation from ManagementInterface, so its name has no "_get_"
        // prefix.
        m_opsHash.put ( "getClassName", new Integer(3));
        m_opsHash.put ( "_get_slot", new Integer(4));
        m_opsHash.put ( "_get_version", new Integer(5));
    }
    /**
     * Repository ids, most-derived interface first, set by the constructor through this_().
     */
    private String[] ids;
    public CompMI _this()
    {
        return CompMIHelper.narrow(_this_object());
    }
    public CompMI _this(org.omg.CORBA.ORB orb)
    {
        return CompMIHelper.narrow(_this_object(orb));
    }
    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler) throws org.omg.CORBA.SystemException
    {
        org.omg.CORBA.portable.OutputStream _out = null;
        // Check whether the method name is valid
        Integer opsIndex  = (Integer)m_opsHash.get ( method );
        // A name not in the table, for example "_get_foo", is rejected with BAD_OPERATION before
        // any reply is created.
        if ( null == opsIndex )
            throw new org.omg.CORBA.BAD_OPERATION(method + " not found");

        switch ( opsIndex.intValue() )
        {
            case 0:  // net.jalnero.smgt.sysman.mi/CompMI/_get_adminStatus
            {
                _out = handler.createReply();
                // write_ulong sends the int's 32 bits unchanged, so a client reading unsigned sees
                // -1 as 4294967295.
                _out.write_ulong ( adminStatus());
                break;
            }

            case 1:  // net.jalnero.smgt.sysman.mi/CompMI/_get_name
            {
                _out = handler.createReply();
                _out.write_string ( name());
                break;
            }

            case 2:  // net.jalnero.smgt.sysman.mi/CompMI/_get_operStatus
            {
                _out = handler.createReply();
                _out.write_ulong ( operStatus());
                break;
            }

            case 3:  // net.jalnero.smgt.sysman.mi/ManagementInterface/getClassName
            {
                _out = handler.createReply();
                _out.write_string ( getClassName());
                break;
            }
            case 4:  // net.jalnero.smgt.sysman.mi/CompMI/_get_slot
            {
                _out = handler.createReply();
                _out.write_ulong ( slot());
                break;
            }
            case 5:  // net.jalnero.smgt.sysman.mi/CompMI/_get_version
            {
                _out = handler.createReply();
                _out.write_string ( version());
                break;
            }
        }

        return _out;
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
    {
        return ids;
    }

    private final void this_()
    {
        ids = new String[] { "IDL:net/jalnero/smgt/sysman/mi/CompMI:1.0", 
                             "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    public CompMIPOA ()
    {
        this_();
    }
}
