package net.jalnero.smgt.sae.copspr;

import java.nio.ByteBuffer;

import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.DecisionData;

/**
 * Wraps one COPS-PR object. The buffer constructor parses the header and leaves content null until
 * asObject is called. The content constructor has no buffer or codec, so only write and toString
 * work on it.
 */
public class COPSPRObject
    implements DecisionData
{
    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------

    /**
     * The length of the COPS-PR object header (contentLength + S-Num + S-Type).
     */
    private static final int HEADER_LENGTH = 4;

    //------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------

    private ByteBuffer buffer;
    private int offset; // the offset of the object in the buffer
    private int contentLength;
    private byte type;
    private byte encoding;
    private COPSPRCodec codec;
    private COPSPRContent content;

    //------------------------------------------------------------------------
    // DecisionData Interface
    //------------------------------------------------------------------------

    /**
     * Returns the value of the S-Num field of the COPS-PR object.
     *
     * @return the value of the S-Num field.
     */
    public final byte getType()
    {
        return type;
    }

    /**
     * Returns the value of the S-Type field of the COPS-PR object.
     *
     * @return the value of the S-Type field.
     */
    public final byte getEncoding()
    {
        return encoding;
    }

    /**
     * Returns an object of type COPSPRContent representing an instance of the
     * appropriate type. Throws an AssertionError if the codec has no template
     * for the object.
     *
     * @return an object representing an instance of the appropriate type.
     */
    public COPSPRContent asObject()
    {
        COPSPRContent template = codec.lookupTemplate(type, encoding);

        if (template == null)
            throw new AssertionError(
                    "No template was found for " + type + '.' + encoding +
                    " in COPS-PR Codec.");

        // Each call builds a new instance and replaces the stored content. asBuffer resets the
        // position, so repeated calls decode from the start of the content again.
        content = template.newInstance();
        content.read(asBuffer());

        return content;
    }

    /**
     * Returns a duplicate of the parent buffer, positioned on the content
     * of the object.
     *
     * @return a ByteBuffer positioned on the object's content.
     */
    public ByteBuffer asBuffer()
    {
        // This moves the shared duplicate itself, so any earlier reader's progress is lost.
        // contentLength includes the 4-byte header. For example, offset 8 and length 12 give
        // position 12 and limit 20: 8 content bytes.
        buffer.position(offset + HEADER_LENGTH).limit(offset + contentLength);
        return buffer;
    }

    /**
     * Returns a byte array that contains a copy of the object's content.
     *
     * @return a byte array containing the object's content.
     */
    public byte[] asByteArray()
    {
        return COPSUtil.getBytes(asBuffer());
    }

    /**
     * Returns the content length of the COPS-PR object.
     *
     * @return the length of the COPS-PR object.
     */
    public int getContentLength()
    {
        return contentLength;
    }

    /**
     * Writes the content of this PRData into the specified buffer. This calls
     * write on an underlying COPSPRContent object.
     *
     * @param buffer the Buffer to write the PR data to.
     */
    public void write(ByteBuffer buffer)
    {
        if (content == null)
            throw new IllegalStateException("No content is attached to the current COPSPRObject.");

        content.write(buffer);
    }

    /**
     * Returns a String representation of this PRData object.
     *
     * @return a string representation of this PRData object.
     */
    public String toString()
    {
        if (content == null)
            return "no content";
        else
            return content.toString();
    }

    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    /**
     * Constructor to create a COPSPRObject from a buffer.
     *
     * @param buffer the buffer containing the PR Data.
     * @param codec the COPSPRCodec that will be used to lookup templates.
     */
    public COPSPRObject(ByteBuffer buffer, COPSPRCodec codec)
    {
        // Work on a duplicate so that reading the header and later asBuffer calls do not move the
        // caller's cursor. The bytes themselves are shared.
        this.buffer = buffer.duplicate();
        this.offset = this.buffer.position();

        // Mask so the 16-bit length is read unsigned, in the range 0 to 65535.
        this.contentLength = this.buffer.getShort() & 0xffff;
        this.type = this.buffer.get();
        this.encoding = this.buffer.get();

        // The length must cover at least the header and fit in the bytes up to the limit. After
        // this check the caller's buffer is moved past the object and its padding. For example,
        // length 13 skips 3 pad bytes and length 12 skips none.
        if (contentLength < HEADER_LENGTH ||
                contentLength > this.buffer.limit() - offset)
            throw new IllegalArgumentException(
                    "Invalid COPS-PR object length " + contentLength + '.');

        // move the original buffer's cursor to the position of the next object,
        // using the number of padding bytes
        buffer.position(offset + contentLength + (3 - (contentLength - 1) % 4));

        this.codec = codec;
    }

    /**
     * Used for outgoing objects. asObject and asBuffer would fail here, since buffer and codec
     * stay null.
     */
    public COPSPRObject(COPSPRContent content)
    {
        this.content = content;
    }
}
