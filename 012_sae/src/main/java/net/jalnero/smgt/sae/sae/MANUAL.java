/*
 * Exposes the string constant "MANUAL" through the interface field value.
 */
package net.jalnero.smgt.sae.sae;

public interface MANUAL
{
	public static final java.lang.String value = "MANUAL";
}
