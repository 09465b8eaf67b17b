/*
 * Marshals UnknownRouter. write puts the repository id and then the message string on a stream,
 * and read expects the same order. insert and extract move the exception through an Any, using the
 * TypeCode that type() builds.
 */
package net.jalnero.smgt.sae.event;

public final class UnknownRouterHelper {
    private static org.omg.CORBA.TypeCode _type = null;

    public static final org.omg.CORBA.TypeCode type() {
        // Built on first use and then cached in _type: an exception TypeCode with one member,
        // message, which is an unbounded string (length 0).
        if (_type == null) {
            org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[1];
            _members[0] = new org.omg.CORBA.StructMember("message", org.omg.CORBA.ORB.init().create_string_tc(0), null);
            _type = org.omg.CORBA.ORB.init().create_exception_tc(UnknownRouterHelper.id(), "UnknownRouter", _members);
        }
        return _type;
    }

    public static final void insert(org.omg.CORBA.Any any, UnknownRouter _ex) {
        any.type(type());
        org.omg.CORBA.portable.OutputStream _output = any.create_output_stream();
        write(_output, _ex);
    }

    public static final UnknownRouter extract(org.omg.CORBA.Any any) {
        org.omg.CORBA.portable.InputStream _input = any.create_input_stream();
        return read(_input);
    }

    public static final String id() {
        return "IDL:smgt.jalnero.net/event/UnknownRouter:1.0";
    }

    public static final UnknownRouter read(org.omg.CORBA.portable.InputStream _input) {
        UnknownRouter _ex = new UnknownRouter();
        // The id is read and checked first, so a stream that holds a different exception fails
        // with MARSHAL instead of having its data read as the message.
        String _id = _input.read_string();
        if (!_id.equals(id()))
            throw new org.omg.CORBA.MARSHAL("wrong id");
        _ex.message = _input.read_string();
        return _ex;
    }

    public static final void write(org.omg.CORBA.portable.OutputStream _output, UnknownRouter _ex) {
        _output.write_string(id());
        _output.write_string(_ex.message);
    }

}
