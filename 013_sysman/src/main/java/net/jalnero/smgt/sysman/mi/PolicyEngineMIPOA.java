/*
 * Server-side base for a policy engine servant. _invoke maps the requested operation name to an
 * index through a static table, calls the matching abstract method and writes its result into a
 * reply created by the handler. Concrete servants or the tie implement the operations, and
 * _all_interfaces gives the repository ids used to answer type queries.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class PolicyEngineMIPOA extends org.omg.PortableServer.Servant implements org.omg.CORBA.portable.InvokeHandler, PolicyEngineMIOperations {
  /**
   * Wire names to case numbers; _get_ marks attribute reads and getClassName is a plain operation.
   * The numbering is arbitrary but must match the switch below.
   */
  private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();
  static {
    m_opsHash.put ( "_get_numberPGMods", new java.lang.Integer(0));
    m_opsHash.put ( "_get_avgICModProcTime", new java.lang.Integer(1));
    m_opsHash.put ( "_get_numberICMods", new java.lang.Integer(2));
    m_opsHash.put ( "_get_upTime", new java.lang.Integer(3));
    m_opsHash.put ( "getClassName", new java.lang.Integer(4));
    m_opsHash.put ( "_get_avgPGModProcTime", new java.lang.Integer(5));
  }
  private String[] ids;
  public PolicyEngineMI _this() {
    return PolicyEngineMIHelper.narrow(_this_object());
  }
  public PolicyEngineMI _this(org.omg.CORBA.ORB orb) {
    return PolicyEngineMIHelper.narrow(_this_object(orb));
  }
  public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler) throws org.omg.CORBA.SystemException {
    org.omg.CORBA.portable.OutputStream _out = null;
    // A name missing from the table raises BAD_OPERATION; none of these operations read arguments
    // from _input.
    java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
    if ( null == opsIndex )
      throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
    switch ( opsIndex.intValue() ) {
      case 0: // _get_numberPGMods
      {
        _out = handler.createReply();
        // Written as an IDL unsigned long with the int's bits, so a negative count such as -1 goes
        // out as 4294967295.
        _out.write_ulong(numberPGMods());
        break;
      }
      case 1: // _get_avgICModProcTime
      {
        _out = handler.createReply();
        _out.write_ulong(avgICModProcTime());
        break;
      }
      case 2: // _get_numberICMods
      {
        _out = handler.createReply();
        _out.write_ulong(numberICMods());
        break;
      }
      case 3: // _get_upTime
      {
        _out = handler.createReply();
        _out.write_ulong(upTime());
        break;
      }
      case 4: // getClassName
      {
        _out = handler.createReply();
        _out.write_string(getClassName());
        break;
      }
      case 5: // _get_avgPGModProcTime
      {
        _out = handler.createReply();
        _out.write_ulong(avgPGModProcTime());
        break;
      }
    }
    return _out;
  }
  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id) {
    return ids;
  }
  private final void this_() {
    // Most derived id first, then ManagementInterface; returned unchanged for any POA or object
    // id.
    ids = new String[] {"IDL:net/jalnero/smgt/sysman/mi/PolicyEngineMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
  }
  public PolicyEngineMIPOA() {
    this_();
  }
}
