/*
 * Marshals arrays of NicNetworkData as a CORBA sequence: write sends the element count as a long
 * and then each element as a value, read takes them back in that order, and insert and extract
 * route the same calls through an Any's streams.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public final class NicNetworkDataSeqHelper
{
  private static org.omg.CORBA.TypeCode _type = null;


    public final static void insert (org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[] s)
  {
    // Tags the Any with the sequence alias TypeCode before filling it through its output stream.
    any.type (type ());
    write (any.create_output_stream (), s);
  }


    public final static net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[] extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }


    public final static org.omg.CORBA.TypeCode type ()
  {
    if (_type == null) {
        // Alias of an unbounded sequence, bound 0, whose element is the abstract NicNetworkData
        // value type with no members.
        _type = org.omg.CORBA.ORB.init ().create_alias_tc (id (), "NicNetworkDataSeq", org.omg.CORBA.ORB.init ().create_sequence_tc (0, org.omg.CORBA.ORB.init ().create_value_tc ("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0", "NicNetworkData", org.omg.CORBA.VM_ABSTRACT.value, null, null)));
    }
    return _type;
  }


    public final static String id ()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkDataSeq:1.0";
  }

    public final static net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[] read (org.omg.CORBA.portable.InputStream _in)
  {
    net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData _result[];
    // The length comes first on the wire; a stream holding 2 followed by two values yields a
    // two-element array, each element read with the NicNetworkData id as the expected type.
    int len = _in.read_long();
    _result = new net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[len];
    for (int i=0; i<_result.length; i++) {
      _result[i] = (net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData)((org.omg.CORBA_2_3.portable.InputStream) _in).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0"); 
    }
    return _result;
  }


    public final static void write (org.omg.CORBA.portable.OutputStream _out, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[] _s)
  {
    // Writes the count before the elements to match read; each element goes out with write_value
    // and no explicit id.
    _out.write_long (_s.length);
    for (int i=0; i<_s.length; i++) {
      ((org.omg.CORBA_2_3.portable.OutputStream)_out).write_value (_s[i]);
    }
  }



}
