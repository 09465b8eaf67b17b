package net.jalnero.smgt.lib.comp;

import net.jalnero.smgt.lib.config.ConfigUnavailableException;

/**
 * Thrown by the component factory when a component cannot be created.
 * Component creation may fail for various reasons, including bad class
 * names or problems instantiating a class. 
 *
 */
class ComponentCreationException extends ConfigUnavailableException
{
    /**
     * Code outside this package can only catch it as ConfigUnavailableException.
     */
    protected ComponentCreationException (String msg)
    {
        super(msg);
    }
}
