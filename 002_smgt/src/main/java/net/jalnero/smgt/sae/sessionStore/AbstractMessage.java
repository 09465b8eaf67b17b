package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;

/**
 * Parent of the session store sync/update protocol messages.  Defines message type and
 * size constants.
 */
abstract class AbstractMessage {
   // Message types.  -1 is reserved for byte initialization.
   protected static final byte TYPE_INIT           =  0x32;
   protected static final byte TYPE_TIMESTAMP      =  0x33;
   protected static final byte TYPE_LIVE_KEYS      =  0x34;
   protected static final byte TYPE_SESSION_OPS    =  0x35;
   protected static final byte TYPE_REQ_LIVE_KEYS  =  0x36;

   /** Major session store version number. */
   protected static final int VERSION = 1;

   protected static final int MAX_KEY_SIZE = 256;

   protected static final int MIN_SIZE = 0;

   protected static final int MAX_CONFIG_SIZE = 10000;

   /* Charset for Strings transmitted between the session store and its clients. */
   protected static final String UTF8_CHARSET = "UTF-8";


   protected abstract boolean isComplete();


   /**
    * Copies as many bytes from <code>in</code> to <code>out</code> as both allow.
    */
   protected void transfer( final ByteBuffer in, final ByteBuffer out ) {
      int originalInLimit = in.limit();

      int inRemaining = in.remaining();
      int outRemaining = out.remaining();
      int transferBytes = Math.min( inRemaining, outRemaining );

      in.limit( in.position() + transferBytes );
      out.put( in );
      in.limit( originalInLimit );
   }
}
