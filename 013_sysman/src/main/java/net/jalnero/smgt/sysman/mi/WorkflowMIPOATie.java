/*
 * Delegation-based servant: a WorkflowMIOperations object is passed in instead of subclassing
 * WorkflowMIPOA. Each method that WorkflowMIPOA._invoke calls is forwarded to that object. An
 * optional POA given at construction replaces the one that _default_POA returns.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class WorkflowMIPOATie extends WorkflowMIPOA
{
  private WorkflowMIOperations _delegate;
  private POA _poa;

  // WorkflowMI _this()
  public WorkflowMI _this()
  {
    return WorkflowMIHelper.narrow(_this_object());
  }

  // WorkflowMI _this(org.omg.CORBA.ORB orb)
  public WorkflowMI _this(ORB orb)
  {
    return WorkflowMIHelper.narrow(_this_object(orb));
  }

  /**
   * The delegate can be replaced while the servant is active, and later requests go to the new
   * one.
   */
  public WorkflowMIOperations _delegate()
  {
    return _delegate;
  }

  public void _delegate(WorkflowMIOperations wt)
  {
    _delegate = wt;
  }

  public POA _default_POA()
  {
    // When the one-argument constructor was used, _poa stays null and the inherited default is
    // returned.
    if (_poa != null)
      return _poa;
    return super._default_POA();
  }
  public int nCancelledWorkflows()
  {
    // The delegate must be set before the first request arrives, because each forwarder calls it
    // directly.
    return _delegate.nCancelledWorkflows();
  }

  public int action()
  {
    return _delegate.action();
  }

  public int nRunningWorkflows()
  {
    return _delegate.nRunningWorkflows();
  }

  public int eventFileSize()
  {
    return _delegate.eventFileSize();
  }

  public int persistentStoreSize()
  {
    return _delegate.persistentStoreSize();
  }

  public int instanceFileSize()
  {
    return _delegate.instanceFileSize();
  }

  public void status(int newStatus)
  {
    _delegate.status(newStatus);
  }

  public void action(int newAction)
  {
    _delegate.action( newAction );
  }

  public int nPendingEvents()
  {
    return _delegate.nPendingEvents();
  }

  public int nCompletedWorkflows()
  {
    return _delegate.nCompletedWorkflows();
  }

  public String getClassName()
  {
    return _delegate.getClassName();
  }

  public int reportFileSize()
  {
    return _delegate.reportFileSize();
  }

  public int status()
  {
    return _delegate.status();
  }

  public int nActiveWorkflows()
  {
    return _delegate.nActiveWorkflows();
  }

  // Constructors
  public WorkflowMIPOATie(WorkflowMIOperations delegate)
  {
    // _poa stays null, so _default_POA returns the inherited default.
    _delegate = delegate;
  }

  public WorkflowMIPOATie(WorkflowMIOperations delegate, POA poa)
  {
    _delegate = delegate;
    _poa = poa;
  }
} // class WorkflowMIPOATie
