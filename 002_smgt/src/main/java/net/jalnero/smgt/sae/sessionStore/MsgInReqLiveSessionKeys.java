package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;

/**
 * Reads a request for live session keys.  The message has no body.
 */
class MsgInReqLiveSessionKeys extends Message2 {


   void decode( ByteBuffer buf ) {
       // Nothing to read.
   }


   protected boolean isComplete() {
      return true;
   }


   /**
    * Returns description of this MsgInReqLiveSessionKeys.
    */
   public String toString() {
      return "MsgInReqLiveSessionKeys";
   }
}
