/*
 * Binds the router type, server and connection columns to getters of the RouterCommonMI class,
 * through a map built once in the static initializer and shared by all instances. The SDX SAE
 * index is held in a field that init_juniSdxSaeIndex sets to zero and an override of the getter
 * returns, so it never goes through miget.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSaeRouterCommonEntryImpl extends JuniSaeRouterCommonEntry 
{
   public JuniSaeRouterCommonEntryImpl(ManagementInterface mi, String componentName, String miName)
   {
      super(mi, componentName, miName);
   }



   public java.util.Map getMIGettersMap()
   {
      return miGettersMap;
   }

   private static java.util.Map miGettersMap = null;

   static Class routerCommonMIClass;
   
   static
   {
      if (miGettersMap == null)
      {
         miGettersMap = new java.util.HashMap();
         // The type column maps to driverType. juniSdxSaeIndex has no pair because the field
         // override answers it.
         String[][] mibVar2MIGetter =
         {
            { "juniSaeRouterCommonType", "driverType" },
            { "juniSaeRouterCommonSvrAddr", "serverAddress" },
            { "juniSaeRouterCommonSvrPort", "serverPort" },
            { "juniSaeRouterCommonRedirTime", "timeSinceLastRedirect" },
            { "juniSaeRouterCommonCurConn", "numberCurrentConnections" },
            { "juniSaeRouterCommonOpenReq", "numberOpenRequests" },
            { "juniSaeRouterCommonConnAccept", "numberConnectionsAccepted" },
            { "juniSaeRouterCommonCloseReq", "numberCloseRequests" }
         };
         
         // If RouterCommonMI cannot be found, classForName throws NoClassDefFoundError and
         // initialization of this class stops.
         extractMIMembers(routerCommonMIClass == null ?
				  (routerCommonMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.RouterCommonMI;", false)) :
				  routerCommonMIClass,
              miGettersMap, mibVar2MIGetter);
      }
   }


   public String getMIName()
   {
      // Returns the fully qualified RouterCommonMI class name, using the cached class when it is
      // set.
      return (routerCommonMIClass == null ? (routerCommonMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.RouterCommonMI;", false)) : routerCommonMIClass).getName();
   }


   public void init_juniSdxSaeIndex()
   { juniSdxSaeIndex = 0; }

   public int get_juniSdxSaeIndex()
   { return juniSdxSaeIndex; }


   /**
    * Empty because the type is read through miget from the driverType getter, not from the field.
    */
   public void init_juniSaeRouterCommonType()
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
