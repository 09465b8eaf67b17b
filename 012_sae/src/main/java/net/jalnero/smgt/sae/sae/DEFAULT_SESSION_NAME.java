/*
 * Exposes the default session name "default" as an interface constant.
 */
package net.jalnero.smgt.sae.sae;

public interface DEFAULT_SESSION_NAME
{
    static final String value = "default";

}
