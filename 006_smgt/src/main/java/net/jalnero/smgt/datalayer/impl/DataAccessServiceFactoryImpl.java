package net.jalnero.smgt.datalayer.impl;

import net.jalnero.smgt.datalayer.DataAccessService;
import net.jalnero.smgt.datalayer.DataAccessServiceFactory;

/**
 * The service factory for the CT Data Access Service.
 */
public class DataAccessServiceFactoryImpl implements DataAccessServiceFactory {

    public DataAccessService createDataAccessService() {        
        // Delegates to DataAccessServiceImpl.getInstance instead of constructing a new service.
        return DataAccessServiceImpl.getInstance();
    }
}
