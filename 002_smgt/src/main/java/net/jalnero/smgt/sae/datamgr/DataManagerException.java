/*
 * Checked exception from the data manager layer, with an optional message passed to SSG_Exception.
 */
package net.jalnero.smgt.sae.datamgr;

import net.jalnero.smgt.sae.util.SSG_Exception;

public class DataManagerException
    extends SSG_Exception
{
    public DataManagerException(String msg)
    {
        super(msg);
    }

    public DataManagerException()
    {
        super();
    }
}
