/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.transport.tcp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.Session;

/** A BEEP session over one TCP connection (RFC 3081). */
public class TCPSession extends Session {
    private final Socket socket;

    private TCPSession(Socket socket, ProfileRegistry registry, boolean initiator) throws BEEPException {
        super(registry, initiator);
        this.socket = socket;
        try {
            start(new BufferedInputStream(socket.getInputStream()), new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
            throw new BEEPException(e);
        }
    }

    /** The session of the side that accepted the connection. */
    public static TCPSession createListener(Socket socket, ProfileRegistry registry) throws BEEPException {
        return new TCPSession(socket, registry, false);
    }

    /** The session of the side that opened the connection. */
    public static TCPSession createInitiator(Socket socket, ProfileRegistry registry) throws BEEPException {
        return new TCPSession(socket, registry, true);
    }

    public Socket getSocket() {
        return socket;
    }

    protected void closeTransport() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
