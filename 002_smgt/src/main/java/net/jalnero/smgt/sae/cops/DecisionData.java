/*
 * Each decision entry appends its own encoding to the container's buffer.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

public interface DecisionData {
    void write(ByteBuffer buffer);
}
