package net.jalnero.smgt.sae.datamgr;

import java.util.Properties;

/**
 * A connect/read/write contract over a repository, configured through init and reset.
 */
public interface DataManager {
    /**
     * These are lifecycle state values. Implementations set them; they are distinct values 1, 2
     * and 4.
     */
    int STATE_INITIAL = 1;
    int STATE_CONNECTED = 2;
    int STATE_CLOSED = 4;

    /**
     * Connects to the underlying repository.
     *
     * @throws DataManagerException
     */
    void connect() throws DataManagerException;

    /**
     * Disconnect from the underlying repository.
     *
     * @throws DataManagerException
     */
    void disconnect() throws DataManagerException;

    /**
     * Reads an object from the underlying repository.
     *
     * @param key Key to use to look up the object.
     * @return the object read.
     * @throws DataManagerException If an exception is encountered while interacting with
     *                              the underlying repository.
     */
    Object read(String key) throws DataManagerException;

    /**
     * Writes an object to the underlying repository.
     *
     * @param o Object that is to be persisted.
     * @throws DataManagerException
     */
    void write(Object o) throws DataManagerException;

    /**
     * Initializes the DataManager.
     *
     * @param properties the configuration properties.
     * @return true if successful, else false.
     */
    boolean init(Properties properties);

    /**
     * Starts any listeners that may exist in this DataManager.
     */
    void startListeners();

    /**
     * Resets this DataManager.
     */
    void reset();
}
