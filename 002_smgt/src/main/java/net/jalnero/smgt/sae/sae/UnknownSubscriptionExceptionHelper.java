/*
 * Marshals UnknownSubscriptionException as its repository id followed by subscriptionName and
 * message as wide strings. read verifies the id, throwing MARSHAL on a mismatch, and then fills a
 * new exception in write's order. insert and extract wrap the encoding in an Any, and type()
 * lazily builds and caches the exception TypeCode.
 */
package net.jalnero.smgt.sae.sae;

public final class UnknownSubscriptionExceptionHelper
{
    private static org.omg.CORBA.TypeCode typeCode = null;

    public static final void insert(final org.omg.CORBA.Any any, final net.jalnero.smgt.sae.sae.UnknownSubscriptionException s)
    {
        any.type(type());
        final org.omg.CORBA.portable.OutputStream output = any.create_output_stream();
        UnknownSubscriptionExceptionHelper.write(output, s);
    }

    public static final net.jalnero.smgt.sae.sae.UnknownSubscriptionException extract(final org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static final org.omg.CORBA.TypeCode type()
    {
        if (typeCode == null)
        {
            // The two members are declared as unbounded wide strings, matching read_wstring and
            // write_wstring below.
            typeCode = org.omg.CORBA.ORB.init().create_exception_tc(UnknownSubscriptionExceptionHelper.id(), "UnknownSubscriptionException",
                    new org.omg.CORBA.StructMember[]{
                        new org.omg.CORBA.StructMember("subscriptionName",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null),
                        new org.omg.CORBA.StructMember("message",
                                org.omg.CORBA.ORB.init().create_wstring_tc(0), null)});
        }
        return typeCode;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.UnknownSubscriptionException read(final org.omg.CORBA.portable.InputStream input)
    {
        net.jalnero.smgt.sae.sae.UnknownSubscriptionException result = new net.jalnero.smgt.sae.sae.UnknownSubscriptionException();
        // The id check consumes the leading string. Without it, the wide-string reads would start
        // at the wrong position in the stream.
        if (!input.read_string().equals(id()))
        {
            throw new org.omg.CORBA.MARSHAL("wrong id");
        }
        result.subscriptionName = input.read_wstring();
        result.message = input.read_wstring();
        return result;
    }

    public static final void write(final org.omg.CORBA.portable.OutputStream output, final net.jalnero.smgt.sae.sae.UnknownSubscriptionException s)
    {
        // The id is written as a narrow string before the two wide-string fields that read expects
        // after it.
        output.write_string(id());
        output.write_wstring(s.subscriptionName);
        output.write_wstring(s.message);
    }
}
