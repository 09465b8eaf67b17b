/*
 * Marshals SAEException, whose single field is a wide-string message, to and from CORBA streams
 * and Any values. The wire form is the repository id as a narrow string followed by the message,
 * and read checks the id before it takes the message. type builds an exception TypeCode with the
 * one message member on first call and caches it.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class SAEExceptionHelper {

    private static TypeCode cachedType = null;

    public static final TypeCode type() 
    {
	if (cachedType == null) {
	    StructMember[] m = {
		new StructMember("message", ORB.init().create_wstring_tc(0), null)};
	    cachedType =
		ORB.init().create_exception_tc(id(), "SAEException", m);
	}
	return cachedType;
    }

    public static final void insert(Any any, SAEException value) 
    { 
	any.type(type());
	write(any.create_output_stream(), value);
    }

    public static final SAEException extract(Any any) { 
	return read(any.create_input_stream());
    }

    public static final String id() 
    {
	return "IDL:smgt.jalnero.net/sae/SAEException:1.0";
    }

    public static final SAEException read(InputStream _in) 
    {
	SAEException _ex = new SAEException();
	// A different leading id, such as another exception's, raises MARSHAL before the message is
	// read.
	if (!_in.read_string().equals(id()))
	    throw new MARSHAL("wrong id");
	_ex.message = _in.read_wstring();
	return _ex;
    }

    public static final void write(OutputStream _out, SAEException _s)
    {
	_out.write_string(id());
	_out.write_wstring(_s.message);
    }

}
