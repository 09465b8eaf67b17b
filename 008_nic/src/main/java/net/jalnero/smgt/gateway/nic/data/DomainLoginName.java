/*
 * A LoginName variant built from a "<name> <domain>" string, whose type name never carries a
 * qualifier. newInstance reuses a shared undefined instance for empty input. Equality requires
 * both sides to be DomainLoginName before deferring to LoginName.equals.
 */
package net.jalnero.smgt.gateway.nic.data;

public class DomainLoginName
    extends LoginName
{
    // public constructor
    public DomainLoginName()
    {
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
                DomainLoginName ovr = ( DomainLoginName ) o ;
                // The cast rejects plain LoginName arguments, so a LoginName with the same
                // contents is never equal to this.
                result = super.equals( ovr );
            }
            catch ( ClassCastException x ) {
                result = false ;
            }
        }
        return result ;
    }

    public int hashCode()
    {
        // Undefined values hash to 1100; otherwise the LoginName hash is used.
        return isUndefined() ? 1100 : super.hashCode() ;
    }

     public String getTypeName() {
        return "DomainLoginName" ;
    }

    public String toString() {
        return isUndefined() ? getTypeName() :
                   getTypeName() + ':' + stringForm() ;
    }

    private static final DomainLoginName _UNDEFOBJ = new DomainLoginName() ;

    // Splits "<name> <domain>" at the first space; without a space the domain is empty.
    private static final DomainLoginName fromString(String aInitValue)
    {
        if ( aInitValue == null || aInitValue.length() == 0 ) {
            return _UNDEFOBJ ;
        }
        else {
            int index = aInitValue.indexOf( ' ' ) ;
            if ( index != -1 ) {
                // Only the first space splits: "alice corp example" gives name "alice" and domain
                // "corp example".
                return new DomainLoginName( aInitValue.substring( 0 , index ), aInitValue.substring( index+1 ) ) ;
            }
            else {
            return new DomainLoginName( aInitValue, "" ) ;
            }
        }
    }

    @Override
    public NetworkData newInstance( String aInitValue)
    {
        return newInstance(aInitValue, qualifier) ;
    }

    @Override
    public NetworkData newInstance( String aInitValue, String aQualifier )
    {
        if ( aQualifier == null )
            return fromString(aInitValue) ;
        // Empty input gets a new DomainLoginName so the qualifier is not set on the shared
        // undefined instance.
        LoginName nd = ( aInitValue!=null && aInitValue.length() > 0 ) ?
            fromString(aInitValue) : new DomainLoginName() ;
        nd.qualifier = aQualifier ;
        return nd ;
    }

     // static members

    static final long serialVersionUID = -4419498086178978736L ;

    protected DomainLoginName( String aName, String aDomain)
    {
        super(aName, aDomain) ;
    }
}
