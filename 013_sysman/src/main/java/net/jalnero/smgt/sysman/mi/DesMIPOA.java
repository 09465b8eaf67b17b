/*
 * Server-side base for DesMI objects. _invoke maps the incoming operation name to an index through
 * a static table, switches on it to call one abstract getter, and writes the value into a reply
 * from the ResponseHandler, as a string or as an unsigned long. Subclasses or the tie class
 * implement the getters. The constructor records the repository ids returned by _all_interfaces.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class DesMIPOA extends org.omg.PortableServer.Servant
        implements DesMIOperations, org.omg.CORBA.portable.InvokeHandler
{
    /**
     * Built once at class load and shared across instances. Lookups are by exact operation name,
     * and each value must pair with the case of the same number in _invoke, or requests reach the
     * wrong getter.
     */
    private final static Hashtable m_opsHash = new Hashtable();
    static
    {
        // Table order differs from the declaration order in DesMIOperations. Only the pairing of
        // index and case matters, so "_get_dirPort" at 11 must stay matched with case 11.
        m_opsHash.put ( "_get_connectionId", new Integer(0));
        m_opsHash.put ( "_get_avgReadTime", new Integer(1));
        m_opsHash.put ( "_get_lastPrimaryRestoreTime", new Integer(2));
        m_opsHash.put ( "_get_avgWriteTime", new Integer(3));
        m_opsHash.put ( "_get_dirHost", new Integer(4));
        m_opsHash.put ( "_get_nReads", new Integer(5));
        // getClassName comes from ManagementInterface and, being an operation rather than an
        // attribute, has no "_get_" prefix.
        m_opsHash.put ( "getClassName", new Integer(6));
        m_opsHash.put ( "_get_dirType", new Integer(7));
        m_opsHash.put ( "_get_nEvents", new Integer(8));
        m_opsHash.put ( "_get_lastDirConnFailureTime", new Integer(9));
        m_opsHash.put ( "_get_nWrites", new Integer(10));
        m_opsHash.put ( "_get_dirPort", new Integer(11));
    }
    /**
     * Repository ids, most-derived interface first, set by the constructor through this_().
     */
    private String[] ids;
    public DesMI _this()
    {
        return DesMIHelper.narrow(_this_object());
    }
    public DesMI _this(org.omg.CORBA.ORB orb)
    {
        return DesMIHelper.narrow(_this_object(orb));
    }
    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler) throws org.omg.CORBA.SystemException
    {
        org.omg.CORBA.portable.OutputStream _out = null;
        // Check whether the method name is valid
        Integer opsIndex  = (Integer)m_opsHash.get ( method );
        // A name missing from the table, such as "_get_dirName", raises BAD_OPERATION before any
        // reply is created.
        if ( null == opsIndex )
            throw new org.omg.CORBA.BAD_OPERATION(method + " not found");

        switch ( opsIndex.intValue() )
        {
            case 0:  // net.jalnero.smgt.sysman.mi/DesMI/_get_connectionId
            {
                _out = handler.createReply();
                // connectionId and dirHost are the only DesMI getters written with write_string;
                // every other DesMI getter uses write_ulong.
                _out.write_string ( connectionId());
                break;
            }

            case 1:  // net.jalnero.smgt.sysman.mi/DesMI/_get_avgReadTime
            {
                _out = handler.createReply();
                // write_ulong sends the int's 32 bits as they are, so -1 reaches an unsigned
                // reader as 4294967295.
                _out.write_ulong ( avgReadTime());
                break;
            }

            case 2:  // net.jalnero.smgt.sysman.mi/DesMI/_get_lastPrimaryRestoreTime
            {
                _out = handler.createReply();
                _out.write_ulong ( lastPrimaryRestoreTime());
                break;
            }

            case 3:  // net.jalnero.smgt.sysman.mi/DesMI/_get_avgWriteTime
            {
                _out = handler.createReply();
                _out.write_ulong ( avgWriteTime());
                break;
            }

            case 4:  // net.jalnero.smgt.sysman.mi/DesMI/_get_dirHost
            {
                _out = handler.createReply();
                _out.write_string ( dirHost());
                break;
            }

            case 5:  // net.jalnero.smgt.sysman.mi/DesMI/_get_nReads
            {
                _out = handler.createReply();
                _out.write_ulong ( nReads());
                break;
            }

            case 6:  // net.jalnero.smgt.sysman.mi/ManagementInterface/getClassName
            {
                _out = handler.createReply();
                _out.write_string ( getClassName());
                break;
            }

            case 7:  // net.jalnero.smgt.sysman.mi/DesMI/_get_dirType
            {
                _out = handler.createReply();
                _out.write_ulong ( dirType());
                break;
            }

            case 8:  // net.jalnero.smgt.sysman.mi/DesMI/_get_nEvents
            {
                _out = handler.createReply();
                _out.write_ulong ( nEvents());
                break;
            }

            case 9:  // net.jalnero.smgt.sysman.mi/DesMI/_get_lastDirConnFailureTime
            {
                _out = handler.createReply();
                _out.write_ulong ( lastDirConnFailureTime());
                break;
            }

            case 10:  // net.jalnero.smgt.sysman.mi/DesMI/_get_nWrites
            {
                _out = handler.createReply();
                _out.write_ulong ( nWrites());
                break;
            }

            case 11:  // net.jalnero.smgt.sysman.mi/DesMI/_get_dirPort
            {
                _out = handler.createReply();
                _out.write_ulong ( dirPort());
                break;
            }
        }

        // Non-null for every name in the table, since each of the twelve indices has a case.
        return _out;
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
    {
        return ids;
    }

    private final void this_()
    {
        ids = new String[] { "IDL:net/jalnero/smgt/sysman/mi/DesMI:1.0", 
                             "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    public DesMIPOA ()
    {
        this_();
    }
}
