package net.jalnero.smgt.sae.cops.transport;

import java.nio.ByteBuffer;

/**
 * The class defines a COPS object that can be transmitted and read from COPS
 * stream.
 * 
 */
public interface ContentObject {

    public byte getType();

    public byte getSubtype();

    public void read(ByteBuffer buffer) ;

    public void write(ByteBuffer buffer);
    
    /**
     * COPSPRCodec's copy shares its template map with the original.
     */
    public ContentObject newInstance();

}
