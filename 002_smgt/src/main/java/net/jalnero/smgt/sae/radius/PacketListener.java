package net.jalnero.smgt.sae.radius;

import java.util.EventListener;

/**
 * Event listener for RADIUS events.
 */
public interface PacketListener extends EventListener {
   /** Handle the event. */
   public void handle(RadiusEvent event);
}
