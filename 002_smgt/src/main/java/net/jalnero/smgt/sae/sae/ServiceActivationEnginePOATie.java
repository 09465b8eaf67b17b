/*
 * Tie servant that lets any ServiceActivationEngineOperations object answer
 * ServiceActivationEngine requests. The inherited _invoke decodes each call and invokes getFeature
 * or getFeatureNames here, and each of those forwards to the delegate unchanged. The delegate can
 * be read or replaced through _delegate. A POA supplied at construction is returned by
 * _default_POA in place of the inherited default.
 */
package net.jalnero.smgt.sae.sae;

public class ServiceActivationEnginePOATie extends ServiceActivationEnginePOA
{

  // Constructors

  public ServiceActivationEnginePOATie (net.jalnero.smgt.sae.sae.ServiceActivationEngineOperations delegate)
  {
    // defaultPoa is left null, so _default_POA uses the inherited POA.
    this.delegate = delegate ;
  }

  public ServiceActivationEnginePOATie (net.jalnero.smgt.sae.sae.ServiceActivationEngineOperations delegate, org.omg.PortableServer.POA poa)
  {
    this.delegate = delegate;
    this.defaultPoa = poa;
  }

  public net.jalnero.smgt.sae.sae.ServiceActivationEngine _this() 
  {
    return net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper.narrow(_this_object());
  }

  public net.jalnero.smgt.sae.sae.ServiceActivationEngine _this(org.omg.CORBA.ORB orb) 
  {
    return net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper.narrow(_this_object(orb));
  }

  public net.jalnero.smgt.sae.sae.ServiceActivationEngineOperations _delegate() 
  {
    return this.delegate;
  }

  public void _delegate(net.jalnero.smgt.sae.sae.ServiceActivationEngineOperations delegate) 
  {
    this.delegate = delegate;
  }

  public org.omg.PortableServer.POA _default_POA ()
  {
    // Prefers the POA given to the two-argument constructor; otherwise it falls back to Servant's
    // default.
    if (defaultPoa != null)
    {
      return defaultPoa;
    }
    else
    { 
      return super._default_POA();
    }
  }

  
  /**
   * A FeatureNotInstalled from the delegate passes through unchanged, and the skeleton turns it
   * into an exception reply.
   */
  public net.jalnero.smgt.sae.sae.SAEFeature getFeature(String id) throws net.jalnero.smgt.sae.sae.FeatureNotInstalled {
    return this.delegate.getFeature(id);
  } 

  
  public String[] getFeatureNames() {
    return this.delegate.getFeatureNames();
  } 

  private net.jalnero.smgt.sae.sae.ServiceActivationEngineOperations delegate;

  private org.omg.PortableServer.POA defaultPoa;

} // class ServiceActivationEnginePOATie
