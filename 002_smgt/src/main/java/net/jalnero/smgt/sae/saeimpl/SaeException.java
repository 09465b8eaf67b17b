package net.jalnero.smgt.sae.saeimpl;

/**
 * Checked exception with a message and an optional cause; a cause, when given, is handed to
 * Exception unchanged.
 */
public class SaeException extends Exception
{
	public SaeException()
	{
	}

	public SaeException(String msg)
	{
		super(msg);
	}

	public SaeException(String msg, Throwable t)
	{
		super(msg, t);
	}

	/**
	 * @param t the cause
	 */
	public SaeException(Throwable t)
	{
		super(t);
	}
}
