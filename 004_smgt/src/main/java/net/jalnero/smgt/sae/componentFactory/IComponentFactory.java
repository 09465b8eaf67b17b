package net.jalnero.smgt.sae.componentFactory;

import java.util.Properties;

/**
 * This is the interface for factories which produce components.
 * 
 */
public interface IComponentFactory {
   /*
    * This initializes the factory from the given configuration properties.
    */
   public void initialize(Properties props) throws FactoryException;

   /* 
    * This creates an instance of the component.
    */
   public Object createInstance() throws FactoryException;
   /*
    * This reloads the factory's parameters from the given configuration
    * properties.
    */
   public void reload(Properties props) throws FactoryException;
}
