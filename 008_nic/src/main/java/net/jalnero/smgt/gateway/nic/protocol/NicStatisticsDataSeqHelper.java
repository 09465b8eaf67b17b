/*
 * Static helper for a sequence of statistics structs, marshalled as a count followed by each
 * struct. Its TypeCode is an unbounded sequence aliased under its own id.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
* NicStatisticsDataSeqHelper.java .
* Helper class for : NicStatisticsDataSeq
*/
public final class NicStatisticsDataSeqHelper
{

  public static final void insert (Any a, NicStatisticsData[] that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  }

  public static final NicStatisticsData[] extract (Any a)
  {
    return read (a.create_input_stream ());
  }

  private static TypeCode _type = null;
  public static final TypeCode type ()
  {
    if (_type == null)
    {
      ORB orb = ORB.init ();
      // Bound 0 makes the sequence unbounded; the alias wraps it under this helper's repository
      // id.
      _type = orb.create_alias_tc (NicStatisticsDataSeqHelper.id (), "NicStatisticsDataSeq", orb.create_sequence_tc (0, NicStatisticsDataHelper.type ()));
    }
    return _type;
  }

  public static final String id()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicStatisticsDataSeq:1.0";
  }

  public static final NicStatisticsData[] read (InputStream istream)
  {
    NicStatisticsData value[] = null;
    int length = istream.read_long();
    // A negative count raises MARSHAL before anything is read. For a count of 3, three structs are
    // read in order into the returned array.
    if (length < 0)
      throw new MARSHAL ("Invalid sequence length: " + length);
    List items = new ArrayList ();
    for (int i = 0;i < length; ++i)
      items.add (NicStatisticsDataHelper.read (istream));
    value = (NicStatisticsData[]) items.toArray (new NicStatisticsData[items.size ()]);
    return value;
  }

  public static final void write (OutputStream ostream, NicStatisticsData[] value)
  {
    // value and each element must be non-null, since its length and each element's fields are read
    // directly.
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      NicStatisticsDataHelper.write (ostream, value[i]);
  }

}
