/*
 * User exception whose only marshalled content is the public message field, empty by default; the
 * two-argument constructor's reason only extends the local Throwable message.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

public final class SAEException extends UserException
{
	public String message = "";

	public SAEException()
	{
		super(net.jalnero.smgt.sae.sae.SAEExceptionHelper.id());
	} // ctor

	public SAEException(String _reason, String _message)
	{
		super(net.jalnero.smgt.sae.sae.SAEExceptionHelper.id() + " " + _reason);
		message = _message;
	} // ctor

	public SAEException(String _message)
	{
		super(net.jalnero.smgt.sae.sae.SAEExceptionHelper.id());
		message = _message;
	} // ctor

} // class SAEException
