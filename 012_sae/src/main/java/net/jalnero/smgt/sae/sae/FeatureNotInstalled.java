/*
 * CORBA user exception with one message field; each constructor resets it to an empty string
 * before any caller value is assigned.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of exception "FeatureNotInstalled"
 */

public final class FeatureNotInstalled
	extends org.omg.CORBA.UserException
{
	public String message;

	public FeatureNotInstalled()
	{
		super(FeatureNotInstalledHelper.id());
		initFields();
	}

	public FeatureNotInstalled(String _reason, String _message)
	{
		// A reason of "x" gives the Throwable message id() + " x".
		super(FeatureNotInstalledHelper.id() + " " + _reason);
		initFields();
		message = _message;
	}
	public FeatureNotInstalled(String _message)
	{
		super(FeatureNotInstalledHelper.id());
		initFields();
		message = _message;
	}
	private final void initFields()
	{
		message = "";
	}
}
