/*
 * Converts PluginAttribute values to and from their CORBA wire form and to and from CORBA Any.
 * write sends the constant's value() as a 32-bit IDL long, and read turns such a number back into
 * a constant through PluginAttribute.from_int. insert and extract use the same write/read pair on
 * the Any's own streams. type builds the enum TypeCode on its first call and keeps it in a static
 * field for later calls. id supplies the repository id that the TypeCode carries.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class PluginAttributeHelper 
{
    /**
     * Null until type() first runs; later calls, including those from PluginAttributeHolder._type,
     * get this same instance back.
     */
    private static org.omg.CORBA.TypeCode typeCode = null ;
    
    public static final org.omg.CORBA.TypeCode type() {
      if(typeCode == null) {
          // The names are listed in wire order: the name at position n is the one that the number
          // n stands for. The list must therefore follow the numbering that PluginAttribute uses.
          // ORB.init() with no arguments gives the singleton ORB, which is enough to create
          // TypeCodes.
          typeCode = org.omg.CORBA.ORB.init().create_enum_tc(id(), "PluginAttribute",
                  new String[]{"PA_SSP_HOST", "PA_ROUTER_NAME", "PA_INTERFACE_NAME",
                          "PA_INTERFACE_ALIAS", "PA_INTERFACE_DESCR", "PA_PORT_ID",
                          "PA_USER_IP_ADDRESS", "PA_LOGIN_NAME", "PA_ACCOUNTING_ID",
                          "PA_AUTH_USER_ID", "PA_IF_RADIUS_CLASS", "PA_IF_SESSION_ID",
                          "PA_SERVICE_BUNDLE", "PA_USER_DN", "PA_UID", "PA_DOMAIN",
                          "PA_RETAILER_DN", "PA_PASSWORD", "PA_SERVICE_NAME",
                          "PA_SERVICE_SCOPE", "PA_RADIUS_CLASS", "PA_EVENT_TIME",
                          "PA_SESSION_ID", "PA_TERMINATE_CAUSE", "PA_SESSION_TIME",
                          "PA_IN_OCTETS", "PA_OUT_OCTETS", "PA_IN_PACKETS",
                          "PA_OUT_PACKETS", "PA_SESSION_TIMEOUT", "PA_NAS_IP",
                          "PA_USER_MAC_ADDRESS", "PA_DOWNSTREAM_BANDWIDTH",
                          "PA_UPSTREAM_BANDWIDTH", "PA_REPLY_MESSAGE",
                          "PA_SERVICE_SESSION_NAME", "PA_SERVICE_SESSION_TAG",
                          "PA_DHCP_PACKET", "PA_USER_TYPE", "PA_USER_RADIUS_CLASS",
                          "PA_USER_SESSION_ID", "PA_PRIMARY_USER_NAME",
                          "PA_SESSION_VOLUME_QUOTA", "PA_SUBSCRIPTION_NAME",
                          "PA_LOAD_SERVICES", "PA_LOGIN_ID", "PA_POOL_NAME",
                          "PA_AUTH_VIRTUAL_ROUTER_NAME", "PA_IF_INDEX",
                          "PA_EVENT_TIME_MILLISECOND", "PA_NAS_PORT", "PA_OPERATIONAL",
                          "PA_IDLE_TIMEOUT", "PA_USER_INET_ADDRESS",
                          "PA_NAS_INET_ADDRESS", "PA_AGGR_SESSION_ID",
                          "PA_AGGR_LOGIN_NAME", "PA_AGGR_USER_DN",
                          "PA_AGGR_USER_INET_ADDRESS", "PA_AGGR_ACCOUNTING_ID",
                          "PA_AGGR_AUTH_USER_ID", "PA_PROPERTY",
                          "PA_ACCT_INTERIM_TIME", "PA_SUBSTITUTION",
                          "PA_TERMINATE_TIME", "PA_ROUTER_TYPE",
                          "PA_PCMM_REQUEST_TYPE", "PA_PCMM_AM_ID", "PA_PCMM_BC_ID",
                          "PA_INTERFACE_SPEED", "PA_ACCESS_MODE",
                          "PA_ACCESS_UPSTREAM_RATE", "PA_ACCESS_DOWNSTREAM_RATE",
                          "PA_MIN_UPSTREAM_RATE", "PA_MIN_DOWNSTREAM_RATE",
                          "PA_ATTAINABLE_UPSTREAM_RATE",
                          "PA_ATTAINABLE_DOWNSTREAM_RATE", "PA_MAXIMUM_UPSTREAM_RATE",
                          "PA_MAXIMUM_DOWNSTREAM_RATE",
                          "PA_MINIMUM_LOW_POWER_UPSTREAM_RATE",
                          "PA_MINIMUM_LOW_POWER_DOWNSTREAM_RATE",
                          "PA_MAXIMUM_INTERLEAVING_UPSTREAM_DELAY",
                          "PA_ACTUAL_INTERLEAVING_UPSTREAM_DELAY",
                          "PA_MAXIMUM_INTERLEAVING_DOWNSTREAM_DELAY",
                          "PA_ACTUAL_INTERLEAVING_DOWNSTREAM_DELAY", "PA_DSL_LINE_STAT",
                          "PA_USER_SESSION_HANDLE", "PA_TUNNEL_ID", "PA_TUNNEL_SESSION_ID",
                          "PA_LAC_IP", "PA_last"});
      }
      return typeCode;
    }
    
    public static final void insert(org.omg.CORBA.Any a, net.jalnero.smgt.sae.sspPlugin.PluginAttribute that)
    {
      // The TypeCode is set before the stream is opened, so the Any is tagged as this enum and the
      // number written next becomes its content.
      a.type (type ());
      org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
      write (out, that);
    }
    public static final net.jalnero.smgt.sae.sspPlugin.PluginAttribute extract(org.omg.CORBA.Any a)
    {
      // Reads straight from the Any's stream without comparing its TypeCode, so the Any is
      // expected to hold a PluginAttribute already.
      return read (a.create_input_stream ());
    }
    
    /**
     * Repository id embedded in the TypeCode; Any values and peers identify this enum by this
     * exact string.
     */
    public static final String id() 
          { return "IDL:sspPlugin/PluginAttribute:1.0"; } 
    
    public static final net.jalnero.smgt.sae.sspPlugin.PluginAttribute read(org.omg.CORBA.portable.InputStream in)
    {
      // Only the number travels on the wire; from_int maps it back to the matching PluginAttribute
      // constant.
      return PluginAttribute.from_int( in.read_long() );
    }
    
    public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sspPlugin.PluginAttribute that)
    {
      // Writes the constant's number as a long, so a value() of 3 goes out as 3. The argument must
      // not be null, because value() is called on it.
      out.write_long(that.value());
    }
  
}
