/*
 * CORBA user exception that carries a message. Its exception message is the repository id, plus a
 * space and the reason when one is given.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class FeatureNotFound
	extends org.omg.CORBA.UserException
{
	public String message;

	private final void initFields() {
		message = "";
	}

	public FeatureNotFound()
	{
		super(FeatureNotFoundHelper.id());
		initFields();
	}

	public FeatureNotFound(String _reason, String message)
	{
		super(FeatureNotFoundHelper.id() + ' ' + _reason);
		initFields();
		this.message = message;
	}

	public FeatureNotFound(String message)
	{
		super(FeatureNotFoundHelper.id());
		initFields();
		this.message = message;
	}
}
