package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.sae.router.DefaultICC;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.junos.state.InterfaceInfo;

/**
 * Interface classification context built from a JUNOS interface state snapshot plus the name of
 * its virtual router.
 */
public final class JunosInterfaceContext 
		extends DefaultICC implements InterfaceClassificationContext {
	
	//	ifAlias override
	private String overrideIfAlias;
	
	//	ifDesc override
	private String overrideIfDesc;
	
	//	virtual-router name
	private String virtualRouterName;

	//	interface state
	private InterfaceInfo state;
	
	/**
	 * State is the InterfaceInfo passed to the constructor; every getter that delegates to it
	 * throws NullPointerException if that was null.
	 */
	public final InterfaceInfo getState() { return state; }
	
	final void
	setOverrideIfAlias(String alias) { overrideIfAlias = alias; }
	
	final String
	getOverrideIfAlias() { return overrideIfAlias; }
	
	final void
	setOverrideIfDesc(String desc) { overrideIfDesc = desc; }
	
	final String
	getOverrideIfDesc() { return overrideIfDesc; }
	
	//	return interface name
	public final String
	getInterfaceName() { return state.getName(); }
	//	return ifAlias
	public final String
	getIfAlias() { return state.getDescription(); }
	
	//	return ifDesc
	public final String
	getIfDesc() { return state.getDisplayName(); }
	
	/**
	 * Return the MTU size of the underlying interface.
	 * 
	 * @return	MTU size of the underlying interface
	 */
	public final int
	getMtu() { return state.getMtu(); }
	
	//	return virtual router name
	public final String
	getVirtualRouterName() { return virtualRouterName; }
	
	//	return interface speed
	public final long
	getInterfaceSpeed() { return state.getSpeedValue(); }
	
	//	return implementation specific class
	public final InterfaceClassificationContext
	getImplClass() { return this; }
	
	private final void
	init() {
		// Override fields start as "" rather than null until their setters are called.
		virtualRouterName = "";
		overrideIfAlias = "";
		overrideIfDesc = "";
	}
	
	JunosInterfaceContext(String vrname, InterfaceInfo info) {
		
		// Must run before the assignments below, otherwise it would reset virtualRouterName back
		// to "".
		init();
		
		virtualRouterName = vrname;
		state = info;
	}
}
