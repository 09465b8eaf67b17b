package net.jalnero.smgt.policy.sor;

import java.util.Collection;
import java.util.Hashtable;

import javax.naming.directory.DirContext;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.om.Parameter;
import net.jalnero.smgt.policy.om.ParameterFolder;
import net.jalnero.smgt.policy.om.PolicyObject;

/**
 * Client of the shared object repository: the policy groups and parameters read from the
 * directory, cached by DN.
 */
public interface SORClient {

    /** The cached object of the DN (spaces trimmed), null when none. */
    PolicyObject getPolicyObject(String dn);

    /**
     * Adds the cached policy groups named by the prefix (a group name, its DN or a DN above it;
     * null or empty for all) to the collection, a new one when null, and returns it.
     */
    Collection getPolicies(String prefix, Collection into) throws SMCException;

    ParameterFolder getParamFolder();

    void updateCache(PolicyObject object) throws SMCException;

    void updateParameter(Parameter parameter) throws SMCException;

    void removeFromCache(String dn) throws SMCException;

    int getNumLoadedPGs();

    boolean isEventingEnabled();

    DirContext getDirContext();

    Hashtable getEnvironment();

    void close();
}
