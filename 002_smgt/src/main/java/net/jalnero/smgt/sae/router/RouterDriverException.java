package net.jalnero.smgt.sae.router;

/**
 * <p>A RouterDriverException indicates some exception thrown by the router driver.</p>
 */
public class RouterDriverException extends RouterException
{

private boolean dormant;

/**
 * Sets no error code or transient flag, unlike ConfiguredRouterException.
 */
public RouterDriverException(String message)
{
   super(message);
}

/**
 * Marks the router as known but dormant (parked), rather than unknown.
 */
public void setDormant(boolean dormant)
{
   this.dormant = dormant;
}

}
