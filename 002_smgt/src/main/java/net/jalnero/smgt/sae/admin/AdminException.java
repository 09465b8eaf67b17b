/*
 * Signals administrative failures; both constructors defer to SSG_Exception, optionally passing a
 * message.
 */
package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.sae.util.SSG_Exception;

public class AdminException extends SSG_Exception {

    public AdminException(String exception_message) {
		super(exception_message);
	}

	public AdminException() {
	}

}
