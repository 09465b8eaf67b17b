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
    case 50:
      return new MsgInInit();
    case 51: 
      return new MsgInTimestamp();
    case 52: 
      return new MsgInLiveSessionKeys();
    case 53: 
      // Op messages are bounded by the configured max session data bytes.
      return new MsgInOps(config.getMaxSessionDataBytes());
    case 54: 
      return new MsgInReqLiveSessionKeys();
    default:
      throw new IllegalArgumentException("Unrecognized message type: "+
                                         messageType);
    }
  }

  abstract void decode(ByteBuffer in);

}
