/*
 * Server-side CORBA servant that receives NicPushHandler calls and forwards them to a local
 * PushHandler. Each incoming value is turned back into a NicEvent with fromCORBA before the
 * handler sees it. The handler's DataCorruptedException and UnavailableException are mapped to the
 * DataCorrupted and Unavailable CORBA exceptions, which carry only the message text.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;

public class PushHandlerServant extends NicPushHandlerPOA
{
    private static LogWriter info = LogWriter.getLogWriter(
            "PushHandlerServant", (byte) 20);

    private org.omg.CORBA.ORB orb;

    private PushHandler handler;

    public void _notify(NicEventVal event) throws DataCorrupted, Unavailable
    {
        try
        {

            // If the value does not implement CorbaObject, or converts to something other than a
            // NicEvent, a ClassCastException is raised and reported to the remote caller as
            // DataCorrupted.
            NicEvent ev = (NicEvent) ((CorbaObject) event).fromCORBA();

            handler.notify(ev);
            
        } catch (DataCorruptedException e)
        {
            info.println("Failed to deliver event " + event + " due to: " + e.getMessage());
            throw new DataCorrupted(e.getMessage());
        } catch (UnavailableException e)
        {
            info.println("Failed to deliver event " + event + " due to: " + e.getMessage());
            throw new Unavailable(e.getMessage());
        } catch (ClassCastException e)
        {
            info.println("Failed to deliver event " + event + " due to: " + e);
            throw new DataCorrupted("Failed to deliver event " + event + " due to: " + e);
        }
    }
    
    public void notifyBulk(NicEventVal[] events) throws DataCorrupted,
            Unavailable
    {
        // The whole batch is converted first, and the handler then receives it in one call to its
        // array overload. A conversion failure therefore delivers none of the events; here the
        // cast requires each value to be a NicEventImpl.
        int len = events.length;
        NicEvent[] evIn = new NicEvent[len];
        try
        {
            for (int i = 0; i < len; i++)
            {
                evIn[i] = (NicEvent) ((NicEventImpl) events[i])
                        .fromCORBA();
            }
            handler.notify(evIn);
        } catch (DataCorruptedException e)
        {
            info.println("Failed to deliver events " + events + " due to: " + e.getMessage());
            throw new DataCorrupted(e.getMessage());
        } catch (UnavailableException e)
        {
            info.println("Failed to deliver events " + events + " due to: " + e.getMessage());
            throw new Unavailable(e.getMessage());
        } catch (ClassCastException e)
        {
            info.println("Failed to deliver events " + events + " due to: " + e);
            throw new DataCorrupted("Failed to deliver events " + events + " due to: " + e);
        }
    }

    public PushHandlerServant(org.omg.CORBA.ORB orb_val,
            PushHandler pushHandler)
    {
        orb = orb_val;
        handler = pushHandler;
    }

}
