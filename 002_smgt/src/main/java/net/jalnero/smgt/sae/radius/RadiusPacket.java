package net.jalnero.smgt.sae.radius;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.plugin.RksTrackingPluginEvent;
import net.jalnero.smgt.sae.util.ByteUtils;

/**
 *  RADIUS packet.
 */
public class RadiusPacket implements Cloneable {
    private static LogWriter errorLog = LogWriter.getLogWriter("RadiusPacket", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("RadiusPacket", (byte) 10);

    public static final byte ACCESS_REQUEST = 1;
    public static final byte ACCESS_ACCEPT = 2;
    public static final byte ACCESS_REJECT = 3;
    public static final byte ACCOUNTING_REQUEST = 4;
    public static final byte ACCOUNTING_RESPONSE = 5;
    public static final byte ACCESS_CHALLENGE = 11;

    public static final byte ACCT_STATUS_TYPE = 40;
    public static final byte ACCT_DELAY_TIME = 41;
    public static final byte ACCT_INPUT_OCTETS = 42;
    public static final byte ACCT_OUTPUT_OCTETS = 43;
    public static final byte ACCT_SESSION_ID = 44;
    public static final byte ACCT_AUTHENTIC = 45;

    public static final int HEADER_LENGTH = 20;
    private static final int MAX_BUFFER_SIZE = 2048;
    private static final int MAX_ATTRIBUTES = 120;

    public static final byte[] DEFAULT_AUTHENTICATOR = new byte[16];
    private static int saltCounter = 0;

    private byte[] buffer;
    private int attributeCount;
    private int[] attributeOffsets;
    private byte[] attributeTypes;
    private int bufferCapacity;
    private int dataLength;
    private int packetLength;
    private InetAddress remoteAddress;
    private RadiusPeer session;
    private int packetId;
    private byte[] passwordBytes;  // password pending encryption
    private int passwordIndex;
    private byte[] chapBytes;
    private int chapIndex;

    Map attributeMap;
    Map vendorAttributeMap;
    private List vendorAttributeList;
    private RksTrackingPluginEvent event;

    public final void setSession(RadiusPeer session) {
        this.session = session;
    }

    public RadiusPeer getSession() {
        return session;
    }

    public final void setRemoteAddress(InetAddress remoteaddress) {
        this.remoteAddress = remoteaddress;
    }

    public final InetAddress getRemoteAddress() {
        return remoteAddress;
    }

    public final int getPacketId() {
        return packetId;
    }

    public final void setPacketId(int packetid) {
        packetId = packetid;
    }

    public final byte getCode() {
        if (bufferCapacity < 1) {
            return 0;
        }
        return buffer[0];
    }

    public final void setIdentifier(byte b) {
        buffer[1] = b;
    }

    public final byte getIdentifier() {
        return buffer[1];
    }

    public void setEvent(RksTrackingPluginEvent theEvent) {
        this.event = theEvent;
    }

    String getNoAckLogMessage() {
        if (this.event == null) {
            return null;
        }
        else {
            return this.event.getNoAckLogMsg();
        }
    }
    
    // Method returns an byte array of attributeTypes,
    // the first index object in the array is skipped(for index it start with 1) 
    public byte[] getAttributeTypes(){
        if (attributeCount == 0){
            return null;
        }
        byte[] returnArray = new byte[attributeCount];
        for (int i = 1; i <= attributeCount ; i++){
            returnArray[i-1] = attributeTypes[i];    
        }
        return returnArray;
    }
    
    public final void parse(byte[] abyte1) throws BufferException {
        attributeCount = 0;
        buffer = abyte1;
        bufferCapacity = abyte1.length;
        if (abyte1.length < HEADER_LENGTH) {
            throw new BufferException("packet shorter than header length " + abyte1.length + " : " + HEADER_LENGTH);
        }
        char c;
        c = (char) ((0xff & buffer[2]) << 8 | 0xff & buffer[3]);
        dataLength = c - 20;
        if (dataLength < 0) {
            throw new BufferException("stored packet length shorter than header length " + (int) c + " : " + 20);
        }
        if (dataLength + 20 > buffer.length) {
            throw new BufferException("stored packet length too long for bytebuffer " + dataLength + " : " + 20);
        }
        int end = dataLength + HEADER_LENGTH;
        int i = 0;
        for (int j = HEADER_LENGTH; j < end; j++) {
            if (attributeCount + 1 >= MAX_ATTRIBUTES) {
                throw new BufferException("Too many attributes in RadiusPacket, limit is " + (MAX_ATTRIBUTES - 1));
            }
            if (j + 1 >= end) {
                throw new BufferException("Truncated attribute found in RadiusPacket at index " + j);
            }
            attributeCount++;
            attributeOffsets[attributeCount] = j;
            attributeTypes[attributeCount] = buffer[j];
            i = 0xff & buffer[j + 1];
            if (i == 0) {
                throw new BufferException("Null Length Attribute found in RadiusPacket");
            }
            if (i < 2 || j + i > end) {
                throw new BufferException("Invalid attribute length " + i + " found in RadiusPacket at index " + j);
            }
            j += i - 1;
        }
        collectVendorAttributes();
    }

    public final byte[] getBytes() {
        return buffer;
    }

    public final int getLength() {
        return dataLength + 20;
    }

    public final boolean send(InetAddress inetaddress, int i) {
        DatagramSocket datagramsocket = null;
        try {
            datagramsocket = new DatagramSocket();
            updateLength();
            DatagramPacket datagrampacket = new DatagramPacket(buffer, packetLength, inetaddress, i);
            datagramsocket.send(datagrampacket);
            return true;
        }
        catch (SocketException _ex) {
            return false;
        }
        catch (IOException ioexception) {
            return false;
        }
        finally {
            if (datagramsocket != null) {
                datagramsocket.close();
            }
        }
    }
    
    public final boolean verifyAuthenticator(RadiusPeer peer,RadiusPacket coaPacket){
        return RadiusUtils.verifyAuthenticator(buffer,peer.getSecret(),coaPacket.getBytes());
    }
    
    public final boolean send(DatagramSocket datagramsocket, InetAddress inetaddress, int i) throws IOException {
        updateLength();
        DatagramPacket datagrampacket = new DatagramPacket(buffer, packetLength, inetaddress, i);
        datagramsocket.send(datagrampacket);
        return true;
    }

    /**
     * Send out radius UDP packet with data attached
     * @return true : successful
     * @throws IOException
     */
    public final boolean sendWithData(DatagramSocket datagramsocket, InetAddress inetaddress, int i, byte[] abyte1)
            throws IOException {
        updateLength();
        RadiusUtils.setAuthenticator(buffer, dataLength + HEADER_LENGTH, abyte1, new String(abyte1).length());
        DatagramPacket datagrampacket = new DatagramPacket(buffer, dataLength + HEADER_LENGTH, inetaddress, i);
        datagramsocket.send(datagrampacket);
        return true;
    }

    public final void appendBytes(byte[] abyte1) {
        updateLength();
        RadiusUtils.setAuthenticator(buffer, dataLength + HEADER_LENGTH, abyte1, new String(abyte1).length());
    }

    public final void addIntAttribute(long l, byte byte0) {
        ensureCapacity(6);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = byte0;
        buffer[i + 1] = 6;
        RadiusUtils.writeUInt32(buffer, i + 2, l);
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = byte0;
        dataLength += 6;
        attributeCount++;
    }

    public final void addByteAttribute(byte byte1, byte byte0) {
        ensureCapacity(6);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = byte0;
        buffer[i + 1] = 6;
        buffer[i + 2] = 0;
        buffer[i + 3] = 0;
        buffer[i + 4] = 0;
        buffer[i + 5] = byte1;
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = byte0;
        dataLength += 6;
        attributeCount++;
    }

    public final void addDateAttribute(Date date, byte byte0) {
        if (date == null) {
            return;
        }
        long l = date.getTime() / 1000;
        ensureCapacity(6);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = byte0;
        buffer[i + 1] = 6;
        RadiusUtils.writeUInt32(buffer, i + 2, l);
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = byte0;
        dataLength += 6;
        attributeCount++;
    }

    public final void addPasswordAttribute(String s) {
        if (s == null) {
            return;
        }
        int i = 0;
        int j = (s.length() - 1) / 16 + 1;
        i = j * 16 + 2;
        ensureCapacity(i);
        int k = dataLength + HEADER_LENGTH;
        buffer[k] = 2;
        attributeOffsets[attributeCount + 1] = k;
        attributeTypes[attributeCount + 1] = 2;
        buffer[k + 1] = (byte) i;
        passwordIndex = k;
        passwordBytes = s.getBytes();
        dataLength += i;
        attributeCount++;
    }

    public final void setUserPassword(String s) { addPasswordAttribute(s); }

    public final void setChapPassword(String s) { addChapPassword(s); }

    public final void addChapPassword(String s) {
        if (s == null) {
            return;
        }
        int i = 19;
        ensureCapacity(i);
        int j = dataLength + HEADER_LENGTH;
        buffer[j] = 3;
        attributeOffsets[attributeCount + 1] = j;
        attributeTypes[attributeCount + 1] = 3;
        buffer[j + 1] = 19;
        chapIndex = j;
        chapBytes = s.getBytes();
        dataLength += i;
        attributeCount++;
    }

    /**
     * Encrypt pre-inserted pasword with secret
     * @see #addPasswordAttribute(String)
     */
    public void encryptPassword(byte secret[]) throws NullPointerException {

        if (chapBytes != null) {
            byte[] salt = null;
            try {
                salt = getBytesAttribute((byte) 60);
            }
            catch (RadiusException _ex) {
            }

            RadiusUtils.writeMessageHash(chapBytes, chapIndex + 2, buffer, buffer[1], salt);
        }
        else {
            if (passwordBytes != null) {
                RadiusUtils.encryptPassword(passwordBytes, passwordIndex + 2, buffer, secret);
            }

            if (secret == null) {
                System.err.println("ERROR: cryptPasswd: no secret specified");
                throw new NullPointerException("no secret given");
            }
        }
    }

    public final void addStringAttribute(String s, byte byte0) {
        if (s == null) {
            return;
        }
        else {
            addAttribute(s.getBytes(), byte0);
            return;
        }
    }

    public final void addAttribute(String s, byte byte0) { addStringAttribute(s, byte0); }

    public final void addAttribute(byte[] abyte1, byte byte0) {
        if (abyte1 == null) {
            return;
        }

        // Attribute value in RADIUS is limited into one byte
        // Leave 2 bytes for type/length indicator
        // 255 = the byte range of radius length definition
        if (abyte1.length > (255 - 2)) {
            errorLog.println("Failed to append attribute " + byte0 + " since" + " it exceed the radius length limitation "
                    + (255 - 2));
            return;
        }

        ensureCapacity(abyte1.length + 2);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = byte0;
        buffer[i + 1] = (byte) (abyte1.length + 2);
        System.arraycopy(abyte1, 0, buffer, i + 2, abyte1.length);

        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = byte0;
        dataLength += 2 + abyte1.length;
        attributeCount++;
    }

    public final void addIpAttribute(byte byte4, byte byte3, byte byte2, byte byte1,
            byte byte0) {
        ensureCapacity(6);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = byte0;
        buffer[i + 1] = 6;
        buffer[i + 2] = byte4;
        buffer[i + 3] = byte3;
        buffer[i + 4] = byte2;
        buffer[i + 5] = byte1;
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = byte0;
        dataLength += 6;
        attributeCount++;
    }

    public final void addRawAttribute(byte[] abyte1) {
        ensureCapacity((int) abyte1[1]);
        int i = dataLength + HEADER_LENGTH;
        System.arraycopy(abyte1, 0, buffer, i, abyte1.length);

        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = buffer[i];
        dataLength += abyte1[1];
        attributeCount++;
    }

    public final String dumpHeader() {
        StringBuffer stringbuffer = new StringBuffer(512);
        for (int i = 0; i < HEADER_LENGTH; i++) {
            stringbuffer.append(i);
            stringbuffer.append(": ");
            stringbuffer.append(buffer[i] & 0xff);
            stringbuffer.append("\n");
        }

        return stringbuffer.toString();
    }

    public final String dumpAttributes() {
        StringBuffer stringbuffer = new StringBuffer(attributeCount * 20);
        for (int i = 1; i <= attributeCount; i++) {

            stringbuffer.append("Attribute [" + i + "] Type ");
            stringbuffer.append(attributeTypes[i]);

            stringbuffer.append(" Index: " + attributeOffsets[i]);

            byte byte0 = buffer[attributeOffsets[i] + 1];
            stringbuffer.append(" Length: " + byte0);
            stringbuffer.append(" Data:\n");
            for (int j = 0; j < byte0 - 2; j++) {
                stringbuffer.append("  ");
                byte byte1 = buffer[attributeOffsets[i] + 2 + j];
                stringbuffer.append(byte1);
                stringbuffer.append(" ");
                stringbuffer.append((char) byte1);
            }

            stringbuffer.append("\n");
        }

        return stringbuffer.toString();
    }

    public final byte getByteAttribute(byte byte0)
            throws RadiusException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == byte0) {
                return buffer[attributeOffsets[i] + 5];
            }
        }

        throw new RadiusException("Attribute ID:" + byte0 + " not found");
    }

    public final String getIpAddressString(byte byte0)
            throws RadiusException, BufferException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == byte0) {
                return new String((buffer[attributeOffsets[i] + 2] & 0xff) + "." + (buffer[attributeOffsets[i] + 3] & 0xff) + "."
                        + (buffer[attributeOffsets[i] + 4] & 0xff) + "." + (buffer[attributeOffsets[i] + 5] & 0xff));
            }
        }

        throw new RadiusException("Attribute ID:" + byte0 + " not found");
    }

    public final long getLongAttribute(byte byte0)
            throws RadiusException, BufferException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == byte0) {
                return RadiusUtils.readUInt32(buffer, attributeOffsets[i] + 2);
            }
        }

        throw new RadiusException("Attribute ID:" + byte0 + " not found");
    }

    public final Date getDateAttribute(byte byte0)
            throws RadiusException, BufferException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == byte0) {
                return new Date(RadiusUtils.readUInt32(buffer, attributeOffsets[i] + 2) * 1000L);
            }
        }

        throw new RadiusException("Attribute ID:" + byte0 + " not found");
    }

    public final byte[] getBytesAttribute(byte attributeType) throws RadiusException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == attributeType) {
                int j = (0xff & buffer[attributeOffsets[i] + 1]) - 2;
                byte[] result = new byte[j];
                System.arraycopy(buffer, attributeOffsets[i] + 2, result, 0, j);
                return result;
            }
        }
        throw new RadiusException("ID: " + attributeType);
    }

    public final String getStringAttribute(byte attributeType) throws RadiusException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == attributeType) {
                int j = (0xff & buffer[attributeOffsets[i] + 1]) - 2;
                if (j <= 0) {
                    return new String("");
                }
                byte[] result = new byte[j];
                System.arraycopy(buffer, attributeOffsets[i] + 2, result, 0, j);
                return new String(result);
            }
        }
        throw new RadiusException("Attribute ID:" + attributeType + " not found");
    }

    public final String getVendorStringAttribute(int vendor, byte attrType) throws RadiusException {

        for (int count = 0; count < vendorAttributeList.size(); count++) {
            byte[] vendorInfo = (byte[]) vendorAttributeList.get(count);
            byte[] abyte3 = new byte[4];

            try {
                System.arraycopy(vendorInfo, 0, abyte3, 0, 4);
            }
            catch (Exception exception) {
                continue;
            }

            int vendorId = 0;
            for (int i = 0; i < 4; i++) {
                vendorId = (vendorId << 8) | (0xff & abyte3[i]);
            }

            if (vendor == vendorId) {
                int ptr = 4;
                while (ptr + 1 < vendorInfo.length) {
                    if (vendorInfo[ptr] == attrType) {
                        try {
                            int attrLength = (0xff & vendorInfo[ptr + 1]) - 2;
                            byte[] result = new byte[attrLength];

                            if (attrLength > 0) {
                                System.arraycopy(vendorInfo, ptr + 2, result, 0, attrLength);
                            }

                            return new String(result);
                        }
                        catch (Exception ex) {
                            if (debugLog.isActive()) {
                                debugLog.println("Exception processing VSA:", ex);
                            }
                        }
                    }
                    int attrLen = 0xff & vendorInfo[ptr + 1];
                    if (attrLen < 2) {
                        break;
                    }
                    ptr += attrLen;
                }
            }
        }

        throw new RadiusException("Vendor id " + vendor + " attribute ID:" + attrType + " not found");
    }

    /**
     * retrieve vendor Byte array by vendor ID
     * @throws RadiusException
     */
    public final byte[] getVendorBytesAttribute(int vendor, byte attrType) throws RadiusException {
        for (int count = 0; count < vendorAttributeList.size(); count++) {
            byte[] vendorInfo = (byte[]) vendorAttributeList.get(count);
            byte abyte3[] = new byte[4];

            try {
                System.arraycopy(vendorInfo, 0, abyte3, 0, 4);
            }
            catch (Exception exception) {
                continue;
            }

            int vendorId = 0;
            for (int i = 0; i < 4; i++) {
                vendorId = (vendorId << 8) | (0xff & abyte3[i]);
            }

            if (vendor == vendorId) {
                int ptr = 4;
                while (ptr + 1 < vendorInfo.length) {
                    if (vendorInfo[ptr] == attrType) {
                        try {
                            int attrLength = (0xff & vendorInfo[ptr + 1]) - 2;
                            byte[] result = new byte[attrLength];

                            if (attrLength > 0) {
                                System.arraycopy(vendorInfo, ptr + 2, result, 0, attrLength);
                            }

                            return result;
                        }
                        catch (Exception ex) {
                            if (debugLog.isActive()) {
                                debugLog.println("Exception processing VSA:", ex);
                            }
                        }
                    }
                    int attrLen = 0xff & vendorInfo[ptr + 1];
                    if (attrLen < 2) {
                        break;
                    }
                    ptr += attrLen;
                }
            }
        }

        throw new RadiusException("Vendor specific attribute ID:" + attrType + " not found: vendor VSA misMatch");
    }

    public final long getVendorLongAttribute(int i, byte byte0)
            throws RadiusException, BufferException {
        for (int j = 0; j < vendorAttributeList.size(); j++) {
            byte[] abyte1 = (byte[]) vendorAttributeList.get(j);
            byte[] abyte2 = new byte[4];

            try {
                System.arraycopy(abyte1, 0, abyte2, 0, 4);
            }
            catch (Exception _ex) {
                continue;
            }

            int j1 = 0;
            for (int k = 0; k < 4; k++) {
                j1 = (j1 << 8) | (0xff & abyte2[k]);
            }

            if (i == j1) {
                int l = 4;
                while (l + 1 < abyte1.length) {
                    int i1 = abyte1[l];
                    if (i1 == byte0) {
                        try {
                            return RadiusUtils.readUInt32(abyte1, l + 2);
                        }
                        catch (Exception exception) {
                            if (debugLog.isActive()) {
                                debugLog.println("Exception processing VSA:", exception);
                            }
                        }
                    }
                    int len = 0xff & abyte1[l + 1];
                    if (len < 2) {
                        break;
                    }
                    l += len;
                }
            }
        }

        throw new RadiusException("Vendor specific attribute ID:" + byte0 + " not found: vendor VSA misMatch");
    }

    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("RadiusPacket (");
        stringbuffer.append(RadiusDict.codeToString(getCode()));
        stringbuffer.append(") ");

        byte byte0 = getCode();
        switch (byte0) {
        /* Access Request */
        case 1: // '\001'
            try {
                String s = getStringAttribute((byte) 1);
                stringbuffer.append("User-Name: ");
                stringbuffer.append(s);
                stringbuffer.append(" ");
            }
            catch (RadiusException _ex) {
            }

            try {
                String s3 = getStringAttribute(ACCT_SESSION_ID);
                stringbuffer.append("Acct-Session-Id: ");
                stringbuffer.append(s3);
                stringbuffer.append(" ");
            }
            catch (RadiusException _ex) {
            }

            break;

        /* Access Accept */
        case 2: // '\002'
            try {
                String s1 = getStringAttribute((byte) 1);
                stringbuffer.append("User-Name: ");
                stringbuffer.append(s1);
                stringbuffer.append(" ");
            }
            catch (RadiusException _ex) {
            }

            break;

        /* Accounting Request */
        case 4: // '\004'
            try {
                String s4 = getStringAttribute(ACCT_SESSION_ID);
                stringbuffer.append("Acct-Session-Id: ");
                stringbuffer.append(s4);
                stringbuffer.append(" ");
            }
            catch (RadiusException _ex) {
            }

            try {
                long l = getLongAttribute(RadiusPacket.ACCT_STATUS_TYPE);
                stringbuffer.append("Acct-Status-Type: ");
                stringbuffer.append(l);
                stringbuffer.append(" ");
            }
            catch (RadiusException _ex) {
            }
            catch (BufferException _ex) {
            }


            try {
                String s2 = getStringAttribute((byte) 1);
                stringbuffer.append("User-Name: ");
                stringbuffer.append(s2);
                stringbuffer.append(" ");
            }
            catch (RadiusException _ex) {
            }

            break;

        default:
            break;
        }
        stringbuffer.append("ID: ");
        stringbuffer.append(getIdentifier());

        return stringbuffer.toString();
    }

    public final void updateLength() {
        packetLength = dataLength + HEADER_LENGTH;
        buffer[2] = (byte) ((packetLength & 0xff00) >> 8);
        buffer[3] = (byte) (packetLength & 0xff);
    }

    private final void ensureCapacity(int i) {
        if (bufferCapacity == 0) {
            buffer = new byte[MAX_BUFFER_SIZE];
            bufferCapacity = MAX_BUFFER_SIZE;
        }
        else if (dataLength + i + HEADER_LENGTH >= bufferCapacity) {
            byte[] abyte1 = new byte[bufferCapacity + 512];
            System.arraycopy(buffer, 0, abyte1, 0, dataLength + HEADER_LENGTH);
            bufferCapacity += 512;
            buffer = abyte1;
        }
    }

    public final void setLongAttribute(long l, byte byte0)
            throws RadiusException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == byte0) {
                RadiusUtils.writeUInt32(buffer, attributeOffsets[i] + 2, l);
                return;
            }
        }

        throw new RadiusException("Attribute ID:" + byte0 + " not found");
    }

    private final void collectVendorAttributes() {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == 26) {
                int j = (0xff & buffer[attributeOffsets[i] + 1]) - 2;
                byte[] abyte1 = new byte[j];
                System.arraycopy(buffer, attributeOffsets[i] + 2, abyte1, 0, j);
                vendorAttributeList.add(abyte1);
            }
        }

    }

    public boolean equals(Object obj) {
        RadiusPacket packet = (RadiusPacket) obj;
        boolean flag = false;
        if (packet != null && getIdentifier() == packet.getIdentifier()) {
            flag = true;
        }
        return flag;
    }

    public void addVendorAttribute(long value, int vendorId, byte subTypeId) { addVendorLongAttribute(value, vendorId, subTypeId); }

    public void addVendorAttribute(String vendorAttrValue, int vendorId, byte subTypeId) {
        if (vendorAttrValue == null) {
            return;
        }
        addVendorAttribute(vendorAttrValue.getBytes(), vendorId, subTypeId);
    }

    public void addVendorAttribute(byte[] vendorAttrValue, int vendorId, byte subTypeId) {
        if (vendorAttrValue == null) {
            return;
        }

        // Attribute value in RADIUS is limited into one byte
        // Leave 4 bytes for vendor id
        // Leave 2 bytes for vendor type/length indicator
        // Leave 2 bytes for type/length indicator
        // 255 = the byte range of radius length definition
        if (vendorAttrValue.length > (255 - 8)) {
            errorLog.println("Failed to append vendor " + vendorId + " with attribute " + subTypeId + " since"
                    + " it exceed the radius length limitation " + (255 - 8));
            return;
        }

        ensureCapacity(vendorAttrValue.length + 8);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = 26;
        buffer[i + 1] = (byte) (vendorAttrValue.length + 8);

        for (int j = 0; j < 4; j++) {
            buffer[i + 3 + 2 - j] = (byte) ((vendorId >>> (j * 8)) & 0xff);
        }

        buffer[i + 6] = subTypeId;
        buffer[i + 7] = (byte) (vendorAttrValue.length + 2);
        System.arraycopy(vendorAttrValue, 0, buffer, i + 8, vendorAttrValue.length);
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = 26;
        dataLength += 8 + vendorAttrValue.length;
        attributeCount++;
    }

    public final void addVendorLongAttribute(long l, int i, byte byte0) {
        ensureCapacity(12);
        int j = dataLength + HEADER_LENGTH;
        buffer[j] = 26;
        buffer[j + 1] = 12;
        for (int k = 0; k < 4; k++) {
            buffer[j + 3 + 2 - k] = (byte) ((i >>> (k * 8)) & 0xff);
        }
        buffer[j + 6] = byte0;
        buffer[j + 7] = 6;
        RadiusUtils.writeUInt32(buffer, j + 8, l);
        attributeOffsets[attributeCount + 1] = j;
        attributeTypes[attributeCount + 1] = 26;
        dataLength += 12;
        attributeCount++;
    }

    public final void addSaltedVendorAttribute(long value, int vendor, byte type, byte[] secret,
            byte[] authenticator, byte[] salt) {
        addSaltedVendorAttribute(RadiusUtils.toBytes32(value), vendor, type, secret, authenticator, salt);
    }

    public final void addSaltedVendorAttribute(String value, int vendor, byte type, byte[] secret,
            byte[] authenticator, byte[] salt) {
        addSaltedVendorAttribute(value.getBytes(), vendor, type, secret, authenticator, salt);
    }

    public final void addSaltedVendorAttribute(byte[] value, int vendor, byte type, byte[] secret,
            byte[] authenticator, byte[] salt) {
        if (salt == null) {
            salt = nextSalt();
        }
        else if (salt.length != 2) {
            throw new IllegalArgumentException("salt length should be 2");
        }

        if (secret == null) {
            secret = DEFAULT_AUTHENTICATOR;
        }

        secret = RadiusUtils.encryptWithSalt(value, authenticator, secret, salt);

        value = new byte[salt.length + secret.length];

        System.arraycopy(salt, 0, value, 0, salt.length);

        if (secret.length != 0) {
            System.arraycopy(secret, 0, value, salt.length, secret.length);
        }

        addVendorAttribute(value, vendor, type);
    }

    public final void addSaltedAttribute(long value, byte type, byte[] secret, byte[] authenticator, byte[] salt) {
        addSaltedAttribute(RadiusUtils.toBytes32(value), type, secret, authenticator, salt);
    }

    public final void addSaltedAttribute(byte[] value, byte type, byte[] secret, byte[] authenticator, byte[] salt) {
        if (salt == null) {
            salt = nextSalt();
        }
        else if (salt.length != 2) {
            throw new IllegalArgumentException("salt length should be 2");
        }

        if (secret == null) {
            secret = DEFAULT_AUTHENTICATOR;
        }

        secret = RadiusUtils.encryptWithSalt(value, authenticator, secret, salt);

        value = new byte[salt.length + secret.length];

        System.arraycopy(salt, 0, value, 0, salt.length);

        if (secret.length != 0) {
            System.arraycopy(secret, 0, value, salt.length, secret.length);
        }

        addAttribute(value, type);
    }

    public final void addSaltedAttribute(String value, byte type, byte[] secret, byte[] authenticator, byte[] salt) {
        addSaltedAttribute(value.getBytes(), type, secret, authenticator, salt);
    }

    public final Map getAttributeMap() {
        List list;
        if (attributeMap == null) {
            attributeMap = new HashMap();
            for (int i = 1; i <= attributeCount; i++) {
                Byte byte1 = new Byte(attributeTypes[i]);
                list = (List) attributeMap.get(byte1);
                if (list == null) {
                    list = new ArrayList();
                    attributeMap.put(byte1, list);
                }

                int j = (0xff & buffer[attributeOffsets[i] + 1]) - 2;
                if (j <= 0) {
                    list.add(new byte[0]);
                }
                else {
                    byte[] abyte1 = new byte[j];
                    System.arraycopy(buffer, attributeOffsets[i] + 2, abyte1, 0, j);
                    list.add(abyte1);
                }
            }
        }

        return attributeMap;
    }

    public final Map getVendorAttributeMap() {
        Map map;
        if (vendorAttributeMap == null) {
            vendorAttributeMap = new HashMap();
            int i = vendorAttributeList.size();

            for (int j = 0; j < i; j++) {
                byte[] abyte1 = (byte[]) vendorAttributeList.get(j);
                byte[] abyte2 = new byte[4];

                try {
                    System.arraycopy(abyte1, 0, abyte2, 0, 4);
                }
                catch (Exception exception) {
                    continue;
                }

                int i1 = 0;
                for (int k = 0; k < 4; k++) {
                    i1 = (i1 << 8) | (0xff & abyte2[k]);
                }

                Integer integer = new Integer(i1);
                map = (Map) vendorAttributeMap.get(integer);
                if (map == null) {
                    map = new HashMap();
                    vendorAttributeMap.put(integer, map);
                }

                int l = 4;
                while (l + 1 < abyte1.length) {
                    Byte byte1 = new Byte(abyte1[l]);
                    List list = (List) map.get(byte1);
                    if (list == null) {
                        list = new ArrayList();
                        map.put(byte1, list);
                    }

                    try {
                        int j1 = (0xff & abyte1[l + 1]) - 2;
                        byte[] abyte3 = new byte[j1];
                        if (j1 > 0) {
                            System.arraycopy(abyte1, l + 2, abyte3, 0, j1);
                        }
                        list.add(abyte3);
                    }
                    catch (Exception exception1) {
                        if (debugLog.isActive()) {
                            debugLog.println("Exception processing VSA:", exception1);
                            debugLog.println("  Pointer=" + l + ",   vendorInfo=" + ByteUtils.dump(abyte1));
                        }
                        break;
                    }
                    l += 0xff & abyte1[l + 1];
                }

            }

        }
        return vendorAttributeMap;
    }

    public final String[] getAttributeValues(byte byte0)
            throws RadiusException {
        Byte byte1 = new Byte(byte0);
        List list = (List) getAttributeMap().get(byte1);
        if (list == null || list.size() == 0) {
            throw new RadiusException("Attribute ID:" + byte0 + " not found");
        }
        else {
            return RadiusUtils.toStringsLatin1(list);
        }
    }

    private static final synchronized byte[] nextSalt() {
        saltCounter++;
        byte[] abyte0 = new byte[2];
        abyte0[1] = (byte) (saltCounter & 0xff);
        abyte0[0] = (byte) ((saltCounter & 0xff00) >> 8);
        return abyte0;
    }

    private final void reset() {
        attributeCount = 0;
        attributeOffsets = new int[MAX_ATTRIBUTES];
        attributeTypes = new byte[MAX_ATTRIBUTES];
        bufferCapacity = 0;
        dataLength = 0;
        packetLength = 0;
        session = null;
        attributeMap = null;
        vendorAttributeMap = null;
        vendorAttributeList = new ArrayList();
        event = null;
    }

    public RadiusPacket() {
        reset();
        buffer = new byte[MAX_BUFFER_SIZE];
        bufferCapacity = MAX_BUFFER_SIZE;
    }

    public RadiusPacket(byte byte0) {
        reset();
        if (bufferCapacity == 0) {
            buffer = new byte[MAX_BUFFER_SIZE];
            bufferCapacity = MAX_BUFFER_SIZE;
        }

        buffer[0] = byte0;
        buffer[2] = 0;
        buffer[3] = HEADER_LENGTH;

        if (byte0 == ACCESS_REQUEST) {
            byte[] auth = new byte[16];
            RadiusUtils.fillRandom(buffer, 5);
            buffer[1] = RadiusUtils.nextIdentifier();
        }
    }

    public RadiusPacket(byte abyte0[]) throws BufferException {
        reset();
        parse(abyte0);
    }
}
