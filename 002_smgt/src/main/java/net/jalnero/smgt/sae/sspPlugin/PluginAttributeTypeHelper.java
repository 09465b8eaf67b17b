/*
 * Marshals PluginAttributeType values as IDL longs and moves them in and out of CORBA Any values.
 * The enum TypeCode is created lazily once and cached, and read relies on
 * PluginAttributeType.from_int to reject unknown numbers.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class PluginAttributeTypeHelper 
{
    /**
     * Cached TypeCode; null until the first type() call.
     */
    private static org.omg.CORBA.TypeCode typeCode = null ;
    
    public static final org.omg.CORBA.TypeCode type() {
      if(typeCode == null) {
          // The position of each name must equal its constant's number: PAT_LONG is 0 and
          // PAT_OPAQUE is 3.
          typeCode = org.omg.CORBA.ORB.init().create_enum_tc(id(), "PluginAttributeType",
                  new String[]{"PAT_LONG", "PAT_LONG_LONG", "PAT_STRING", "PAT_OPAQUE"});
      }
      return typeCode;
    }
    
    public static final void insert(org.omg.CORBA.Any a, net.jalnero.smgt.sae.sspPlugin.PluginAttributeType that)
    {
      a.type (type ());
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      write (out, that);
    }
    public static final net.jalnero.smgt.sae.sspPlugin.PluginAttributeType extract(org.omg.CORBA.Any a)
    {
      return read (a.create_input_stream ());
    }
    
    public static final String id() 
          { return "IDL:sspPlugin/PluginAttributeType:1.0"; } 
    
    public static final net.jalnero.smgt.sae.sspPlugin.PluginAttributeType read(org.omg.CORBA.portable.InputStream in)
    {
      // A long of 3 becomes PAT_OPAQUE; a long of 7 makes from_int throw BAD_PARAM.
      return PluginAttributeType.from_int( in.read_long() );
    }
    
    public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sspPlugin.PluginAttributeType that)
    {
      out.write_long(that.value());
    }
  
}
