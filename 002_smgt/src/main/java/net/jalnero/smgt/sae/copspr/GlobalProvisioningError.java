/*
 * Carries a global provisioning error as two 16-bit values, code and subCode, in a COPS-PR object
 * with S-Num 4 and S-Type 1. read takes the two shorts from the content buffer, and write emits a
 * complete object, header included.
 */
package net.jalnero.smgt.sae.copspr;

import java.nio.ByteBuffer;

public class GlobalProvisioningError
    implements COPSPRContent
{
    /**
     * Known values for code; nothing in this class checks code against them.
     */
    public static final int ER_MEMLOW = 1;
    public static final int ER_MEMEXHAUSTED = 2;
    public static final int ER_UNKNOWNASN1TAG = 3;
    public static final int ER_MAXMSGSIZEEXCEEDED = 4;
    public static final int ER_UNKNOWNERROR = 5;
    public static final int ER_MAXREQOPEN = 6;
    public static final int ER_INVALIDASN1LEN = 7;
    public static final int ER_INVALIDOBJPAD = 8;
    public static final int ER_UNKNOWNPIBDATA = 9;
    public static final int ER_UNKNOWNOBJECT = 10;
    public static final int ER_MALFORMEDDEC = 11;

    private short code;
    private short subCode;

    //------------------------------------------------------------------------
    // COPSPRContent Interface
    //------------------------------------------------------------------------

    public int getCode()
    {
        return code;
    }

    public int getSubCode()
    {
        return subCode;
    }

    public byte getEncoding()
    {
        return 1;
    }

    public byte getType()
    {
        return 4;
    }

    public COPSPRContent newInstance()
    {
        return new GlobalProvisioningError();
    }

    public void read(ByteBuffer buffer)
    {
        // Shorts are read in the buffer's byte order; getCode widens with sign, so a wire value of
        // 0xFFFF reads back as -1.
        code = buffer.getShort();
        subCode = buffer.getShort();
    }

    public void write(ByteBuffer buffer)
    {
        // The length is fixed at 8: 4 header bytes plus two shorts, already a multiple of 4, so no
        // padding follows.
        buffer.putShort((short)8);
        buffer.put(getType());
        buffer.put(getEncoding());

        buffer.putShort(code);
        buffer.putShort(subCode);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("GlobalProvisioningError(S-Num=");
        sb.append(getType()).append(",S-Type=").append(getEncoding());

        sb.append(",code=").append(getCode());
        sb.append(",subCode=").append(getSubCode());

        sb.append(')');
        return sb.toString();
    }

    public GlobalProvisioningError()
    {
    }

    /**
     * Only the low 16 bits are kept, so 65537 becomes 1; subCode stays 0.
     */
    public GlobalProvisioningError(int code)
    {
        this.code = (short)code;
    }

    public GlobalProvisioningError(int code, int subCode)
    {
        this(code);
        this.subCode = (short)subCode;
    }
}
