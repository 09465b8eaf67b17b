/*
 * Tie servant that serves any SyncPluginInterfaceOperations implementation without it extending
 * the skeleton. The inherited _invoke unmarshals each request and calls the methods here, and each
 * one forwards its arguments unchanged to the held delegate. A POA given at construction takes the
 * place of the default POA.
 */
package net.jalnero.smgt.sae.sspPlugin;

public class SyncPluginInterfacePOATie extends SyncPluginInterfacePOA
{
  /**
   * Target of every forwarded call; replaceable through the _delegate setter, with each call going
   * to whichever delegate is current.
   */
  private SyncPluginInterfaceOperations delegate;
  private org.omg.PortableServer.POA poa;

  // Constructors
  public SyncPluginInterfacePOATie(SyncPluginInterfaceOperations delegate)
  {
    this.delegate = delegate;
  }

  public SyncPluginInterfacePOATie(SyncPluginInterfaceOperations delegate, org.omg.PortableServer.POA poa)
  {
    this.delegate = delegate;
    this.poa = poa;
  }

  public SyncPluginInterface _this()
  {
    return SyncPluginInterfaceHelper.narrow(_this_object());
  }
  public SyncPluginInterface _this(org.omg.CORBA.ORB orb)
  {
    return SyncPluginInterfaceHelper.narrow(_this_object(orb));
  }

  public SyncPluginInterfaceOperations _delegate() {
    return delegate;
  }

  /**
   * Requests arriving after this go to the new delegate; the servant itself and its POA setting
   * are unchanged.
   */
  public void _delegate(SyncPluginInterfaceOperations delegate) {
    this.delegate = delegate;
  }
  /**
   * Falls back to the inherited default when no POA was given, as with the one-argument
   * constructor.
   */
  public org.omg.PortableServer.POA _default_POA()
  {
    if (poa != null)
      return poa;
    else
      return super._default_POA();
  }

  public void restartComplete (String transactionId, boolean restartOk) throws net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync
  {
    delegate.restartComplete (transactionId, restartOk);
  } // restartComplete

  public void stop (String transactionId)
  {
    delegate.stop (transactionId);
  } // stop


    @Override
    public NameValue[] authorize(net.jalnero.smgt.sae.sspPlugin.PluginEventType eventType, net.jalnero.smgt.sae.sspPlugin.PluginContext context, NameValue[] in_parms) throws net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync, net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW, net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied, net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented {
        return delegate.authorize(eventType, context, in_parms);
        }

    @Override
    public void track(net.jalnero.smgt.sae.sspPlugin.PluginEventType eventType, net.jalnero.smgt.sae.sspPlugin.PluginContext context, NameValue[] transactionData, net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder subscribe) throws net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync, net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented {
        
        // The holder object is passed through as is, so whatever the delegate stores in
        // subscribe.value reaches the skeleton, which writes it into the reply.
        delegate.track(eventType, context, transactionData, subscribe);
        }

  public void restart (String transactionId)
  {
    delegate.restart (transactionId);
  } // restart

} // class SyncPluginInterfacePOATie
