/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** The payload of a received message, its MIME entity headers taken off. */
public class InputDataStream {
    private final byte[] content;

    InputDataStream(byte[] payload) {
        int start = 0;
        if (payload.length >= 2 && payload[0] == '\r' && payload[1] == '\n') {
            start = 2;
        } else {
            for (int i = 0; i + 3 < payload.length; i++) {
                if (payload[i] == '\r' && payload[i + 1] == '\n' && payload[i + 2] == '\r' && payload[i + 3] == '\n') {
                    start = i + 4;
                    break;
                }
            }
        }
        content = java.util.Arrays.copyOfRange(payload, start, payload.length);
    }

    /** Messages are handed on once all their frames have arrived. */
    public boolean isComplete() {
        return true;
    }

    public InputDataStreamAdapter getInputStream() {
        return new InputDataStreamAdapter(content);
    }
}
