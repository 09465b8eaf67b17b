/*
 * Wraps a CommandWithConfirmation in a Streamable so it can be passed as an IDL out or inout
 * parameter. Marshalling and the TypeCode are delegated to CommandWithConfirmationHelper.
 */
package net.jalnero.smgt.sae.admin.AdminPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class CommandWithConfirmationHolder implements Streamable
{
    /**
     * Stays null until it is assigned or _read fills it. Calling _write while it is null throws
     * NullPointerException inside the helper.
     */
    public CommandWithConfirmation value;

    public CommandWithConfirmationHolder()
    {
    }

    public CommandWithConfirmationHolder(CommandWithConfirmation initial)
    {
        value = initial;
    }

    public TypeCode _type()
    {
        return CommandWithConfirmationHelper.type();
    }

    public void _read(InputStream istream)
    {
        value = CommandWithConfirmationHelper.read(istream);
    }

    public void _write(OutputStream ostream)
    {
        CommandWithConfirmationHelper.write(ostream, value);
    }

}
