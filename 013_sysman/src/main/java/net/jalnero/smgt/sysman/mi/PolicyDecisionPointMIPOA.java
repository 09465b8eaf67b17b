/*
 * Server-side base for a decision point servant. The ORB calls _invoke with an operation name,
 * which is looked up in a static table and dispatched to the abstract operation methods; each
 * result is written into a reply stream. Subclasses or the tie supply the operations, and
 * _all_interfaces reports the repository ids the servant supports.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class PolicyDecisionPointMIPOA extends org.omg.PortableServer.Servant implements org.omg.CORBA.portable.InvokeHandler, PolicyDecisionPointMIOperations {
  /**
   * Maps wire names to the switch cases below; attribute reads arrive with the _get_ prefix, while
   * getClassName is an ordinary operation. A new operation needs an entry here and a matching
   * case.
   */
  private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();
  static {
    m_opsHash.put ( "_get_numberDefaultDecisions", new java.lang.Integer(0));
    m_opsHash.put ( "_get_upTime", new java.lang.Integer(1));
    m_opsHash.put ( "getClassName", new java.lang.Integer(2));
    m_opsHash.put ( "_get_numberErrors", new java.lang.Integer(3));
    m_opsHash.put ( "_get_numberServiceDecisions", new java.lang.Integer(4));
  }
  private String[] ids;
  public PolicyDecisionPointMI _this() {
    return PolicyDecisionPointMIHelper.narrow(_this_object());
  }
  public PolicyDecisionPointMI _this(org.omg.CORBA.ORB orb) {
    return PolicyDecisionPointMIHelper.narrow(_this_object(orb));
  }
  public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler) throws org.omg.CORBA.SystemException {
    org.omg.CORBA.portable.OutputStream _out = null;
    // Unknown names raise BAD_OPERATION; no operation takes arguments, so _input is never read.
    java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
    if ( null == opsIndex )
      throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
    switch ( opsIndex.intValue() ) {
      case 0: // _get_numberDefaultDecisions
      {
        _out = handler.createReply();
        // The int is sent as an IDL unsigned long with the same bits, so -1 goes out as
        // 4294967295.
        _out.write_ulong(numberDefaultDecisions());
        break;
      }
      case 1: // _get_upTime
      {
        _out = handler.createReply();
        _out.write_ulong(upTime());
        break;
      }
      case 2: // getClassName
      {
        _out = handler.createReply();
        _out.write_string(getClassName());
        break;
      }
      case 3: // _get_numberErrors
      {
        _out = handler.createReply();
        _out.write_ulong(numberErrors());
        break;
      }
      case 4: // _get_numberServiceDecisions
      {
        _out = handler.createReply();
        _out.write_ulong(numberServiceDecisions());
        break;
      }
    }
    return _out;
  }
  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id) {
    return ids;
  }
  private final void this_() {
    // Most derived id first, then the base interface; the same array serves every POA and object
    // id.
    ids = new String[] {"IDL:net/jalnero/smgt/sysman/mi/PolicyDecisionPointMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
  }
  public PolicyDecisionPointMIPOA() {
    this_();
  }
}
