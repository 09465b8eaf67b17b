package net.jalnero.smgt.sae.router;

/**
 * <p>A ConfiguredRouterException indicates that router was already configured.</p>
 */
public class ConfiguredRouterException extends RouterException
{

/**
 * Both constructors mark the exception as transient with error code 3.
 */
public ConfiguredRouterException()
{
   setErrorCode(3);
   setTransient(true);
}


public ConfiguredRouterException(String message)
{
   super(message);
   setErrorCode(3);
   setTransient(true);
}

}
