package net.jalnero.smgt.sae.sessionStore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Asynchronously writes multiple {@link StoreOp}s to a {@link ByteBuffer}.
 */
class MsgOutPostUpdateOps extends BufferedMessageWriter {
   static private LogWriter infoLog  = LogWriter.getLogWriter(
                                          "MsgOutPostUpdateOps", (byte) 20 );

   static private LogWriter debugLog = LogWriter.getLogWriter(
                                          "MsgOutPostUpdateOps", (byte) 10 );

   static private LogWriter traceLog =  LogWriter.getLogWriter(
                                          "MsgOutPostUpdateOps", (byte) 8 );

   /**
    * = {@value AbstractMessage#TYPE_SESSION_OPS} data type flag field.  -1 if type has
    * already been written to the buffer.
    *
    * @see AbstractMessage
    */
   private byte header;

   /**
    * Number of {@link StoreOp}s represented by this Msg.  -1 if numOps has
    * already been written to the buffer.
    */
   private int numOps;

   /** {@link StoreOp}s */
   private LinkedList ops;

   /** Number of bytes in {@link #ops}. */
   private int remainingBytes;


   /**
    * Asynchronously writes pending Message data.  Returns silently without throwing an
    * Exception if data cannot be written fully--subsequent invocations can write
    * remaining data.
    *
    * @param buf Buffer to which data will be written.
    */
   void writeTo( ByteBuffer buf )    throws IOException {
      // Type flag
      if ( (header >= 0) && buf.hasRemaining() ) {
         buf.put( header );
         header = -1;
      }

      // # operations
      if ( (header < 0) && (numOps >= 0) && (buf.remaining() >= 4) ) {
         buf.putInt( numOps );
         numOps = -1;
      }

      // Operation data
      while ( (numOps < 0) && (ops.size() > 0) ) {
         StoreOp nextOp = (StoreOp) ops.getFirst();

         if ( nextOp.getSize() > buf.remaining() ) {
            break;
         }

         nextOp.writeTo( buf );
         ops.removeFirst();
         remainingBytes -= nextOp.getSize();
      }
   }


   /**
    * Reports whether or not all data have been written.
    */
   protected boolean isComplete() {
      boolean complete = false;

      if ( ops.size() == 0 ) {
         complete = true;
      }

      return complete;
   }


   /**
    * Getter for remainingBytes.
    */
   int getRemainingBytes() {
      return remainingBytes;
   }


   /**
    * Returns description of this MsgOutPostUpdateOps.  For debugging and LogWriter.
    */
   public String toString() {
      StringBuffer result = new StringBuffer("MsgOutPostUpdateOps: ");
      result.append("ops.size()="       ).append( ops.size()        ).append(", ");
      result.append("numOps="           ).append( numOps            ).append(", ");
      result.append("remainingBytes="   ).append( remainingBytes     );

      return result.toString();
   }


   private final void initType() {
      header = AbstractMessage.TYPE_SESSION_OPS;
   }


   /**
    * Convenience constructor.
    */
   MsgOutPostUpdateOps( final LinkedList ops, final int remainingBytes ) {
      initType();

      this.ops = ops;
      this.numOps = ops.size();
      this.remainingBytes = remainingBytes;
   }
}
