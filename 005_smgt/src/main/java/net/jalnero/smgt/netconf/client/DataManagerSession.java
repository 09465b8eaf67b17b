package net.jalnero.smgt.netconf.client;

import java.util.List;
import java.util.Map;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.dcom.session.Session;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * This is the interface that defines the data retrieval mechanism used
 * by the Data Manager.
 *
 */
public interface DataManagerSession extends Session {
	/**
	 * DataManager strips a leading slash before calling, so section is relative.
	 */
	public List getData(String section, Map args)
	throws DcomException;

	/**
	 * LocalFileSession treats rpcName as a section path.
	 */
	public SmgtObject executeCommand(String rpcName, Map args)
	throws DcomException;

	/**
	 * Does the edit-config with the provided edit-config options.
	 */
	public void setData(String section, Map args, Map editOptions)
	throws DcomException;

	/**
	 * Sets the object at the root of the tree.
	 */
	public void setData(SmgtObject data, Map editOptions)
	throws DcomException;
}
