/*
 * CORBA user exception that carries a narrow-string message. Its exception message is the
 * repository id, followed by a space and the reason when one is given.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class DataCorrupted
	extends org.omg.CORBA.UserException
{
	public String message;

	private final void initFields() {
		message = "";
	}

	public DataCorrupted()
	{
		super(DataCorruptedHelper.id());
		initFields();
	}

	public DataCorrupted(String _reason, String message)
	{
		super(DataCorruptedHelper.id() + ' ' + _reason);
		initFields();
		this.message = message;
	}

	public DataCorrupted(String message)
	{
		super(DataCorruptedHelper.id());
		initFields();
		this.message = message;
	}
}
