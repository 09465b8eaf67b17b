/*
 * Server-side base for InProcess. The ORB calls _invoke with an operation name, which is looked up
 * in m_opsHash and dispatched to the abstract ping or registerAll that a subclass supplies.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class InProcessPOA extends org.omg.PortableServer.Servant
  implements org.omg.CORBA.portable.InvokeHandler, InProcessOperations
{
  /**
   * Maps each operation name to its case label in _invoke, so both must change together when an
   * operation is added.
   */
  private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();
  static {
    m_opsHash.put ("ping", new java.lang.Integer(0));
    m_opsHash.put ("registerAll", new java.lang.Integer(1));
  }
  public InProcess _this() {
    return InProcessHelper.narrow(_this_object());
  }
  public InProcess _this(org.omg.CORBA.ORB orb) {
    return InProcessHelper.narrow(_this_object(orb));
  }
  public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
    throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream _out = null;
    java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
    // Names missing from the table are rejected with BAD_OPERATION before any reply is created.
    if ( null == opsIndex )
      throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
    switch ( opsIndex.intValue() ) {
      case 0: {
        // The reply stream is created before the call and carries no body, since ping returns
        // void.
        _out = handler.createReply();
        ping();
        break;
      }
      case 1: {
        _out = handler.createReply();
        registerAll();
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
    ids = new String[] {"IDL:net/jalnero/smgt/sysman/mi/InProcess:1.0"};
    }
  public InProcessPOA()
  {
    this_();
  }
} // class InProcessPOA
