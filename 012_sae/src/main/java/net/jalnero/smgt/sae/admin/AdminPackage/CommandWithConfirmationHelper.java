/*
 * Converts CommandWithConfirmation values to and from the CORBA wire format and Any containers. On
 * the wire an enum is just its int code. read goes through from_int, so only the eight known
 * constants can come out of a stream, and insert/extract reuse read and write.
 */
package net.jalnero.smgt.sae.admin.AdminPackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class CommandWithConfirmationHelper
{
    /**
     * Built on first use by type() and then reused for every later call.
     */
    private static TypeCode _type = null;

    public static final void insert(Any any, CommandWithConfirmation s)
    {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final CommandWithConfirmation extract(Any any)
    {
        return read(any.create_input_stream());
    }

    /**
     * The member names must appear in the same order as the int codes, because an enum TypeCode
     * identifies members by position. The third name (index 2), for example, must stay
     * CWC_LOGOUT_USER_BY_DN.
     */
    public static final TypeCode type()
    {
        if (_type == null)
        {
            _type = ORB
                    .init()
                    .create_enum_tc(
                            id(),
                            "CommandWithConfirmation",
                            new String[] { "CWC_DELETE_EQUIPMENT_REGISTRATION",
                                    "CWC_DELETE_LOGIN_REGISTRATION",
                                    "CWC_LOGOUT_USER_BY_DN",
                                    "CWC_LOGOUT_USER_BY_IP",
                                    "CWC_LOGOUT_USER_BY_LOGIN_NAME",
                                    "CWC_LOGOUT_USER_BY_SESSION_ID",
                                    "CWC_MODIFY_ROUTER_FAILOVER",
                                    "CWC_SHUTDOWN_ROUTER" });
        }

        return _type;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/admin/Admin/CommandWithConfirmation:1.0";
    }

    public static final CommandWithConfirmation read(InputStream istream)
    {
        // read_long reads a 32-bit value. A code outside 0 to 7 makes from_int throw BAD_PARAM
        // instead of producing an object.
        int value = istream.read_long();
        return CommandWithConfirmation.from_int(value);
    }

    public static final void write(OutputStream ostream,
            CommandWithConfirmation s)
    {
        // Writes only the int code. A null s causes a NullPointerException.
        ostream.write_long(s.value());
    }

}
