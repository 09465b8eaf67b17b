/*
 * A key pairing a container path (nameSpace) with an object name (objectId). Equality and hashing
 * use both fields, so it works as a set or map key, and its serialized form is just the two
 * strings.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.jalnero.smgt.policy.po.ProvisioningID;

public class JunosProvisioningId
    implements ProvisioningID {

    static final long serialVersionUID = -8896066346797973359L;

    protected String nameSpace;
    protected String objectId;

    //
    // ProvisioningID interface methods -
    //

    public String
        getContainerId()
    {
        return nameSpace;
    }

    public String
        getTag()
    {
    	// The tag is the text after the last '|', cut at the first '#' after it; for example,
    	// "n#L1|t" gives "t". With no '|', the whole namespace is returned, even if it contains
    	// '#'.
    	if (nameSpace.indexOf("|") == -1)
    		return nameSpace;
    	String tmp = nameSpace.substring(nameSpace.lastIndexOf("|") + 1);
    	if (tmp.indexOf("#") == -1)
    		return tmp;
        return tmp.substring(0, tmp.indexOf("#"));
    }

    public String
        getInstanceId()
    {
        return objectId;
    }

    //
    // Object methods -
    //

    public boolean equals(Object o) {
        if (o instanceof JunosProvisioningId) {
            JunosProvisioningId id = (JunosProvisioningId) o;
            
            if (nameSpace.equals(id.getContainerId()) &&
                objectId.equals(id.getInstanceId()))
                return true;
        }
        return false;
    }
    
    public int
        hashCode()
    {
        // Computed as 37 * (37 * 17 + nameSpace hash) + objectId hash, consistent with equals;
        // both fields must be non-null.
        return (37 * (37 * (17) + nameSpace.hashCode())+
                objectId.hashCode());
    }
    
    public String
        toString()
    {
        StringBuffer sb = new StringBuffer();

        // append the namespace
        sb.append(nameSpace);
        // The form is namespace '#' objectId; for example, "n#L1|t" and "obj" give "n#L1|t#obj".
        sb.append('#');
        sb.append(objectId);

        return sb.toString();
    }
    JunosProvisioningId(String nameSpace, String objectId) {
        this.nameSpace = nameSpace;
        this.objectId = objectId;
    }

    private final void
        writeObject(ObjectOutputStream out)
            throws IOException
    {
        // writeUTF throws NullPointerException on null, so both fields must be set before
        // serialization.
        out.writeUTF(nameSpace);
        out.writeUTF(objectId);
    }
    
    private final void
        readObject(ObjectInputStream in)
            throws IOException
    {
        nameSpace = in.readUTF();
        objectId = in.readUTF();
    }
}
