/*
 * Marshals UnsupportedException for CORBA: type() builds its TypeCode once and caches it, and read
 * and write carry the exception on streams as its repository id followed by its message, which
 * insert, extract and the holder class all reuse.
 */
package net.jalnero.smgt.sae.sae;

final public class UnsupportedExceptionHelper
{
	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type ()
	{
		if ( _type == null )
		{
			// Built only on the first call; a wide-string bound of 0 means unbounded.
			_type = org.omg.CORBA.ORB.init ().create_exception_tc (
				id (), "UnsupportedException",
				new org.omg.CORBA.StructMember[]
				{
					new org.omg.CORBA.StructMember (
						"message",
						org.omg.CORBA.ORB.init ().create_wstring_tc (0),
						null)
				}
			);
		}

		return _type;
	}
	
	public static final void insert (org.omg.CORBA.Any any, UnsupportedException s)
	{
		any.type (type ());
		write (any.create_output_stream (), s);
	}
	
	public static final UnsupportedException extract (org.omg.CORBA.Any any)
	{
		return read (any.create_input_stream ());
	}
	
	public static final String id ()
	{
		return "IDL:smgt.jalnero.net/sae/UnsupportedException:1.0";
	}
	
	public static final UnsupportedException read (org.omg.CORBA.portable.InputStream istream)
	{
		UnsupportedException value = null;

		value = new UnsupportedException ();
		String _id = istream.read_string ();
		
		// write puts this id first, so a stream carrying a different id fails here before the
		// message is read.
		if ( ! _id.equals (id ()) )
			throw new org.omg.CORBA.MARSHAL ("wrong id");
		
		value.message = istream.read_wstring ();
		
		return value;
	}
	
	public static final void write (org.omg.CORBA.portable.OutputStream ostream, UnsupportedException value)
	{
		ostream.write_string (id ());
		ostream.write_wstring (value.message);
	}
}
