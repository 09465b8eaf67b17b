/*
 * CORBA user exception that holds a message. Its exception text is the NicAdminError repository
 * id, followed by a space and the reason when a reason is given.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.UserException;

public final class NicAdminError extends UserException
{
    public String message = "";

    public NicAdminError()
    {
        super(NicAdminErrorHelper.id());
    }

    public NicAdminError(String reason, String _message)
    {
        super(NicAdminErrorHelper.id() + ' ' + reason);
        message = _message;
    }

    public NicAdminError(String _message)
    {
        super(NicAdminErrorHelper.id());
        message = _message;
    }

}
