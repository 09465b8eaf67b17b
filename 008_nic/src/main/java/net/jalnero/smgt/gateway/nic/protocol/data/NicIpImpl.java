/*
 * Converts between the NicIp wire value and an Ip object. The text address goes through Ip's
 * getter on the way out and through a declared field on the way in. The binary form moves in both
 * directions through Ip's private ipAsBinary BigInteger field, reached by reflection.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.Ip;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

public class NicIpImpl extends NicIp implements CorbaObject
{
	private NetworkData ip;


	public NicIpImpl() { }

	public java.lang.Object fromCORBA() throws DataCorruptedException
	{
		Field[] fields;

		// Returns the cached Ip on repeat calls, so the octets are turned into a BigInteger only
		// once.
		if (ip != null)
			return ip;

		ip = new Ip();

		fields = ip.getClass().getDeclaredFields();
		AccessibleObject.setAccessible(fields, true);
		for (int i=0; i<fields.length; i++) {
			try {
				if (fields[i].getName().equals("ipAddress"))
					fields[i].set(ip, ipAddress);
				else if (fields[i].getName().equals("ipAsBinary"))
					fields[i].set(ip, new BigInteger(ipAsOctet));
			} catch (IllegalAccessException ex) {
			}
		}

		return ip;
	}

	public String getAddress() {
		return ipAddress;
	}


	/**
	 * Returns a new NicIpImpl. A non-Ip argument is reported as a DataCorruptedException before
	 * any reflection runs.
	 */
	public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException
	{
		NicIpImpl ipCorba = new NicIpImpl();


		try {
			ipCorba.ipAddress = ((Ip)obj).getAddress();
		} catch (ClassCastException ex) {
			throw new DataCorruptedException("Failed to translate object " + obj + "to CORBA due to " + ex);
		}

		// Looks up ipAsBinary on the argument's own runtime class. Any failure here, whether the
		// field is missing, the value is null or the type differs, lands in the catch below.
		try {
			Field field = obj.getClass().getDeclaredField("ipAsBinary");
			field.setAccessible(true);
			BigInteger val = (BigInteger)field.get(obj);
			ipCorba.ipAsOctet = val.toByteArray();
		} catch (Exception ex) {
			; // binary form unavailable: octets are left unset
		}

		return ipCorba;
	}
}
