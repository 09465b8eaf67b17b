package net.jalnero.smgt.sae.copspr;

import java.nio.ByteBuffer;

/**
 * This class defines a PR Object Content Element type.
 */
public interface COPSPRContent{
		
	public COPSPRContent newInstance();
	
	public byte getType();
	
	/**
	 * Together with the type, this forms COPSPRCodec's lookup key; an encoding of 0 matches any
	 * encoding of that type.
	 */
	public byte getEncoding();
	
	/**
	 * Reads PR data from byte buffer into object data members
	 */
	public void read(ByteBuffer buffer);

	/**
	 * Writes PR data from object data members into byteBuffer
	 */	
	public void write(ByteBuffer buffer);	
}
