/*
 * Server-side base for DataManagerMI objects. _invoke looks up the incoming operation name in a
 * static table, switches on the index, calls the matching abstract getter and writes its result
 * into a reply created by the ResponseHandler. Subclasses or the tie class supply the getters. The
 * constructor sets the repository ids reported by _all_interfaces.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class DataManagerMIPOA extends org.omg.PortableServer.Servant
        implements DataManagerMIOperations, org.omg.CORBA.portable.InvokeHandler
{
    /**
     * Filled once at class load and shared by every instance. Each value must match a case label
     * in _invoke, so adding an operation means adding both the entry and the case.
     */
    private final static Hashtable m_opsHash = new Hashtable();
    static
    {
        // Counter reads arrive named "_get_" plus the attribute, so
        // "_get_numberServiceProfilesWritten" maps to index 0 and case 0.
        m_opsHash.put ( "_get_numberServiceProfilesWritten", new Integer(0));
        m_opsHash.put ( "_get_numberServicesRead", new Integer(1));
        m_opsHash.put ( "_get_numberServiceProfilesRead", new Integer(2));
        m_opsHash.put ( "_get_numberUsersRead", new Integer(3));
        // Index 4 is getClassName, the one operation from ManagementInterface and the only reply
        // here written as a string.
        m_opsHash.put ( "getClassName", new Integer(4));
        m_opsHash.put ( "_get_numberUsersWritten", new Integer(5));
        m_opsHash.put ( "_get_numberServicesWritten", new Integer(6));
    }
    /**
     * Repository ids, most-derived interface first, set by the constructor through this_().
     */
    private String[] ids;
    public DataManagerMI _this()
    {
        return DataManagerMIHelper.narrow(_this_object());
    }
    public DataManagerMI _this(org.omg.CORBA.ORB orb)
    {
        return DataManagerMIHelper.narrow(_this_object(orb));
    }
    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler) throws org.omg.CORBA.SystemException
    {
        org.omg.CORBA.portable.OutputStream _out = null;
        // Check whether the method name is valid
        Integer opsIndex  = (Integer)m_opsHash.get ( method );
        // An unknown name such as "_get_numberFoo" fails with BAD_OPERATION before any reply
        // stream is created.
        if ( null == opsIndex )
            throw new org.omg.CORBA.BAD_OPERATION(method + " not found");

        switch ( opsIndex.intValue() )
        {
            case 0:  // net.jalnero.smgt.sysman.mi/DataManagerMI/_get_numberServiceProfilesWritten
            {
                _out = handler.createReply();
                // write_ulong puts the int's 32 bits on the wire unchanged, so a count of -1 reads
                // as 4294967295 to an unsigned reader.
                _out.write_ulong ( numberServiceProfilesWritten());
                break;
            }

            case 1:  // net.jalnero.smgt.sysman.mi/DataManagerMI/_get_numberServicesRead
            {
                _out = handler.createReply();
                _out.write_ulong ( numberServicesRead());
                break;
            }

            case 2:  // net.jalnero.smgt.sysman.mi/DataManagerMI/_get_numberServiceProfilesRead
            {
                _out = handler.createReply();
                _out.write_ulong ( numberServiceProfilesRead());
                break;
            }

            case 3:  // net.jalnero.smgt.sysman.mi/DataManagerMI/_get_numberUsersRead
            {
                _out = handler.createReply();
                _out.write_ulong ( numberUsersRead());
                break;
            }

            case 4:  // net.jalnero.smgt.sysman.mi/ManagementInterface/getClassName
            {
                _out = handler.createReply();
                _out.write_string ( getClassName());
                break;
            }

            case 5:  // net.jalnero.smgt.sysman.mi/DataManagerMI/_get_numberUsersWritten
            {
                _out = handler.createReply();
                _out.write_ulong ( numberUsersWritten());
                break;
            }

            case 6:  // net.jalnero.smgt.sysman.mi/DataManagerMI/_get_numberServicesWritten
            {
                _out = handler.createReply();
                _out.write_ulong ( numberServicesWritten());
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
        ids = new String[] { "IDL:net/jalnero/smgt/sysman/mi/DataManagerMI:1.0", 
                             "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    public DataManagerMIPOA ()
    {
        this_();
    }
}
