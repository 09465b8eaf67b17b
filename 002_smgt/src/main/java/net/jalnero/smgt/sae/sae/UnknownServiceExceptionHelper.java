/*
 * Marshals UnknownServiceException for CORBA. write sends the exception's repository id and then
 * serviceName and message as wide strings. read checks that id before filling a new exception, and
 * insert and extract route the same encoding through an Any. type() builds an exception TypeCode
 * listing the two members, then caches it.
 */
package net.jalnero.smgt.sae.sae;

public final class UnknownServiceExceptionHelper
{
    private static org.omg.CORBA.TypeCode typeCode = null;

    public static final void insert(final org.omg.CORBA.Any any, final net.jalnero.smgt.sae.sae.UnknownServiceException s)
    {
        any.type(type());
        final org.omg.CORBA.portable.OutputStream output = any.create_output_stream();
        UnknownServiceExceptionHelper.write(output, s);
    }

    public static final net.jalnero.smgt.sae.sae.UnknownServiceException extract(final org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static final org.omg.CORBA.TypeCode type()
    {
        if (typeCode == null)
        {
            // The TypeCode lists only the two data members; the repository id that write sends
            // first is not one of them.
            typeCode = org.omg.CORBA.ORB.init().create_exception_tc(UnknownServiceExceptionHelper.id(), "UnknownServiceException",
                    new org.omg.CORBA.StructMember[]{
                        new org.omg.CORBA.StructMember("serviceName",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null),
                        new org.omg.CORBA.StructMember("message",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null)});
        }
        return typeCode;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.UnknownServiceException read(final org.omg.CORBA.portable.InputStream input)
    {
        net.jalnero.smgt.sae.sae.UnknownServiceException result = new net.jalnero.smgt.sae.sae.UnknownServiceException();
        // The id is consumed first. Any other id, for example UnknownUserException's, raises
        // MARSHAL before a field is read, so a different exception's data is never loaded into
        // this one.
        if (!input.read_string().equals(id()))
        {
            throw new org.omg.CORBA.MARSHAL("wrong id");
        }
        // The members use wide strings, unlike the narrow string that carries the id.
        result.serviceName = input.read_wstring();
        result.message = input.read_wstring();
        return result;
    }

    public static final void write(final org.omg.CORBA.portable.OutputStream output, final net.jalnero.smgt.sae.sae.UnknownServiceException s)
    {
        // The id goes ahead of the fields so that read can confirm which exception follows.
        output.write_string(id());
        output.write_wstring(s.serviceName);
        output.write_wstring(s.message);
    }
}
