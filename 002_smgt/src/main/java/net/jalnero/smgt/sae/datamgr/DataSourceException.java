/*
 * Checked exception for data source failures; it always needs a message.
 */
package net.jalnero.smgt.sae.datamgr;

import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Provides Data Source exception.
 */
public class DataSourceException
    extends SSG_Exception
{
    public DataSourceException(String msg)
    {
        super(msg);
    }
}
