/*
 * Converts between truth values (TRUE 1, FALSE 2) and 0/1 flags: push(2) gives 0 and any other
 * input gives 1, while pull(0) gives FALSE and any other input gives TRUE.
 */
package net.jalnero.smgt.sysman.agent.tc;

public class EnumTruthValue extends SDXTextConvention {
	public static final int TRUE			= 1;
	public static final int FALSE			= 2;
	public static final int MIN				= TRUE;
	public static final int MAX				= FALSE;

	public static int push(int value) {
		return (value == FALSE) ? 0 : 1;
	}
	
	public static int pull(int value) {
		return (value == 0) ? FALSE : TRUE;
	}
	
	public static int fromBoolean(boolean value) {
		return value ? TRUE : FALSE;
	}
}
