/*
 * Encodes the report-type object with C-Num 12 and C-Type 1 as a 16-bit report type followed by
 * two zero bytes, four bytes in all. The RT_ constants give the values 1 to 4. read consumes all
 * four bytes and discards the last pair, so the buffer ends up past this object. write always
 * emits the zero pair.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class ReportType implements ContentObject {
    public static final short RT_SUCCESS = 0x01;
    public static final short RT_FAILURE = 0x02;
    public static final short RT_ACCT = 0x03;
    public static final short RT_FINAL_ACCT = 0x04;
    
    public static final byte CTYPE = 0x01;
    
    private short reportType;

    /**
     * Returned as read or as given. Nothing checks it against the RT_ constants.
     */
    public short getReportType() {return reportType;}
    
    public byte getSubtype() {return CTYPE;}
    
    public byte getType() {return 12;}

    public ContentObject newInstance() {return new ReportType();}
    
    public void read(ByteBuffer bb) {
        this.reportType = bb.getShort();
        
        // read two bytes of useless padding
        bb.getShort();
    }

    public void write(ByteBuffer bb) {
        bb.putShort(this.reportType);
        bb.putShort((short)0);  //  padding
    }
    
    public String toString() {
        return new StringBuffer("ReportType(C-Num=")
            .append(this.getType())
            .append(",C-Type=")
            .append(this.getSubtype())
            .append(",type=")
            .append(this.getReportType())
            .append(')')
            .toString();
    }
    
    // constructors and such
    public ReportType() {}
    
    public ReportType(short type) {
        this.reportType = type;
    }
}
