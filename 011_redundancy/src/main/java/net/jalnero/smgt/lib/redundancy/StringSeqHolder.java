/*
 * Mutable container for a StringSeq value, the form the CORBA Java mapping uses for out and inout
 * parameters. The ORB fills or reads value through _read and _write, which defer to
 * StringSeqHelper.
 */
package net.jalnero.smgt.lib.redundancy;

/**
 * Holder class for sequence<string>
 */
public final class StringSeqHolder
    implements org.omg.CORBA.portable.Streamable
    {

    //------------------------------------------------------------------------
    // Public member variables.
    //------------------------------------------------------------------------
    public String[] value;

    //------------------------------------------------------------------------
    // Default Constructor.
    //------------------------------------------------------------------------
    public StringSeqHolder()
        {
        // Starts with value null, so value must be set before the holder is written, since write
        // reads the array's length.
        this ( null );
        }

    //------------------------------------------------------------------------
    // Overloaded Constructor.
    //------------------------------------------------------------------------
    public StringSeqHolder(String[] _val)
        {
        // The array is stored by reference, not copied, so later changes to it are seen through
        // the holder.
        value = _val;
        }

    //------------------------------------------------------------------------
    // Returns the TypeCode.
    //------------------------------------------------------------------------
    public final org.omg.CORBA.TypeCode _type()
        {
        return StringSeqHelper.type ( );
        }

    //------------------------------------------------------------------------
    // Reads from the stream.
    //------------------------------------------------------------------------
    public final void _read ( org.omg.CORBA.portable.InputStream istream )
        {
        // Replaces value with a newly read array rather than filling the existing one.
        value = StringSeqHelper.read ( istream );
        }

    //------------------------------------------------------------------------
    // Writes to the stream.
    //------------------------------------------------------------------------
    public final void _write ( org.omg.CORBA.portable.OutputStream ostream )
        {
        StringSeqHelper.write ( ostream, value );
        }


    }
