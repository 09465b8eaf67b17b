/*
 * Tie form of the SAEFeature skeleton that holds a delegate and an optional POA; because the
 * interface has no operations, the delegate is stored and returned but never called here.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

public class SAEFeaturePOATie
  extends SAEFeaturePOA
{

    private SAEFeatureOperations delegate;

    private POA poa;

    public SAEFeature _this() 
    {
	return SAEFeatureHelper.narrow(_this_object());
    }

    public SAEFeature _this(ORB orb) 
    {
	return SAEFeatureHelper.narrow(_this_object(orb));
    }

    public SAEFeatureOperations _delegate() 
    {
	return delegate;
    }

    public void _delegate(SAEFeatureOperations delegate) 
    {
	this.delegate = delegate;
    }

    /**
     * Returns the POA given at construction, or the Servant default when none was given.
     */
    public POA _default_POA()
    {
	if (poa != null)
	    return poa;
	else
	    return super._default_POA();
    }
    public SAEFeaturePOATie(SAEFeatureOperations delegate)
    {
	this.delegate = delegate;
    }
    public SAEFeaturePOATie(SAEFeatureOperations delegate, POA poa)
    {
	this.delegate = delegate;
	this.poa = poa;
    }
}
