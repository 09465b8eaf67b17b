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

    /** The cached policy groups under the prefix DN whose DN is among the monitored ones. */
    Collection getPolicies(String prefix, Collection monitoredDNs) throws SMCException;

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
