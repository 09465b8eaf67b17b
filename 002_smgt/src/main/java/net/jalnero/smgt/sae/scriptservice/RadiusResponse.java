package net.jalnero.smgt.sae.scriptservice;

import net.jalnero.smgt.sae.radiuslib.RadiusPacketFailedAccessException;

/**
 * Response to a dynamic RADIUS request.
 *
 */
public interface RadiusResponse {
	
	/**
	 * Values returned by getResponseCode: acknowledgement or rejection of a Disconnect or a CoA
	 * request.
	 */
	public static final int DISCONNECT_ACK = 41;
	public static final int DISCONNECT_NAK = 42;
	public static final int CoA_ACK = 44;
	public static final int CoA_NAK = 45;
	
    public Object[] getAttributeValues(String attr) throws RadiusPacketFailedAccessException;
    
    public int getResponseCode(); // compare against the response codes above
}
