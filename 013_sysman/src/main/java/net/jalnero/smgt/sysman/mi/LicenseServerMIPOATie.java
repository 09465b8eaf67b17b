/*
 * Tie servant that forwards every LicenseServerMI operation to a separately supplied
 * LicenseServerMIOperations object, so the implementation need not extend the skeleton. The
 * delegate can be swapped at run time, and an optional POA overrides the default one.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class LicenseServerMIPOATie
	extends LicenseServerMIPOA
{
	private LicenseServerMIOperations _delegate;
	private POA _poa;
    /**
     * Leaves _poa null, so _default_POA falls back to the superclass choice.
     */
    public LicenseServerMIPOATie(LicenseServerMIOperations delegate) {
    	_delegate = delegate;
		}
		public LicenseServerMIPOATie(LicenseServerMIOperations delegate, POA poa) {
			_delegate = delegate;
			_poa = poa;
		}
		public LicenseServerMI _this() {
			return LicenseServerMIHelper.narrow(_this_object());
		}
		public LicenseServerMI _this(org.omg.CORBA.ORB orb) {
			return LicenseServerMIHelper.narrow(_this_object(orb));
		}
		public LicenseServerMIOperations _delegate() {
			return _delegate;
		}
		public void _delegate(LicenseServerMIOperations delegate) {
		_delegate = delegate;
	}
        /**
         * Returns the POA given at construction if there is one, otherwise the inherited default.
         */
        public POA _default_POA() {
    		if (_poa != null) {
    			return _poa;
    		} else {
    			return super._default_POA();
    		}
        }
	/**
	 * Each forwarding method throws NullPointerException if the delegate is null.
	 */
	public int usedLicenses () {
		return _delegate.usedLicenses();
	}
	public int requests () {
		return _delegate.requests();
	}
	public int availableLicenses () {
		return _delegate.availableLicenses();
	}
	public int rejectedRequests () {
		return _delegate.rejectedRequests();
	}
	public int id () {
		return _delegate.id();
	}
	public int upTime () {
		return _delegate.upTime();
	}
	public String getClassName () {
		return _delegate.getClassName();
	}
	public int type () {
		return _delegate.type();
	}
}
