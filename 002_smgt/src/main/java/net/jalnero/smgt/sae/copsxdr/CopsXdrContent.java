/*
 * Holds the content of a COPS object as a buffer and hands it out one CopsXdrObject at a time;
 * read must run before nextObject, and write leaves the target untouched.
 */
package net.jalnero.smgt.sae.copsxdr;

import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.cops.NamedClientSI;
import net.jalnero.smgt.sae.cops.transport.ContentObject;
import net.jalnero.smgt.sae.xdr.XDRObject;

// Reader content is kept in a ByteBuffer.  This gets repackaged into
// CopsXdrObjects on demand.  Writing does nothing.
public class CopsXdrContent extends NamedClientSI {
    
  private ByteBuffer buffer;
  
  public CopsXdrObject nextObject() {
    // Each CopsXdrObject moves the buffer past itself; at the limit the buffer is reset to the
    // mark set in read, so the next pass starts over.
    if (buffer.position() < buffer.limit())
      return new CopsXdrObject(buffer);
    else {
      //rewind
      buffer.reset();
      return null;
    }
  }
  
  public ContentObject newInstance() {
    return new CopsXdrContent();
  }
  
  
  public void read(ByteBuffer source) {
    // The mark lets nextObject rewind; the source itself is kept, not copied.
    source.mark();
    buffer = source;
  }

  public void write(ByteBuffer target) {
  }

  /*
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer retVal = new StringBuffer();
    retVal.append("NamedClientSI(");
    CopsXdrObject nextObject;
    if (buffer != null) {
      // The walk ends with that reset, so the buffer is back at its start afterwards.
      while ((nextObject = nextObject()) != null) {
        retVal.append("[");
        XDRObject xdrObj = nextObject.getXdrObject();
        retVal.append(xdrObj == null ? "Omitted content" : xdrObj.toString());
        retVal.append("]");
      }
    } else {
      retVal.append("no content");
    }
    retVal.append(")");
    return retVal.toString();
  }  
}
