/*
 * Control contract layered on RouterDriver: attaches interfaces, binds SAPs, sets limits,
 * priority, retries and timeouts, and starts, stops, resets, flushes and closes a driver.
 */
package net.jalnero.smgt.sae.router;

public interface RouterDriverControl extends RouterDriver
{
	/**
	 * Reports the outcome as a boolean and may also fail with RouterException.
	 */
	public boolean attachInterface(ExtIntf extInf) throws RouterException; 

	public void bindSap(ServiceActivationPoint sap);

	public void close();

	public void setEnabled(boolean enabled);

	public boolean isRunning();
	public void start();

	public void setMaxSessions(int maxSession); 

	public void setPriority(int priority);

	public void stop();

	public void reset();

	public void setLimit(int limit);

	public void setRetryCount(int count);

	public void setTimeout(int seconds);

	public void flush();

}
