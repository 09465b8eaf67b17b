/*
 * Exposes the string constant ACTIVATE_ON_LOGIN as an interface field.
 */
package net.jalnero.smgt.sae.sae;

public interface ACTIVATE_ON_LOGIN
{
    static final String value = "ACTIVATE_ON_LOGIN";

}
