package net.jalnero.smgt.sae.saeimpl;

/**
 * Thrown by a master election callback that cannot take up the master role, such as a driver
 * that reaches none of its peers when appointed.
 */
public class AppointmentException extends SaeException
{
	public AppointmentException(String msg)
	{
		super(msg);
	}
}
