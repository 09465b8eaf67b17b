package net.jalnero.smgt.sae.policy.parameter;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.sor.SORClient;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * The parameter engine of the policy engine: gives the parameter values for a policy group on an
 * interface or for a service of a subscriber. The policy engine loads the class named by its
 * Policy.parameter.ParamsEngineClassName property through a (SORClient, Properties) constructor.
 */
public interface ParameterResolver extends ParameterValueSource {

    Map getInterfaceSubstitutions(PolicyGroup pg, InterfaceClassificationContext context)
            throws SSG_Exception;

    Map getServiceSubstitutions(PolicyGroup pg, UserSession session, Service service, List asl,
            String subsName) throws SSG_Exception;

    Map getPolicySubstitutions(List policyParams, UserSession session, Service service,
            List asl, String subsName) throws SSG_Exception;

    List getServiceValues(List policyParams, UserSession session, Service service, List asl,
            String subsName, boolean allowUngrounded) throws SSG_Exception;

    List getRuntimeSubstitutions(UserSession session, ServiceSession ss, boolean allowUngrounded)
            throws SSG_Exception;

    void setProperties(Properties properties);

    void setSorClient(SORClient sorClient);
}
