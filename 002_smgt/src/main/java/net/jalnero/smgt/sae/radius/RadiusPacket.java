/*
 * Represents one RADIUS packet as a single byte buffer: a 20-byte header holding the code,
 * identifier, big-endian length and authenticator, followed by type-length-value attributes.
 * Incoming bytes go through parse, which validates lengths and records each attribute's offset and
 * type in parallel 1-based index arrays. It also copies the values of type-26 attributes aside,
 * and the vendor lookups and the vendor map use only those copies. Outgoing packets are built by
 * the add methods, which append at the current end and extend the same index. Every send method
 * first calls updateLength to write the total into the header. Password and CHAP values are only
 * reserved when added and are written later by encryptPassword, which uses the identifier and
 * attribute 60 present at that moment.
 */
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
    /**
     * Both logs share the name RadiusPacket and differ only in the level byte; errorLog reports
     * rejected oversized attributes, debugLog reports malformed vendor data.
     */
    private static LogWriter errorLog = LogWriter.getLogWriter("RadiusPacket", (byte) 50);
    private static LogWriter debugLog = LogWriter.getLogWriter("RadiusPacket", (byte) 10);

    /**
     * Packet codes stored in header byte 0; getCode, toString and the code constructor compare
     * against them.
     */
    public static final byte ACCESS_REQUEST = 1;
    public static final byte ACCESS_ACCEPT = 2;
    public static final byte ACCESS_REJECT = 3;
    public static final byte ACCOUNTING_REQUEST = 4;
    public static final byte ACCOUNTING_RESPONSE = 5;
    public static final byte ACCESS_CHALLENGE = 11;

    /**
     * Attribute type numbers; of these, only ACCT_STATUS_TYPE and ACCT_SESSION_ID are read in this
     * class, by toString.
     */
    public static final byte ACCT_STATUS_TYPE = 40;
    public static final byte ACCT_DELAY_TIME = 41;
    public static final byte ACCT_INPUT_OCTETS = 42;
    public static final byte ACCT_OUTPUT_OCTETS = 43;
    public static final byte ACCT_SESSION_ID = 44;
    public static final byte ACCT_AUTHENTIC = 45;

    /**
     * Fixed header size of code, identifier, two length bytes and a 16-byte authenticator;
     * attributes start at this offset.
     */
    public static final int HEADER_LENGTH = 20;
    /**
     * Size of every buffer this class allocates itself; ensureCapacity grows it in 512-byte steps
     * beyond that.
     */
    private static final int MAX_BUFFER_SIZE = 2048;
    /**
     * Size of both index arrays; slot 0 is unused, so parse accepts at most 119 attributes.
     */
    private static final int MAX_ATTRIBUTES = 120;

    /**
     * Used as the secret by the salted add methods when they are given null.
     */
    public static final byte[] DEFAULT_AUTHENTICATOR = new byte[16];
    /**
     * Shared by all packets and advanced only inside the synchronized nextSalt.
     */
    private static int saltCounter = 0;

    /**
     * Holds the wire bytes; after parse it is the caller's array itself, so changes to either are
     * seen by both.
     */
    private byte[] buffer;
    private int attributeCount;
    /**
     * Offset of each attribute's type byte, indexed 1..attributeCount in step with attributeTypes.
     */
    private int[] attributeOffsets;
    private byte[] attributeTypes;
    /**
     * Allocated length of buffer; zero makes ensureCapacity allocate a fresh buffer.
     */
    private int bufferCapacity;
    /**
     * Bytes of attributes after the header; getLength and updateLength both take the packet length
     * as dataLength + HEADER_LENGTH.
     */
    private int dataLength;
    /**
     * Set only by updateLength; the two send methods that read it call updateLength first.
     */
    private int packetLength;
    private InetAddress remoteAddress;
    private RadiusPeer session;
    private int packetId;
    private byte[] passwordBytes;  // password pending encryption
    /**
     * Offset of the reserved password attribute; encryptPassword writes the value at passwordIndex
     * + 2.
     */
    private int passwordIndex;
    /**
     * CHAP value pending writing; when set, encryptPassword takes the CHAP branch instead of the
     * password one.
     */
    private byte[] chapBytes;
    private int chapIndex;

    /**
     * Lazy caches built by getAttributeMap and getVendorAttributeMap; only reset clears them, so
     * attributes added after they are built do not appear.
     */
    Map attributeMap;
    Map vendorAttributeMap;
    /**
     * Values of type-26 attributes without their outer type and length bytes, that is vendor id
     * plus sub-attributes; filled only by parse.
     */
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
        // Returns 0 instead of indexing when the buffer holds no bytes.
        if (bufferCapacity < 1) {
            return 0;
        }
        return buffer[0];
    }

    /**
     * Identifier lives in header byte 1; encryptPassword feeds it into the CHAP hash, so set it
     * before encrypting.
     */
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
        // Null when no event has been attached; otherwise the event supplies the text.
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
        // A fresh array, so callers cannot disturb the index.
        byte[] returnArray = new byte[attributeCount];
        for (int i = 1; i <= attributeCount ; i++){
            returnArray[i-1] = attributeTypes[i];    
        }
        return returnArray;
    }
    
    /**
     * Indexes the bytes in place: attributes are located, not copied, and bytes past the stored
     * length are ignored. Throws BufferException for a short header, a stored length under 20 or
     * beyond the array, more than 119 attributes, or an attribute whose length byte is 0 or 1 or
     * runs past the end.
     */
    public final void parse(byte[] bytes) throws BufferException {
        attributeCount = 0;
        buffer = bytes;
        bufferCapacity = bytes.length;
        if (bytes.length < HEADER_LENGTH) {
            throw new BufferException("packet shorter than header length " + bytes.length + " : " + HEADER_LENGTH);
        }
        char storedLength;
        // Stored length is the unsigned big-endian value of bytes 2 and 3; for example 0x00, 0x1A
        // gives 26 and so dataLength 6.
        storedLength = (char) ((0xff & buffer[2]) << 8 | 0xff & buffer[3]);
        dataLength = storedLength - HEADER_LENGTH;
        if (dataLength < 0) {
            throw new BufferException("stored packet length shorter than header length " + (int) storedLength + " : " + HEADER_LENGTH);
        }
        if (dataLength + HEADER_LENGTH > buffer.length) {
            throw new BufferException("stored packet length too long for bytebuffer " + dataLength + " : " + HEADER_LENGTH);
        }
        int end = dataLength + HEADER_LENGTH;
        int attrLength = 0;
        for (int j = HEADER_LENGTH; j < end; j++) {
            // Checked before incrementing, so slots 1..119 are usable and index 120 is never
            // written.
            if (attributeCount + 1 >= MAX_ATTRIBUTES) {
                throw new BufferException("Too many attributes in RadiusPacket, limit is " + (MAX_ATTRIBUTES - 1));
            }
            // Each attribute needs at least its type and length bytes before end.
            if (j + 1 >= end) {
                throw new BufferException("Truncated attribute found in RadiusPacket at index " + j);
            }
            attributeCount++;
            attributeOffsets[attributeCount] = j;
            attributeTypes[attributeCount] = buffer[j];
            // The length counts the type and length bytes themselves, so a valid value is at least
            // 2.
            attrLength = 0xff & buffer[j + 1];
            if (attrLength == 0) {
                throw new BufferException("Null Length Attribute found in RadiusPacket");
            }
            if (attrLength < 2 || j + attrLength > end) {
                throw new BufferException("Invalid attribute length " + attrLength + " found in RadiusPacket at index " + j);
            }
            // Together with the loop's j++ this advances by attrLength; e.g. end 26 and a 6-byte
            // attribute at 20: j becomes 25, then 26, and the loop stops.
            j += attrLength - 1;
        }
        // Runs after indexing because it reads attributeOffsets and attributeTypes.
        collectVendorAttributes();
    }

    public final byte[] getBytes() {
        return buffer;
    }

    public final int getLength() {
        // Computed from dataLength, so it is right even before updateLength writes the header.
        return dataLength + HEADER_LENGTH;
    }

    /**
     * Uses a temporary socket closed in finally; socket or I/O failures are reported as false
     * rather than thrown.
     */
    public final boolean send(InetAddress address, int port) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The header length must be refreshed first, because the add methods only grow
            // dataLength.
            updateLength();
            DatagramPacket packet = new DatagramPacket(buffer, packetLength, address, port);
            socket.send(packet);
            return true;
        }
        catch (SocketException _ex) {
            return false;
        }
        catch (IOException e) {
            return false;
        }
        finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
    
    public final boolean verifyAuthenticator(RadiusPeer peer,RadiusPacket coaPacket){
        // Passes this packet's bytes, the peer's secret and the other packet's bytes to
        // RadiusUtils, which decides what is compared.
        return RadiusUtils.verifyAuthenticator(buffer,peer.getSecret(),coaPacket.getBytes());
    }
    
    /**
     * Unlike the two-argument send, I/O errors propagate and the caller owns and closes the
     * socket.
     */
    public final boolean send(DatagramSocket socket, InetAddress address, int port) throws IOException {
        updateLength();
        DatagramPacket packet = new DatagramPacket(buffer, packetLength, address, port);
        socket.send(packet);
        return true;
    }

    /**
     * Send out radius UDP packet with data attached
     * @return true : successful
     * @throws IOException
     */
    public final boolean sendWithData(DatagramSocket socket, InetAddress address, int port, byte[] secret)
            throws IOException {
        updateLength();
        // Called after updateLength so RadiusUtils sees the final length in the header; the
        // secret's length is passed as the character count of its default-charset decoding.
        RadiusUtils.setAuthenticator(buffer, dataLength + HEADER_LENGTH, secret, new String(secret).length());
        DatagramPacket packet = new DatagramPacket(buffer, dataLength + HEADER_LENGTH, address, port);
        socket.send(packet);
        return true;
    }

    /**
     * Appends nothing: it refreshes the length and writes the authenticator in place, the same as
     * sendWithData without the send.
     */
    public final void appendBytes(byte[] secret) {
        updateLength();
        RadiusUtils.setAuthenticator(buffer, dataLength + HEADER_LENGTH, secret, new String(secret).length());
    }

    /**
     * A fixed 6-byte attribute: type, length 6, then the value as unsigned 32-bit via RadiusUtils.
     * Every add method follows this pattern: write at the end, record the offset and type in slot
     * attributeCount + 1, then raise dataLength and attributeCount.
     */
    public final void addIntAttribute(long value, byte type) {
        ensureCapacity(6);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = type;
        buffer[i + 1] = 6;
        RadiusUtils.writeUInt32(buffer, i + 2, value);
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = type;
        dataLength += 6;
        attributeCount++;
    }

    public final void addByteAttribute(byte value, byte type) {
        ensureCapacity(6);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = type;
        buffer[i + 1] = 6;
        // The value goes in the last of the four bytes, where getByteAttribute reads it (offset +
        // 5).
        buffer[i + 2] = 0;
        buffer[i + 3] = 0;
        buffer[i + 4] = 0;
        buffer[i + 5] = value;
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = type;
        dataLength += 6;
        attributeCount++;
    }

    public final void addDateAttribute(Date date, byte type) {
        if (date == null) {
            return;
        }
        // Stored as whole seconds, so sub-second precision is lost: 1500 ms is written as 1 and
        // read back by getDateAttribute as 1000 ms.
        long seconds = date.getTime() / 1000;
        ensureCapacity(6);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = type;
        buffer[i + 1] = 6;
        RadiusUtils.writeUInt32(buffer, i + 2, seconds);
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = type;
        dataLength += 6;
        attributeCount++;
    }

    public final void addPasswordAttribute(String s) {
        if (s == null) {
            return;
        }
        int i = 0;
        // Space is rounded up to whole 16-byte blocks: a 5- or 16-character password reserves 16 +
        // 2 = 18 bytes and 17 characters reserve 34; an empty string also gets one block because
        // -1 / 16 is 0 in Java.
        int j = (s.length() - 1) / 16 + 1;
        i = j * 16 + 2;
        ensureCapacity(i);
        int k = dataLength + HEADER_LENGTH;
        // Only the type and length are written now; the value bytes stay untouched until
        // encryptPassword fills them at passwordIndex + 2.
        buffer[k] = 2;
        attributeOffsets[attributeCount + 1] = k;
        attributeTypes[attributeCount + 1] = 2;
        buffer[k + 1] = (byte) i;
        passwordIndex = k;
        // Default-charset bytes, held until encryptPassword uses them.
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
        // Fixed reserve of 19 bytes: type 3, length 19 and 17 bytes that encryptPassword fills
        // later.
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

        // CHAP takes precedence: once addChapPassword has been called, only the CHAP value is
        // written and the secret goes unused, even if a password was also reserved.
        if (chapBytes != null) {
            byte[] salt = null;
            // Attribute 60 is optional; when it is absent the salt stays null and RadiusUtils
            // receives null.
            try {
                salt = getBytesAttribute((byte) 60);
            }
            catch (RadiusException _ex) {
            }

            // The hash input includes the identifier from header byte 1, so the identifier must be
            // final before this call.
            RadiusUtils.writeMessageHash(chapBytes, chapIndex + 2, buffer, buffer[1], salt);
        }
        else {
            if (passwordBytes != null) {
                // Writes the encrypted password over the bytes reserved by addPasswordAttribute.
                RadiusUtils.encryptPassword(passwordBytes, passwordIndex + 2, buffer, secret);
            }

            if (secret == null) {
                System.err.println("ERROR: cryptPasswd: no secret specified");
                throw new NullPointerException("no secret given");
            }
        }
    }

    public final void addStringAttribute(String s, byte type) {
        // Bytes come from the platform default charset; null adds nothing.
        if (s == null) {
            return;
        }
        else {
            addAttribute(s.getBytes(), type);
            return;
        }
    }

    public final void addAttribute(String s, byte type) { addStringAttribute(s, type); }

    public final void addAttribute(byte[] value, byte type) {
        if (value == null) {
            return;
        }

        // Attribute value in RADIUS is limited into one byte
        // Leave 2 bytes for type/length indicator
        // 255 = the byte range of radius length definition
        if (value.length > (255 - 2)) {
            errorLog.println("Failed to append attribute " + type + " since" + " it exceed the radius length limitation "
                    + (255 - 2));
            return;
        }

        // Reached only within the 253-byte limit, so an oversized value leaves the packet
        // unchanged and is only logged. Example: a 10-byte value makes a 12-byte attribute, so the
        // length byte is 12 and dataLength grows by 12.
        ensureCapacity(value.length + 2);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = type;
        buffer[i + 1] = (byte) (value.length + 2);
        System.arraycopy(value, 0, buffer, i + 2, value.length);

        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = type;
        dataLength += 2 + value.length;
        attributeCount++;
    }

    public final void addIpAttribute(byte octet1, byte octet2, byte octet3, byte octet4,
            byte type) {
        ensureCapacity(6);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = type;
        buffer[i + 1] = 6;
        buffer[i + 2] = octet1;
        buffer[i + 3] = octet2;
        buffer[i + 4] = octet3;
        buffer[i + 5] = octet4;
        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = type;
        dataLength += 6;
        attributeCount++;
    }

    /**
     * Expects a fully encoded attribute with the type at index 0 and the total length at index 1;
     * the recorded type is read back from the copied bytes.
     */
    public final void addRawAttribute(byte[] attribute) {
        ensureCapacity(attribute[1]);
        int i = dataLength + HEADER_LENGTH;
        System.arraycopy(attribute, 0, buffer, i, attribute.length);

        attributeOffsets[attributeCount + 1] = i;
        attributeTypes[attributeCount + 1] = buffer[i];
        dataLength += attribute[1];
        attributeCount++;
    }

    /**
     * Debug text listing each header byte as an unsigned number, one per line.
     */
    public final String dumpHeader() {
        StringBuffer sb = new StringBuffer(512);
        for (int i = 0; i < HEADER_LENGTH; i++) {
            sb.append(i);
            sb.append(": ");
            sb.append(buffer[i] & 0xff);
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Debug text listing each indexed attribute with its offset and length byte, and each value
     * byte as both a number and a character.
     */
    public final String dumpAttributes() {
        StringBuffer sb = new StringBuffer(attributeCount * 20);
        for (int i = 1; i <= attributeCount; i++) {

            sb.append("Attribute [" + i + "] Type ");
            sb.append(attributeTypes[i]);

            sb.append(" Index: " + attributeOffsets[i]);

            byte length = buffer[attributeOffsets[i] + 1];
            sb.append(" Length: " + length);
            sb.append(" Data:\n");
            for (int j = 0; j < length - 2; j++) {
                sb.append("  ");
                byte value = buffer[attributeOffsets[i] + 2 + j];
                sb.append(value);
                sb.append(" ");
                sb.append((char) value);
            }

            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Reads the fourth value byte, matching addByteAttribute's layout. Like the other typed
     * getters, it uses the first attribute of the type and throws RadiusException when there is
     * none.
     */
    public final byte getByteAttribute(byte type)
            throws RadiusException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == type) {
                return buffer[attributeOffsets[i] + 5];
            }
        }

        throw new RadiusException("Attribute ID:" + type + " not found");
    }

    public final String getIpAddressString(byte type)
            throws RadiusException, BufferException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == type) {
                return new String((buffer[attributeOffsets[i] + 2] & 0xff) + "." + (buffer[attributeOffsets[i] + 3] & 0xff) + "."
                        + (buffer[attributeOffsets[i] + 4] & 0xff) + "." + (buffer[attributeOffsets[i] + 5] & 0xff));
            }
        }

        throw new RadiusException("Attribute ID:" + type + " not found");
    }

    /**
     * Reads the first four value bytes as unsigned 32-bit, the form written by addIntAttribute and
     * setLongAttribute.
     */
    public final long getLongAttribute(byte type)
            throws RadiusException, BufferException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == type) {
                return RadiusUtils.readUInt32(buffer, attributeOffsets[i] + 2);
            }
        }

        throw new RadiusException("Attribute ID:" + type + " not found");
    }

    public final Date getDateAttribute(byte type)
            throws RadiusException, BufferException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == type) {
                // Inverse of addDateAttribute: the stored seconds times 1000 give milliseconds.
                return new Date(RadiusUtils.readUInt32(buffer, attributeOffsets[i] + 2) * 1000L);
            }
        }

        throw new RadiusException("Attribute ID:" + type + " not found");
    }

    public final byte[] getBytesAttribute(byte attributeType) throws RadiusException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == attributeType) {
                // Value length is the unsigned length byte minus the 2 header bytes; the returned
                // copy is independent of the buffer.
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
                // A length byte of 2 or less yields an empty string instead of a negative array
                // size.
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

        // Searches only the vendor values found by parse. In each, the first four bytes are the
        // vendor id, followed by sub-attributes of type, length and data. The first match is
        // returned as a default-charset string.
        for (int count = 0; count < vendorAttributeList.size(); count++) {
            byte[] vendorInfo = (byte[]) vendorAttributeList.get(count);
            byte[] vendorIdBytes = new byte[4];

            // Entries shorter than four bytes make arraycopy throw and are skipped.
            try {
                System.arraycopy(vendorInfo, 0, vendorIdBytes, 0, 4);
            }
            catch (Exception exception) {
                continue;
            }

            int vendorId = 0;
            // Big-endian assembly; e.g. bytes 00 00 12 34 give 4660.
            for (int i = 0; i < 4; i++) {
                vendorId = (vendorId << 8) | (0xff & vendorIdBytes[i]);
            }

            if (vendor == vendorId) {
                int ptr = 4;
                while (ptr + 1 < vendorInfo.length) {
                    if (vendorInfo[ptr] == attrType) {
                        try {
                            // The sub-attribute length also counts its own 2 header bytes.
                            int attrLength = (0xff & vendorInfo[ptr + 1]) - 2;
                            byte[] result = new byte[attrLength];

                            if (attrLength > 0) {
                                System.arraycopy(vendorInfo, ptr + 2, result, 0, attrLength);
                            }

                            return new String(result);
                        }
                        catch (Exception ex) {
                            // A length running past the entry makes the copy throw; the error is
                            // logged and the walk goes on with the next sub-attribute.
                            if (debugLog.isActive()) {
                                debugLog.println("Exception processing VSA:", ex);
                            }
                        }
                    }
                    int attrLen = 0xff & vendorInfo[ptr + 1];
                    // A length of 0 would never advance ptr, and 1 cannot even hold a header, so
                    // the walk of this entry ends.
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
        // Same walk as getVendorStringAttribute, but it returns the raw value bytes.
        for (int count = 0; count < vendorAttributeList.size(); count++) {
            byte[] vendorInfo = (byte[]) vendorAttributeList.get(count);
            byte vendorIdBytes[] = new byte[4];

            try {
                System.arraycopy(vendorInfo, 0, vendorIdBytes, 0, 4);
            }
            catch (Exception exception) {
                continue;
            }

            int vendorId = 0;
            for (int i = 0; i < 4; i++) {
                vendorId = (vendorId << 8) | (0xff & vendorIdBytes[i]);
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

    public final long getVendorLongAttribute(int vendor, byte attrType)
            throws RadiusException, BufferException {
        // Same walk again; the value is read as unsigned 32-bit at ptr + 2, and a failed read is
        // logged and skipped.
        for (int count = 0; count < vendorAttributeList.size(); count++) {
            byte[] vendorInfo = (byte[]) vendorAttributeList.get(count);
            byte[] vendorIdBytes = new byte[4];

            try {
                System.arraycopy(vendorInfo, 0, vendorIdBytes, 0, 4);
            }
            catch (Exception _ex) {
                continue;
            }

            int vendorId = 0;
            for (int k = 0; k < 4; k++) {
                vendorId = (vendorId << 8) | (0xff & vendorIdBytes[k]);
            }

            if (vendor == vendorId) {
                int ptr = 4;
                while (ptr + 1 < vendorInfo.length) {
                    if (vendorInfo[ptr] == attrType) {
                        try {
                            return RadiusUtils.readUInt32(vendorInfo, ptr + 2);
                        }
                        catch (Exception exception) {
                            if (debugLog.isActive()) {
                                debugLog.println("Exception processing VSA:", exception);
                            }
                        }
                    }
                    int len = 0xff & vendorInfo[ptr + 1];
                    if (len < 2) {
                        break;
                    }
                    ptr += len;
                }
            }
        }

        throw new RadiusException("Vendor specific attribute ID:" + attrType + " not found: vendor VSA misMatch");
    }

    public final String toString() {
        // Shows the code name from RadiusDict, a few attributes chosen by code and the identifier;
        // attributes that are missing are simply left out.
        StringBuffer sb = new StringBuffer();
        sb.append("RadiusPacket (");
        sb.append(RadiusDict.codeToString(getCode()));
        sb.append(") ");

        switch (getCode()) {
        /* Access Request */
        case ACCESS_REQUEST:
            try {
                String userName = getStringAttribute((byte) 1);
                sb.append("User-Name: ");
                sb.append(userName);
                sb.append(" ");
            }
            catch (RadiusException _ex) {
            }

            try {
                String sessionId = getStringAttribute(ACCT_SESSION_ID);
                sb.append("Acct-Session-Id: ");
                sb.append(sessionId);
                sb.append(" ");
            }
            catch (RadiusException _ex) {
            }

            break;

        /* Access Accept */
        case ACCESS_ACCEPT:
            try {
                String userName = getStringAttribute((byte) 1);
                sb.append("User-Name: ");
                sb.append(userName);
                sb.append(" ");
            }
            catch (RadiusException _ex) {
            }

            break;

        /* Accounting Request */
        case ACCOUNTING_REQUEST:
            try {
                String sessionId = getStringAttribute(ACCT_SESSION_ID);
                sb.append("Acct-Session-Id: ");
                sb.append(sessionId);
                sb.append(" ");
            }
            catch (RadiusException _ex) {
            }

            try {
                long statusType = getLongAttribute(RadiusPacket.ACCT_STATUS_TYPE);
                sb.append("Acct-Status-Type: ");
                sb.append(statusType);
                sb.append(" ");
            }
            catch (RadiusException _ex) {
            }
            catch (BufferException _ex) {
            }


            try {
                String userName = getStringAttribute((byte) 1);
                sb.append("User-Name: ");
                sb.append(userName);
                sb.append(" ");
            }
            catch (RadiusException _ex) {
            }

            break;

        default:
            break;
        }
        sb.append("ID: ");
        sb.append(getIdentifier());

        return sb.toString();
    }

    public final void updateLength() {
        // Writes dataLength + 20 big-endian into bytes 2 and 3; e.g. 30 attribute bytes give 0 and
        // 50.
        packetLength = dataLength + HEADER_LENGTH;
        buffer[2] = (byte) ((packetLength & 0xff00) >> 8);
        buffer[3] = (byte) (packetLength & 0xff);
    }

    private final void ensureCapacity(int needed) {
        // Zero means no buffer yet, so a new one is allocated without copying anything.
        if (bufferCapacity == 0) {
            buffer = new byte[MAX_BUFFER_SIZE];
            bufferCapacity = MAX_BUFFER_SIZE;
        }
        else if (dataLength + needed + HEADER_LENGTH >= bufferCapacity) {
            byte[] larger = new byte[bufferCapacity + 512];
            System.arraycopy(buffer, 0, larger, 0, dataLength + HEADER_LENGTH);
            bufferCapacity += 512;
            buffer = larger;
        }
    }

    /**
     * Overwrites the first attribute of the type in place as unsigned 32-bit; nothing is appended
     * and the length is unchanged.
     */
    public final void setLongAttribute(long value, byte type)
            throws RadiusException {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == type) {
                RadiusUtils.writeUInt32(buffer, attributeOffsets[i] + 2, value);
                return;
            }
        }

        throw new RadiusException("Attribute ID:" + type + " not found");
    }

    /**
     * Copies each type-26 value without its outer type and length; called only from parse.
     */
    private final void collectVendorAttributes() {
        for (int i = 1; i <= attributeCount; i++) {
            if (attributeTypes[i] == 26) {
                int j = (0xff & buffer[attributeOffsets[i] + 1]) - 2;
                byte[] vendorInfo = new byte[j];
                System.arraycopy(buffer, attributeOffsets[i] + 2, vendorInfo, 0, j);
                vendorAttributeList.add(vendorInfo);
            }
        }

    }

    /**
     * Packets compare equal when their identifiers match; code and attributes are ignored.
     */
    public boolean equals(Object obj) {
        RadiusPacket packet = (RadiusPacket) obj;
        boolean equal = false;
        if (packet != null && getIdentifier() == packet.getIdentifier()) {
            equal = true;
        }
        return equal;
    }

    /**
     * Delegates to addVendorLongAttribute, giving a 12-byte attribute.
     */
    public void addVendorAttribute(long value, int vendorId, byte subTypeId) { addVendorLongAttribute(value, vendorId, subTypeId); }

    public void addVendorAttribute(String vendorAttrValue, int vendorId, byte subTypeId) {
        // Default-charset bytes; null adds nothing.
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

        // Layout: 26, total length, vendor id in four big-endian bytes at i+2..i+5, sub-type,
        // sub-length (value + 2), value; a 10-byte value gives a total of 18 and a sub-length of
        // 12.
        ensureCapacity(vendorAttrValue.length + 8);
        int i = dataLength + HEADER_LENGTH;
        buffer[i] = 26;
        buffer[i + 1] = (byte) (vendorAttrValue.length + 8);

        for (int j = 0; j < 4; j++) {
            // Byte k of the id goes to i+5-k, so 4660 (0x1234) is written as 0x00, 0x00, 0x12,
            // 0x34.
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

    /**
     * Fixed 12 bytes: 8 bytes of outer and vendor header plus a 4-byte unsigned value, with
     * sub-length 6.
     */
    public final void addVendorLongAttribute(long value, int vendorId, byte subTypeId) {
        ensureCapacity(12);
        int j = dataLength + HEADER_LENGTH;
        buffer[j] = 26;
        buffer[j + 1] = 12;
        for (int k = 0; k < 4; k++) {
            buffer[j + 3 + 2 - k] = (byte) ((vendorId >>> (k * 8)) & 0xff);
        }
        buffer[j + 6] = subTypeId;
        buffer[j + 7] = 6;
        RadiusUtils.writeUInt32(buffer, j + 8, value);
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

    /**
     * Builds the salt followed by the output of RadiusUtils.encryptWithSalt and adds the result as
     * a vendor attribute; the secret variable is reused to hold that output.
     */
    public final void addSaltedVendorAttribute(byte[] value, int vendor, byte type, byte[] secret,
            byte[] authenticator, byte[] salt) {
        // A given salt must be exactly 2 bytes; null takes the next value from the shared counter.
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

        // E.g. a 16-byte encrypted result gives an 18-byte value with the salt first.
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

    /**
     * Same steps as the salted vendor variant, but appended as a plain attribute, so
     * addAttribute's 253-byte limit applies to salt plus ciphertext.
     */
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

    /**
     * Built once on first use and keyed by Byte type; each list holds value copies in packet
     * order, and later add calls do not update it.
     */
    public final Map getAttributeMap() {
        List list;
        if (attributeMap == null) {
            attributeMap = new HashMap();
            for (int i = 1; i <= attributeCount; i++) {
                Byte typeKey = new Byte(attributeTypes[i]);
                list = (List) attributeMap.get(typeKey);
                if (list == null) {
                    list = new ArrayList();
                    attributeMap.put(typeKey, list);
                }

                int j = (0xff & buffer[attributeOffsets[i] + 1]) - 2;
                // A length byte of 2 or less maps to an empty value.
                if (j <= 0) {
                    list.add(new byte[0]);
                }
                else {
                    byte[] value = new byte[j];
                    System.arraycopy(buffer, attributeOffsets[i] + 2, value, 0, j);
                    list.add(value);
                }
            }
        }

        return attributeMap;
    }

    /**
     * A cached map from Integer vendor id to a map from Byte sub-type to lists of value copies,
     * built from the parsed vendor values on first use.
     */
    public final Map getVendorAttributeMap() {
        Map map;
        if (vendorAttributeMap == null) {
            vendorAttributeMap = new HashMap();
            int i = vendorAttributeList.size();

            for (int j = 0; j < i; j++) {
                byte[] vendorInfo = (byte[]) vendorAttributeList.get(j);
                byte[] vendorIdBytes = new byte[4];

                try {
                    System.arraycopy(vendorInfo, 0, vendorIdBytes, 0, 4);
                }
                catch (Exception exception) {
                    continue;
                }

                int vendorId = 0;
                for (int k = 0; k < 4; k++) {
                    vendorId = (vendorId << 8) | (0xff & vendorIdBytes[k]);
                }

                Integer vendorKey = new Integer(vendorId);
                map = (Map) vendorAttributeMap.get(vendorKey);
                if (map == null) {
                    map = new HashMap();
                    vendorAttributeMap.put(vendorKey, map);
                }

                int ptr = 4;
                while (ptr + 1 < vendorInfo.length) {
                    Byte typeKey = new Byte(vendorInfo[ptr]);
                    List list = (List) map.get(typeKey);
                    if (list == null) {
                        list = new ArrayList();
                        map.put(typeKey, list);
                    }

                    try {
                        int attrLength = (0xff & vendorInfo[ptr + 1]) - 2;
                        byte[] value = new byte[attrLength];
                        if (attrLength > 0) {
                            System.arraycopy(vendorInfo, ptr + 2, value, 0, attrLength);
                        }
                        list.add(value);
                    }
                    catch (Exception ex) {
                        if (debugLog.isActive()) {
                            debugLog.println("Exception processing VSA:", ex);
                            debugLog.println("  Pointer=" + ptr + ",   vendorInfo=" + ByteUtils.dump(vendorInfo));
                        }
                        // Unlike the lookup methods, a bad sub-attribute, including one whose
                        // length byte is below 2, ends the walk of that vendor value.
                        break;
                    }
                    ptr += 0xff & vendorInfo[ptr + 1];
                }

            }

        }
        return vendorAttributeMap;
    }

    public final String[] getAttributeValues(byte type)
            throws RadiusException {
        // Collects the values of every attribute of the type and converts them with
        // RadiusUtils.toStringsLatin1; throws when there are none.
        List list = (List) getAttributeMap().get(new Byte(type));
        if (list == null || list.size() == 0) {
            throw new RadiusException("Attribute ID:" + type + " not found");
        }
        else {
            return RadiusUtils.toStringsLatin1(list);
        }
    }

    /**
     * Synchronized because the counter is shared by all packets; only its low 16 bits are used,
     * big-endian, so a counter of 258 gives {1, 2} and values repeat every 65536 calls.
     */
    private static final synchronized byte[] nextSalt() {
        saltCounter++;
        byte[] salt = new byte[2];
        salt[1] = (byte) (saltCounter & 0xff);
        salt[0] = (byte) ((saltCounter & 0xff00) >> 8);
        return salt;
    }

    /**
     * Gives a packet fresh index arrays, an empty vendor list and no caches; the buffer is left
     * alone, so each constructor sets it or parses right after.
     */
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

    /**
     * Empty packet with a 2048-byte zeroed buffer; the header length is written only when
     * updateLength runs.
     */
    public RadiusPacket() {
        reset();
        buffer = new byte[MAX_BUFFER_SIZE];
        bufferCapacity = MAX_BUFFER_SIZE;
    }

    public RadiusPacket(byte code) {
        reset();
        // Always true right after reset, so a new buffer is allocated.
        if (bufferCapacity == 0) {
            buffer = new byte[MAX_BUFFER_SIZE];
            bufferCapacity = MAX_BUFFER_SIZE;
        }

        buffer[0] = code;
        buffer[2] = 0;
        buffer[3] = HEADER_LENGTH;

        // Only access requests get the RadiusUtils.fillRandom call and a fresh identifier; other
        // codes keep identifier 0 until setIdentifier.
        if (code == ACCESS_REQUEST) {
            byte[] auth = new byte[16];
            RadiusUtils.fillRandom(buffer, 5);
            buffer[1] = RadiusUtils.nextIdentifier();
        }
    }

    /**
     * Wraps the given array without copying; parse failures propagate to the caller.
     */
    public RadiusPacket(byte bytes[]) throws BufferException {
        reset();
        parse(bytes);
    }
}
