package net.jalnero.smgt.policy.sor;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.directory.Attributes;
import javax.naming.spi.DirObjectFactory;

/**
 * Turns directory entries of the repository into policy objects (the directory hands it the
 * entries of lookups and of change events).
 */
public class PolicyObjectFactory implements DirObjectFactory {

    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env,
            Attributes attrs) throws Exception {
        if (attrs == null || name == null)
            return null;
        String dn = name.toString();
        if (ctx != null && ctx.getNameInNamespace().length() > 0 && dn.length() > 0)
            dn = dn + "," + ctx.getNameInNamespace();
        else if (ctx != null && dn.length() == 0)
            dn = ctx.getNameInNamespace();
        return SORClientStorageDirectory.createObject(dn, attrs);
    }

    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env)
            throws Exception {
        return null;
    }
}
