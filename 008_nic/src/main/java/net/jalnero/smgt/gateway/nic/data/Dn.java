/*
 * Holds a distinguished name parsed into the library DN type, with a null DN marking the undefined
 * state. fromString does the parsing and turns an InvalidNameException into an
 * IllegalArgumentException. newInstance reuses a shared undefined instance for empty input when no
 * qualifier is given. Values are sortable: compareTo places undefined before defined and otherwise
 * defers to DN.compareTo, while equals and hashCode defer to DN and ignore the qualifier.
 */
package net.jalnero.smgt.gateway.nic.data;

import javax.naming.InvalidNameException;

import net.jalnero.smgt.lib.util.DN;

public class Dn
    implements NetworkData, Comparable
{

        // comparable
        public int compareTo( Object o )
        {
            // A non-Dn argument makes this cast throw a ClassCastException to the caller, unlike
            // equals, which catches it.
            Dn odn = ( Dn ) o ;

            // Undefined compared with defined gives -1, defined compared with undefined gives 1,
            // and two undefined values give 0.
            if ( isUndefined() ) {
                if ( odn.isUndefined() )
                    return 0 ;
                else
                    return -1 ;
            }
            else if ( odn.isUndefined() ) {
                return 1 ;
            }

            return dn.compareTo( odn.getDN() );
        }


        // public methods
        @Override
        public boolean equals( Object o
                )
        {
            if ( o == null )
                return false ;

            try {
                Dn odn = ( Dn ) o ;

                boolean result ;

                if ( isUndefined() ) {
                    if ( odn.isUndefined() )
                        result = true ;
                    else
                        result = false ;
                }
                else {
                    if ( odn.isUndefined() ) {
                        result = false ;
                    }
                    else {
                        result = dn.equals( odn.dn );
                    }
                }
                return result ;
            }
            catch ( ClassCastException x ) {
                return false ;
            }
        }

        public DN getDN()
        {
            return dn;
        }

        public final String getTypeName() {
            return qualifier==null ? "Dn" : "Dn(" + qualifier + ")" ;
        }

        public int hashCode()
        {
            // Every undefined Dn hashes to 1, consistent with equals treating all undefined values
            // as equal.
            if ( isUndefined() ) {
                return 1 ;
            } else {
            return dn.hashCode();
        }
        }

        public boolean isCollective() {
            return false ;
        }

        public boolean isCompatibleType( NetworkData aKeyType )
        {
            return false ;
        }

        public boolean isImplicitKey( NetworkData aKey )
        {
            return false ;
        }

        public boolean isSortable()
        {
            return true ;
        }

        public boolean isUndefined() {
            boolean result = false ;
            if ( dn == null )
                result = true ;
            return result ;
        }


        public NetworkData newInstance( String aInitValue )
        {
            return newInstance( aInitValue, qualifier ) ;
        }

        public NetworkData newInstance( String aInitValue, String aQualifier )
        {
            if ( aQualifier == null ) {
                return fromString( aInitValue ) ;
            }

            // Empty input gets a new Dn rather than the shared undefined one, so assigning the
            // qualifier below leaves that shared instance unchanged.
            Dn dn = ( aInitValue != null && aInitValue.length() > 0 ) ?
                fromString( aInitValue ) : new Dn() ;
            dn.qualifier = aQualifier ;
            return dn ;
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
            if ( isUndefined() ) {
                return "" ;
            } else {
            return dn.toString();
        }
        }

        public String normalizedStringForm() {
            // Returns the canonical string from DN, whereas stringForm returns DN.toString; both
            // return "" when undefined.
            if ( isUndefined() ) {
                return "" ;
            } else {
                return dn.getCanonicalString() ;
        }
        }


        // instance variables
        private DN dn;
        /**
         * Optional label appended to the type name; null means unqualified.
         */
        private String qualifier;


        // static privates

        private static final Dn _UNDEFOBJ = new Dn() ;

        /**
         * Null or empty input returns the shared undefined instance. Any other text must parse as
         * a DN, or an IllegalArgumentException is thrown.
         */
        private static final Dn fromString( String aInitValue )
        {
            if ( aInitValue == null || aInitValue.length() == 0 )
                return _UNDEFOBJ ;
            try {
                Dn dn = new Dn();
                dn.dn = new DN( aInitValue );
                return dn ;
            }
            catch (InvalidNameException x) {
                throw new IllegalArgumentException( "Illegal DN format: " + x.getMessage() );
            }
    }



        /**
         *
         * @return Returns the qualifier.
         */
        public String getQualifier()
        {
            return qualifier ;
        }


    static final long serialVersionUID = 1498148492015164620L ;

}
