/*
 * Describes, marshals and carries the UnsupportedException user exception over CORBA streams and
 * Any values. type() builds an exception TypeCode with one wide-string member, message, and caches
 * it in a static field. insert and extract go through write and read. On the wire the exception is
 * its repository id string followed by the message as a wide string, and read rejects any other id
 * with MARSHAL.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class UnsupportedExceptionHelper
{
	/**
	 * Null until the first type() call builds it; reused by every later call and by insert.
	 */
	private static TypeCode cachedType = null;

	public static final TypeCode type()
	{
	 	if( cachedType == null )
	 	{
	 ORB orb = ORB.init();
	 	int _memberCount = 1;
	 	StructMember[] _members = new StructMember[_memberCount];

	 _members[0] = new StructMember(
	 	"message",
	 	orb.create_wstring_tc( 0 ),
	 	null);

	 	cachedType = orb.create_exception_tc(id(),"UnsupportedException", _members );
	 	}
	 	return cachedType;
	}

	public static final void insert( Any any, UnsupportedException that )
	{
	 	any.type(type());
	 	OutputStream out = any.create_output_stream();
	 	write( out, that );
	 }

	public static final UnsupportedException extract( Any any )
	{
	 	return read( any.create_input_stream() );
	 }

	public static final String id()
	{
	 	return  "IDL:smgt.jalnero.net/sae/UnsupportedException:1.0";
	}

	public static final UnsupportedException read( InputStream istream)
	{
	 	UnsupportedException retval = new UnsupportedException();
	 	// The id is read before the message, in the same order write emits them, so the stream
	 	// must start at the exception's id.
	 	String _id = istream.read_string();

	 	if( !_id.equals(id()) )
	 		throw new MARSHAL("wrong id");

	 	retval.message = istream.read_wstring();
	 	return retval;
	}

	public static final void write( OutputStream ostream, UnsupportedException value )
	{
	 	ostream.write_string( id() );
	 	ostream.write_wstring( value.message );
	 }
}
