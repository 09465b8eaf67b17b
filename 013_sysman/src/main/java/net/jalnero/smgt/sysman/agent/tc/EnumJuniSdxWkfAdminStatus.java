/*
 * Checks a raw number against the workflow admin status syntax that the superclass loads.
 */
package net.jalnero.smgt.sysman.agent.tc;

public class EnumJuniSdxWkfAdminStatus extends SDXTextConvention {
	public static boolean validate(long value) {
		return validate(enumJuniSdxWkfAdminStatus, value);
	}
}

;
