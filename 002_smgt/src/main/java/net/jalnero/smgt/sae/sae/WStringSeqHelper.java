/*
 * Marshals a sequence of wide strings as a Java String array. On the wire it is a long count
 * followed by that many wide strings, for example ["a","b"] goes out as 2, "a", "b". type() caches
 * an alias TypeCode named WStringSeq over an unbounded sequence of unbounded wide strings.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class WStringSeqHelper  {
private static TypeCode cachedType = null;

public static final void insert( Any any, String[] that )
{
 any.type(type());
 OutputStream out = any.create_output_stream();
 write( out, that );
}

public static final String[] extract( Any any )
{
 	return read( any.create_input_stream() );
 }

 public static final TypeCode type() {
 	if( cachedType == null )
 	{
 		cachedType = ORB.init().create_alias_tc(
 	id(),
 	"WStringSeq",
 	ORB.init().create_sequence_tc(
 		0,
 		ORB.init().create_wstring_tc( 0 ) ) );
 }
 	return cachedType;
}

 public static final String id()
{
 	return "IDL:smgt.jalnero.net/sae/WStringSeq:1.0";
}

 public static final String[] read( InputStream istream)
{
 String[] retval=null;

// The count read first sizes the array, so a count of 0 gives an empty array and a negative count
// throws NegativeArraySizeException.
retval = new String[ istream.read_long() ];
 for( int i = 0;i < retval.length; ++i )
 retval[i] = istream.read_wstring();

 	return retval;
}

 public static final void write( OutputStream ostream, String[] value )
{
 	// A null array throws NullPointerException here, before anything is written.
 	ostream.write_long( value.length );
 for( int i = 0; i < value.length; ++i )
 ostream.write_wstring( value[i] );
}

}
