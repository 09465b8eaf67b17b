/*
 * Exposes a received RADIUS packet through the RadiusResponse interface: the response code comes
 * straight from the packet, and attribute lookups by name go through one RadiusPacketDelegateImpl
 * built in the constructor.
 */
package net.jalnero.smgt.sae.dynRadius;

import net.jalnero.smgt.sae.plugin.RadiusPacketDelegateImpl;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketFailedAccessException;
import net.jalnero.smgt.sae.scriptservice.RadiusResponse;

public class DynRadiusResponse implements RadiusResponse {
    
	private RadiusPacket response;
	private RadiusPacketDelegateImpl delegate;
	
    public Object[] getAttributeValues(String attributeName) 
    		throws RadiusPacketFailedAccessException 
    {
        return delegate.getAttributeValues(attributeName);
    }
    
    public int getResponseCode() {
        return response.getCode();
    }

    public DynRadiusResponse(RadiusPacket packet) {
    	response = packet;
    	delegate = new RadiusPacketDelegateImpl(response);
    }
}
