/*
 * CORBA user exception reporting a current IP, a login name and a message; each constructor
 * empties all three fields before assigning any arguments, so the no-argument form yields empty
 * strings rather than nulls.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of exception "LoginException"
 */

public final class LoginException
	extends org.omg.CORBA.UserException
{
	public String currentIp;
	public String loginName;
	public String message;

	public LoginException()
	{
		super(LoginExceptionHelper.id());
		initFields();
	}

	public LoginException(String _reason, String _currentIp, String _loginName, String _message)
	{
		// The reason text follows the repository id, after a space, in the Throwable message.
		super(LoginExceptionHelper.id() + " " + _reason);
		initFields();
		currentIp = _currentIp;
		loginName = _loginName;
		message = _message;
	}
	public LoginException(String _currentIp, String _loginName, String _message)
	{
		super(LoginExceptionHelper.id());
		initFields();
		currentIp = _currentIp;
		loginName = _loginName;
		message = _message;
	}
	private final void initFields()
	{
		currentIp = "";
		loginName = "";
		message = "";
	}
}
