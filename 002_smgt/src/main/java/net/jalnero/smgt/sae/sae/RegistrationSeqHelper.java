/*
 * Marshals arrays of Registration to and from CORBA streams and Any values as a length prefix
 * followed by each element, with each element written or read by RegistrationHelper. insert and
 * extract go through write and read, and type builds an alias TypeCode over an unbounded (bound 0)
 * sequence on first call and caches it.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class RegistrationSeqHelper {

    private static TypeCode cachedType = null;
    public static final void insert(Any any, Registration[] value) 
    {
	any.type(type());
	write(any.create_output_stream(), value);
    }

    public static final Registration[] extract(Any any) 
    {
	return read(any.create_input_stream());
    }

    public static final TypeCode type() 
    {
	if (cachedType == null) {
	    ORB orb = ORB.init();
	    cachedType = orb.create_alias_tc(id(), "RegistrationSeq",
					     orb.create_sequence_tc(0, RegistrationHelper.type()));
	}
	return cachedType;
    }

    public static final String id()
    {
	return "IDL:smgt.jalnero.net/sae/RegistrationSeq:1.0";
    }

    public static final Registration[] read(InputStream _in) 
    {
	Registration[]_result;
	// The array size comes straight from the leading count, so a count of 0 yields an empty array
	// and no elements are read.
	_result = new Registration[_in.read_long()];
	for (int _l=0; _l < _result.length; _l++)
	    _result[_l] = RegistrationHelper.read(_in);
	return _result;
    }

    public static final void write(OutputStream _out, Registration[] _s) 
    {
	_out.write_long(_s.length);
	for (int _l=0; _l<_s.length; _l++)
	    RegistrationHelper.write(_out, _s[_l]);
    }
}
