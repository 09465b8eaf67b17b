/*
 * Serves JpsRKSInterfaceMI requests on the server side. The ORB hands each incoming request to
 * _invoke, which looks the operation name up in a static table and calls the matching getter; a
 * subclass or tie must supply that getter. _invoke then writes the getter's result into a reply
 * stream. Attribute reads arrive named with the CORBA _get_ prefix, while getClassName arrives
 * under its own name. The constructor fills the repository id list that _all_interfaces reports,
 * so the servant presents itself as both JpsRKSInterfaceMI and ManagementInterface. The _this
 * methods turn the servant into a typed object reference through the helper's narrow.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class JpsRKSInterfaceMIPOA
    extends org.omg.PortableServer.Servant
    implements org.omg.CORBA.portable.InvokeHandler, net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIOperations
{
    /**
     * Asks the Servant base for this servant's object reference and narrows it to the interface
     * type through the helper. The no-argument form needs the servant to be associated with an ORB
     * already, for example by being active in a POA.
     */
    public net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMI _this()
    {
        return net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIHelper.narrow
            (_this_object());
    }

    /**
     * Same as _this() except that it passes the ORB, which lets the Servant base associate this
     * servant with that ORB before producing the reference.
     */
    public net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMI _this
        (org.omg.CORBA.ORB orb)
    {
        return net.jalnero.smgt.sysman.mi.JpsRKSInterfaceMIHelper.narrow
            (_this_object(orb));
    }

    //
    // Contains the operation names of this interface and its base classes.
    //
    private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();

    /**
     * Maps each operation name the ORB can deliver to a case label in _invoke. The numbers mean
     * nothing beyond that pairing, so a new operation needs a unique entry here and a case with
     * the same number. For example, a read of gateDelObserved arrives as _get_gateDelObserved and
     * maps to 0. The table is filled once at class load, before any instance exists, and is only
     * read afterwards.
     */
    static
    {
        // Each Integer key is boxed once here, and _invoke unboxes it with intValue to pick the
        // case.
        m_opsHash.put ("_get_gateDelObserved", new java.lang.Integer(0));
        m_opsHash.put ("_get_synchReportObserved", new java.lang.Integer(1));
        m_opsHash.put ("_get_psGateInfoErrReceived", new java.lang.Integer(2));
        m_opsHash.put ("_get_gateSetAckObserved", new java.lang.Integer(3));
        m_opsHash.put ("_get_heldDECs", new java.lang.Integer(4));
        m_opsHash.put ("_get_policyDeleteSent", new java.lang.Integer(5));
        m_opsHash.put ("_get_gateSetErrReceived", new java.lang.Integer(6));
        m_opsHash.put ("_get_gateReportNonClosedObserved", new java.lang.Integer(7));
        m_opsHash.put ("_get_gateDelErrSent", new java.lang.Integer(8));
        m_opsHash.put ("_get_policyUpdateSent", new java.lang.Integer(9));
        m_opsHash.put ("_get_pendingEvents", new java.lang.Integer(10));
        m_opsHash.put ("_get_psGateInfoSent", new java.lang.Integer(11));
        m_opsHash.put ("_get_gateInfoObserved", new java.lang.Integer(12));
        m_opsHash.put ("_get_gateDelErrObserved", new java.lang.Integer(13));
        m_opsHash.put ("_get_gateInfoAckObserved", new java.lang.Integer(14));
        m_opsHash.put ("_get_timeChangeBroadcasted", new java.lang.Integer(15));
        m_opsHash.put ("_get_gateSetErrSent", new java.lang.Integer(16));
        m_opsHash.put ("_get_synchRequestObserved", new java.lang.Integer(17));
        m_opsHash.put ("_get_gateSetCreateObserved", new java.lang.Integer(18));
        m_opsHash.put ("_get_policyRequestSent", new java.lang.Integer(19));
        m_opsHash.put ("_get_cachedEGIs", new java.lang.Integer(20));
        m_opsHash.put ("_get_psGateInfoAckReceived", new java.lang.Integer(21));
        m_opsHash.put ("_get_gateReportClosedObserved", new java.lang.Integer(22));
        m_opsHash.put ("getClassName", new java.lang.Integer(23));
        m_opsHash.put ("_get_synchCompleteErrObserved", new java.lang.Integer(24));
        m_opsHash.put ("_get_gateReportClosedNoEGIObserved", new java.lang.Integer(25));
        m_opsHash.put ("_get_synchCompleteObserved", new java.lang.Integer(26));
        m_opsHash.put ("_get_gateSetUpdateObserved", new java.lang.Integer(27));
        m_opsHash.put ("_get_gateInfoErrReceived", new java.lang.Integer(28));
        m_opsHash.put ("_get_gateDelAckObserved", new java.lang.Integer(29));
    }

    //
    // Treat the incoming request
    //
    public org.omg.CORBA.portable.OutputStream _invoke (String method,
                                                        org.omg.CORBA.portable.InputStream _input,
                                                        org.omg.CORBA.portable. 
                                                        ResponseHandler handler)
        throws org.omg.CORBA.SystemException
    {
        //
        // Select the method using the hashtable
        //
        org.omg.CORBA.portable.OutputStream _out = null;
        // Check whether the method exists for this object
        java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get (method);
        // An unknown name is rejected with BAD_OPERATION before any reply stream is created, and
        // so is a _set_ request for one of these attributes, since no such name is in the table.
        if (null == opsIndex)
            throw new org.omg.CORBA.BAD_OPERATION
                (method + " not found");
        
        // Each case creates the normal reply first and then calls the getter. If the getter
        // throws, nothing is written and the exception leaves _invoke after the reply stream was
        // created.
        switch (opsIndex.intValue ()) {
 
            case 0: // get attribute gateDelObserved
            {
                // The reply stream must come from the handler before anything is written, because
                // the handler prepares the reply it hands back.
                _out = handler.createReply();
                // The Java int goes out as an IDL unsigned long with its 32 bits unchanged, so a
                // getter returning -1 reads as 4294967295 for a client that treats the value as
                // unsigned.
                _out.write_ulong (gateDelObserved());
                break;
            }
 
            case 1: // get attribute synchReportObserved
            {
                _out = handler.createReply();
                _out.write_ulong (synchReportObserved());
                break;
            }
 
            case 2: // get attribute psGateInfoErrReceived
            {
                _out = handler.createReply();
                _out.write_ulong (psGateInfoErrReceived());
                break;
            }
 
            case 3: // get attribute gateSetAckObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateSetAckObserved());
                break;
            }
 
            case 4: // get attribute heldDECs
            {
                _out = handler.createReply();
                _out.write_ulong (heldDECs());
                break;
            }
 
            case 5: // get attribute policyDeleteSent
            {
                _out = handler.createReply();
                _out.write_ulong (policyDeleteSent());
                break;
            }
 
            case 6: // get attribute gateSetErrReceived
            {
                _out = handler.createReply();
                _out.write_ulong (gateSetErrReceived());
                break;
            }
 
            case 7: // get attribute gateReportNonClosedObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateReportNonClosedObserved());
                break;
            }
 
            case 8: // get attribute gateDelErrSent
            {
                _out = handler.createReply();
                _out.write_ulong (gateDelErrSent());
                break;
            }
 
            case 9: // get attribute policyUpdateSent
            {
                _out = handler.createReply();
                _out.write_ulong (policyUpdateSent());
                break;
            }
 
            case 10: // get attribute pendingEvents
            {
                _out = handler.createReply();
                _out.write_ulong (pendingEvents());
                break;
            }
 
            case 11: // get attribute psGateInfoSent
            {
                _out = handler.createReply();
                _out.write_ulong (psGateInfoSent());
                break;
            }
 
            case 12: // get attribute gateInfoObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateInfoObserved());
                break;
            }
 
            case 13: // get attribute gateDelErrObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateDelErrObserved());
                break;
            }
 
            case 14: // get attribute gateInfoAckObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateInfoAckObserved());
                break;
            }
 
            case 15: // get attribute timeChangeBroadcasted
            {
                _out = handler.createReply();
                _out.write_ulong (timeChangeBroadcasted());
                break;
            }
 
            case 16: // get attribute gateSetErrSent
            {
                _out = handler.createReply();
                _out.write_ulong (gateSetErrSent());
                break;
            }
 
            case 17: // get attribute synchRequestObserved
            {
                _out = handler.createReply();
                _out.write_ulong (synchRequestObserved());
                break;
            }
 
            case 18: // get attribute gateSetCreateObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateSetCreateObserved());
                break;
            }
 
            case 19: // get attribute policyRequestSent
            {
                _out = handler.createReply();
                _out.write_ulong (policyRequestSent());
                break;
            }
 
            case 20: // get attribute cachedEGIs
            {
                _out = handler.createReply();
                _out.write_ulong (cachedEGIs());
                break;
            }
 
            case 21: // get attribute psGateInfoAckReceived
            {
                _out = handler.createReply();
                _out.write_ulong (psGateInfoAckReceived());
                break;
            }
 
            case 22: // get attribute gateReportClosedObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateReportClosedObserved());
                break;
            }
 
            case 23: // operation getClassName
            {
                _out = handler.createReply();
                // getClassName is the one entry here that is an operation rather than an attribute
                // read, and its result goes out as an IDL string instead of an unsigned long.
                String result = getClassName();
                _out.write_string(result);
                break;
            }
 
            case 24: // get attribute synchCompleteErrObserved
            {
                _out = handler.createReply();
                _out.write_ulong (synchCompleteErrObserved());
                break;
            }
 
            case 25: // get attribute gateReportClosedNoEGIObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateReportClosedNoEGIObserved());
                break;
            }
 
            case 26: // get attribute synchCompleteObserved
            {
                _out = handler.createReply();
                _out.write_ulong (synchCompleteObserved());
                break;
            }
 
            case 27: // get attribute gateSetUpdateObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateSetUpdateObserved());
                break;
            }
 
            case 28: // get attribute gateInfoErrReceived
            {
                _out = handler.createReply();
                _out.write_ulong (gateInfoErrReceived());
                break;
            }
 
            case 29: // get attribute gateDelAckObserved
            {
                _out = handler.createReply();
                _out.write_ulong (gateDelAckObserved());
                break;
            }

        }
        // All thirty table values have a case that assigns _out, and unknown names throw first, so
        // the null start value is never returned.
        return _out;
    }

    //
    // Get the repository ids of this interface and its base interfaces
    //
    public String[] _all_interfaces
        (org.omg.PortableServer.POA poa,
         byte[] obj_id)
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
        ids = new String[] {
                    "IDL:net/jalnero/smgt/sysman/mi/JpsRKSInterfaceMI:1.0",
                    "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }

    /**
     * Running this_ here gives every instance its repository ids before it can be activated and
     * asked for them.
     */
    public JpsRKSInterfaceMIPOA () {
        this_();
    }

}
