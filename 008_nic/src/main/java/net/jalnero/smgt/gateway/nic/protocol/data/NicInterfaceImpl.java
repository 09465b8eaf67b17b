/*
 * Converts between the NicInterface wire value and an Interface object. The wire form has no
 * separate VPN member. toCORBA therefore appends the VPN name to intfName after a '#', and
 * fromCORBA splits it off again. fromCORBA fills the Interface through its declared fields by name
 * and caches the result.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.Interface;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

public class NicInterfaceImpl extends NicInterface implements CorbaObject
{
	private NetworkData intf;


	public NicInterfaceImpl() { }

	public java.lang.Object fromCORBA() throws DataCorruptedException
	{
		Field[] fields;
		String name, vpn;
		int vpnIndex;


		// Returns the cached Interface on repeat calls, so the '#' split runs only once per
		// instance.
		if (intf != null)
			return intf;

		intf = new Interface();
		// the VPN name, if any, follows a '#' in the interface name
		vpnIndex = intfName.indexOf("#");
		name = intfName;
		vpn = null;
		// Splits at the first '#' only. For example, "eth0#blue" gives index 4, name "eth0" and
		// VPN "blue", while "a#b#c" gives name "a" and VPN "b#c". With no '#', the name is the
		// whole string and the VPN stays null.
		if (vpnIndex != -1) {
			name = intfName.substring(0, vpnIndex);
			vpn = intfName.substring(vpnIndex+1);
		}
		fields = intf.getClass().getDeclaredFields();
		AccessibleObject.setAccessible(fields, true);
		// Sets vpnName only when a '#' was found; otherwise it keeps whatever value Interface gave
		// it. Access errors on a single field are ignored.
		for (int i=0; i<fields.length; i++) {
			try {
				if (fields[i].getName().equals("routerName"))
					fields[i].set(intf, routerName);
				else if (fields[i].getName().equals("vrName"))
					fields[i].set(intf, vrName);
				else if (fields[i].getName().equals("intfName"))
					fields[i].set(intf, name);
				else if (fields[i].getName().equals("vpnName")  &&  vpn != null)
					fields[i].set(intf, vpn);
			} catch (IllegalAccessException ex) {
			}
		}

		return intf;
	}

	public String getRouterName() {
		return routerName;
	}

	public String getVirtualRouterName() {
		return vrName;
	}

	public String getInterfaceName() {
		// Returns the wire form, which can still carry the "#vpn" suffix.
		return intfName;
	}


	/**
	 * Builds a new wire value from an Interface. A non-Interface argument becomes a
	 * DataCorruptedException.
	 */
	public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException
	{
		NicInterfaceImpl intfCorba = new NicInterfaceImpl();
		Interface intfObj;

		try {
			intfObj = (Interface)obj;
		} catch (ClassCastException ex) {
			throw new DataCorruptedException("Failed to translate object " + obj + "to CORBA due to " + ex);
		}

		intfCorba.routerName = intfObj.getRouterName();
		intfCorba.vrName = intfObj.getVirtualRouterName();
		intfCorba.intfName = intfObj.getInterfaceName();
		// Appends the VPN only when it is non-null and non-empty. For example, name "eth0" with
		// VPN "blue" becomes "eth0#blue", which fromCORBA splits back into the same two parts.
		if (intfObj.getVpnName() != null  &&  !"".equals(intfObj.getVpnName())) {
			intfCorba.intfName = intfCorba.intfName + '#' + intfObj.getVpnName();
		}

		return intfCorba;
	}
}
