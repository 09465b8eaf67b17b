package net.jalnero.smgt.sae.router;

/**
 * <p>A router driver of the same name is already registered.</p>
 */
public class DuplicateDriverException extends DriverRegistrationException
{

public DuplicateDriverException(String message)
{
   super(message);
}

}
