/*
 * Converts between the NicIpPool wire value and an IpPool purely through its string form. toCORBA
 * stores stringForm(). fromCORBA hands the stored string, with the name "IpPool", to
 * NetworkDataFactory.instantiate and caches the result.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.IpPool;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaObject;

public class NicIpPoolImpl extends NicIpPool implements CorbaObject
{
	private NetworkData ipPoolJava;


	public NicIpPoolImpl() { }

	public java.lang.Object fromCORBA() throws DataCorruptedException
	{
		// Returns the cached object on repeat calls, so instantiate runs at most once per
		// instance.
		if (ipPoolJava != null)
			return ipPoolJava;

		ipPoolJava = NetworkDataFactory.instantiate("IpPool", poolAsString);

		return ipPoolJava;
	}

	public String getPoolAsString() {
		return poolAsString;
	}


	/**
	 * Returns a new NicIpPoolImpl. A non-IpPool argument is reported as a DataCorruptedException.
	 */
	public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException
	{
		NicIpPoolImpl ipPoolCorba = new NicIpPoolImpl();

		try {
			ipPoolCorba.poolAsString = ((IpPool)obj).stringForm();
		} catch (ClassCastException ex) {
			throw new DataCorruptedException("Failed to translate object " + obj + "to CORBA due to " + ex);
		}

		return ipPoolCorba;
	}
}
