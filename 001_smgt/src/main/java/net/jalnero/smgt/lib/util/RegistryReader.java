package net.jalnero.smgt.lib.util;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A 'registry' of instance key, class instance names following the normal Properties format,
 * <br>
 * <code>
 *   instance_key.1=tt_file
 *   instance_key.2=tt_memory
 *   instance_key.3=tt_mysql
 * </code>
 */
public class RegistryReader {

  public static Properties readRegistry( String resourceName )
    throws java.io.IOException
  {
    if ( registryClass == null ) {
      //--once this guy is loaded it should always succeed in setting its static member.
      registryClass = classForName("[Lnet.jalnero.smgt.lib.util.RegistryReader;", false);
    }

    return readRegistry( resourceName, registryClass.getClassLoader() );
  }

  static Class registryClass;

  public static Properties readRegistry( String resourceName, ClassLoader classLoader )
    throws java.io.IOException
  {
    Properties result = new Properties();

    //Loop over all the resource URI's that the ClassLoader knows about.
    for ( Enumeration e = classLoader.getResources( resourceName );
      e.hasMoreElements(); ) {

      URL url           = (URL)e.nextElement();

      Properties props = new Properties();

      java.io.InputStream in = url.openStream();
      try {
        props.load( in );
      } finally {
        in.close();
      }

      //this method is backwards - the values of the new set are merged
      //into the values of the existing set with an override.
      result.putAll( props );
    }

    return result;
  }

  static Class classForName(String klassName, boolean array) {
    try {
      Class k = Class.forName(klassName);
      return array ? k : k.getComponentType();
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    } catch (Throwable t) { throw RegistryReader.<RuntimeException>rethrowUnchecked(t); }
  }

  private RegistryReader() {
  }
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T { throw (T)ex; }
}
