/*
 * Tie servant that lets any ScriptProcessorOperations implementation serve ScriptProcessor
 * requests without extending ScriptProcessorPOA. The inherited _invoke decodes each request and
 * calls one of the five operations here. Each of them forwards to the held delegate unchanged,
 * including any exceptions it throws. The delegate can be replaced through _delegate, and a POA
 * given at construction overrides the default POA.
 */
package net.jalnero.smgt.sae.sae;

public class ScriptProcessorPOATie extends ScriptProcessorPOA
{

  // Constructors

  public ScriptProcessorPOATie (net.jalnero.smgt.sae.sae.ScriptProcessorOperations delegate)
  {
    // With this constructor defaultPoa stays null, so _default_POA falls back to the inherited
    // POA.
    this.delegate = delegate ;
  }

  public ScriptProcessorPOATie (net.jalnero.smgt.sae.sae.ScriptProcessorOperations delegate, org.omg.PortableServer.POA poa)
  {
    this.delegate = delegate;
    this.defaultPoa = poa;
  }

  public net.jalnero.smgt.sae.sae.ScriptProcessor _this() 
  {
    return net.jalnero.smgt.sae.sae.ScriptProcessorHelper.narrow(_this_object());
  }

  public net.jalnero.smgt.sae.sae.ScriptProcessor _this(org.omg.CORBA.ORB orb) 
  {
    return net.jalnero.smgt.sae.sae.ScriptProcessorHelper.narrow(_this_object(orb));
  }

  public net.jalnero.smgt.sae.sae.ScriptProcessorOperations _delegate() 
  {
    return this.delegate;
  }

  public void _delegate(net.jalnero.smgt.sae.sae.ScriptProcessorOperations delegate) 
  {
    // Later requests go to the new delegate. A null stored here makes the next forwarded call
    // throw NullPointerException.
    this.delegate = delegate;
  }

  public org.omg.PortableServer.POA _default_POA ()
  {
    // A POA passed to the two-argument constructor takes priority; otherwise Servant's own default
    // is returned.
    if (defaultPoa != null)
    {
      return defaultPoa;
    }
    else
    { 
      return super._default_POA();
    }
  }

  
  public String execute(String _scriptName, String[] _args) throws net.jalnero.smgt.sae.sae.ScriptExecutionError, net.jalnero.smgt.sae.sae.OperationFailed {
    return this.delegate.execute(_scriptName, _args);
  } 

  
  public void uninstall(String _scriptName) throws net.jalnero.smgt.sae.sae.OperationFailed {
    this.delegate.uninstall(_scriptName);
  } 

  
  public String execOne(String source, String[] _args) throws net.jalnero.smgt.sae.sae.ScriptExecutionError, net.jalnero.smgt.sae.sae.ScriptSyntaxError, net.jalnero.smgt.sae.sae.OperationFailed {
    return this.delegate.execOne(source, _args);
  } 

  
  public String[] listInstalledScripts() {
    return this.delegate.listInstalledScripts();
  } 

  
  /**
   * The boolean named install here is the value the skeleton reads from the request under the name
   * scheduled.
   */
  public void install(String _scriptName, String scriptSource, boolean install) throws net.jalnero.smgt.sae.sae.ScriptSyntaxError, net.jalnero.smgt.sae.sae.OperationFailed {
    this.delegate.install(_scriptName, scriptSource, install);
  } 

  private net.jalnero.smgt.sae.sae.ScriptProcessorOperations delegate;

  private org.omg.PortableServer.POA defaultPoa;

} // class ScriptProcessorPOATie
