package net.jalnero.smgt.policy.translate;

import java.util.List;
import java.util.Map;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.po.ProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningSet;

/**
 * Translates a policy group into the provisioning set of one router technology.
 * A translation registry names one implementation per router type.
 */
public interface RootTranslator {

    /**
     * @param parameters  values of the group's parameters (substitutions resolved)
     * @param interfaceSet true for the default policy group of an interface, false for a service's
     */
    ProvisioningSet getProvisioningSet(PolicyGroup group, Map parameters, RouterInfo router,
                                       ProvisioningContext context, boolean interfaceSet) throws SMCException;

    /** The placements (roles) objects of this technology take on an interface of these capabilities. */
    List getPlacementDescriptors(InterfaceCapabilities capabilities);
}
