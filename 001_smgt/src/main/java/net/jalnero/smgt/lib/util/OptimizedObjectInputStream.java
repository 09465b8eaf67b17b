package net.jalnero.smgt.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Provides an optimized stream format for transmitting objects.  Note that
 * the resulting stream is not compatible with a normal java stream.  Instead,
 * an optimized byte stream is read which uses numbers rather than class
 * names to represent the transmitted objects.
 */
public class OptimizedObjectInputStream extends ObjectInputStream {

    private static final LogWriter debug = LogWriter.getLogWriter(
        "OptimizedObjectInputStream", (byte) 8);

    private int versionNum;


    /**
     * Read the header that is common to both Optimized and Default
     * (java.Serializable) streams.  Both need the standard stream magic
     * and one of the two accepted version numbers.
     */
    protected void readStreamHeader()
        throws IOException, StreamCorruptedException {
        short optimizedStreamTag = super.readShort();
        this.versionNum = super.readShort();

        // Both optimized streams and default serialized streams need to have
        // the stream magic 0xACED
        if (optimizedStreamTag != -21267) {
            throw new StreamCorruptedException("invalid stream header");
        }

        // The version number needs to be one of two:
        // 5 (default serialization) or 2048 (optimized)
        if ((versionNum != 5)
            && (versionNum != 2048)) {
            throw new StreamCorruptedException("invalid stream header");
        }

        if (debug.isActive()) {
            debug.println("OptimizedObjectInputStream is reading the stream header: " + versionNum);
        }
    }


    /**
     * Reads the class descriptor; for optimized streams the class is
     * identified by a short id looked up in the SerializedClassRegistry.
     *
     * @return a java.io.ObjectStreamClass describing the class.
     *
     * @throws ClassNotFoundException if the registered class cannot be loaded
     * @throws IOException if there is a problem reading from the underlying
     *      stream
     */
    protected ObjectStreamClass readClassDescriptor() throws ClassNotFoundException, IOException {

        ObjectStreamClass result = null;

        if (this.debug.isActive()) {
            this.debug.println( "OptimizedObjectInputStream is reading the class descriptor: "
                    + this.versionNum);
        }

        if (versionNum == 2048) {
            // Get the ID from the next short (2 bytes)
            short classID = super.readShort();

            // Get class name from that ID
            String className =
                SerializedClassRegistry.getName(classID);

            // If no class name found return default impl
            if (className == null) {
                if (this.debug.isActive()) {
                    debug.println("Class not found - using default implementation: ");
                }

                result = super.readClassDescriptor();
            }
            else {
                // Debug print the found class name
                if (debug.isActive()) {
                    debug.println("Class was found in registry: " + className);
                }
                // Get the classDescriptor that corresponds to the given
                // className.
                Class clz = Class.forName(className);
                result = ObjectStreamClass.lookup(clz);
            }
        }
        else {
            if (this.debug.isActive()) {
                debug.println("Version Num matches default - use default implementation");
            }

            result = super.readClassDescriptor();
        }

        return result;
    }


    /**
     * Creates a new <code>ObjectInputStream</code> without an underlying
     * stream.
     *
     * @throws IOException
	 *              see <code>ObjectInputStream</code>
     */
    public OptimizedObjectInputStream() throws IOException {
        super();
    }


    /**
     * Constructor Description:  See <code>ObjectInputStream</code>.
     *
     * @param inStream the InputStream to read objects off of
     */
    public OptimizedObjectInputStream(InputStream inStream)
        throws IOException
    {
        super(inStream);
    }


}
