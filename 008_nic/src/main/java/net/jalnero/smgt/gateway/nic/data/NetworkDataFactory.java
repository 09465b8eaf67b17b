package net.jalnero.smgt.gateway.nic.data;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.RegistryReader;

/**
 * This static class provides a registry of the NetworkData
 * types and ways to go from the NetworkData string form to the instance.
 * The types are registered by initialize from an internal
 * registry resource.
 */
public class NetworkDataFactory {

    private NetworkDataFactory() { };

    private static LogWriter
        error = LogWriter.getLogWriter("NetworkDataFactory",(byte) 90),
        info = LogWriter.getLogWriter("NetworkDataFactory",(byte) 20);

    private static final Map typeRegistry = new HashMap();

    /**
     * Initializes this component. This method must be called at the start
     * of the program. This method can be called multiple times.
     */
    public static synchronized void initialize() {

        // A non-empty registry means an earlier call already ran, even one that failed partway,
        // since entries loaded before a failure stay registered. A repeated call therefore returns
        // here without rereading the resource.
        if (!typeRegistry.isEmpty()) {
            info.println("Attempted to reinitialize the data factory. Request ignored.");
            return;
        }

        /* read in the registry of NIC data types */
        Properties reg = null;
        try {
            reg = RegistryReader.readRegistry("net/jalnero/smgt/gateway/nic/data/NICTypes.registry");
            if (reg == null || reg.isEmpty()) {
                throw new IllegalStateException("NIC data type registry is empty");
            }
        }
        catch (IOException x) {
            error.println("Unable to read NIC data type registration resources due to "+x);
            throw new IllegalStateException("Unable to read NIC data type registration resources due to "+x);
        }

        Iterator it = reg.entrySet().iterator();
        Map.Entry e = null;
        String classname = null;
        String typename = null;
        boolean gotException = false;

        // The loop goes on past a bad entry so that every failing class is logged before the
        // single exception below is thrown.
        while (it.hasNext()) {
            try {
                e = (Map.Entry)it.next();
                classname = (String)e.getValue();
                typename = (String)e.getKey();
                // Each value is a prototype made with the public no-arg constructor, keyed by the
                // bare type name without a qualifier. instantiate calls newInstance on it to build
                // further values.
                typeRegistry.put(typename, Class.forName(classname).newInstance());
            }
            catch (Exception x) {
                error.println("Unable to initialize NIC data type registry due to "+x);
                gotException = true;
            }
        } // end of while

        if (gotException) {
            throw new IllegalStateException("Unable to initialize NIC data type registry due to corrupted data.");
        }

        return;
    }

    /**
     * An utility routine for all callers having a type name and
     * an instance string form. A bad format on the string form
     * is treated as data corruption. DataCorruptedException
     * is used indicate the issue.
     *
     * @param aTypeName the type name
     * @param aInitValue an instance string form or null
     *
     * @return a new instance of the type
     * @exception DataCorruptedException in case the type, format
     * is bad
     */
    public static NetworkData instantiate(String aTypeName, String aInitValue)
        throws DataCorruptedException {

        if (aTypeName == null) {
            throw new DataCorruptedException("Failed to instantiate data type. No type name is provided.");
        }

        String qualifier = null;
        // A name such as "Vr(edge)" is split into type "Vr" and qualifier "edge". This happens
        // only when the first ')' follows the '(' and ends the string. Otherwise the whole text is
        // looked up as is, so "Vr(edge" is reported as unknown.
        int startIndex = aTypeName.indexOf("(");

        if (startIndex != -1) {
          int endIndex = aTypeName.indexOf(")");
          if (endIndex != -1 && startIndex < endIndex &&
              endIndex == aTypeName.length() - 1) {
              qualifier = aTypeName.substring(startIndex+1,endIndex);
              aTypeName = aTypeName.substring(0,startIndex);
          }
        }

        NetworkData nd = (NetworkData)typeRegistry.get(aTypeName);
        if (nd == null) {
            throw new DataCorruptedException("Unknown type: "+aTypeName);
        }
        // && binds tighter than ||, so a new instance is built when the value is non-empty or a
        // qualifier is given. With neither, the registered prototype itself is returned; for the
        // types here that is an undefined instance.
        if (aInitValue != null && aInitValue.length() != 0||qualifier != null) {

          try {
            return nd.newInstance(aInitValue,qualifier);
          }
          catch (IllegalArgumentException x) {
            throw new DataCorruptedException("Bad format for the data type: "+x.getMessage());
          }
        }
        return nd;
    }

    /**
     * Returns all the registered data type names. A set is
     * returned from which the caller can get all the data type
     * names.
     * @return a set of data type names
     */
    public static Set getDataTypes() {
        // This is the HashMap's key set view backed by the registry, not a copy.
        return typeRegistry.keySet();
    }
}
