package net.jalnero.smgt.sae.router.junos.state;

/**
 * Holds a service name together with a required flag.
 */

public class ServiceKey{
    private String name;
    private boolean required;

    /**
     * Returns the service name encoded by this instance.
     *
     * @return The service name.
     */

    public String getName(){
        return name;
    }

    /**
     * Returns the required flag of this instance.
     *
     * @return the required flag.
     */

    public boolean isRequired(){
        return required;
    }

    /**
     * Only subclasses and classes in this package can create instances. With no setters, both
     * values are fixed after construction.
     */
    protected ServiceKey(String name, boolean required){
        this.name = name;
        this.required = required;
    }
}
