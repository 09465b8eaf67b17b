/*
 * Identifies an interface by an index string and a router name in the form <index>@<routerName>.
 * fromString requires an '@' with text on both sides and splits at the first one, and stringForm
 * rebuilds the same form. An empty index marks the undefined state. The qualifier appears only in
 * the type name and toString; equality and hashing use the index and the router name.
 */
package net.jalnero.smgt.gateway.nic.data;

public class InterfaceId
    implements NetworkData
{
    // public constructor
    public InterfaceId()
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
            InterfaceId ovr = (InterfaceId)o ;
            boolean result = false ;

            // Both fields are compared as strings, so "03@r1" and "3@r1" are different ids.
            if ( intfIndex.equals(ovr.intfIndex)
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
        return qualifier==null ? "InterfaceId" : "InterfaceId(" + qualifier + ")" ;
    }

    public String getInterfaceIndex() {
        return intfIndex ;
    }

    public int hashCode()
    {
        // Undefined ids hash to 1000; otherwise the result is the sum of both field hashes,
        // wrapping on int overflow.
        return isUndefined() ? 1000 : intfIndex.hashCode() +
                                      routerName.hashCode() ;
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
        return "".equals(intfIndex) ;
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

        // Empty input gets a new InterfaceId so the qualifier is not set on the shared undefined
        // instance.
        InterfaceId nd = ( aInitValue!=null && aInitValue.length() > 0 ) ?
            fromString(aInitValue) : new InterfaceId() ;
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
        // Index "7" and router "r1" print as "7@r1"; an undefined id prints as "".
        return (isUndefined() ? "" : "" + intfIndex + '@' + routerName) ;
    }

    public String normalizedStringForm() {
        return stringForm() ;
    }



    // instance variables

    private String routerName ;
    private String intfIndex ;
    private String qualifier ;


    /**
     * @return Returns the qualifier.
     */
    public String getQualifier()
    {
        return qualifier ;
    }


    // static privates

    private static final InterfaceId _UNDEFOBJ = new InterfaceId() ;

    private static final InterfaceId fromString(String aInitValue)
    {
        if ( aInitValue == null || aInitValue.length() == 0 )
            return _UNDEFOBJ ;

        int idx = aInitValue.indexOf('@') ;

        // idx > 0 rejects a missing '@' (-1) and an empty index ("@r1"), and the second test
        // rejects an empty router ("7@"). Later '@' characters stay in the router name: "7@r1@x"
        // gives router "r1@x".
        if ( idx > 0 && idx != aInitValue.length() - 1 ) {
            InterfaceId id = new InterfaceId() ;
            id.intfIndex = aInitValue.substring(0,idx) ;
            id.routerName = aInitValue.substring(idx+1) ;
            return id ;
        }
        else {
            throw new IllegalArgumentException("Ill-formatted Interface id "
                                                 + aInitValue +
                                                 "; missing '@', interface index or router name.") ;
        }
    }

   /**
    * Initialization
    */
    private final void init()
    {
        // Empty strings keep both fields non-null for equals, hashCode and stringForm.
        routerName = "" ;
        intfIndex = "" ;
    }

    // static members

    static final long serialVersionUID = -3630952185156828268L ;


}
