package net.jalnero.smgt.applmngt;

/**
 * Generated from IDL exception "OperationError".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public final class OperationError
	extends org.omg.CORBA.UserException
{
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	public OperationError()
	{
		super(net.jalnero.smgt.applmngt.OperationErrorHelper.id());
	}

	public java.lang.String message = "";
	public OperationError(java.lang.String _reason,java.lang.String message)
	{
		super(_reason);
		this.message = message;
	}
	public OperationError(java.lang.String message)
	{
		super(net.jalnero.smgt.applmngt.OperationErrorHelper.id());
		this.message = message;
	}
}
