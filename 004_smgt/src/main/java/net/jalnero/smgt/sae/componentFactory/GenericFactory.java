/*
 * Checks paired vectors and throws a FactoryException naming the label of the first null value;
 * otherwise it returns true.
 */
package net.jalnero.smgt.sae.componentFactory;

import java.util.Vector;

public class GenericFactory {
       public boolean validateParameters(Vector values, Vector labels) throws FactoryException {
            for ( int i=0; i<values.size(); i++ ) {
                  if (values.elementAt(i) == null)
                        throw new FactoryException(getClass().getName()+":The configurable parameter [" + labels.elementAt(i) + "] is missing");
            }
            return true;
      }
}
