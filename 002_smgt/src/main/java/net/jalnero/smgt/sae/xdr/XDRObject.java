/*
 * Gives every XDR message class a reflective codec: items() lists a class's public instance
 * fields, superclass ones first, and encode, decode, copyFrom and toString all walk that one
 * cached list, so a subclass's field list is its wire layout. Nested XDRObject fields recurse
 * through the same methods. equals and hashCode rest on toString, so two objects are equal exactly
 * when their classes and rendered fields match. The accounting getters throw here and are
 * overridden by the rule accounting classes.
 */
package net.jalnero.smgt.sae.xdr;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of the JUNOSe XDR client type. Its items are the public instance fields a subclass
 * declares, in declaration order: int (XDR int), long (hyper), boolean, String (string),
 * byte[] (variable-length opaque) and nested XDRObjects.
 */
public abstract class XDRObject implements java.io.Serializable {
    static final long serialVersionUID = 1L;

    /**
     * Maps each Class to its item array; it is filled lazily by items() under its own lock and
     * never cleared.
     */
    private static final Map fieldsByClass = new HashMap();

    /** The object number this class is carried under in a COPS XDR object. */
    public abstract int getOid();

    /**
     * The accounting subclasses return true here and override the four counter getters below.
     */
    public boolean isAccountingRule() {
        return false;
    }

    public int getLowBytes() {
        throw new UnsupportedOperationException("Not an accounting rule: " + this);
    }

    public int getHighBytes() {
        throw new UnsupportedOperationException("Not an accounting rule: " + this);
    }

    public int getLowPackets() {
        throw new UnsupportedOperationException("Not an accounting rule: " + this);
    }

    public int getHighPackets() {
        throw new UnsupportedOperationException("Not an accounting rule: " + this);
    }

    /**
     * Builds c's item list once and caches it, so every caller shares the returned array.
     */
    static Field[] items(Class c) {
        synchronized (fieldsByClass) {
            Field[] f = (Field[]) fieldsByClass.get(c);
            if (f == null) {
                List list = new ArrayList();
                Field[] all = c.getFields();
                // superclass items first, each class's in declaration order
                List chain = new ArrayList();
                // Walks up to, but not including, XDRObject, inserting at the front, so for A
                // extends B the list holds B's items, then A's.
                for (Class k = c; k != null && k != XDRObject.class; k = k.getSuperclass()) chain.add(0, k);
                for (int j = 0; j < chain.size(); j++) {
                    Field[] own = ((Class) chain.get(j)).getDeclaredFields();
                    for (int i = 0; i < own.length; i++) {
                        int m = own[i].getModifiers();
                        // Only public non-static fields are items; serialVersionUID is static, so
                        // it is never encoded.
                        if (Modifier.isPublic(m) && !Modifier.isStatic(m)) list.add(own[i]);
                    }
                }
                f = (Field[]) list.toArray(new Field[list.size()]);
                fieldsByClass.put(c, f);
            }
            return f;
        }
    }

    public void encode(XDROutputStream out) throws IOException {
        Field[] f = items(getClass());
        try {
            for (int i = 0; i < f.length; i++) {
                Class t = f[i].getType();
                Object v = f[i].get(this);
                // Primitives use the typed getters, and v is used only for strings, byte arrays
                // and nested objects; a null String or byte[] goes out as a zero-length opaque.
                if (t == int.class) out.writeInt(f[i].getInt(this));
                else if (t == long.class) out.writeLong(f[i].getLong(this));
                else if (t == boolean.class) out.writeXdrBoolean(f[i].getBoolean(this));
                else if (t == String.class) out.writeXdrString((String) v);
                else if (t == byte[].class) out.writeOpaque((byte[]) v);
                else if (XDRObject.class.isAssignableFrom(t)) {
                    // A null nested object is encoded as a fresh default instance, so the item is
                    // always present in the stream; this needs an accessible no-argument
                    // constructor, otherwise the reflective failure becomes an IOException.
                    if (v == null) v = t.getDeclaredConstructor().newInstance();
                    ((XDRObject) v).encode(out);
                } else throw new IOException("No XDR encoding for " + f[i]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot encode " + getClass().getName() + ": " + e);
        }
    }

    /**
     * Overwrites the fields in item order; if a read fails midway, the earlier fields keep their
     * new values. Strings come back non-null, so a null string that was encoded returns as an
     * empty one.
     */
    public void decode(XDRInputStream in) throws IOException {
        Field[] f = items(getClass());
        try {
            for (int i = 0; i < f.length; i++) {
                Class t = f[i].getType();
                if (t == int.class) f[i].setInt(this, in.readInt());
                else if (t == long.class) f[i].setLong(this, in.readLong());
                else if (t == boolean.class) f[i].setBoolean(this, in.readXdrBoolean());
                else if (t == String.class) f[i].set(this, in.readXdrString());
                else if (t == byte[].class) f[i].set(this, in.readOpaque());
                else if (XDRObject.class.isAssignableFrom(t)) {
                    XDRObject v = (XDRObject) t.getDeclaredConstructor().newInstance();
                    v.decode(in);
                    f[i].set(this, v);
                } else throw new IOException("No XDR decoding for " + f[i]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot decode " + getClass().getName() + ": " + e);
        }
    }

    /** Copies the items of the same name from an older form of this object. */
    protected void copyFrom(XDRObject older) {
        // Sets the same-named public field of this object for each of the older class's items;
        // names this class lacks are skipped, and fields only this class has keep their defaults.
        Field[] f = items(older.getClass());
        for (int i = 0; i < f.length; i++) {
            try {
                getClass().getField(f[i].getName()).set(this, f[i].get(older));
            } catch (ReflectiveOperationException e) {
                // an item this form no longer has
            }
        }
    }

    /**
     * Compares class and rendered text, so byte arrays compare by content through Arrays.toString.
     */
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        return toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        // Starts from the simple class name, giving for example PolicyRuleId(name=a,object=7).
        StringBuffer sb = new StringBuffer(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1)).append('(');
        Field[] f = items(getClass());
        for (int i = 0; i < f.length; i++) {
            if (i > 0) sb.append(',');
            try {
                Object v = f[i].get(this);
                if (v instanceof byte[]) v = java.util.Arrays.toString((byte[]) v);
                sb.append(f[i].getName()).append('=').append(v);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return sb.append(')').toString();
    }
}
