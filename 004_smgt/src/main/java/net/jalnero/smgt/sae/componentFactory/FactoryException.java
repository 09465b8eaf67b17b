package net.jalnero.smgt.sae.componentFactory;

/**
 * This class represents an exception that may occur in a component factory.
 *
 */
public class FactoryException extends java.lang.Exception {

      /**
       * Constructor for FactoryException.
       */
      public FactoryException() {
            super();
      }

      /**
       * Constructor for FactoryException.
       * Constructs a default Exception object with an explanatory message
       * @param s
       */
      public FactoryException(String s) {
            // Used by IComponentFactory and GenericFactory. It takes no cause, only an optional
            // message.
            super(s);
      }
}
