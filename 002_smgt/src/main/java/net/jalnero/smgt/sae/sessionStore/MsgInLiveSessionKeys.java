package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * Asynchronously reads live session keys.
 * <ul>
 *  <li> timestamp <br/>
 *       8 byte long integer
 *  </li>
 *  <li> liveSessionKeysSize <br/>
 *       4 byte integer
 *  </li>
 *  <li> liveSessionKeys <br/>
 *       liveSessionKeysSize * 8 bytes <br/>
 *       liveSessionKeysSize * 8 byte long integers that represent session keys.
 *  </li>
 * </ul>
 *
 * @see Message2
 * @see SlaveSession
 */
class MsgInLiveSessionKeys extends Message2 {

   /**
    * Timestamp sent with the keys.
    */
   private long timestamp;

   /**
    * Number of entries in {@link #liveSessionKeys}.
    */
   private int liveSessionKeysSize;

   /**
    * Live session keys (as Longs).
    */
   private Set liveSessionKeys;


   void decode( ByteBuffer buf ) {
      // Timestamp
      if ( (timestamp < 0) && (buf.remaining() >= 8) ) {
         timestamp = buf.getLong();
      }

      // Size of live session keys field
      if ( (timestamp >= 0) && (liveSessionKeysSize < 0) && (buf.remaining() >= 4) ) {
         liveSessionKeysSize = buf.getInt();
      }

      // Live session keys
      while ( (liveSessionKeysSize >= 0) &&
              (liveSessionKeys.size() < liveSessionKeysSize) &&
              (buf.remaining() >= 8) ) {

         liveSessionKeys.add( new Long(buf.getLong()) );
      }
   }


   protected boolean isComplete() {
      if ( (liveSessionKeysSize >= 0) && (liveSessionKeys.size() >= liveSessionKeysSize) ) {
         return true;
      }
      else {
         return false;
      }
   }


   /**
    * Getter for timestamp.
    */
   long getTimestamp() {
      return timestamp;
   }


   /**
    * Getter for liveSessionKeys.
    */
   Set getLiveSessionKeys() {
      return liveSessionKeys;
   }


   /**
    * Returns description of this MsgInLiveSessionKeys.
    */
   public String toString() {
      StringBuffer result = new StringBuffer( "MsgInLiveSessionKeys: " );
      result.append( "timestamp=" ).append( new Date(timestamp) ).append( ", " );
      result.append( "liveSessionKeysSize=" ).append( liveSessionKeysSize );

      return result.toString();
   }


   private final void initFields() {
      timestamp = -1;
      liveSessionKeysSize = -1;
      liveSessionKeys = new TreeSet();
   }


   /**
    * Creates a new, uninitialized MsgInLiveSessionKeys.
    */
   MsgInLiveSessionKeys() {
      super();
      initFields();
   }
}
