/*
 * Represents a domain name stored in lower case, where the empty string is the undefined state.
 * fromString lowercases the input through the private constructor, so "Example.COM" and
 * "example.com" become equal values. A Domain accepts LoginName keys and treats a key as implicit
 * when that login name's domain equals this name.
 */
package net.jalnero.smgt.gateway.nic.data;

public class Domain
        implements NetworkData
{
        // public constructor
    public Domain()
    {
        init();
    }


    // public methods
    @Override
    public boolean equals( Object o )
    {
        boolean result ;
        if ( o == null ) result = false ;
        else if ( this == o ) result = true ;
        else {
            try {
                Domain ovr = ( Domain ) o ;
                // Only the lowercased names are compared; the qualifier is ignored.
                result = name.equals( ovr.name ) ;
            }
            catch ( ClassCastException x ) {
                result = false ;
            }
        }
        return result ;
    }

    public String getName()
    {
        return name;
    }


    public final String getTypeName() {
        return qualifier==null ? "Domain" : "Domain(" + qualifier + ")" ;
    }

    public int hashCode()
    {
        // All undefined domains hash to 200, matching equals on their shared empty name.
        return isUndefined() ? 200 : name.hashCode() ;
    }


    public boolean isUndefined() {
        return "".equals( name ) ;
    }



    public String toString() {
        return isUndefined() ? getTypeName() :
            getTypeName() + ':' + stringForm() ;
    }

    private static final Domain _UNDEFOBJ = new Domain() ;

    private static final Domain fromString(String aInitValue)
    {
        if ( aInitValue == null || aInitValue.length() == 0 )
            return _UNDEFOBJ ;
        return new Domain(aInitValue) ;
    }


    // NetworkData implementation

    public boolean isCollective() {
        return false ;
    }

    /**
     * @see NetworkData#isCompatibleType(NetworkData)
     */
    public boolean isCompatibleType(NetworkData aKeyType)
    {
        return aKeyType instanceof LoginName ;
    }


    /**
     * @see NetworkData#isImplicitKey(NetworkData)
     */
    public boolean isImplicitKey(NetworkData aKey)
    {
        try {
            // An undefined key or an undefined domain never matches. A key that is not a LoginName
            // fails the cast below and also yields false.
            if ( aKey.isUndefined() || this.isUndefined() ) {
                return false ;
            }
            String domain = ( ( LoginName ) aKey ).getDomain() ;
            // The comparison is exact and case-sensitive: a stored name "example.com" matches a
            // key domain "example.com" but not "Example.com".
            return domain.equals( name ) ;
        }
        catch ( ClassCastException x ) {
            return false ;
        }
    }

    public boolean isSortable()
    {
        return false ;
    }

    public NetworkData newInstance( String aInitValue)
    {
        return newInstance(aInitValue, qualifier) ;
    }

    public NetworkData newInstance( String aInitValue, String aQualifier )
    {
        if ( aQualifier == null )
            return fromString(aInitValue) ;
        // A new Domain is built for empty input so the qualifier is not written onto the shared
        // undefined instance.
        Domain domain = (aInitValue!=null && aInitValue.length() > 0 ) ?
            fromString(aInitValue) : new Domain() ;
        domain.qualifier = aQualifier ;
        return domain ;
    }

    public String stringForm() {
        return name;
    }

    public String normalizedStringForm() {
        return name ;
    }

    public String getQualifier()
    {
        return qualifier ;
    }


    // instance variables

    private String name ;
    private String qualifier ;


    private Domain( String aName )
    {
        init();
        // Lowercases with the default locale, so "Corp.Example" becomes "corp.example".
        name = aName.toLowerCase() ;
    }


    // init

    private final void init()
    {
        name = "" ;
    }

    // static members

    static final long serialVersionUID = -6433504632206682854L ;


}
