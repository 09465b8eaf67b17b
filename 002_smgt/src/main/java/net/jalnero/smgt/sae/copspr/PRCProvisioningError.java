/*
 * Carries a PRC provisioning error as a code and subCode, each 16 bits, in a COPS-PR object with
 * S-Num 5 and S-Type 1. read pulls both shorts from the content buffer, and write produces the
 * whole object, header and body.
 */
package net.jalnero.smgt.sae.copspr;

import java.nio.ByteBuffer;

public class PRCProvisioningError
    implements COPSPRContent
{
    /**
     * Known values for code; the class stores any code it is given without checking it.
     */
    public static final int ER_PRISPACEEXHAUSTED = 1;
    public static final int ER_PRIINSTINVALID = 2;
    public static final int ER_ATTRVALINVALID = 3;
    public static final int ER_ATTRVALSUPLIM = 4;
    public static final int ER_ATTRENUMSUPLIM = 5;
    public static final int ER_ATTRMAXLENEXCEEDED = 6;
    public static final int ER_ATTRREFUNKNOWN = 7;
    public static final int ER_PRINOTIFYONLY = 8;
    public static final int ER_UNKNOWNPRC = 9;
    public static final int ER_TOOFEWATTRS = 10;
    public static final int ER_INVALITATTRTYPE = 11;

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
        return 5;
    }

    public COPSPRContent newInstance()
    {
        return new PRCProvisioningError();
    }

    public void read(ByteBuffer buffer)
    {
        // Both values are signed shorts, so a wire value of 0x8000 comes back from getCode as
        // -32768.
        code = buffer.getShort();
        subCode = buffer.getShort();
    }

    public void write(ByteBuffer buffer)
    {
        // Fixed length 8: the 4-byte header plus two 2-byte fields, which is already 4-byte
        // aligned, so no padding is written.
        buffer.putShort((short)8);
        buffer.put(getType());
        buffer.put(getEncoding());

        buffer.putShort(code);
        buffer.putShort(subCode);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("PRCProvisioningError(S-Num=");
        sb.append(getType()).append(",S-Type=").append(getEncoding());

        sb.append(",code=").append(getCode());
        sb.append(",subCode=").append(getSubCode());

        sb.append(')');
        return sb.toString();
    }

    public PRCProvisioningError()
    {
    }

    /**
     * The cast keeps only the low 16 bits, so 70000 is stored as 4464; subCode stays 0.
     */
    public PRCProvisioningError(int code)
    {
        this.code = (short)code;
    }

    public PRCProvisioningError(int code, int subCode)
    {
        this(code);
        this.subCode = (short)subCode;
    }
}
