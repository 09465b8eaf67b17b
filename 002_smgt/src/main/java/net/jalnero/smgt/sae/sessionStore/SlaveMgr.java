package net.jalnero.smgt.sae.sessionStore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * A Slave Manager listens for connections from remote stores at the store
 * server address and starts a {@link SlaveSession} for each accepted one.
 * 
 */
class SlaveMgr extends Thread {

  // <Class>
  private static LogWriter errorLog, warnLog, debugLog;
  // </Class>

  // <inst>
  private ServerSocketChannel serverChannel;
  private boolean closed;
  // </inst>


  // **** public interface to implement

  public void run() {

    // The loop ends once close() closes the server channel; the blocked accept then throws and the
    // thread exits.
    while (serverChannel.isOpen()) {
      try { 
        SocketChannel channel = serverChannel.accept(); 
        if (debugLog.isActive()) debugLog.println("Accepted connection.");
        // Accept can return null only on a non-blocking channel; null is skipped.
        if (channel != null) {
          // Synchronized against close(): once the server channel is closed,
          // no more slave sessions are started.
          synchronized (this) {
            if (serverChannel.isOpen()) {
              warnLog.println("Accepted connection from "
                           +channel.socket().getRemoteSocketAddress());
              // The session is not kept here, so close() does not reach sessions already started.
              new SlaveSession(channel);
            } else {
              channel.close();
            }
          }
        }
      } catch (IOException e) { 
        // Accept failures after close are expected and are not logged.
        if (serverChannel.isOpen())
          errorLog.println("Ignored failure to accept connection and create "+
                           "slave: "+e);
      }
    }
    warnLog.println("Closed.");
  }


  // **** internal interface to implement

  synchronized void close() {
    if (closed) return;
    closed = true;
    if (debugLog.isActive()) debugLog.println("Closing.");
    // Closing the channel also wakes the accept blocked in run.
    try { serverChannel.close(); } catch (IOException e) { 
      errorLog.println("Ignored failure to close slave manager's server sockect "+
                       "channel: "+e); }
    if (debugLog.isActive()) debugLog.println("Closed.");
  }

  // **** init

  private final void initState() { 
    closed = false;
  }

  /**
  * @throws IOException if server socket fails to open
  */
  SlaveMgr() throws IOException {
    super(SessionStoreFactory.threadGroup, "SlaveMgr");
    initState();
    setDaemon(true);
    if (debugLog.isActive()) debugLog.println("Instantiating SlaveMgr.");
    // Open server socket for connections from remote stores
    this.serverChannel = ServerSocketChannel.open();
    ServerSocket serverSocket = serverChannel.socket();
    // Port/IP to listen at for remote store connections.
    InetSocketAddress address = StoreConfig.getStoreServerAddress();
    // A bind failure throws from the constructor, so the thread is never started.
    try { serverSocket.bind(address); } catch (IOException e) {
      try { serverChannel.close(); } catch (IOException ce) { }
      throw e; }
    if (warnLog.isActive()) warnLog.println("Accepting connections at "+address+'.');
    // Started only after the bind, so run always sees a bound channel.
    start();
  }


  static {
    errorLog = LogWriter.getLogWriter("SlaveMgr", (byte) 50);
    warnLog = LogWriter.getLogWriter("SlaveMgr", (byte) 20);
    debugLog = LogWriter.getLogWriter("SlaveMgr", (byte) 10);
  }

}
