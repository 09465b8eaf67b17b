/*
 * Holds one router accounting sample as text, flagged as interface or filter data by two booleans
 * that setTypeInterface and setTypeFilter can only turn on. Counters are kept as the strings
 * passed to the setters. The byte and packet getters parse them on each call and split 64-bit
 * values into 32-bit low and high int halves, while packetCount and byteCount are parsed as long.
 * The constructor gives every field a default, so a fresh record's getters work except where a
 * default of "" is parsed.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

import java.math.BigInteger;

public class AccountingRecord {
    /**
     * Neither flag has a clearing setter, so a record stays marked once a flag is set, and both
     * flags can be true at once.
     */
    private boolean interfaceType;
    private boolean filterType;
    private String profileLayout;
    private String epochTimestamp;
    private String utcTimestamp;
    private String interfaceName;
    private String snmpIndex;
    /**
     * The four byte and packet fields must hold decimal integer text, because their getters pass
     * them to new BigInteger, which throws NumberFormatException otherwise.
     */
    private String inputBytes;
    private String outputBytes;
    private String inputPackets;
    private String outputPackets;
    private String inputUnicast;
    private String outputUnicast;
    private String inputMulticast;
    private String outputMulticast;
    private String inputErrors;
    private String outputErrors;
    private String noProto;
    private String rpfCheckBytes;
    private String rpfCheckPackets;
    private String rpfCheck6Bytes;
    private String rpfCheck6Packets;
    private String filterName;
    private String counterName;
    private String packetCount;
    private String byteCount;

    public void setTypeInterface() {
        this.interfaceType = true;
    }

    public boolean getTypeInterface() {
        return this.interfaceType;
    }

    public void setTypeFilter() {
        this.filterType = true;
    }

    public boolean getTypeFilter() {
        return this.filterType;
    }

    /**
     * profileLayout, epochTimestamp and utcTimestamp are stored verbatim, with no format check.
     */
    public void setProfileLayout(String profileLayout) {
        this.profileLayout = profileLayout;
    }

    public String getProfileLayout() {
        return this.profileLayout;
    }

    public void setEpochTimestamp(String epochTimestamp) {
        this.epochTimestamp = epochTimestamp;
    }

    public String getEpochTimestamp() {
        return this.epochTimestamp;
    }

    public void setUtcTimestamp(String utcTimestamp) {
        this.utcTimestamp = utcTimestamp;
    }

    public String getUtcTimestamp() {
        return this.utcTimestamp;
    }

    public void setInterfaceName(String intfName) {
        this.interfaceName = intfName;
    }

    public String getInterfaceName() {
        return this.interfaceName;
    }

    /**
     * snmpIndex is kept as text and never parsed here; it defaults to "0".
     */
    public void setSnmpIndex(String index) {
        this.snmpIndex = index;
    }

    public String getSnmpIndex() {
        return this.snmpIndex;
    }

    public void setInputBytes(String inputBytes) {
        this.inputBytes = inputBytes;
    }

    /**
     * Returns the low 32 bits as a signed int. For example, "4294967301" (2^32+5) gives 5, and
     * "3000000000" gives -1294967296 because bit 31 is set.
     */
    public int getInputBytes() {
        return new BigInteger(this.inputBytes).and(new BigInteger("ffffffff", 16)).intValue();
    }

    /**
     * Shifts right by 32 bits and keeps the next 32. For example, "4294967301" gives 1 and
     * "12884901895" (3·2^32+7) gives 3; any bits above 64 are dropped.
     */
    public int getHighInputBytes() {
        BigInteger inputOctets = new BigInteger(this.inputBytes);
        inputOctets = inputOctets.shiftRight(32);
        return inputOctets.and(new BigInteger("ffffffff", 16)).intValue();
    }

    public void setOutputBytes(String outputBytes) {
        this.outputBytes = outputBytes;
    }

    /**
     * Uses the same low-32-bit split as getInputBytes, applied to outputBytes; getHighOutputBytes
     * supplies the upper half.
     */
    public int getOutputBytes() {
        return new BigInteger(this.outputBytes).and(new BigInteger("ffffffff", 16)).intValue();
    }

    public int getHighOutputBytes() {
        BigInteger outputOctets = new BigInteger(this.outputBytes);
        outputOctets = outputOctets.shiftRight(32);
        return outputOctets.and(new BigInteger("ffffffff", 16)).intValue();
    }

    public void setInputPackets(String inputPackets) {
        this.inputPackets = inputPackets;
    }

    /**
     * The packet counters use the same low and high 32-bit split as the byte counters.
     */
    public int getInputPackets() {
        return new BigInteger(this.inputPackets).and(new BigInteger("ffffffff", 16)).intValue();
    }

    public int getHighInputPackets() {
        BigInteger inputPackets = new BigInteger(this.inputPackets);
        inputPackets = inputPackets.shiftRight(32);
        return inputPackets.and(new BigInteger("ffffffff", 16)).intValue();
    }

    public void setOutputPackets(String outputPackets) {
        this.outputPackets = outputPackets;
    }

    public int getOutputPackets() {
        return new BigInteger(this.outputPackets).and(new BigInteger("ffffffff", 16)).intValue();
    }

    public int getHighOutputPackets() {
        BigInteger outputPackets = new BigInteger(this.outputPackets);
        outputPackets = outputPackets.shiftRight(32);
        return outputPackets.and(new BigInteger("ffffffff", 16)).intValue();
    }

    /**
     * The unicast, multicast, error and rpf-check counters are stored and returned as given,
     * without parsing.
     */
    public void setInputUnicast(String inputUnicast) {
        this.inputUnicast = inputUnicast;
    }

    public String getInputUnicast() {
        return this.inputUnicast;
    }

    public void setOutputUnicast(String outputUnicast) {
        this.outputUnicast = outputUnicast;
    }

    public String getOutputUnicast() {
        return this.outputUnicast;
    }

    public void setInputMulticast(String inputMulticast) {
        this.inputMulticast = inputMulticast;
    }

    public String getInputMulticast() {
        return this.inputMulticast;
    }

    public void setOutputMulticast(String outputMulticast) {
        this.outputMulticast = outputMulticast;
    }

    public String getOutputMulticast() {
        return this.outputMulticast;
    }

    public void setInputErrors(String inputErrors) {
        this.inputErrors = inputErrors;
    }

    public String getInputErrors() {
        return this.inputErrors;
    }

    public void setOutputErrors(String outputErrors) {
        this.outputErrors = outputErrors;
    }

    public String getOutputErrors() {
        return this.outputErrors;
    }

    public void setNoProto(String noProto) {
        this.noProto = noProto;
    }

    public String getNoProto() {
        return this.noProto;
    }

    public void setRpfCheckBytes(String rpfCheckBytes) {
        this.rpfCheckBytes = rpfCheckBytes;
    }

    public String getRpfCheckBytes() {
        return this.rpfCheckBytes;
    }

    public void setRpfCheckPackets(String rpfCheckPackets) {
        this.rpfCheckPackets = rpfCheckPackets;
    }

    public String getRpfCheckPackets() {
        return this.rpfCheckPackets;
    }

    public void setRpfCheck6Bytes(String rpfCheckBytes) {
        this.rpfCheck6Bytes = rpfCheckBytes;
    }

    /**
     * Returns the value stored by setRpfCheck6Bytes.
     */
    public String getRpf6CheckBytes() {
        return this.rpfCheck6Bytes;
    }

    public void setRpfCheck6Packets(String rpfCheckPackets) {
        this.rpfCheck6Packets = rpfCheckPackets;
    }

    public String getRpfCheck6Packets() {
        return this.rpfCheck6Packets;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterName() {
        return this.filterName;
    }

    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    public String getCounterName() {
        return this.counterName;
    }

    public void setPacketCount(String pktcount) {
        this.packetCount = pktcount;
    }

    /**
     * Long.parseLong accepts only decimal text within the long range. The default "" throws
     * NumberFormatException, so this needs a numeric value from setPacketCount first.
     */
    public long getPacketCount() {
        return Long.parseLong(this.packetCount);
    }

    public void setByteCount(String bytecount) {
        this.byteCount = bytecount;
    }

    /**
     * Same rule as getPacketCount: it fails on the default "" until setByteCount supplies a
     * number.
     */
    public long getByteCount() {
        return Long.parseLong(this.byteCount);
    }

    /**
     * The counters parsed with BigInteger default to "0", so their getters return 0 on a fresh
     * record. packetCount and byteCount default to "", like the names and timestamps.
     */
    private final void initDefaults() {
        this.interfaceType = false;
        this.filterType = false;
        this.profileLayout = "";
        this.epochTimestamp = "";
        this.utcTimestamp = "";
        this.interfaceName = "";
        this.snmpIndex = "0";
        this.inputBytes = "0";
        this.outputBytes = "0";
        this.inputPackets = "0";
        this.outputPackets = "0";
        this.inputUnicast = "0";
        this.outputUnicast = "0";
        this.inputMulticast = "0";
        this.outputMulticast = "0";
        this.inputErrors = "0";
        this.outputErrors = "0";
        this.noProto = "";
        this.rpfCheckBytes = "0";
        this.rpfCheckPackets = "0";
        this.rpfCheck6Bytes = "0";
        this.rpfCheck6Packets = "0";
        this.filterName = "";
        this.counterName = "";
        this.packetCount = "";
        this.byteCount = "";
    }

    /**
     * initDefaults runs before any setter can be called, so no field is null unless a setter is
     * passed null.
     */
    public AccountingRecord() {
        initDefaults();
    }
}
