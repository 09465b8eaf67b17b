package net.jalnero.smgt.sae.router;

/**
 * <p>The RouterRegistry refused to register a router driver.</p>
 */
public class DriverRegistrationException extends RouterException2
{

public DriverRegistrationException(String message)
{
   super(message);
}

}
