package net.jalnero.smgt.sae.radius;

import java.util.EventObject;

/**
 * Event class for dispatching Radius packets to listeners
 */
public class RadiusEvent
extends EventObject
{

	/** the RadiusPacket being delivered */
	protected RadiusPacket packet;

	/** returns the RadiusPacket */
	public RadiusPacket getPacket ()
		{ return packet; }

	/**
	 * o becomes the event source; p is the packet the event carries.
	 */
	public RadiusEvent( Object o, RadiusPacket p)
		{ super (o); packet = p; }

	}
