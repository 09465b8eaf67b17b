package net.jalnero.smgt.sae.policy.parameter;

import java.util.List;

import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * The acquired parameter values (lists of substitutions) of a policy group, named by its SOR
 * name, or of a subscriber's runtime context.
 */
public interface ParameterValueSource {

    List getOperationalValues(String policyDn, UserSession session, Service service,
            String subscription) throws SSG_Exception;

    List getPolicyValues(String policyDn, UserSession session, Service service,
            String subscription) throws SSG_Exception;

    List getRuntimeValues(UserSession session, Service service) throws SSG_Exception;
}
