/*
 * Binds the resolver name, size and data-source columns to getters of the NicResolverMI class,
 * through a map built once in the static initializer and shared by all instances. The host index
 * is kept in a field that init_juniNicHostIndex resets to zero and an override of the miget getter
 * returns, so once initialized each resolver row's OID starts with 0.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniNicReslvEntryImpl extends JuniNicReslvEntry 
{
   public JuniNicReslvEntryImpl(ManagementInterface mi, String componentName, String miName)
   {
      super(mi, componentName, miName);
   }



   public java.util.Map getMIGettersMap()
   {
      return miGettersMap;
   }

   private static java.util.Map miGettersMap = null;

   static Class nicResolverMIClass;
   
   static
   {
      if (miGettersMap == null)
      {
         miGettersMap = new java.util.HashMap();
         // juniNicHostIndex has no pair because the override below answers it. The name does have
         // one, because get_juniNicReslvName still uses miget.
         String[][] mibVar2MIGetter =
         {
            { "juniNicReslvName", "name" },
            { "juniNicReslvSize", "resolverSize" },
            { "juniNicReslvDataSources", "numberOfDataSources" }
         };
         
         extractMIMembers(nicResolverMIClass == null ?
				  (nicResolverMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.NicResolverMI;", false)) :
				  nicResolverMIClass,
              miGettersMap, mibVar2MIGetter);
      }
   }


   public String getMIName()
   {
      // Returns the fully qualified NicResolverMI class name, loading and caching the class first
      // if needed.
      return (nicResolverMIClass == null ? (nicResolverMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.NicResolverMI;", false)) : nicResolverMIClass).getName();
   }


   public void init_juniNicHostIndex()
   { juniNicHostIndex = 0; }

   public int get_juniNicHostIndex()
   { return juniNicHostIndex; }


   /**
    * Empty, so both the name column and the implied OID part come from the NicResolverMI getter
    * mapped to name.
    */
   public void init_juniNicReslvName()
   {}

   // Loads the array class and, unless array is set, returns its element type.
   static Class classForName(String className, boolean array) {
      try {
	  Class cls = Class.forName(className);
	  return (array ? cls : cls.getComponentType());
      } catch (ClassNotFoundException ex) {
	  throw (NoClassDefFoundError)
	      (new NoClassDefFoundError().initCause(ex));
      }
  } 
}
