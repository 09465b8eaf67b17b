/*
 * Holds one action of a schedule entry: an operation code taken from the four int constants, a
 * service name and an optional attribute array. The accessors store and return the given
 * references as they are. toString turns the operation code into a word and appends the attributes
 * through the one-argument toString.
 */
package net.jalnero.smgt.sae.portal;

import java.util.Arrays;

import net.jalnero.smgt.sae.sae.Attr;

/**
 * An instance of this class represents an action portion of a schedule entry
 */
public class Action {

    /**
     * Operation codes kept in the int operation field; toString maps each one to a word.
     */
    public static final int DEACTIVATE = 0;
    public static final int ACTIVATE = 1;
    public static final int DENY = 2;
    public static final int DENY_AND_DEACTIVATE = 3;

    private int operation;
    private String serviceName;
    private Attr[] attributes;

    public void setOperation( int operation ) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }

    public void setServiceName( String serviceName ) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Attr[] getAttributes() {
        return attributes;
    }

    public void setAttributes( Attr[] attributes ) {
        this.attributes = attributes;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "Action bean {" );
        sb.append( "\n      RW operation=" );
        switch ( operation ) {
            case DEACTIVATE:
                sb.append( "deactivate" );
                break;
            case ACTIVATE:
                sb.append( "activate" );
                break;
            case DENY:
                sb.append( "deny" );
                break;
            case DENY_AND_DEACTIVATE:
                sb.append( "deny&deactivate" );
                break;
            // Any other operation value, say 7, prints the same text as DENY_AND_DEACTIVATE.
            default:
                sb.append( "deny&deactivate" );
                break;
        }

        sb.append( "\n      RW serviceName=" ).append( serviceName );
        sb.append( "\n      RW attributes=" ).append( toString( attributes ) );
        sb.append( "\n    }" );
        return sb.toString();
    }

    /**
     * Formats this action's own attributes; the argument is not used.
     */
    public String toString( Attr[] attrs ) {
        StringBuffer sb = new StringBuffer();
        // Each attribute goes on its own indented line as its name followed by its values wrapped
        // as a List, so values {"a","b"} print as values:[a, b]; a null values array prints as
        // null.
        if ( attributes != null ) {
            for ( int i = 0; i < attributes.length; i++ ) {
                sb.append( "\n                " );
                Attr attr = attributes[ i ];
                sb.append( "name:" ).append( attr.name );
                sb.append( ", values:" );
                sb.append( attr.values == null ? null : Arrays.asList( attr.values ) );
            }
        }
        else {
            // With no attributes this appends the null reference, which StringBuffer writes as the
            // text null.
            sb.append( attributes );
        }
        return sb.toString();
    }

    /**
     * The default action deactivates a service with an empty name and leaves attributes null.
     */
    public Action() {
        this.operation = DEACTIVATE;
        this.serviceName = "";
    }

    /**
	 * Action constructor used by actions with no attributes
	 */
    public Action( int operation, String serviceName ) {
        this.operation = operation;
        this.serviceName = serviceName;
    }

    /**
	 * Action constructor used by actions with attributes
	 */
    public Action( int operation, String serviceName, Attr[] attributes ) {
        this.operation = operation;
        this.serviceName = serviceName;
        this.attributes = attributes;
    }
}
