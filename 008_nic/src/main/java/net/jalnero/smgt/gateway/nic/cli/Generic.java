package net.jalnero.smgt.gateway.nic.cli;

/**
 * A <code>Generic</code> - generic bean--"abstract" class for all bean
 * conversions to XML.
 * <p>
 * It is used to extract all information from it's fields.
 * </p>
 */
public class Generic {

    /**
     * Constructor.
     */
    public Generic() {

    }

    /**
     * Returns the class for a generic object of this type.
     * 
     * @return Class
     */
    public Class getGenericClass() {
        // Returns the runtime class, so subclasses report their own type rather than Generic.
        return getClass();
    }
}
