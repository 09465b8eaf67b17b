package net.jalnero.smgt.datalayer;

/**
 * Marker interface for data access clients. 
 *
 */
public interface DataAccessClient {

 
}
