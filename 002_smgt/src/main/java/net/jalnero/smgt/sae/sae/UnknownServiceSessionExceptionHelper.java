/*
 * Marshals UnknownServiceSessionException as its repository id followed by three wide strings:
 * serviceName, sessionName and message. read rejects a stream whose leading id differs and
 * otherwise fills the fields in write's order. insert and extract use the same encoding inside an
 * Any, and type() builds the three-member exception TypeCode once.
 */
package net.jalnero.smgt.sae.sae;

public final class UnknownServiceSessionExceptionHelper
{
    private static org.omg.CORBA.TypeCode typeCode = null;

    public static final void insert(final org.omg.CORBA.Any any, final net.jalnero.smgt.sae.sae.UnknownServiceSessionException s)
    {
        any.type(type());
        final org.omg.CORBA.portable.OutputStream output = any.create_output_stream();
        UnknownServiceSessionExceptionHelper.write(output, s);
    }

    public static final net.jalnero.smgt.sae.sae.UnknownServiceSessionException extract(final org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static final org.omg.CORBA.TypeCode type()
    {
        if (typeCode == null)
        {
            // The three members listed here must keep the order read and write use; the id is not
            // a member.
            typeCode = org.omg.CORBA.ORB.init().create_exception_tc(UnknownServiceSessionExceptionHelper.id(), "UnknownServiceSessionException",
                    new org.omg.CORBA.StructMember[]{
                        new org.omg.CORBA.StructMember("serviceName",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null),
                        new org.omg.CORBA.StructMember("sessionName",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null),
                        new org.omg.CORBA.StructMember("message",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null)});
        }
        return typeCode;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/UnknownServiceSessionException:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.UnknownServiceSessionException read(final org.omg.CORBA.portable.InputStream input)
    {
        net.jalnero.smgt.sae.sae.UnknownServiceSessionException result = new net.jalnero.smgt.sae.sae.UnknownServiceSessionException();
        // A mismatched id throws MARSHAL before any field is read, so a partly filled result is
        // never returned.
        if (!input.read_string().equals(id()))
        {
            throw new org.omg.CORBA.MARSHAL("wrong id");
        }
        // These three wide-string reads must match the three writes below, one for one and in the
        // same order.
        result.serviceName = input.read_wstring();
        result.sessionName = input.read_wstring();
        result.message = input.read_wstring();
        return result;
    }

    public static final void write(final org.omg.CORBA.portable.OutputStream output, final net.jalnero.smgt.sae.sae.UnknownServiceSessionException s)
    {
        // The narrow-string id comes first, then the three members as wide strings.
        output.write_string(id());
        output.write_wstring(s.serviceName);
        output.write_wstring(s.sessionName);
        output.write_wstring(s.message);
    }
}
