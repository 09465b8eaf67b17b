package net.jalnero.smgt.sae.classify;

import java.util.Properties;

import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Interface definition for concrete classifiers
 */
public interface InterfaceClassifier {

    /**
     * Retrieve the base DN specific for the classifier implemented.
     * @return static base DN, which must be present in any query which is passed to the LDAP directory.
     */
    String getBaseDN();

    /**
     * Retrieve the filter terms.
     * @return static filter terms, which must be present in any query which is passed to the LDAP directory.
     */
    String getFilter();

    /**
     * Classify the session.
     * @param sessionContext the {@link InterfaceClassificationContext} holding the data to be classified
     * @return the classification result
     * @throws SSG_Exception in case of any processing error
     */
    String classify(InterfaceClassificationContext sessionContext) throws SSG_Exception;

    /**
     * Retrieve passable attributes for the classification request.
     * @return String[] the return attribute list
     */
    String[] getReturnAttributes();

    /**
     * Configure the classifier from the given properties.
     * @param properties properties to be applied to the LDAP search context
     */
    void configure(Properties properties);

    /**
     * Remove the given router from the internal cache.
     * @param routerName name of the router instance to be removed
     */
    void removeRouter(String routerName);
}
