package net.jalnero.smgt.lib.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * SerializedClassRegistry provides encoding (int) to name (String)
 * mapping and resolution for writing to/serializing from an object
 * stream.<br>
 *
 * Additions to the registry should only be done in the
 * SerializedClassRegistry.registy file.  Distinct ints must be used
 * for each class in the registry.
 * <br> <br>
 * The SerializedClassRegistry resides at:<br>
 *  <code>net/jalnero/smgt/lib/util/SerializedClassRegistry.registry </code>
 * <br><br>
 *
 */
public class SerializedClassRegistry {

  //The error and debug logs
  private static final LogWriter error = LogWriter.getLogWriter("SerializedClassRegistry", (byte) 8);
  private static final LogWriter debug = LogWriter.getLogWriter("SerializedClassRegistry", (byte) 8);

  private static HashMap nameAsKey = new HashMap();
  private static HashMap intAsKey  = new HashMap();

  private static final String REGISTRY = "net/jalnero/smgt/lib/util/SerializedClassRegistry.registry";

    //The static context loaders to read in the information
    static {

      if ( debug.isActive() )
        debug.println("Registering classes in the SerializedClassRegistry");

      Map values;
      try {
        values = RegistryReader.readRegistry( REGISTRY );

        Iterator it = values.entrySet().iterator();
        while ( it.hasNext() ) {
          Map.Entry en = (Map.Entry)it.next();
          String classname = (String)en.getValue();
          String fingerprt = (String)en.getKey();

          Integer id = new Integer( fingerprt );

          if ( debug.isActive() )
            debug.println("Adding class: " + classname + ',' + fingerprt );

          nameAsKey.put( classname, id );
          intAsKey.put( id, classname );
        }
      } catch (IOException e) {
        error.println("Unable to load part of the SerialziedClassRegistry: " + e);
        //Don't try to catch this!
        throw new RuntimeException( "Unable to load the SerializedClassRegistry" );
      }
    }

    /**
     * Get the class name for a particular class.
     *
     * @param iD The int representation of the class
     *
     * @return The string representing the class
     */
    public static String getName( int iD ) {
      Integer key = new Integer( iD );
      String name = (String)intAsKey.get( key );
      if ( name != null ) {
        return name;
      } else if ( debug.isActive() ) {
        debug.println("No Class found at index: " + " " + iD );
      }

      return null;
    }

    /**
     * Get the int version of a classname for able use writing it out.
     *
     * @param name the name of the class to return
     *
     * @return The int representing the class, or -1 if there is no
     * mapping found
     */
    public static int getInt( String name ) {
      Integer val = (Integer)nameAsKey.get( name );
      if ( val != null ) {
        return val.intValue();
      } else if ( debug.isActive() ) {
        debug.println("No entry found for class: " + name );
      }
      return -1;
    }

}
