/*
 * Server-side base for JpsAMCopsMI. The ORB hands _invoke an operation name, which m_opsHash maps
 * to a case number; that case creates the reply, calls the matching abstract accessor a subclass
 * supplies and writes its result. Eleven attribute reads arrive as _get_ names, while getClassName
 * is dispatched as a plain operation. _all_interfaces reports both this interface and
 * ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class JpsAMCopsMIPOA extends org.omg.PortableServer.Servant
  implements org.omg.CORBA.portable.InvokeHandler, JpsAMCopsMIOperations
{
  /**
   * Keys are the exact operation names sent by clients, and values must match the case labels
   * below. For example, _get_amAddress maps to 4, whose case writes a string.
   */
  private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();
  static {
    m_opsHash.put ("_get_decsDiscarded", new java.lang.Integer(0));
    m_opsHash.put ("_get_upTime", new java.lang.Integer(1));
    m_opsHash.put ("_get_amPort", new java.lang.Integer(2));
    m_opsHash.put ("_get_sscsReceived", new java.lang.Integer(3));
    m_opsHash.put ("_get_amAddress", new java.lang.Integer(4));
    m_opsHash.put ("_get_rptsSent", new java.lang.Integer(5));
    m_opsHash.put ("_get_copsVersion", new java.lang.Integer(6));
    m_opsHash.put ("_get_decsReceived", new java.lang.Integer(7));
    m_opsHash.put ("getClassName", new java.lang.Integer(8));
    m_opsHash.put ("_get_decsRejected", new java.lang.Integer(9));
    m_opsHash.put ("_get_ssqsReceived", new java.lang.Integer(10));
    m_opsHash.put ("_get_invalidDecsReceived", new java.lang.Integer(11));
  }
  public JpsAMCopsMI _this() {
    return JpsAMCopsMIHelper.narrow(_this_object());
  }
  public JpsAMCopsMI _this(org.omg.CORBA.ORB orb) {
    return JpsAMCopsMIHelper.narrow(_this_object(orb));
  }
  public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
    throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream _out = null;
    java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
    // Unknown names fail with BAD_OPERATION, so no reply stream is created for them.
    if ( null == opsIndex )
      throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
    switch ( opsIndex.intValue() ) {
      case 0: {
        _out = handler.createReply();
        // Each int result is written as an IDL unsigned long, which carries the int's 32 bits
        // unchanged. A value of -1 therefore arrives as 4294967295.
        _out.write_ulong(decsDiscarded());
        break;
      }
      case 1: {
        _out = handler.createReply();
        _out.write_ulong(upTime());
        break;
      }
      case 2: {
        _out = handler.createReply();
        _out.write_ulong(amPort());
        break;
      }
      case 3: {
        _out = handler.createReply();
        _out.write_ulong(sscsReceived());
        break;
      }
      case 4: {
        _out = handler.createReply();
        // amAddress, copsVersion and getClassName are the only string results; every other case
        // writes an unsigned long.
        _out.write_string(amAddress());
        break;
      }
      case 5: {
        _out = handler.createReply();
        _out.write_ulong(rptsSent());
        break;
      }
      case 6: {
        _out = handler.createReply();
        _out.write_string(copsVersion());
        break;
      }
      case 7: {
        _out = handler.createReply();
        _out.write_ulong(decsReceived());
        break;
      }
      case 8: {
        _out = handler.createReply();
        _out.write_string(getClassName());
        break;
      }
      case 9: {
        _out = handler.createReply();
        _out.write_ulong(decsRejected());
        break;
      }
      case 10: {
        _out = handler.createReply();
        _out.write_ulong(ssqsReceived());
        break;
      }
      case 11: {
        _out = handler.createReply();
        _out.write_ulong(invalidDecsReceived());
        break;
      }
    }
    return _out;
  }
  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id) {
    return ids;
  }
  private String[] ids;
    private final void this_() {
    // Listing the ManagementInterface id after the interface's own id lets _is_a checks against
    // the base interface succeed for this servant.
    ids = new String[] {"IDL:net/jalnero/smgt/sysman/mi/JpsAMCopsMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
    }
  public JpsAMCopsMIPOA()
  {
    this_();
  }
} // class JpsAMCopsMIPOA
