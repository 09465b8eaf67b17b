package net.jalnero.smgt.sae.router;

/**
 * <p>A RouterDriverException indicates some exception thrown by the router driver.</p>
 */
public class RouterDriverException extends RouterException
{

/**
 * Sets no error code or transient flag, unlike ConfiguredRouterException.
 */
public RouterDriverException(String message)
{
   super(message);
}

}
