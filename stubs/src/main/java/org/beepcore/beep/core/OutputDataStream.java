/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The payload of an outgoing message: MIME entity headers, a blank line, then the content. */
public class OutputDataStream {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private String contentType;
    private boolean complete;

    public OutputDataStream() {
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    void add(byte[] content) {
        data.writeBytes(content);
    }

    public void setComplete() {
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    byte[] getBytes() {
        String headers = contentType == null ? "\r\n" : "Content-Type: " + contentType + "\r\n\r\n";
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.writeBytes(headers.getBytes(StandardCharsets.US_ASCII));
        all.writeBytes(data.toByteArray());
        return all.toByteArray();
    }
}
