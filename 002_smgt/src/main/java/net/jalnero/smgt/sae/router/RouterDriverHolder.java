/*
 * Holds one RouterDriver given at construction; there is no setter, so the reference stays fixed.
 */
package net.jalnero.smgt.sae.router;

/**
 * <p>A simple wrapper for RouterDriver.</p>
 */
public class RouterDriverHolder 
{
	private RouterDriver driver;
	
	public RouterDriver getDriver(){ return driver; }

	public RouterDriverHolder(RouterDriver aDriver){
		this.driver = aDriver;
	}
}
