/*
 * Declares how a COPS object exposes its type, subtype, content length and bytes, as streams, an
 * array or NIO buffers.
 */
package net.jalnero.smgt.sae.cops.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * These are the set of semantics for any COPS Object.
 *
 */

public interface COPSObject {
		
	
	public byte getType();
	public byte getSubtype();
	public InputStream getInputStream();
	public OutputStream getOutputStream();
	public byte[] asByteArray();
	public int getContentLength() ;
	/**
	 * Converting to a ContentObject can fail with a COPSTransportException.
	 */
	public ContentObject asObject() throws COPSTransportException ;

        public ByteBuffer asBuffer() ;

        public ByteBuffer getWritableBuffer() ;
}
