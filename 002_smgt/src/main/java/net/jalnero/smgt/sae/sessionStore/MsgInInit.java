package net.jalnero.smgt.sae.sessionStore;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Asynchronously reads an init message.
 * <ul>
 *  <li> sessionStoreVersion <br/>
 *       1 byte integer <br/>
 *       Session store version number of the sender.
 *  </li>
 *  <li> routerKeySize <br/>
 *       4 byte integer
 *  </li>
 *  <li> routerKey <br/>
 *       routerKeySize bytes of UTF-8 text <br/>
 *       The router key specifies the session store for which slave data are intended.
 *  </li>
 *  <li> slaveConfigSize <br/>
 *       4 byte integer
 *  </li>
 *  <li> slaveConfig <br/>
 *       slaveConfigSize bytes of UTF-8 text <br/>
 *       Configuration parameters for the slave.
 *  </li>
 * </ul>
 *
 * @see Message2
 * @see SlaveSession
 */
class MsgInInit extends Message2 {

   /** Major session store version number. */
   private byte version;

   /** Size (in bytes) of {@link #routerKey}. */
   private int routerKeySize;

   /** Router key. */
   private ByteBuffer routerKey;

   /** Size (in bytes) of {@link #slaveConfig}. */
   private int slaveConfigSize;

   /** Config parameters for the slave. */
   private ByteBuffer slaveConfig;


   void decode( ByteBuffer buf )    throws IllegalArgumentException {
      // Session store version number
      if ( (version < 0) && buf.hasRemaining() ) {
         version = buf.get();

         if ( version != AbstractMessage.VERSION ) {
            StringBuffer msg = new StringBuffer( "Error reading MsgInInit: master " );
            msg.append( "session store version (" ).append( version ).append( ") > " );
            msg.append( "slave session store version (" );
            msg.append( AbstractMessage.VERSION ).append( ")." );

            throw new IllegalArgumentException( msg.toString() );
         }
      }

      // Size of router key field
      if ( (version >= 0) && (routerKeySize < 0) && (buf.remaining() >= 4) ) {
         routerKeySize = buf.getInt();

         if ( (routerKeySize < 1) || (routerKeySize > AbstractMessage.MAX_KEY_SIZE) ) {
            StringBuffer msg = new StringBuffer( "Error reading MsgInInit: router key size field = " );
            msg.append( routerKeySize ).append( " (min size = 1, max size = " );
            msg.append( AbstractMessage.MAX_KEY_SIZE ).append( ")." );

            throw new IllegalArgumentException( msg.toString() );
         }

         routerKey = ByteBuffer.allocate( routerKeySize );
      }


      // Router key
      if ( (routerKey != null) && routerKey.hasRemaining() ) {
         super.transfer( buf, routerKey );
      }

      // Size of slave config
      if ( (routerKey != null) && !(routerKey.hasRemaining()) &&
           (slaveConfigSize < 0) && (buf.remaining() >= 4) ) {

         slaveConfigSize = buf.getInt();

         if ( (slaveConfigSize < AbstractMessage.MIN_SIZE) || (slaveConfigSize > AbstractMessage.MAX_CONFIG_SIZE) ) {
            StringBuffer msg = new StringBuffer( "Error reading MsgInInit: slave config size field = " );
            msg.append( slaveConfigSize ).append( " (min size = " ).append( AbstractMessage.MIN_SIZE );
            msg.append( ", max size = " ).append( AbstractMessage.MAX_CONFIG_SIZE ).append( ")." );

            throw new IllegalArgumentException( msg.toString() );
         }

         slaveConfig = ByteBuffer.allocate( slaveConfigSize );
      }


      // Slave config
      if ( (slaveConfig != null) && slaveConfig.hasRemaining() ) {
         super.transfer( buf, slaveConfig );
      }
   }


   protected boolean isComplete() {
      if ( (slaveConfig != null) && !(slaveConfig.hasRemaining()) ) {
         return true;
      }
      else {
         return false;
      }
   }


   /**
    * Getter for routerKey.
    */
   String getRouterKey() {
      try {
         return new String( routerKey.array(), AbstractMessage.UTF8_CHARSET );
      }
      catch ( UnsupportedEncodingException exc ) {
         throw new AssertionError( "JVM failed to support:" + AbstractMessage.UTF8_CHARSET );
      }
   }


   /**
    * Getter for slaveConfig.
    */
   String getSlaveConfig() {
      try {
         return new String( slaveConfig.array(), AbstractMessage.UTF8_CHARSET );
      }
      catch ( UnsupportedEncodingException exc ) {
         throw new AssertionError( "JVM failed to support:" + AbstractMessage.UTF8_CHARSET );
      }
   }


   /**
    * Returns description of this MsgInInit.
    */
   public String toString() {
      StringBuffer result = new StringBuffer( "MsgInInit: " );
      result.append( "routerKeySize=" ).append( routerKeySize ).append( ", " );
      result.append( "routerKey=" );
      result.append( (routerKey==null)? "null" : new String(routerKey.array()) ).append( ", " );
      result.append( "slaveConfigSize=" ).append( slaveConfigSize ).append( ", " );
      result.append( "slaveConfig=" );
      result.append( (slaveConfig==null)? "null" : new String(slaveConfig.array()) );

      return result.toString();
   }


   private final void initFields() {
      version = -1;
      routerKeySize = -1;
      routerKey = null;
      slaveConfigSize = -1;
      slaveConfig = null;
   }


   /**
    * Creates a new, uninitialized MsgInInit.
    */
   MsgInInit() {
      super();
      initFields();
   }
}
