/*
 * Subclass of SSG_Exception that can be built with or without a message.
 */
package net.jalnero.smgt.sae.util;

public class SaeException extends SSG_Exception
{
    public SaeException(String msg)
    {
        super(msg);
    }

    public SaeException()
    {
    }
}
