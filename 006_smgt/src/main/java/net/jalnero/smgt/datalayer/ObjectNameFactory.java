package net.jalnero.smgt.datalayer;

import net.jalnero.smgt.datalayer.impl.ObjectNameFactoryImpl;

/**
 * Factory for creating ObjectName objects according to the 
 * hierarchy specified by the name. An example name is ssc.module.smc_module.
 *
 */
public interface ObjectNameFactory {
	
  public final static ObjectNameFactory eINSTANCE = new ObjectNameFactoryImpl();
  
  /**
   * Creates an ObjectName from the name specification
   * 
   * @param name to be parsed to create the ObjectName
   * @return ObjectName derived from the name specification. if name is
   * 	null returns null.
   * @throws DataLayerException if the name specification is invalid
   */
  public ObjectName createName(String name) throws DataLayerException;
}
