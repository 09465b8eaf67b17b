/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

import java.nio.charset.StandardCharsets;

/** A complete outgoing XML message made of one string. */
public class StringOutputDataStream extends OutputDataStream {
    public StringOutputDataStream(String content) {
        add(content.getBytes(StandardCharsets.UTF_8));
        setComplete();
    }
}
