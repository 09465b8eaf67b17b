/*
 * Serializes objects in a more compact form: the stream header carries a custom version after the
 * standard magic, and each class descriptor is replaced by a 16-bit id looked up in
 * SerializedClassRegistry. The full descriptor is written only when the class has no registered
 * id.
 */
package net.jalnero.smgt.lib.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamConstants;
import java.io.OutputStream;

import net.jalnero.smgt.lib.logging.LogWriter;

public class OptimizedObjectOutputStream extends ObjectOutputStream {

  //The debug objects
  private static final LogWriter debug = LogWriter.getLogWriter("OptimizedObjectOutputStream", (byte) 8);

  public final static int OPTIMIZED_STREAM_VERSION = 0x800;

  protected void writeStreamHeader() throws IOException {
    //To begin, write out the magic header for java & then the optimized stream version
    if (debug.isActive())
      debug.println("OptimizedObjectOuputStream is writing the stream header");
    writeShort(ObjectStreamConstants.STREAM_MAGIC);
    // Replaces the standard stream version, so a plain ObjectInputStream rejects this stream at
    // its header.
    writeShort(OPTIMIZED_STREAM_VERSION);
  }

  protected void writeClassDescriptor(ObjectStreamClass desc)
    throws IOException
  {
    int classId = SerializedClassRegistry.getInt( desc.getName() );
    if( debug.isActive() )
      debug.println("OptimizedObjectOutputStream is writing the class Descriptor: " + desc.getName() + " ," + classId);

    writeShort( classId );
    // The registry returns -1 for unknown classes. That id is still written first, as 0xFFFF,
    // which marks that a full descriptor follows.
    if ( classId == -1 )
      super.writeClassDescriptor( desc );
  }

  public OptimizedObjectOutputStream()
    throws IOException {
    super();
  }

  public OptimizedObjectOutputStream(OutputStream out)
    throws IOException {
    super(out);
  }

}
