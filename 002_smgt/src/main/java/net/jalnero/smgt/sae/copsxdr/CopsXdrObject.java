/*
 * Wraps one COPS object made of a 4-byte header (unsigned 16-bit length, snum, flags) and an XDR
 * payload. The buffer constructor reads the header and moves the source past the padded object.
 * The caller then sets the oid, and getXdrObject picks the XDRObject class from snum and oid and
 * decodes it from the bytes after the header. The XDRObject constructor instead wraps a ready
 * object, and write encodes the held object behind a freshly computed header.
 */
package net.jalnero.smgt.sae.copsxdr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.cops.DecisionData;
import net.jalnero.smgt.sae.xdr.AddressDecisionBlock;
import net.jalnero.smgt.sae.xdr.AddressRequestBlock;
import net.jalnero.smgt.sae.xdr.AddressRequestBlock_1;
import net.jalnero.smgt.sae.xdr.ClassifierListObject;
import net.jalnero.smgt.sae.xdr.ClassifierListObject_1;
import net.jalnero.smgt.sae.xdr.DiscoverDecisionBlock;
import net.jalnero.smgt.sae.xdr.InterfaceObject;
import net.jalnero.smgt.sae.xdr.InterfaceObject_1;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.RateLimitProfileObject;
import net.jalnero.smgt.sae.xdr.RateLimitProfileObject_1;
import net.jalnero.smgt.sae.xdr.RuleFilter;
import net.jalnero.smgt.sae.xdr.RuleFilterAcct;
import net.jalnero.smgt.sae.xdr.RuleForward;
import net.jalnero.smgt.sae.xdr.RuleForwardAcct;
import net.jalnero.smgt.sae.xdr.RuleMarking;
import net.jalnero.smgt.sae.xdr.RuleMarkingAcct;
import net.jalnero.smgt.sae.xdr.RuleNat;
import net.jalnero.smgt.sae.xdr.RuleNatAcct;
import net.jalnero.smgt.sae.xdr.RuleNextHop;
import net.jalnero.smgt.sae.xdr.RuleNextHopAcct;
import net.jalnero.smgt.sae.xdr.RuleNextInterface;
import net.jalnero.smgt.sae.xdr.RuleNextInterfaceAcct;
import net.jalnero.smgt.sae.xdr.RuleRateLimit;
import net.jalnero.smgt.sae.xdr.RuleRateLimitAcct;
import net.jalnero.smgt.sae.xdr.RuleTrafficClass;
import net.jalnero.smgt.sae.xdr.RuleTrafficClassAcct;
import net.jalnero.smgt.sae.xdr.RuleTrafficShaping;
import net.jalnero.smgt.sae.xdr.ServiceSessionData;
import net.jalnero.smgt.sae.xdr.TrafficClassObject;
import net.jalnero.smgt.sae.xdr.TrafficShapeObject;
import net.jalnero.smgt.sae.xdr.UserSessionData;
import net.jalnero.smgt.sae.xdr.XDRInputStream;
import net.jalnero.smgt.sae.xdr.XDRObject;
import net.jalnero.smgt.sae.xdr.XDROutputStream;

public class CopsXdrObject implements DecisionData {

  /**
   * The length field counts these header bytes, so content spans startOffset+4 up to
   * startOffset+length.
   */
  private final static int HEADER_LENGTH = 4;

  public final static int SNUM_PRID = 1;
  public final static int SNUM_XDR_OBJECT = 2;

  private ByteBuffer buffer; //source buffer
  private int startOffset;   //offset of this CopsXDRObject in a buffer
  /**
   * Read as 16 bits without sign; a stored 0x8004 gives 32772.
   */
  private int length;        //unsigned short
  private byte snum;
  private byte flags;
  /**
   * Starts at -1 and changes through setOid only for snum 2, so a PRID keeps -1.
   */
  private int oid;           //Do NOT expect PRIDs to have meaningful oid values

  private XDRObject xdrObject; //encapsulated XDR object


  public void setOid(int value) {
    if (snum == SNUM_XDR_OBJECT)
      oid = value;
  }


  /**
   * Also caches the decoded object in xdrObject, which write reuses. It reads the source buffer,
   * so it applies to objects built from a buffer.
   */
  public XDRObject getXdrObject() {
    if (snum == SNUM_PRID)
      xdrObject = new PolicyRuleId();
    else if (snum == SNUM_XDR_OBJECT) {

      switch(oid) {
      // An oid never set through setOid yields null without decoding anything.
      case -1:
        return null;
      case 1:
        xdrObject = new InterfaceObject_1();
        break;
      case 2:
        xdrObject = new ClassifierListObject_1();
        break;
      case 3:
        xdrObject = new TrafficClassObject();
        break;
      case 4:
        xdrObject = new RateLimitProfileObject_1();
        break;
      case 5:
        xdrObject = new RuleNextInterface();
        break;
      case 6:
        xdrObject = new RuleNextHop();
        break;
      case 7:
        xdrObject = new RuleFilter();
        break;
      case 8:
        xdrObject = new RuleTrafficClass();
        break;
      case 9:
        xdrObject = new RuleRateLimit();
        break;
      case 10:
        xdrObject = new RuleMarking();
        break;
      case 11:
        xdrObject = new RuleNat();
        break;
      case 12:
        xdrObject = new RuleNextInterfaceAcct();
        break;
      case 13:
        xdrObject = new RuleNextHopAcct();
        break;
      case 14:
        xdrObject = new RuleFilterAcct();
        break;
      case 15:
        xdrObject = new RuleTrafficClassAcct();
        break;
      case 16:
        xdrObject = new RuleRateLimitAcct();
        break;
      case 17:
        xdrObject = new RuleMarkingAcct();
        break;
      case 18:
        xdrObject = new RuleNatAcct();
        break;
      case 19:
        xdrObject = new ServiceSessionData();
        break;
      case 20:
        xdrObject = new UserSessionData();
        break;
      case 21:
        xdrObject = new RuleForward();
        break;
      case 22:
        xdrObject = new RuleForwardAcct();
        break;
      case 23:
        xdrObject = new AddressRequestBlock_1();
        break;
      case 24:
        xdrObject = new AddressDecisionBlock();
        break;
      case 25:
        xdrObject = new TrafficShapeObject();
        break;
      case 26:
        xdrObject = new RuleTrafficShaping();
        break;
      case 27:
        xdrObject = new ClassifierListObject();
        break;
      case 28:
        xdrObject = new InterfaceObject();
        break;
      case 29:
        xdrObject = new AddressRequestBlock();
        break;
      case 30:
        xdrObject = new RateLimitProfileObject();
        break;
      case 31:
        xdrObject = new DiscoverDecisionBlock();
        break;
      // Any oid outside -1 and 1 to 31 throws AssertionError, as does an snum other than 1 or 2
      // below.
      default:
        throw new AssertionError(new StringBuffer("Unknown oid=").append(oid)
            .append("in CopsXDRObject.asObject()").toString());
      } //end switch

    } else //invalid snum
      throw new AssertionError(
          new StringBuffer("This CopsXDRObject has an invlaid snum value: ")
          .append(this.toString()).toString());

    // getContentBuffer narrows the duplicate to this object's content before its bytes are copied
    // out for decoding.
    try {
      xdrObject.decode(new XDRInputStream(new ByteArrayInputStream(
          COPSUtil.getBytes(getContentBuffer()))));
    } catch(IOException e) {
      throw new AssertionError(
          new StringBuffer("CopsXDRObject: ")
          .append(this.toString())
          .append("\r\n")
          .append(" IOException thrown while decoding the enclosed XDRObject for the following reason: ")
          .append(e.getMessage()).toString());
    }

    //oids 1 and 23 are decoded into older object types and converted here.
    switch (oid) {
      // Only after decoding are the _1 objects for oids 1 and 23 wrapped in their current types; a
      // PRID has oid -1 and passes through unchanged.
      case 1:
        xdrObject = new InterfaceObject((InterfaceObject_1)xdrObject);
        break;
      case 23:
        xdrObject = new AddressRequestBlock((AddressRequestBlock_1)xdrObject);
        break;
    }

    return xdrObject;
  }

  //Positions the buffer on the content that follows the header
  public ByteBuffer getContentBuffer() {
    // Changes the duplicate's position and limit only, so the source buffer and other objects on
    // the same array keep theirs.
    buffer.position(startOffset + HEADER_LENGTH).limit(startOffset + length);
    return buffer;
  }


  public void write(ByteBuffer target) {
    try {
      // An object built from a buffer is decoded first so there is something to encode.
      if (xdrObject == null)
        this.getXdrObject(); //polymorphic

      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      XDROutputStream xdrOut = new XDROutputStream(bytesOut);
      xdrObject.encode(xdrOut);
      // The stored length is recomputed as payload plus header, so a 12-byte payload writes 16;
      // header and payload are then put in that order, advancing target by length bytes.
      length = xdrOut.size() + HEADER_LENGTH;
      target.putShort((short)length); // position+2
      target.put(snum); //position+1==+3
      target.put(flags); //position+1==+4
      xdrOut.flush();
      target.put(bytesOut.toByteArray()); //position+n
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /*
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer retBuf = new StringBuffer();
    retBuf.append("CopsXDRObject");
    // Objects with snum 2 and no oid set are labelled PRID as well.
    if (snum == CopsXdrObject.SNUM_XDR_OBJECT /*2*/ && oid != -1)
      retBuf.append(new StringBuffer(" oid: ").append(oid).toString());
    else
      retBuf.append(" PRID ");
    if (xdrObject != null) retBuf.append(new StringBuffer(" xdrObject: ").append(xdrObject).toString());
    if (buffer != null) retBuf.append(new StringBuffer(" ByteBuffer: ").append(buffer).toString());
    return retBuf.toString();
  }


  private final void clearOid() {
    this.oid = -1;
  }


  /**
   * Reads the header at the source's position and moves the source past the object, rounded up to
   * a multiple of 4: length 9 adds 3 pad bytes and ends at startOffset+12, while length 12 ends
   * exactly at startOffset+12.
   */
  public CopsXdrObject (ByteBuffer sourceBuffer) {
    this.clearOid();
    //The duplicate shares the source array but keeps its own position and limit.
    buffer = sourceBuffer.duplicate();

    startOffset = buffer.position();
    // Reading through the duplicate leaves the source's position for the explicit step below.
    length = buffer.getShort() & 0x00FFFF;
    snum = buffer.get();
    flags = buffer.get();

    //Move the source past this object, padded to a 4-byte boundary.
    sourceBuffer.position(startOffset + length + (3 - (length - 1) % 4));
  }


  /**
   * Builds an object for writing; the oid stays -1 until setOid, and getContentBuffer needs the
   * source buffer that this form lacks.
   */
  public CopsXdrObject(XDRObject content) {
    this.clearOid();      //Because oid can't be known yet.
    xdrObject = content;
    if (xdrObject instanceof PolicyRuleId)
      snum = SNUM_PRID;
    else
      snum = SNUM_XDR_OBJECT;

    // Objects built here get flags 1; buffer-built objects keep the flags byte they read.
    flags = 1;
  }


}
