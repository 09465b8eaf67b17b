package net.jalnero.smgt.sae.copspr.ber;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.TagId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.TagReferenceId;

/**
 * A provisioning instance (PRI) of a PIB class. Its attributes are the public fields of BER
 * types that a subclass declares, in declaration order; the encoded provisioning data (EPD) is
 * their BER encodings one after another, an absent attribute written as NULL. Each subclass
 * registers its class OID with {@link #register} when it is loaded, so that
 * {@link #instantiate} can make the entry a Prid names.
 */
public abstract class BaseEntry implements Cloneable, java.io.Serializable {
    static final long serialVersionUID = 1L;

    private static final Map classes = new HashMap();
    private static final Map fieldsByClass = new HashMap();

    private InstanceId instanceId = new InstanceId(0);

    protected static void register(String oid, Class entryClass) {
        synchronized (classes) {
            classes.put(oid, entryClass);
        }
    }

    /** A new, empty entry of the class the Prid's PRC OID names, with the Prid's instance. */
    public static BaseEntry instantiate(Prid prid) {
        Class c;
        synchronized (classes) {
            c = (Class) classes.get(prid.getClassOid());
        }
        if (c == null) throw new IllegalArgumentException("Unknown PRC " + prid.getClassOid());
        try {
            BaseEntry entry = (BaseEntry) c.getDeclaredConstructor().newInstance();
            entry.setInstanceId(new InstanceId(prid.getInstance()));
            return entry;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make " + c.getName() + ": " + e);
        }
    }

    /** The OID of this entry's PRC. */
    public abstract String getOid();

    private Field instanceField() {
        Field[] f = attributes(getClass());
        for (int i = 0; i < f.length; i++)
            if (f[i].getType() == InstanceId.class) return f[i];
        return null;
    }

    /** The instance id: the entry's InstanceId attribute (its first), if it has one. */
    public InstanceId getInstanceId() {
        Field f = instanceField();
        return f == null ? instanceId : (InstanceId) get(f);
    }

    public void setInstanceId(InstanceId instanceId) {
        Field f = instanceField();
        if (f == null) {
            this.instanceId = instanceId;
            return;
        }
        try {
            f.set(this, instanceId);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Points the Prid attribute named attribute at target, and keeps target itself in the
     * field of that name with "EntRef" appended.
     */
    protected void setReference(String attribute, BaseEntry target) {
        try {
            getClass().getField(attribute).set(this, target == null ? null : target.getPrid());
            getClass().getField(attribute + "EntRef").set(this, target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No reference " + attribute + " in " + getClass().getName());
        }
    }

    public Prid getPrid() {
        return new Prid(getOid() + "." + getInstanceId().getValue());
    }

    private static Field[] attributes(Class c) {
        synchronized (fieldsByClass) {
            Field[] f = (Field[]) fieldsByClass.get(c);
            if (f == null) {
                List list = new ArrayList();
                Field[] all = c.getDeclaredFields();
                for (int i = 0; i < all.length; i++) {
                    int m = all[i].getModifiers();
                    if (Modifier.isPublic(m) && !Modifier.isStatic(m)
                        && BerType.class.isAssignableFrom(all[i].getType()))
                        list.add(all[i]);
                }
                f = (Field[]) list.toArray(new Field[list.size()]);
                fieldsByClass.put(c, f);
            }
            return f;
        }
    }

    private BerType get(Field f) {
        try {
            return (BerType) f.get(this);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private BerType first(Class type) {
        Field[] f = attributes(getClass());
        for (int i = 0; i < f.length; i++)
            if (f[i].getType() == type) return get(f[i]);
        return null;
    }

    /** The entry's TagId attribute, if it has one. */
    public TagId getTagId() {
        return (TagId) first(TagId.class);
    }

    /** The entry's TagReferenceId attribute, if it has one. */
    public TagReferenceId getTagReferenceId() {
        return (TagReferenceId) first(TagReferenceId.class);
    }

    /**
     * Reads the attributes from buffer up to its limit; those past the end stay null.
     */
    public void read(ByteBuffer buffer) throws IOException {
        Field[] f = attributes(getClass());
        try {
            for (int i = 0; i < f.length && buffer.hasRemaining(); i++) {
                BerType value = (BerType) f[i].getType().getDeclaredConstructor().newInstance();
                value.read(buffer);
                f[i].set(this, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot decode " + getClass().getName() + ": " + e);
        } catch (java.nio.BufferUnderflowException e) {
            throw new IOException("EPD of " + getClass().getName() + " truncated");
        }
    }

    public void write(ByteBuffer buffer) {
        Field[] f = attributes(getClass());
        for (int i = 0; i < f.length; i++) {
            BerType value = get(f[i]);
            if (value == null) {
                buffer.put((byte) 0x05);
                buffer.put((byte) 0);
            } else {
                value.write(buffer);
            }
        }
    }

    /** The bytes write needs. */
    public int getMinWriteBufferSize() {
        Field[] f = attributes(getClass());
        int size = 0;
        for (int i = 0; i < f.length; i++) {
            BerType value = get(f[i]);
            size += value == null ? 2 : value.getMinWriteBufferSize();
        }
        return size;
    }

    /**
     * Resolves the Prid references this entry holds through retriever: each Prid attribute
     * with an "EntRef" field beside it gets the entry it names there.
     */
    public void rebuild(EntryRetriever retriever) throws UnknownPridException {
        Field[] f = attributes(getClass());
        for (int i = 0; i < f.length; i++) {
            if (f[i].getType() != Prid.class || get(f[i]) == null) continue;
            Field ref;
            try {
                ref = getClass().getField(f[i].getName() + "EntRef");
            } catch (NoSuchFieldException e) {
                continue;
            }
            try {
                ref.set(this, retriever.retrieve((Prid) get(f[i])));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A copy whose attribute values are copies too. */
    public Object clone() {
        try {
            BaseEntry copy = (BaseEntry) super.clone();
            Field[] f = attributes(getClass());
            for (int i = 0; i < f.length; i++) {
                BerType value = get(f[i]);
                f[i].set(copy, value == null ? null : value.clone());
            }
            copy.instanceId = instanceId == null ? null : (InstanceId) instanceId.clone();
            return copy;
        } catch (CloneNotSupportedException | IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        Field[] f = attributes(getClass());
        for (int i = 0; i < f.length; i++) {
            Object a = get(f[i]), b = ((BaseEntry) o).get(f[i]);
            if (a == null ? b != null : !a.equals(b)) return false;
        }
        return true;
    }

    public int hashCode() {
        Field[] f = attributes(getClass());
        int h = getClass().hashCode();
        for (int i = 0; i < f.length; i++) {
            Object a = get(f[i]);
            h = 31 * h + (a == null ? 0 : a.hashCode());
        }
        return h;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
        sb.append('(').append(getOid()).append('.').append(getInstanceId()).append(':');
        Field[] f = attributes(getClass());
        for (int i = 0; i < f.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(f[i].getName()).append('=').append(get(f[i]));
        }
        return sb.append(')').toString();
    }
}
