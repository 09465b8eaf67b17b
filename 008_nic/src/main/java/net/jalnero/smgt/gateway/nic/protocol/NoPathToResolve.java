/*
 * CORBA user exception carrying a message field that defaults to "". The exception text is the
 * repository id, and the two-argument constructor appends a space and the reason, so reason "loop"
 * gives the id followed by " loop".
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.UserException;

public final class NoPathToResolve
    extends UserException
{
    public String message;

    private final void this_()
    {
        message = "";
    }

    public NoPathToResolve()
    {
        super(NoPathToResolveHelper.id());
        this_();
    }

    public NoPathToResolve(String reason, String message)
    {
        super((new StringBuffer()).append(NoPathToResolveHelper.id()).append(" ").append(reason).toString());
        this_();
        this.message = message;
    }

    public NoPathToResolve(String message)
    {
        super(NoPathToResolveHelper.id());
        this_();
        this.message = message;
    }
}
