/*
 * Server-side skeleton that takes a CORBA request and looks up the operation name in a fixed
 * table. It then unmarshals the arguments in wire order, calls the matching NicAdminOperations
 * method on the subclass and marshals the result. A NicAdminError from the method becomes an
 * exception reply that carries the error, and an operation name not in the table raises
 * BAD_OPERATION. Subclasses supply only the operation bodies.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.SystemException;

public abstract class NicAdminPOA extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, NicAdminOperations
{
  public NicAdmin _this() {
	return NicAdminHelper.narrow(_this_object());
  }

  public NicAdmin _this(org.omg.CORBA.ORB orb) {
	return NicAdminHelper.narrow(_this_object(orb));
  }

  /**
   * Maps each operation name to its switch case in _invoke; the numbers need only agree with the
   * cases below.
   */
  private final static java.util.Hashtable m_opsHash = new java.util.Hashtable();
  static {
    m_opsHash.put ( "getComponentData", new java.lang.Integer(0));
    m_opsHash.put ( "getComponentStatus", new java.lang.Integer(1));
    m_opsHash.put ( "dump", new java.lang.Integer(2));
    m_opsHash.put ( "getDataTypes", new java.lang.Integer(3));
    m_opsHash.put ( "getHostStatus", new java.lang.Integer(4));
    m_opsHash.put ( "shutdownHost", new java.lang.Integer(5));
    m_opsHash.put ( "getComponentNames", new java.lang.Integer(6));
    m_opsHash.put ( "getComponentStats", new java.lang.Integer(7));
    m_opsHash.put ( "restartComponent", new java.lang.Integer(8));
  }
  /**
   * Repository ids that _all_interfaces reports; the constructor fills them.
   */
  private String[] ids;
  public org.omg.CORBA.portable.OutputStream _invoke(String method,
                                org.omg.CORBA.portable.InputStream _input,
                                org.omg.CORBA.portable.ResponseHandler handler)
    throws SystemException
  {
    org.omg.CORBA.portable.OutputStream _out = null;
    // A name not in the table gives null here, which is answered with BAD_OPERATION.
    java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
    if ( null == opsIndex )
      throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
    switch ( opsIndex.intValue() ) {
      case 0: // getComponentData
      {
    try {
    // Arguments are read in the exact order the client wrote them; reading them in any other order
    // would misinterpret the stream.
    String _arg0=_input.read_string();
    net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion _arg1=ResolverDataUnionHelper.read(_input);
    int _arg2=_input.read_ulong();
    // The normal reply is opened before the call. If the call throws NicAdminError, _out is
    // replaced by an exception reply, so only one of the two is returned.
    _out = handler.createReply();
    NicDataSeqHelper.write(_out, getComponentData(_arg0,_arg1,_arg2));
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
      case 1: // getComponentStatus
      {
    try {
    String _arg0=_input.read_string();
    _out = handler.createReply();
    _out.write_string(getComponentStatus(_arg0));
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
      case 2: // dump
      {
    try {
    String _arg0=_input.read_string();
    net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion _arg1=ResolverDataUnionHelper.read(_input);
    _out = handler.createReply();
    ResolverDataSeqHelper.write(_out, dump(_arg0,_arg1));
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
      case 3: // getDataTypes
      {
    try {
    _out = handler.createReply();
    StringSeqHelper.write(_out, getDataTypes());
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
      case 4: // getHostStatus
      {
    try {
    _out = handler.createReply();
    _out.write_string(getHostStatus());
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
      case 5: // shutdownHost
      {
    try {
    // A void operation still returns a reply, with nothing written to it.
    _out = handler.createReply();
    shutdownHost();
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
      case 6: // getComponentNames
      {
    try {
    String _arg0=_input.read_string();
    _out = handler.createReply();
    StringSeqHelper.write(_out, getComponentNames(_arg0));
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
      case 7: // getComponentStats
      {
    try {
    String _arg0=_input.read_string();
    _out = handler.createReply();
    NicStatisticsDataSeqHelper.write(_out, getComponentStats(_arg0));
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
      case 8: // restartComponent
      {
    try {
    String _arg0=_input.read_string();
    _out = handler.createReply();
    restartComponent(_arg0);
    } catch (NicAdminError _ex0) {
       _out = handler.createExceptionReply();
      NicAdminErrorHelper.write(_out, _ex0);
    }
      }
      break;
    }
    // Each of the nine cases assigns _out on both its normal path and its error path, so a matched
    // operation never returns null.
    return _out;
  }
  /**
   * Returns the same single repository id whatever POA or object id is passed in.
   */
  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id) {
    return ids;
  }
  /**
   * Names this servant's one interface, NicAdmin version 1.0.
   */
  private final void this_() {
  ids =new String[] { "IDL:net/jalnero/smgt/gateway/nic/protocol/NicAdmin:1.0"
 };
  }
  public NicAdminPOA() {
    this_();
  }
}
