/*
 * Converts the IDL StringSeq type, a sequence of strings, between Java String arrays and CORBA
 * streams or Any values. A value goes on the wire as a count followed by each string, and Any
 * insertion, Any extraction and the holder class all reuse read and write.
 */
package net.jalnero.smgt.lib.redundancy;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

/**
 * Helper class for : StringSeq
 */
public final class StringSeqHelper
    {
    //------------------------------------------------------------------------
    // Private member variables
    //------------------------------------------------------------------------
    private static TypeCode _type = null;

    //------------------------------------------------------------------------
    // Helper method to insert into an Any
    //------------------------------------------------------------------------
    public static final void insert(org.omg.CORBA.Any any, String[] s)
        {
        // The Any's type is set before the value is written, so the Any describes the StringSeq
        // alias.
        any.type ( type ( ) );
        write ( any.create_output_stream ( ), s );
        }

    //------------------------------------------------------------------------
    // Helper method to extract from an Any
    //------------------------------------------------------------------------
    public static final String[] extract ( org.omg.CORBA.Any any )
        {
        // Reads back the layout that write produced; the Any's type code is not checked here.
        return read ( any.create_input_stream ( ) );
        }

    //------------------------------------------------------------------------
    // Returns the TypeCode
    //------------------------------------------------------------------------
    public static final TypeCode type()
        {
        // Built once on first use and then cached; the bounds of 0 make both the sequence and its
        // strings unbounded.
        if ( _type == null) {
            _type = ORB.init().create_alias_tc ( StringSeqHelper.id(), "StringSeq",ORB.init().create_sequence_tc ( 0, ORB.init().create_string_tc ( 0 )));
        }
        return _type;
        }

    //------------------------------------------------------------------------
    // Returns the ID
    //------------------------------------------------------------------------
    public static final String id()
        {
        return "IDL:redundancy/StringSeq:1.0";
        }

    //------------------------------------------------------------------------
    // Read the value from the stream
    //------------------------------------------------------------------------
    public static final String[] read ( org.omg.CORBA.portable.InputStream istream )
        {
        // The first value read is the element count, so a stream holding 2, "x", "y" yields a
        // two-element array.
        String[] tval = new String[istream.read_long()];for ( int ii=0;ii < tval.length;ii++ ) { tval[ii] = istream.read_string(); };
            return tval;

        }

    //------------------------------------------------------------------------
    // Write the value to the stream
    //------------------------------------------------------------------------
    public static final void write(org.omg.CORBA.portable.OutputStream ostream, String[] _val)
        {
        // Mirror of read: the length is written as a CORBA long, then each string in array order.
        ostream.write_long ( _val.length );for ( int jj = 0; jj < _val.length; jj++){ostream.write_string(_val[jj]);};
            return;

        }


    }
