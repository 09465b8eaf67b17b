/*
 * Tie servant that forwards getClassName to a replaceable ManagementInterfaceOperations delegate,
 * optionally pinned to a POA passed at construction.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class ManagementInterfacePOATie
	extends ManagementInterfacePOA
{
	private ManagementInterfaceOperations _delegate;
	private POA _poa;
    public ManagementInterfacePOATie(ManagementInterfaceOperations delegate) {
    	_delegate = delegate;
		}
		public ManagementInterfacePOATie(ManagementInterfaceOperations delegate, POA poa) {
			_delegate = delegate;
			_poa = poa;
		}
		public ManagementInterface _this() {
			return ManagementInterfaceHelper.narrow(_this_object());
		}
		public ManagementInterface _this(org.omg.CORBA.ORB orb) {
			return ManagementInterfaceHelper.narrow(_this_object(orb));
		}
		public ManagementInterfaceOperations _delegate() {
			return _delegate;
		}
		/**
		 * Replaces the delegate, so later requests go to the new object.
		 */
		public void _delegate(ManagementInterfaceOperations delegate) {
		_delegate = delegate;
	}
        /**
         * A POA given to the constructor takes precedence over the inherited default.
         */
        public POA _default_POA() {
    		if (_poa != null) {
    			return _poa;
    		} else {
    			return super._default_POA();
    		}
        }
	public String getClassName () {
		return _delegate.getClassName();
	}
}
