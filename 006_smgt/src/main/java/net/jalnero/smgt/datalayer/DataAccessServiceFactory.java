package net.jalnero.smgt.datalayer;

import net.jalnero.smgt.datalayer.impl.DataAccessServiceFactoryImpl;

/**
 *  Factory interface for creating <code>DataAccessService</code>.
 * 
 * @see DataAccessService
 */
public interface DataAccessServiceFactory {
	
	public final static DataAccessServiceFactory eINSTANCE = new DataAccessServiceFactoryImpl();

	/**
	 *  Method for creating <code>DataAccessService</code>
	 */
	public DataAccessService createDataAccessService();
}
