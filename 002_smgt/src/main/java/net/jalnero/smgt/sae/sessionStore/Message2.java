package net.jalnero.smgt.sae.sessionStore;

import java.nio.ByteBuffer;

/** Base of the messages that are created from a type byte read from a
* buffer and then decoded from it.
* 
*/
abstract class Message2 extends AbstractMessage {

  /**
   * Consumes the type byte even when it is unknown. The returned message still has to decode the
   * rest of the buffer.
   */
  static Message2 create(ByteBuffer in, StoreConfig config) {
    byte messageType = in.get();
    switch (messageType) {
    case TYPE_INIT:
      return new MsgInInit();
    case TYPE_TIMESTAMP: 
      return new MsgInTimestamp();
    case TYPE_LIVE_KEYS: 
      return new MsgInLiveSessionKeys();
    case TYPE_SESSION_OPS: 
      // Op messages are bounded by the configured max session data bytes.
      return new MsgInOps(config.getMaxSessionDataBytes());
    case TYPE_REQ_LIVE_KEYS: 
      return new MsgInReqLiveSessionKeys();
    default:
      throw new IllegalArgumentException("Unrecognized message type: "+
                                         messageType);
    }
  }

  abstract void decode(ByteBuffer in);

}
