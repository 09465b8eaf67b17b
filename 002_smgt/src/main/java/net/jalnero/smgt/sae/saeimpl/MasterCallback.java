/*
 * Notified when this member becomes master or turns slave.
 */
package net.jalnero.smgt.sae.saeimpl;

public interface MasterCallback
{
	public void onMasterAppointed() throws SaeException;
	public void onSlaveAcquired();
}
