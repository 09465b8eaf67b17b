/*
 * Binds the NIC host row columns to getters of the NicHostMI class. A class-level map is built
 * once in the static initializer from pairs of MIB variable name and MI getter name; every
 * instance shares it, and getMIGettersMap returns it. The index has no pair: it lives in a plain
 * field that init_juniNicHostIndex resets to zero and get_juniNicHostIndex returns, overriding the
 * miget lookup. calcJuniNicHostAvgReslvTime derives a scaled average resolution time from two
 * mapped readings and caller-held previous state.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniNicHostEntryImpl extends JuniNicHostEntry 
{
   public JuniNicHostEntryImpl(ManagementInterface mi, String componentName, String miName)
   {
      super(mi, componentName, miName);
   }



   public java.util.Map getMIGettersMap()
   {
      return miGettersMap;
   }

   private static java.util.Map miGettersMap = null;

   /**
    * Caches the NicHostMI class. The static initializer or getMIName loads it on first need, and
    * later calls reuse it.
    */
   static Class nicHostMIClass;
   
   static
   {
      if (miGettersMap == null)
      {
         miGettersMap = new java.util.HashMap();
         // Each pair maps a MIB variable name, as passed to miget, to a getter name on NicHostMI.
         // juniNicHostIndex has no pair because this class answers it from its own field.
         String[][] mibVar2MIGetter =
         {
            { "juniNicHostUptime", "upTime" },
            { "juniNicHostAddr", "address" },
            { "juniNicHostThreads", "numberThreads" },
            { "juniNicHostHeapLimit", "heapLimit" },
            { "juniNicHostHeapUsed", "heapUsed" },
            { "juniNicHostCompRestarts", "numberofComponentRestarts" },
            { "juniNicHostCompRestartTime", "lastComponentRestartTime" },
            { "juniNicHostResolutions", "numberofResolutions" },
            { "juniNicHostUnmatchedResolutions", "numberofNoMatchResolutions" },
            { "juniNicHostResolutionErrors", "numberofResolutionErrors" },
            { "juniNicHostResolutionTime", "resolutionTime" },
            { "juniNicHostNotifs", "numberofNotifications" },
            { "juniNicHostDataItemsInNotif", "numberofDataItemsInNotification" },
            { "juniNicHostPulls", "numberofPullsPerformed" },
            { "juniNicHostRedundState", "redundancyStatus" },
            { "juniNicHostRedundElections", "numberOfElections" },
            { "juniNicHostRedundStateSwitches", "numberOfStateSwitches" },
            { "juniNicHostRedundLastSwitch", "lastSwitch" }
         };
         
         // With false, the array descriptor yields the NicHostMI element class. If the class
         // cannot be found, the NoClassDefFoundError from classForName aborts initialization of
         // this class.
         extractMIMembers(nicHostMIClass == null ?
				  (nicHostMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.NicHostMI;", false)) :
				  nicHostMIClass,
              miGettersMap, mibVar2MIGetter);
      }
   }





   public String getMIName()
   {
      // Returns the fully qualified NicHostMI class name, loading the class here if it is not
      // cached yet.
      return (nicHostMIClass == null ? (nicHostMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.NicHostMI;", false)) : nicHostMIClass).getName();
   }


   /**
    * The result is ten times the float average from calcAvgTime, truncated toward zero by the
    * cast. For example, an average of 2.37 becomes 23.7 and returns 23. The two variable names and
    * prevState go to calcAvgTime together with the current readings.
    */
   public long calcJuniNicHostAvgReslvTime(java.util.Map prevState)
   {
      long curTime = get_juniNicHostResolutionTime();
      long curJobs = get_juniNicHostResolutions();

      float avgTime = calcAvgTime(prevState, "juniNicHostResolutionTime", "juniNicHostResolutions", curTime, curJobs);
      return (long)(avgTime * 10);
   }

   public void init_juniNicHostIndex()
   { juniNicHostIndex = 0; }

   /**
    * Overrides the miget-based getter, so constructOID in the base class appends this field, which
    * is 0 after init_juniNicHostIndex.
    */
   public int get_juniNicHostIndex()
   { return juniNicHostIndex; }


   // Loads the array class and, unless array is set, returns its element type.
   static Class classForName(String className, boolean array) {
      try {
	  Class cls = Class.forName(className);
	  return (array ? cls : cls.getComponentType());
      } catch (ClassNotFoundException ex) {
	  // Turns the checked ClassNotFoundException into an unchecked error with the original as its
	  // cause, so static initializers can call this method without catching anything.
	  throw (NoClassDefFoundError)
	      (new NoClassDefFoundError().initCause(ex));
      }
  } 
}
