/*
 * Client-side adapter that implements PushHandler by calling a remote NicPushHandler CORBA object,
 * which it finds through a stringified object reference. Each notify call converts the local
 * events into their CORBA value forms with CorbaFactory and makes one remote call. Every failure
 * is logged, then turned into DataCorruptedException or UnavailableException. The constructors
 * resolve the reference once and store it in pushHandler. releaseResources must be called at the
 * end: it releases that reference and destroys the ORB when this object created its own.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.PushHandler;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;

public class PushHandlerImpl implements PushHandler
{
    private static LogWriter error = LogWriter.getLogWriter(
            "PushHandlerImpl", (byte) 50);

    private static LogWriter info = LogWriter.getLogWriter(
            "PushHandlerImpl", (byte) 20);

    private NicPushHandler pushHandler;

    /**
     * Set only by the single-argument constructor, which creates a private ORB. It stays null when
     * the caller supplies the ORB, so releaseResources destroys only an ORB this object owns.
     */
    private org.omg.CORBA.ORB ownOrb;

    public void notify(NicEvent[] events) throws DataCorruptedException,
            UnavailableException
    {
        try
        {
            // A null array is not caught here and ends as a NullPointerException. An empty array
            // leads to a bulk call with no events.
            int len = events.length;
            NicEventImpl[] evImpl = new NicEventImpl[len];
            // All events are converted before any remote call, so if one event fails conversion,
            // none of the batch is delivered; delivery itself is a single notifyBulk call.
            for (int i = 0; i < len; i++)
            {
                evImpl[i] = (NicEventImpl) CorbaFactory.getCORBAObject(
                        events[i], null);
            }
            pushHandler.notifyBulk(evImpl);
        } catch (DataCorrupted e)
        {
            info.println("Unable to deliver events " + events + " due to: "
                    + e.message);
            throw new DataCorruptedException(e.message, e);
        } catch (Unavailable e)
        {
            info.println("Unable to deliver events " + events + " due to: "
                    + e.message);
            throw new UnavailableException(e.message, e);
        } catch (org.omg.CORBA.TRANSIENT e)
        {
            info.println("Unable to deliver events " + events + " due to: "
                    + e.getMessage());
            throw new UnavailableException(e.getMessage(), e);
        } catch (org.omg.CORBA.COMM_FAILURE e)
        {
            info.println("Unable to deliver events " + events + " due to: "
                    + e.getMessage());
            throw new UnavailableException(e.getMessage(), e);
        } catch (org.omg.CORBA.SystemException e)
        {
            info.println("Unable to deliver events " + events + " due to: "
                    + e.getMessage());
            throw new DataCorruptedException(e.getMessage(), e);
        } catch (ClassCastException e)
        {
            info.println("Unable to deliver events " + events + " due to: "
                    + e);
            throw new DataCorruptedException(
                    "Unable to deliver events due to ClassCastException occured",
                    e);
        }
    }

    public void notify(NicEvent event) throws DataCorruptedException,
            UnavailableException
    {
        try
        {
            // Same conversion and error mapping as the bulk variant, but for one event and the
            // remote _notify operation.
            NicEventImpl eventImpl = (NicEventImpl) CorbaFactory
                    .getCORBAObject(event, null);
            pushHandler._notify(eventImpl);
        } catch (DataCorrupted e)
        {
            info.println("Unable to deliver event " + event + " due to: "
                    + e.message);
            throw new DataCorruptedException(e.message, e);
        } catch (Unavailable e)
        {
            info.println("Unable to deliver event " + event + " due to: "
                    + e.message);
            throw new UnavailableException(e.message, e);
        } catch (org.omg.CORBA.TRANSIENT e)
        {
            info.println("Unable to deliver event " + event + " due to: "
                    + e.getMessage());
            throw new UnavailableException(e.getMessage(), e);
        } catch (org.omg.CORBA.COMM_FAILURE e)
        {
            info.println("Unable to deliver event " + event + " due to: "
                    + e.getMessage());
            throw new UnavailableException(e.getMessage(), e);
        } catch (org.omg.CORBA.SystemException e)
        {
            info.println("Unable to deliver event " + event + " due to: "
                    + e.getMessage());
            throw new DataCorruptedException(e.getMessage(), e);
        } catch (ClassCastException e)
        {
            info.println("Unable to deliver event " + event + " due to: " + e);
            throw new DataCorruptedException(
                    "Unable to deliver event due to ClassCastException occured",
                    e);
        }
    }

    public void releaseResources()
    {
        // Releases the remote reference. The ORB is destroyed only when ownOrb is set, and
        // clearing it afterwards keeps a second call from destroying it again.
        pushHandler._release();
        if (ownOrb != null)
        {
            ownOrb.destroy();
            ownOrb = null;
        }
    }

    /**
     * Creates a private ORB with no arguments, turns the stringified reference into an object and
     * narrows it to NicPushHandler. Any exception, and a null narrowed reference, is logged and
     * rethrown as an unchecked RuntimeException that carries only the original exception's text.
     */
    public PushHandlerImpl(String ior)
    {
        try
        {
            String[] args = new String[0];
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, null);
            ownOrb = orb;
            org.omg.CORBA.Object objRef = orb.string_to_object(ior);
            pushHandler = NicPushHandlerHelper.narrow(objRef);
        } catch (Exception e)
        {
            error.println("Could not instantiate PushHandler, due to: " + e);
            throw new RuntimeException(
                    "Could not instantiate PushHandler, due to: " + e);
        }
        if (pushHandler == null)
        {
            error
                    .println("Could not instantiate PushHandler, due to wrong type of the object reference");
            throw new RuntimeException(
                    "Could not instantiate PushHandler, due to wrong type of the object reference");
        }
    }

    /**
     * Uses the caller's ORB and leaves ownOrb null, so releaseResources will not destroy it. It
     * fails the same way as the single-argument constructor.
     */
    public PushHandlerImpl(org.omg.CORBA.ORB orb, String ior)
    {
        try
        {
            org.omg.CORBA.Object objRef = orb.string_to_object(ior);
            pushHandler = NicPushHandlerHelper.narrow(objRef);
        } catch (Exception e)
        {
            error.println("Could not instantiate PushHandler, due to: " + e);
            throw new RuntimeException(
                    "Could not instantiate PushHandler, due to: " + e);
        }
        if (pushHandler == null)
        {
            error
                    .println("Could not instantiate PushHandler, due to wrong type of the object reference");
            throw new RuntimeException(
                    "Could not instantiate PushHandler, due to wrong type of the object reference");
        }
    }
}
