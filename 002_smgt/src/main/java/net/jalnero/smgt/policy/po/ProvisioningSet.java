package net.jalnero.smgt.policy.po;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;

/**
 * The provisioning objects a policy group translates into for one router. Only the
 * ids are serialized: after a restore, rebuild fetches the objects through a
 * {@link PORetriever}.
 */
public interface ProvisioningSet extends Serializable {

    String getPolicyGroupName();

    List getProvisioningIds();

    void rebuild(PORetriever retriever, RouterInfo info) throws SMCException;

    String getType();

    Map getElements();

    int getVersion();

    void toXML(SAEObjectXMLHelper helper, String interfaceName);
}
