/*
 * A serializable value that pairs a namespace with an object id and compares them field by field.
 * Deserialization strips the session-manager prefix from the object id.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.io.IOException;
import java.io.ObjectInputStream;

import net.jalnero.smgt.sae.router.RouterSerializable;

public class JunosStateHandle
    implements RouterSerializable {

    static final long serialVersionUID = 2102254683875244749L;

    String nameSpace;
    String objectId;

    public String
        getNameSpace()
    {
        return nameSpace;
    }
    
    public String
        getObjectId()
    {
        return objectId;
    }

    //
    // Object methods -
    //
    
    public boolean
        equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null)
            return false;

        // The cast is guarded by catching ClassCastException, so objects of other types compare
        // unequal; a null field on this side throws NullPointerException.
        try {
            JunosStateHandle that = (JunosStateHandle)other;
            if (!this.nameSpace.equals(that.nameSpace))
                return false;
            if (!this.objectId.equals(that.objectId))
                return false;
            
            return true;
        }
        catch (ClassCastException e) {
            return false;
        }
    }

    public int
        hashCode()
    {
        // Null fields hash as 0; with both null, the result is 37 * (37 * 17) = 23273.
        int result = 17;
        int _nameSpace = 0;
        if (nameSpace != null) {
            _nameSpace = nameSpace.hashCode();
        }

        result = 37*result+_nameSpace;

        int _objectId = 0;
        if (objectId != null) {
            _objectId = objectId.hashCode();
        }

        result = 37*result+_objectId;

        return result;
    }

    private final void
        readObject(ObjectInputStream in)
            throws IOException,
                   ClassNotFoundException
    {
        // The fields are read by default serialization first; objectId must be non-null for the
        // prefix check.
        in.defaultReadObject();

        // Removing the prefix makes a handle read back compare equal to one built from the bare
        // id.
        if (objectId.startsWith(JunosSessionManager.SESSION_PREFIX))
            objectId = objectId.substring(JunosSessionManager.SESSION_PREFIX.length());
    }

    JunosStateHandle(String nameSpace, String objectId) {
        this.nameSpace = nameSpace;

        this.objectId = objectId;
    }
    
}
