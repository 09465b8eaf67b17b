/*
 * Represents an enterprise as a DN that must include an enterpriseName component, with a null DN
 * as the undefined state. fromString parses and validates the text, throwing
 * IllegalArgumentException for malformed DNs or for DNs without enterpriseName. Dn values are its
 * compatible keys, and a key is implicit when its DN starts with this enterprise's DN according to
 * DN.startsWith. compareTo orders undefined values first and then defers to DN, although
 * isSortable reports false.
 */
package net.jalnero.smgt.gateway.nic.data;

import javax.naming.InvalidNameException;

import net.jalnero.smgt.lib.util.DN;

public class Enterprise
    implements NetworkData, Comparable
{
    public Enterprise() {}

    // comparable
    public int compareTo(Object o) {
        // The cast throws a ClassCastException for non-Enterprise arguments, and it is not caught
        // here.
        Enterprise other = (Enterprise)o ;
        if ( isUndefined() ) {
            if ( other.isUndefined() )
                return 0 ;
            else
                return -1 ;
        }
        else if ( other.isUndefined() ) {
            return 1 ;
        }

        return dn.compareTo(other.dn) ;
    }


    // public methods
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
            return false ;

        try {
            Enterprise other = (Enterprise)o ;

            boolean result ;

            // Undefined values equal only each other. Defined values compare their DNs, and the
            // qualifier is ignored.
            if ( isUndefined() ) {
                if ( other.isUndefined() )
                    result = true ;
                else
                    result = false ;
            }
            else {
                if ( other.isUndefined() ) {
                    result = false ;
                }
                else {
                    result = dn.equals(other.dn) ;
                }
            }
            return result ;
        }
        catch (ClassCastException x) {
            return false ;
        }
    }

    public final String getTypeName() {
        return qualifier==null ? "Enterprise" : "Enterprise(" + qualifier + ")" ;
    }

    public int hashCode()
    {
        // Undefined enterprises all hash to 66, matching equals.
        if ( isUndefined() )
            return 66 ;
        else
            return dn.hashCode() ;
    }

    public boolean isCollective() {
        return false ;
    }

    public boolean isCompatibleType(NetworkData aKeyType)
    {
        return aKeyType instanceof Dn ;
    }

    public boolean isImplicitKey(NetworkData aKey)
    {
        try {
            // If either side is undefined there is no match. A non-Dn key fails the cast and also
            // returns false.
            if ( aKey.isUndefined() || this.isUndefined() ) {
                return false ;
            }
            DN keyDN = ( (Dn)aKey ).getDN() ;
            return keyDN.startsWith(dn) ;
        }
        catch (ClassCastException x) {
            return false ;
        }
    }

    public boolean isSortable()
    {
        return false ;
    }

    public boolean isUndefined() {
        boolean result = false ;
        if ( dn == null )
            result = true ;
        return result ;
    }


    public NetworkData newInstance( String aInitValue)
    {
        return newInstance(aInitValue, qualifier) ;
    }

    public NetworkData newInstance( String aInitValue, String aQualifier)
    {
        if ( aQualifier == null ) {
            return fromString(aInitValue) ;
        }

        // A new Enterprise for empty input keeps the qualifier off the shared undefined instance.
        Enterprise nd = ( aInitValue!=null && aInitValue.length() > 0 ) ?
            fromString(aInitValue) : new Enterprise() ;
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

    /**
     * Returns the DN string form, or "" when undefined.
     */
    public String getName() {
        return stringForm();
    }

    public String stringForm() {
        if (isUndefined())
            return "" ;
        else
            return dn.toString() ;
    }

    public String normalizedStringForm() {
        if ( isUndefined() ) {
            return "" ;
        } else {
            return dn.getCanonicalString() ;
        }
    }



    // instance variables
    private DN dn ;
    /**
     * Optional label shown in getTypeName; null means unqualified.
     */
    private String qualifier ;


    // static privates

    private static final Enterprise _UNDEFOBJ = new Enterprise() ;

    /**
     * Null or empty input returns the shared undefined instance without parsing.
     */
    private static final Enterprise fromString(String aInitValue) {
        if ( aInitValue == null || aInitValue.length() == 0 )
            return _UNDEFOBJ ;

        try {
            Enterprise ent = new Enterprise() ;
            ent.dn = new DN(aInitValue) ;
            // A DN that parses is still rejected when getComponentValue finds no enterpriseName
            // value.
            if ( ent.dn.getComponentValue("enterpriseName") == null ) {
                throw new IllegalArgumentException("Illegal DN format: " + aInitValue +
                                                     ". Enterprise dn must contain an RDN for the enterpriseName.") ;
            }
            return ent ;
        }
        catch (InvalidNameException x) {
            // Parse failures from DN are rethrown as IllegalArgumentException, so both kinds of
            // bad input surface as the same exception type.
            throw new IllegalArgumentException("Illegal DN format: " + x.getMessage()) ;
        }
    }

    /**
     * @return Returns the qualifier.
     */
    public String getQualifier()
    {
        return qualifier ;
    }


    // static members

    static final long serialVersionUID = -8261023916956656658L;
}
