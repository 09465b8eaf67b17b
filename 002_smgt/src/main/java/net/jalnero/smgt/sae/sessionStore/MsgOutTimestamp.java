package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Asynchronously writes the session store's timestamp to a {@link ByteBuffer}.
 * <ul>
 *  <li> type <br/>
 *       1 byte integer <br/>
 *       Message type identifier--{@link AbstractMessage#TYPE_TIMESTAMP} .
 *  </li>
 *  <li> sessionStoreVersion <br/>
 *       1 byte integer <br/>
 *       Session store version number.
 *  </li>
 *  <li> timestamp <br/>
 *       8 byte long integer
 *  </li>
 * </ul>
 *
 * @see Message2
 * @see SlaveSession
 */
class MsgOutTimestamp extends BufferedMessageWriter {

   /**
    * = {@value AbstractMessage#TYPE_TIMESTAMP} data field.  -1 if type has already
    * been written to the buffer.
    *
    * @see AbstractMessage
    */
   private byte type;

   /**
    * Major version of session store scheme.  -1 if sessionStoreVersion has already
    * been written to the buffer.
    */
   private byte slaveVersion;

   /** Timestamp.  -1 if timestamp has already been written to the buffer. */
   private long timestamp;


   /**
    * Asynchronously writes pending Message data.  Returns silently without throwing an
    * Exception if data cannot be written fully-- subsequent invocations can write
    * remaining data.
    *
    * @param buf Buffer to which data is written.
    */
   void writeTo( final ByteBuffer buf ) {
      // Message type identifier
      if ( (type >= 0) && buf.hasRemaining() ) {
         buf.put( type );
         type = -1;
      }

      // Session store major [structural] version number
      if ( (type < 0) && (slaveVersion >= 0) && buf.hasRemaining() ) {
         buf.put( slaveVersion );
         slaveVersion = -1;
      }

      // Timestamp
      if ( (slaveVersion < 0) && (timestamp >= 0) && (buf.remaining() >= 8) ) {
         buf.putLong( timestamp );
         timestamp = -1;
      }
   }


    /**
     * {@inheritDoc}
     */
    protected boolean isComplete() {
       if ( timestamp >= 0 ) {
          return false;
       }
       else {
          return true;
       }
   }


   /**
    * Returns description of this MsgOutTimestamp.
    */
   public String toString() {
      StringBuffer result = new StringBuffer( "MsgOutTimestamp: " );
      result.append( "slaveVersion=" ).append( slaveVersion ).append( ", " );
      result.append( "timestamp=" ).append( timestamp ).append( " (" );
      result.append( new Date(timestamp) ).append( ')' );

      return result.toString();
   }


   private final void initFields() {
      type = AbstractMessage.TYPE_TIMESTAMP;
      slaveVersion = AbstractMessage.VERSION;
   }


   /**
    * Convenience constructor.
    */
   MsgOutTimestamp( long timestamp ) {
      initFields();

      this.timestamp = timestamp;
   }

}
