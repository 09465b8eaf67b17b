package net.jalnero.smgt.sae.saeimpl;

/**
 * Checked exception with a message and an optional cause.
 */
public class SaeException extends Exception
{
	public SaeException(String msg)
	{
		super(msg);
	}

	public SaeException(String msg, Throwable t)
	{
		super(msg, t);
	}
}
