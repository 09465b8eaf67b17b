/*
 * Checked exception, with optional cause, for MIB lookup failures.
 */
package net.jalnero.smgt.sysman.infr;

public class MibException extends Exception
{
	public MibException(String message)
	{
		super(message);
	}

	public MibException(String message, Throwable t)
	{
		super(message, t);
	}
}
