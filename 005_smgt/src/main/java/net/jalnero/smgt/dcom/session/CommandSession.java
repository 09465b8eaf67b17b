package net.jalnero.smgt.dcom.session;

import java.util.List;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 *  Generic command session.
 */
public interface CommandSession extends Session {

	/**
	 * Set router config object.
	 */
	void setConfigObject(SmgtObject aRouterConfigObject) throws DcomException;

	/**
	 * Process command sending to the router.
	 */
	boolean processCommand(String strCommand, int ackCollectionIndex) throws DcomException;

	/**
	 * Get command results that were sent to the router in addition to job results.
	 * Each item in the List is of class CommandResultTuple.
	 */
	List getCommandResults();

	/**
	 * Reset command results.
	 */
	void resetCommandResults();

}
