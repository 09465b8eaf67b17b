/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

import java.io.ByteArrayInputStream;

/** Reads the content of a received message. */
public class InputDataStreamAdapter extends ByteArrayInputStream {
    InputDataStreamAdapter(byte[] content) {
        super(content);
    }
}
