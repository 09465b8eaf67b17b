/*
 * Holds a lazily created singleton directory black list whose list query returns the immutable
 * empty list and whose clear operation does nothing.
 */
package net.jalnero.smgt.lib.des;

import java.util.Collections;
import java.util.List;

//
//The black list of directories is not maintained: it is always empty.
//
public class DirectoryBlackList
{
   private static DirectoryBlackList instance = null;
   static Class classCache;

   public static DirectoryBlackList getInstance()
   {
      if (instance == null) {
         // The lock is the DirectoryBlackList class object, obtained by loading its array type and
         // taking the component type, and cached in classCache after the first lookup.
         Class lockClass;
         if ((lockClass = classCache) == null)
            lockClass = classCache = loadClass("[Lnet.jalnero.smgt.lib.des.DirectoryBlackList;", false);
         synchronized(lockClass)
         {
            if (instance == null)
               instance = new DirectoryBlackList();
         }
      }

      return instance;
   }

   public synchronized void clearBlackList()
   {
   }

   public List getBlackList()
   {
      return Collections.EMPTY_LIST;
   }

   /**
    * With keepArray false the loaded array class is unwrapped to its element class, and a missing
    * class is rethrown as NoClassDefFoundError.
    */
   static Class loadClass(String className, boolean keepArray)
   {
      try
      {
         Class loaded = Class.forName(className);
         if (!keepArray)
            loaded = loaded.getComponentType();

         return loaded;
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   private DirectoryBlackList()
   {
   }
}
