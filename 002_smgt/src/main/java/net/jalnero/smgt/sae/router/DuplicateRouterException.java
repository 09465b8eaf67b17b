package net.jalnero.smgt.sae.router;

/**
 * <p>The router is already registered at the RouterRegistry, active or dormant.</p>
 */
public class DuplicateRouterException extends DuplicateDriverException
{

public DuplicateRouterException(String message)
{
   super(message);
}

}
