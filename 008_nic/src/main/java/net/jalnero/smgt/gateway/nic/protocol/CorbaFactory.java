/*
 * Converts program objects into CorbaObject forms through a static registry. initialize loads a
 * registry resource that maps type names to class names and keeps one instance of each class as a
 * prototype. getCORBAObject picks the prototype by the object's class name, or by the extended key
 * for a NetworkData that has a qualifier. It then lets that prototype build the CORBA form, and
 * records the result in an identity map so each object converts only once per map. initialize must
 * run before any conversion, or every lookup fails.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.RegistryReader;

public class CorbaFactory {
   private final static String EXTENDED_TYPE = "ExtendedNetworkData";
   /**
    * Maps a type name to a prototype instance created with the no-argument constructor; each
    * instance is assumed to implement CorbaObject.
    */
   private final static Map typeRegistry = new HashMap();
   private final static LogWriter error = LogWriter.getLogWriter(CorbaFactory.class.getSimpleName(),(byte) 90);
   private final static LogWriter info = LogWriter.getLogWriter(CorbaFactory.class.getSimpleName(),(byte) 20);

   public static synchronized void initialize(){
      // A non-empty registry counts as already initialized, so a repeat call only logs and
      // returns.
      if (!typeRegistry.isEmpty()){
         info.println("Attempted to reinitialize the corba factory. Request ignored.");
         return;
      }
      Properties reg = null;
      try {
         reg = RegistryReader.
               readRegistry(
               "net/jalnero/smgt/gateway/nic/protocol/NICCORBATypes.registry");
         // A missing or empty resource is treated as fatal, since no conversion could succeed
         // without it.
         if (reg == null || reg.isEmpty()) {
            throw new IllegalStateException("NIC CORBA type registry is empty");
         }
      }
      catch(IOException ex){
         error.println("Unable to read CorbaFactory registration resources due to " + ex);
         throw new IllegalStateException("Unable to read CorbaFactory registration resources due to " + ex);
      }
      Iterator it = reg.entrySet().iterator();
      boolean gotException = false;
      // Each entry's key is the type name and its value is the class to instantiate. On a failure
      // the loop keeps going so that every bad entry gets logged.
      while (it.hasNext()){
         try {
            Map.Entry e = (Map.Entry) it.next();
            String classname = (String) e.getValue();
            String typename = (String) e.getKey();

            typeRegistry.put(typename, Class.forName(classname).newInstance());
         }
         catch (Exception e){
            gotException = true;
            error.println("Unable to initialize NICCORBA data type registry due to " + e);
         }
      }
      // The failure comes after the loop. Entries that loaded before it stay in the registry.
      if (gotException)
         throw new IllegalStateException("Unable to initialize NICCORBA data type registry due to corrupted data");
   }

   public static CorbaObject getCORBAObject(Object nicObj,Map idMap) throws DataCorruptedException {
      String objType = nicObj.getClass().getName();
      // This check uses the object's real class name even when the extended key is picked later,
      // so that class must be registered too.
      if (!typeRegistry.containsKey(objType))
         throw new DataCorruptedException("Bad format for the data type: " + objType);
      // Without a caller-supplied map, the memo covers only this call, so nothing is shared across
      // separate calls.
      if (idMap == null){
         idMap = new IdentityHashMap();
      }
      CorbaObject cObj = null;
      // Identity lookup means an object reached twice in one graph gives back the same CorbaObject
      // instead of being converted again.
      if (idMap.containsKey(nicObj))
         cObj = (CorbaObject)idMap.get(nicObj);
      else {
         String key = nicObj.getClass().getName();
         // A NetworkData with a non-null qualifier is converted by the ExtendedNetworkData
         // prototype; without a qualifier, its class name is the key.
         if (nicObj instanceof NetworkData){
            if (((NetworkData)nicObj).getQualifier() != null){
               key = EXTENDED_TYPE;
            }
         }

         cObj = (CorbaObject)typeRegistry.get(key);
         // The prototype builds the result, and the same map is passed along so nested conversions
         // share the memo.
         cObj = cObj.toCORBA(nicObj,idMap);
         idMap.put(nicObj,cObj);
      }
      return cObj;
   }

   //prevent the creation of an object of this class
   private CorbaFactory() {
   }
}
