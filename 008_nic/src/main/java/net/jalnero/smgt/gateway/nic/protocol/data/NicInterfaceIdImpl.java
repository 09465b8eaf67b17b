/*
 * Converts between the NicInterfaceId wire value and an InterfaceId object. fromCORBA copies both
 * strings into a new InterfaceId by reflection and caches that object. toCORBA builds a separate
 * wire value from an InterfaceId's getters.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.InterfaceId;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

public class NicInterfaceIdImpl extends NicInterfaceId implements CorbaObject
{
	/**
	 * Holds the result of fromCORBA. Once this is set, later calls return the same object even if
	 * routerName or intfIndex has changed since.
	 */
	private NetworkData intfId;


	public NicInterfaceIdImpl() { }

	public java.lang.Object fromCORBA() throws DataCorruptedException
	{
		Field[] fields;

		if (intfId != null)
			return intfId;

		intfId = new InterfaceId();
		// Matches declared fields by exact name. Any InterfaceId field named neither routerName
		// nor intfIndex keeps the value its constructor gave it. An IllegalAccessException on a
		// field is ignored, and the loop moves on.
		fields = intfId.getClass().getDeclaredFields();
		AccessibleObject.setAccessible(fields, true);
		for (int i=0; i<fields.length; i++) {
			try {
				if (fields[i].getName().equals("routerName"))
					fields[i].set(intfId, routerName);
				else if (fields[i].getName().equals("intfIndex"))
					fields[i].set(intfId, intfIndex);
			} catch (IllegalAccessException ex) {
			}
		}

		return intfId;
	}

	public String getRouterName() {
		return routerName;
	}

	public String getInterfaceIndex() {
		return intfIndex;
	}


	/**
	 * Returns a new NicInterfaceIdImpl and leaves this instance untouched. An argument that is not
	 * an InterfaceId is reported as a DataCorruptedException.
	 */
	public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException
	{
		NicInterfaceIdImpl idCorba = new NicInterfaceIdImpl();
		InterfaceId id;

		try {
			id = (InterfaceId)obj;
		} catch (ClassCastException ex) {
			throw new DataCorruptedException("Failed to translate object " + obj + "to CORBA due to " + ex);
		}

		idCorba.routerName = id.getRouterName();
		idCorba.intfIndex = id.getInterfaceIndex();

		return idCorba;
	}
}
