/*
 * IDL struct that pairs a component name with its resolver data union; NicDataHelper marshals it.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class NicData implements org.omg.CORBA.portable.IDLEntity {
	
	public String componentName;
	
	public ResolverDataUnion componentData;

	public NicData() {
		this_();
	}

	public NicData(String componentName, ResolverDataUnion componentData) {
		this_();
		this.componentName = componentName;
		this.componentData = componentData;
	}

	/**
	 * Gives the name an empty default instead of null.
	 */
	private final void this_() {
	  componentName = "";
	}
}
