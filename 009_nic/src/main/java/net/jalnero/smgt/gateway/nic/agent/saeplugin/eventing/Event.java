package net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.sae.sspPlugin.AttributeUnion;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginAttributeType;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;

/**
 * Instance of this class represents an event coming from the
 * plugin interface, or a VR reset event.
 *
 */
public class Event
    implements Serializable
{
    /** Plugin event type. */
    private PluginEventType pet;

    /** Name-value pair list containing session data. */
    private transient NameValue[] nvl;

    /** VR to clear as a result of this event (null otherwise). */
    private String vrToClear;

    /** Event ID. */
    private String evId;

    /** Subscriber whose state is changed due to this event. */
    private Subscriber subscriber; 

    /** A helper method for figuring out whether or not this is a start
     * event. */
    public boolean isStart()
    {
        // Type 3 is a user start and type 9 an interface start. Stops are 4 for users and 11 for
        // interfaces.
        return pet != null &&
            (pet.value() == PluginEventType._PE_START_USER ||
             pet.value() == PluginEventType._PE_START_INTERFACE);
    }

    /** A helper method for figuring out whether or not this is a stop
     * event. */
    public boolean isStop()
    {
        return pet != null &&
            (pet.value() == PluginEventType._PE_STOP_USER ||
             pet.value() == PluginEventType._PE_STOP_INTERFACE);
    }

    /**
     * @return true if this event is a VR reset or a user or interface
     * start/stop event.
     */
    public boolean isRelevant()
    {
        // VR reset events have no event type. Testing vrToClear first keeps pet from being
        // dereferenced for them.
        return vrToClear != null ||
            pet.value() == PluginEventType._PE_START_USER ||
            pet.value() == PluginEventType._PE_STOP_USER ||
            pet.value() == PluginEventType._PE_START_INTERFACE ||
            pet.value() == PluginEventType._PE_STOP_INTERFACE;
    }

    /** @return true if this is a user event. */
    public boolean isUserEvent()
    {
        return isUserEvent(pet);
    }

    /** @return true if this is an interface event. */
    public boolean isInterfaceEvent()
    {
        return isInterfaceEvent(pet);
    }

    /** @return true if this is a user event. */
    public static boolean isUserEvent(PluginEventType pet)
    {
        return pet.value() == PluginEventType._PE_START_USER ||
            pet.value() == PluginEventType._PE_STOP_USER;
    }

    /** @return true if this is an interface event. */
    public static boolean isInterfaceEvent(PluginEventType pet)
    {
        return pet.value() == PluginEventType._PE_START_INTERFACE ||
            pet.value() == PluginEventType._PE_STOP_INTERFACE;
    }

    /** @return true if this is an VR reset event. */
    public boolean isVrReset()
    {
        return vrToClear != null;
    }

    /**
     * Gets the event ID for this event
     * 
     * @return Event ID
     */
    public String getEventID()
    {
        return evId;
    }

    /** Attempts to get a VR name associated with this event. */
    public String getVrName()
    {
        if (vrToClear != null) {
            // A VR reset event
            return vrToClear;
        }
        for (int i = 0; i < nvl.length; i++) {
            // Attribute 1 carries the VR name and the first match wins. If it is absent the method
            // throws.
            if (nvl[i].name.value() == PluginAttribute._PA_ROUTER_NAME) {
                return nvl[i].value.stringVal();
            }
        }
        throw new IllegalStateException
            ("Event does not contain the VR name");
    }

    /** Attempts to get a session ID associated with this event. */
    public String getSessionID()
    {
        // For a VR reset the session ID is the VR name itself.
        if (pet == null) {
            // VR reset event
            return vrToClear;
        }
        // User events take the session from attribute 22 as a string. Interface events take it
        // from attribute 48, written as a decimal string of longVal.
        final int attrName = isUserEvent() ?
            22 :
            48;
        for (int i = 0; i < nvl.length; i++) {
            if (nvl[i].name.value() == attrName) {
                return isUserEvent() ?
                    nvl[i].value.stringVal() :
                    Integer.toString(nvl[i].value.longVal());
            }
        }
        throw new IllegalStateException("Event does not contain the session id");
    }

    /** Subscriber whose state is changed due to this event. */
    public Subscriber getSubscriber()
    {
        return this.subscriber;
    }
    
    /** Get name-value list representing an event. */
    NameValue[] getNvl()
    {
        return this.nvl;
    }

    /** Get an event type. */
    PluginEventType getPet()
    {
        return this.pet;
    }

    /**
     * nvl is transient, so it is written here after the default fields: a count, then per entry
     * the name, the type and a value in a type-specific form.
     */
    private final void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // Null and empty lists are both written as 0, and readObject turns 0 back into null.
        if (nvl == null) {
            out.writeInt(0);
            return;
        }
        out.writeInt(nvl.length);
        for (int i = 0; i < nvl.length; i++) {
            NameValue nv = nvl[i];
            out.writeObject(nv.name);
            final PluginAttributeType type = nv.value.discriminator();
            out.writeObject(type);
            // The cases must mirror readObject. Type 0 is an int, 1 a long, 2 a String and 3 an
            // opaque value as a Base64 string. Other types write no value.
            switch (type.value()) {
                case PluginAttributeType._PAT_LONG: {
                    out.writeInt(nv.value.longVal());
                    break;
                }
                case PluginAttributeType._PAT_LONG_LONG: {
                    out.writeLong(nv.value.longLongVal());
                    break;
                }
                case PluginAttributeType._PAT_STRING: {
                    out.writeObject(nv.value.stringVal());
                    break;
                }
                case PluginAttributeType._PAT_OPAQUE: {
                    out.writeObject
                        (Base64.encode(nv.value.opaqueVal()));
                    break;
                }
            }
        }
    }

    private final void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // A count of 0 always restores nvl as null, even if the array was empty.
        final int len = in.readInt();
        if (len == 0) {
            nvl = null;
            return;
        }
        nvl = new NameValue[len];
        for (int i = 0; i < len; i++) {
            final PluginAttribute name = (PluginAttribute)in.readObject();
            final PluginAttributeType type = (PluginAttributeType)in.readObject();
            // For a type with no case, the union is left without a value.
            final AttributeUnion value = new AttributeUnion();
            switch (type.value()) {
                case PluginAttributeType._PAT_LONG: {
                    value.longVal(in.readInt());
                    break;
                }
                case PluginAttributeType._PAT_LONG_LONG: {
                    value.longLongVal(in.readLong());
                    break;
                }
                case PluginAttributeType._PAT_STRING: {
                    value.stringVal((String)in.readObject());
                    break;
                }
                case PluginAttributeType._PAT_OPAQUE: {
                    value.opaqueVal
                        (Base64.decode((String)in.readObject()));
                    break;
                }
            }
            final NameValue nv = new NameValue(name, value);
            nvl[i] = nv;
        }
    }

    public String toString()
    {
        if (!isRelevant()) {
            return "Irrelevant";
        }
        if (isVrReset()) {
            return "Reset " + vrToClear;
        }
        // Any relevant event that is not a start is printed as a stop.
        return evId + (isStart() ? " start " : " stop ") + subscriber;
    }

    /**
     * Constructs an instance based on event type, attribute list and a
     * subscriber.
     * 
     * @param aPet Plugin event type.
     * @param aAttrs Event attributes.
     * @param aSub A consturcted subscriber object.
     */
    public Event(PluginEventType aPet,
                 NameValue[] aAttrs,
                 Subscriber aSub)
    {
        super();
        pet = aPet;
        nvl = aAttrs;
        // pet and nvl must be set before this line. Session "abc", VR "vr1", start gives
        // "abcvr10". A start and a stop differ only in the last character. Repeated starts share
        // an ID, so the queue keeps only the latest one.
        evId = getSessionID() + getVrName() + (isStart() ? '0' : '1');
        subscriber = aSub;
        // aSub must not be null. The constructor copies the VR name, the start flag and the
        // session ID into it.
        aSub.setVrName(getVrName());
        aSub.setAdd(isStart());
        aSub.setSessionId(getSessionID());
    }

    /**
     * Constructs an instance for a VR clear event given a VR name.
     * 
     * @param aVrToClear VR name to clear.
     */
    public Event(String aVrToClear)
    {
        super();
        vrToClear = aVrToClear;
        // A reset's ID is the bare VR name, with no start or stop suffix.
        evId = vrToClear;
    }
}
