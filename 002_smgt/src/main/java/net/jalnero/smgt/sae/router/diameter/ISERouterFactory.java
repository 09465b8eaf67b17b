/*
 * Builds the ISE driver manager from the Router.ise.-prefixed subset of the component properties
 * and publishes it in the global component registry. initialize must run before createInstance,
 * which hands the stored subset to the new manager, and reload refreshes the subset and forwards
 * it to a manager already built.
 */
package net.jalnero.smgt.sae.router.diameter;

import java.util.Properties;

import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.FactoryException;
import net.jalnero.smgt.sae.componentFactory.IComponentFactory;

/**
 *
 * This factory is used to create a new instance of ISEDriverManager
 *
 *
 */

public class ISERouterFactory implements IComponentFactory {
   private Properties properties;
   private ISEDriverManager router;

   public void initialize(Properties p) throws FactoryException {
      properties = PropertyUtil.getPropertiesByPrefix(p, "Router.ise.");

      // An empty subset means no ISE router is configured, so setup fails here rather than when
      // the manager is built.
      if (properties.isEmpty()) {
         throw new FactoryException("ISERouterFactory - no Router.ise" +
                                    " properties present");
      }
   }

   public Object createInstance() throws FactoryException {
      router = new ISEDriverManager(properties);
      Main.theComponentRegistry.put("ISEDriverManager.COMPONENT", router);
      return router;
   }

   public void reload(Properties properties) throws FactoryException {
      this.properties = PropertyUtil.
                        getPropertiesByPrefix(properties, "Router.ise.");
      // Before createInstance has run there is no manager yet, and the new subset is only kept for
      // the later build.
      if (router != null) {
         router.applyProperties(this.properties);
      }
   }
}
