/*
 * Holds a fixed reference to one COPSDecoder, set once at construction.
 */
package net.jalnero.smgt.sae.cops.transport;

final class DecoderRef {
    final COPSDecoder outer;

    DecoderRef(COPSDecoder outer) {
        this.outer = outer;
    }
}
