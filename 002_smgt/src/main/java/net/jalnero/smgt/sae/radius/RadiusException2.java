package net.jalnero.smgt.sae.radius;

import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Thrown by setLongAttribute when the attribute is absent; addDelayAndSend then adds it.
 */
public class RadiusException2
extends SSG_Exception {

public RadiusException2()
	{ super(); }
public RadiusException2( String msg )
	{ super( msg ); }
}
