/*
 * Tie servant for the feature interface; it holds a delegate and an optional default POA in the
 * same way as the access tie.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.PortableServer.POA;

public class SAEFeaturePOATie extends net.jalnero.smgt.sae.sae.SAEFeaturePOA
{

	/**
	 * The feature interface defines no operations, so nothing in this class calls the delegate; it
	 * is only stored and returned.
	 */
	private net.jalnero.smgt.sae.sae.SAEFeatureOperations _delegate;

	private POA _poa;
	public net.jalnero.smgt.sae.sae.SAEFeature _this()
	{
		return net.jalnero.smgt.sae.sae.SAEFeatureHelper.narrow (_this_object());
	}
	public net.jalnero.smgt.sae.sae.SAEFeature _this(org.omg.CORBA.ORB orb)
	{
		return net.jalnero.smgt.sae.sae.SAEFeatureHelper.narrow (_this_object(orb));
	}
	public net.jalnero.smgt.sae.sae.SAEFeatureOperations _delegate()
	{
		return this._delegate;
	}
	public void _delegate(net.jalnero.smgt.sae.sae.SAEFeatureOperations delegate)
	{
		this._delegate = delegate;
	}
	/**
	 * Falls back to the inherited default POA when none was passed to the constructor.
	 */
	public POA _default_POA()
	{
		if (_poa != null) {
			return _poa;
		} else {
			return super._default_POA();
		}
	}

	public SAEFeaturePOATie(SAEFeatureOperations delegate)
	{
		this._delegate = delegate;
	}
	public SAEFeaturePOATie(SAEFeatureOperations delegate, POA poa)
	{
		this._delegate = delegate;
		this._poa = poa;
	}
} // class SAEFeaturePOATie
