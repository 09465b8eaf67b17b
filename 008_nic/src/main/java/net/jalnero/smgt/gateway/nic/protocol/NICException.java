/*
 * CORBA user exception that carries an integer error code and a message. Its exception message is
 * the repository id, plus a space and the reason when one is given.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class NICException
	extends org.omg.CORBA.UserException
{
	/**
	 * Left at 0 by the no-argument constructor; the other two constructors set it from their
	 * argument.
	 */
	public int errorCode;
	public String message;

	private final void initFields() {
		message = "";
	}

	public NICException()
	{
		super(NICExceptionHelper.id());
		initFields();
	}

	public NICException(String _reason, int errorCode, String message)
	{
		super(NICExceptionHelper.id() + ' ' + _reason);
		initFields();
		this.errorCode = errorCode;
		this.message = message;
	}

	public NICException(int errorCode, String message)
	{
		super(NICExceptionHelper.id());
		initFields();
		this.errorCode = errorCode;
		this.message = message;
	}
}
