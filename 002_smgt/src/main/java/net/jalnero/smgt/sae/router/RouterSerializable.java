package net.jalnero.smgt.sae.router;

import java.io.Serializable;

/**
 * <p>A RouterSerializable marks router objects as serializable.</p>
 */
public interface RouterSerializable extends Serializable
{
}
