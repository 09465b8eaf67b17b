/*
 * Represents a router interface given as <intfName>['#'<vpnName>]['@'<vrName>'@'<routerName>],
 * held in four string fields that init sets to "". fromString splits the text into those fields,
 * and stringForm joins them back in the same layout, so a parsed value round-trips. An empty
 * interface name marks the undefined state. Equality and hashing use all four fields and ignore
 * the qualifier.
 */
package net.jalnero.smgt.gateway.nic.data;

public class Interface
    implements NetworkData
{
    // public constructor
    public Interface()
    {
        init() ;
    }


    // public methods
    @Override
    public boolean equals(Object o)
    {
        if ( o == null )
            return false ;

        try {
            Interface ovr = (Interface)o ;
            boolean result = false ;

            // All four fields must match; the qualifier plays no part.
            if ( vpnName.equals(ovr.vpnName)
                    && vrName.equals(ovr.vrName)
                    && intfName.equals(ovr.intfName)
                    && routerName.equals(ovr.routerName) )
                result = true ;

            return result ;
        }
        catch (ClassCastException x) {
            return false ;
        }
    }


    public String getRouterName() {
        return routerName ;
    }


    public final String getTypeName() {
        return qualifier==null ? "Interface" : "Interface(" + qualifier + ")" ;
    }

    public String getVirtualRouterName() {
        return vrName ;
    }

    public String getVpnName() {
        return vpnName ;
    }

    public String getInterfaceName() {
        return intfName ;
    }

    public int hashCode()
    {
        // Sum of the four field hashes, wrapping on int overflow; undefined values use the fixed
        // 210.
        return isUndefined() ? 210 : intfName.hashCode() +
                                     vrName.hashCode()+
                                     routerName.hashCode()+
                                     vpnName.hashCode() ;
    }


    public boolean isCollective() {
        return false ;
    }

    public boolean isCompatibleType(NetworkData aKeyType)
    {
        return false ;
    }

    public boolean isImplicitKey(NetworkData aKey)
    {
        return false ;
    }

    public boolean isSortable()
    {
        return false ;
    }

    public boolean isUndefined() {
        return "".equals(intfName) ;
    }


    public NetworkData newInstance( String aInitValue )
    {
        return newInstance(aInitValue, qualifier) ;
    }

    public NetworkData newInstance( String aInitValue, String aQualifier )
    {
        if ( aQualifier == null ) {
            return fromString(aInitValue) ;
        }

        // Empty input gets a new Interface so the qualifier is not set on the shared undefined
        // instance.
        Interface nd = ( aInitValue!=null && aInitValue.length() > 0 ) ?
            fromString(aInitValue) : new Interface() ;
        nd.qualifier = aQualifier ;
        return nd ;
    }

    public String toString()
    {
        if ( isUndefined() )
            return getTypeName() ;
        else
            return getTypeName() + ':' + stringForm() ;
    }


    public String stringForm()
    {
        // With no virtual router, only the interface name is printed. Otherwise "#vpn" appears
        // when a VPN is set: fields ge0, blue, vr1 and r1 give "ge0#blue@vr1@r1".
        return isUndefined() ? "" :
               ( "".equals(vrName) ? intfName :
                intfName + ( "".equals(vpnName) ? "" : ('#'+vpnName) ) +
                '@' + vrName + '@' + routerName ) ;
    }

    public String normalizedStringForm() {
        return stringForm() ;
    }


    // instance variables

    private String routerName ;
    private String vrName ;
    private String intfName ;
    private String vpnName ;
    private String qualifier ;


    /**
     * @return Returns the qualifier.
     */
    public String getQualifier()
    {
        return qualifier ;
    }


    // static privates

    private static final Interface _UNDEFOBJ = new Interface() ;

    private static final Interface fromString(String aInitValue)
    {
        if ( aInitValue == null || aInitValue.length() == 0 )
            return _UNDEFOBJ ;

        // Without any '@', the whole text, including any '#', becomes the interface name:
        // "ge0#blue" gives intfName "ge0#blue" and an empty VPN.
        int nameIdx = aInitValue.indexOf('@') ;
        Interface intf = new Interface() ;

        if (nameIdx >= 0) {
            int routerIdx = aInitValue.indexOf('@', nameIdx + 1) ;

            // Rejects a leading '@' ("@vr@r"), an empty virtual router ("ge0@@r"), a single '@'
            // ("ge0@vr") and a second '@' at the very end ("ge0@vr@").
            if (nameIdx == 0 ||
                nameIdx == routerIdx - 1 ||
                routerIdx == -1 ||
                routerIdx == aInitValue.length() - 1) {
                throw new IllegalArgumentException("Ill-formatted Interface name "
                                                     + aInitValue +
                                                     "; String must be in the form of <intfName>['#'<vpnName>]['@'<vrName>'@'<routerName>]?") ;
            }


            String intfStr = aInitValue.substring(0,nameIdx) ;

            // Only the first '#' splits, so "a#b#c" gives interface "a" and VPN "b#c". A leading
            // '#' would leave the interface name empty, so it is rejected.
            int vpnIndex = intfStr.indexOf('#') ;
            if (vpnIndex == 0) {
                throw new IllegalArgumentException("Ill-formatted Interface name "
                                                     + aInitValue +
                                                     "; String must be in the form of <intfName>['#'<vpnName>]['@'<vrName>'@'<routerName>]?") ;
            }
            if (vpnIndex >= 0) {
                intf.intfName = intfStr.substring(0,vpnIndex) ;
                intf.vpnName = intfStr.substring(vpnIndex+1) ;
            }
            else {
                intf.intfName = intfStr ;
            }

            // For "ge0#blue@vr1@r1", nameIdx is 8 and routerIdx is 12, giving vrName "vr1" and
            // routerName "r1". Everything after the second '@' is the router name, so "a@v@r@x"
            // gives router "r@x".
            intf.vrName = aInitValue.substring(nameIdx+1, routerIdx) ;
            intf.routerName = aInitValue.substring(routerIdx+1) ;

        }
        else {
            intf.intfName = aInitValue ;
        }

        return intf ;
    }

   /**
    * Initialization
    */
    private final void init()
    {
        // Empty strings rather than null let equals, hashCode and stringForm call String methods
        // on every field.
        routerName = "" ;
        vrName = "" ;
        intfName = "" ;
        vpnName = "" ;
    }

    // static members

    static final long serialVersionUID = -449738011958133160L ;


}
