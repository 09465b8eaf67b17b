/*
 * Server-side skeleton for WorkflowMI. The ORB calls _invoke with an operation name, which a
 * static table maps to an index; the matching abstract WorkflowMIOperations method runs, and any
 * result is marshalled into the reply. A subclass or WorkflowMIPOATie supplies those methods. The
 * constructor fills the repository id list that _all_interfaces reports.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class WorkflowMIPOA extends Servant implements InvokeHandler, WorkflowMIOperations
{
  // operation name -> dispatch index used by _invoke
  private static final Hashtable m_opsHash = new Hashtable();
  /**
   * Attribute reads arrive as _get_<name>, writes as _set_<name>, and getClassName, an ordinary
   * operation, under its own name. Every index here must match a case label in _invoke; the order
   * of the entries carries no meaning.
   */
  static
  {
    m_opsHash.put ( "_get_nCancelledWorkflows", new java.lang.Integer(0));
    m_opsHash.put ( "_get_action", new java.lang.Integer(1));
    m_opsHash.put ( "_get_nRunningWorkflows", new java.lang.Integer(2));
    m_opsHash.put ( "_get_eventFileSize", new java.lang.Integer(3));
    m_opsHash.put ( "_get_persistentStoreSize", new java.lang.Integer(4));
    m_opsHash.put ( "_get_instanceFileSize", new java.lang.Integer(5));
    m_opsHash.put ( "_set_status", new java.lang.Integer(6));
    m_opsHash.put ( "_set_action", new java.lang.Integer(7));
    m_opsHash.put ( "_get_nPendingEvents", new java.lang.Integer(8));
    m_opsHash.put ( "_get_nCompletedWorkflows", new java.lang.Integer(9));
    m_opsHash.put ( "getClassName", new java.lang.Integer(10));
    m_opsHash.put ( "_get_reportFileSize", new java.lang.Integer(11));
    m_opsHash.put ( "_get_status", new java.lang.Integer(12));
    m_opsHash.put ( "_get_nActiveWorkflows", new java.lang.Integer(13));
  }
  /**
   * Repository ids reported by _all_interfaces; null until the constructor runs this_().
   */
  private String[] ids = null;

  //    WorkflowMI _this()
  public WorkflowMI _this()
  {
    // _this_object yields the reference the ORB associates with this servant, and narrowing gives
    // it the WorkflowMI type.
    return WorkflowMIHelper.narrow(_this_object());
  }

  //    WorkflowMI _this(ORB orb)
  public WorkflowMI _this(ORB orb)
  {
    return WorkflowMIHelper.narrow(_this_object(orb));
  }

  //    OutputStream _invoke(String method, InputStream _input, ResponseHandler handler)
  public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler) throws SystemException
  {
    OutputStream _out = null;
    // lookup method first
    java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
    // Lookup is an exact, case-sensitive Hashtable match, and an unknown name raises BAD_OPERATION
    // before any reply is created.
    if ( null == opsIndex )
      throw new BAD_OPERATION(method + " not found");

    switch ( opsIndex.intValue() )
    {
    case 0: // nCancelledWorkflows
      {
        _out = handler.createReply();
        // Getter results go out with write_ulong, so the int's 32 bits are sent unchanged; a
        // negative int such as -1 is read as 4294967295 by an unsigned reader.
        _out.write_ulong(nCancelledWorkflows());
        break;
      }
    case 1: // action
      {
        _out = handler.createReply();
        _out.write_ulong(action());
        break;
      }
    case 2: // nRunningWorkflows
      {
        _out = handler.createReply();
        _out.write_ulong(nRunningWorkflows());
        break;
      }
    case 3: // eventFileSize
      {
        _out = handler.createReply();
        _out.write_ulong(eventFileSize());
        break;
      }
    case 4: // persistentStoreSize
      {
        _out = handler.createReply();
        _out.write_ulong(persistentStoreSize());
        break;
      }
    case 5: // instanceFileSize
      {
        _out = handler.createReply();
        _out.write_ulong(instanceFileSize());
        break;
      }
    case 6: // status
      {
        // A setter gets a reply with no body: createReply comes first, then the single ulong
        // argument is read from _input and passed to status(int).
        _out = handler.createReply();
        int newStatus = _input.read_ulong();
        status(newStatus);
        break;
      }
    case 7: // action
      {
        _out = handler.createReply();
        int newAction = _input.read_ulong();
        action(newAction);
        break;
      }
    case 8: // nPendingEvents
      {
        _out = handler.createReply();
        _out.write_ulong(nPendingEvents());
        break;
      }
    case 9: // nCompletedWorkflows
      {
        _out = handler.createReply();
        _out.write_ulong(nCompletedWorkflows());
        break;
      }
    case 10: // getClassName
      {
        _out = handler.createReply();
        // getClassName is the only operation here that returns a string, so it uses write_string.
        _out.write_string(getClassName());
        break;
      }
    case 11: // reportFileSize
      {
        _out = handler.createReply();
        _out.write_ulong(reportFileSize());
        break;
      }
    case 12: // status
      {
        _out = handler.createReply();
        _out.write_ulong(status());
        break;
      }
    case 13: // nActiveWorkflows
      {
        _out = handler.createReply();
        _out.write_ulong(nActiveWorkflows());
        break;
      }
    }
    // Every index in the table has a case, so _out is a created reply whenever this line is
    // reached.
    return _out;
  }

  //    String[] _all_interfaces(POA poa, byte[] objectId)
  public String[] _all_interfaces(POA poa, byte[] objectId)
  {
    // The array from the constructor is returned itself, whatever poa and objectId are.
    return ids;
  }

  // private 'this' initializer
  private final void this_()
  {
    // WorkflowMI's own id comes first, followed by the ManagementInterface id it inherits.
    ids = new String[] {
      "IDL:net/jalnero/smgt/sysman/mi/WorkflowMI:1.0",
      "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
    };
  }

  // Constructor
  public WorkflowMIPOA()
  {
    this_();
  }
} // class WorkflowMIPOA
