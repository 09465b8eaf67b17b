/*
 * Marshals PluginEventType values as IDL longs and moves them in and out of CORBA Any values. The
 * enum TypeCode is built on the first type() call and cached in a static field. read depends on
 * PluginEventType.from_int to turn the number back into a constant or reject it.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class PluginEventTypeHelper 
{
    /**
     * Null until type() first runs; the same instance is returned afterwards.
     */
    private static org.omg.CORBA.TypeCode typeCode = null ;
    
    public static final org.omg.CORBA.TypeCode type() {
      if(typeCode == null) {
          // The names must follow the numbering of PluginEventType: PE_AUTH_USER is at position 0
          // and PE_no_event at position 13.
          typeCode = org.omg.CORBA.ORB.init().create_enum_tc(id(), "PluginEventType",
                  new String[]{"PE_AUTH_USER", "PE_AUTH_SERVICE", "PE_AUTH_SUBSCRIPTION",
                          "PE_START_USER", "PE_STOP_USER", "PE_INTERIM_USER",
                          "PE_START_SERVICE", "PE_INTERIM_SERVICE", "PE_STOP_SERVICE",
                          "PE_START_INTERFACE", "PE_INTERIM_INTERFACE", "PE_STOP_INTERFACE",
                          "PE_AUTH_DHCP", "PE_no_event"});
      }
      return typeCode;
    }
    
    public static final void insert(org.omg.CORBA.Any a, net.jalnero.smgt.sae.sspPlugin.PluginEventType that)
    {
      // Tags the Any with the enum TypeCode before writing its number, so receivers can tell what
      // the Any holds.
      a.type (type ());
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      write (out, that);
    }
    
    public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType extract(org.omg.CORBA.Any a)
    {
      return read (a.create_input_stream ());
    }
    
    public static final String id()
          { return "IDL:sspPlugin/PluginEventType:1.0"; }
    
    public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType read(org.omg.CORBA.portable.InputStream in)
    {
      // A long of 8 becomes PE_STOP_SERVICE; a long of 20 makes from_int throw BAD_PARAM.
      return PluginEventType.from_int( in.read_long() );
    }
    
    public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sspPlugin.PluginEventType that)
    {
      // Writes the instance's number, so PE_AUTH_DHCP goes out as 12; the argument must not be
      // null.
      out.write_long(that.value());
    }

}
