package net.jalnero.smgt.gateway.gal;

/**
 * The interface SaeId defines the necessary operations required of a specific SAE reference type.
 * <p>
 * Details of the methods are dependent on the protocols presented by the specific SAE type.
 */

public interface SaeId
{
  // This class serves simples as a known extension point for the specific implementations of
  // the SAE location resolver.
}
