/*
 * Wraps a single free-form string as a NetworkData value, with the empty string standing for the
 * undefined state. newInstance stores the text as given without parsing it. Null or empty input
 * yields a shared undefined instance unless a qualifier must be attached. The optional qualifier
 * changes only the type name and toString, never equals or hashCode.
 */
package net.jalnero.smgt.gateway.nic.data;

public class AnyString
    implements NetworkData
{
    // public constructor
    public AnyString()
    {
        init();
    }


    // public methods
    @Override
    public boolean equals(Object o)
    {
        if ( o != null ) {
            try {
                AnyString os = (AnyString)o ;
                boolean result ;
                // Two undefined values are equal to each other, and a defined value equals only
                // another AnyString with the same text. A non-AnyString argument raises a
                // ClassCastException that is caught and reported as unequal.
                if ( isUndefined() ) {
                    result = os.isUndefined() ;
                }
                else {
                    if ( os.isUndefined() ) {
                        result = false ;
                    }
                    else {
                        result = value.equals(os.value) ;
                    }
                }
                return result ;
            }
            catch (ClassCastException x) {
                return false ;
            }
        }
        return false ;
    }

    public final String getTypeName() {
        return qualifier==null ? "AnyString" : "AnyString(" + qualifier + ")" ;
    }

    public int hashCode()
    {
        // Undefined values share the fixed hash 51, which matches equals treating every undefined
        // AnyString as equal.
        if ( isUndefined() )
            return 51 ;
        else
            return value.hashCode() ;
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
        return "".equals(value) ;
    }


     public NetworkData newInstance(String aInitValue)
    {
        return newInstance(aInitValue, qualifier) ;
    }

    public NetworkData newInstance(String aInitValue, String aQualifier)
    {
        if ( aQualifier == null ) {
            return fromString(aInitValue) ;
        }

        // A fresh object is built for empty input so that setting the qualifier below does not
        // change the shared undefined instance returned by fromString.
        AnyString nd = ( aInitValue != null && aInitValue.length() > 0 ) ?
            fromString(aInitValue) : new AnyString() ;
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
        return value ;
    }

    public String normalizedStringForm() {
        return value ; 
    }



    // instance variables

    private String value ;
    private String qualifier ;


    // static privates

    private static final AnyString _UNDEFOBJ = new AnyString() ;

    private static final AnyString fromString(String aInitValue)
    {
        if ( aInitValue == null || aInitValue.length() == 0 )
            return _UNDEFOBJ ;

        AnyString ref = new AnyString() ;
        ref.value = aInitValue ;
        return ref ;
    }


    // accessors

    public String getValue()
    {
        return value ;
    }

    public String getQualifier()
    {
        return qualifier ;
    }


    // init

    private final void init()
    {
        value = "" ;
    }

    static final long serialVersionUID = -2765778022963299232L ;
}
