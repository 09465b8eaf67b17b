/*
 * CORBA user exception for a missing mapping, carrying a message. Its exception message is the
 * repository id, plus the reason when one is given.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class MappingNotFound
	extends org.omg.CORBA.UserException
{
	public String message;

	private final void initFields() {
		message = "";
	}

	public MappingNotFound()
	{
		super(MappingNotFoundHelper.id());
		initFields();
	}

	public MappingNotFound(String _reason, String message)
	{
		super(MappingNotFoundHelper.id() + ' ' + _reason);
		initFields();
		this.message = message;
	}

	public MappingNotFound(String message)
	{
		super(MappingNotFoundHelper.id());
		initFields();
		this.message = message;
	}
}
