/*
 * Tie servant for the engine: it inherits request dispatch from ServiceActivationEnginePOA and
 * forwards both operations to a replaceable delegate unchanged. An optional POA given at
 * construction replaces the default POA used for this servant.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class ServiceActivationEnginePOATie extends ServiceActivationEnginePOA {
    /**
     * Receives every forwarded call; it can be swapped through _delegate(delegate), and while it
     * is null calls fail with a NullPointerException.
     */
    private ServiceActivationEngineOperations _delegate;

    private POA _poa;
    public ServiceActivationEngine _this() {
        return ServiceActivationEngineHelper.narrow(_this_object());
    }
    public ServiceActivationEngine _this(ORB orb) {
        return ServiceActivationEngineHelper.narrow(_this_object(orb));
    }
    public ServiceActivationEngineOperations _delegate() {
        return _delegate;
    }
    public void _delegate(ServiceActivationEngineOperations delegate) {
        _delegate = delegate;
    }
    /**
     * Uses the POA passed to the two-argument constructor when present, otherwise the Servant base
     * class's default.
     */
    public POA _default_POA() {
        if (_poa != null) {
            return _poa;
        } else {
            return super._default_POA();
        }
    }
    public SAEFeature getFeature(String featureName)
            throws FeatureNotInstalled {
                return 
            _delegate.getFeature(featureName);
            }

    public String[] getFeatureNames() {
            return _delegate.getFeatureNames();

            }

    public ServiceActivationEnginePOATie(ServiceActivationEngineOperations delegate) {
        _delegate = delegate;
    }
    public ServiceActivationEnginePOATie(ServiceActivationEngineOperations delegate, POA poa) {
        _delegate = delegate;
        _poa = poa;
    }
}
