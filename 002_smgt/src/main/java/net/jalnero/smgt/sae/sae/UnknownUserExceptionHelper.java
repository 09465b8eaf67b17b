/*
 * Marshals UnknownUserException as its repository id followed by userId and message as wide
 * strings. read checks the id and throws MARSHAL if it belongs to something else, then reads the
 * fields in write's order. insert and extract route this encoding through an Any, and type()
 * builds the exception TypeCode once and reuses it.
 */
package net.jalnero.smgt.sae.sae;

public final class UnknownUserExceptionHelper
{
    private static org.omg.CORBA.TypeCode typeCode = null;

    public static final void insert(final org.omg.CORBA.Any any, final net.jalnero.smgt.sae.sae.UnknownUserException s)
    {
        any.type(type());
        final org.omg.CORBA.portable.OutputStream output = any.create_output_stream();
        UnknownUserExceptionHelper.write(output, s);
    }

    public static final net.jalnero.smgt.sae.sae.UnknownUserException extract(final org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static final org.omg.CORBA.TypeCode type()
    {
        if (typeCode == null)
        {
            // Only userId and message are listed as members; the repository id sent ahead of them
            // is not part of this list.
            typeCode = org.omg.CORBA.ORB.init().create_exception_tc(UnknownUserExceptionHelper.id(), "UnknownUserException",
                    new org.omg.CORBA.StructMember[]{
                        new org.omg.CORBA.StructMember("userId",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null),
                        new org.omg.CORBA.StructMember("message",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null)});
        }
        return typeCode;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/UnknownUserException:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.UnknownUserException read(final org.omg.CORBA.portable.InputStream input)
    {
        net.jalnero.smgt.sae.sae.UnknownUserException result = new net.jalnero.smgt.sae.sae.UnknownUserException();
        // A different leading id, such as another exception's, stops decoding with MARSHAL before
        // userId is read.
        if (!input.read_string().equals(id()))
        {
            throw new org.omg.CORBA.MARSHAL("wrong id");
        }
        result.userId = input.read_wstring();
        result.message = input.read_wstring();
        return result;
    }

    public static final void write(final org.omg.CORBA.portable.OutputStream output, final net.jalnero.smgt.sae.sae.UnknownUserException s)
    {
        // The id precedes userId and message so that read can verify it before decoding the
        // fields.
        output.write_string(id());
        output.write_wstring(s.userId);
        output.write_wstring(s.message);
    }
}
