/*
 * IDL struct of six string fields describing a registration. initFields sets each field to an
 * empty string, so a default-constructed instance has no null members. The six-argument
 * constructor then overwrites them with its arguments, null arguments included.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

public final class Registration implements IDLEntity {

	public Registration(String macAddr, String login, String dn, String intf, String vr, String desc) {
		initFields();
		this.macAddress = macAddr;
		this.loginName = login;
		this.userDn = dn;
		this.intfName = intf;
		this.vrName = vr;
		this.description = desc;
	}

	private final void initFields() {
		this.macAddress = "";
		this.loginName = "";
		this.userDn = "";
		this.intfName = "";
		this.vrName = "";
		this.description = "";
	}

	public Registration() {
		initFields();
	}

	public String macAddress;
	public String loginName;
	public String userDn;
	public String intfName;
	public String vrName;
	public String description;
}
