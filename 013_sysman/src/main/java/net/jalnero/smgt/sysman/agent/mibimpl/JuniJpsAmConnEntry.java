/*
 * Describes one row of the connection table as an abstract base. Three indexes, an integer, an
 * address and a port, are appended in that order to build the row's instance OID. Each column
 * value is read through miget with its MIB variable name and SNMP type name. Subclasses implement
 * the three init hooks and may override getters; overriding an index getter also changes the OID,
 * because constructOID calls the getters.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public abstract class JuniJpsAmConnEntry extends MIBaseEntry {
    /**
     * Index names in the same order constructOID appends the values.
     */
    public static final String[] indexNames = { "juniJpsIndex", "juniJpsAmConnAddress", "juniJpsAmConnPort" };
    protected int juniJpsIndex;
    protected byte[] juniJpsAmConnAddress;
    protected int juniJpsAmConnPort;

    public String[] getIndexNames() {
        return indexNames;
    }

    /**
     * The address bytes go in through appendImplied, and the two integers through append, with the
     * port placed after the address.
     */
    public void constructOID() {
        instance.append(get_juniJpsIndex());
        instance.appendImplied(get_juniJpsAmConnAddress());
        instance.append(get_juniJpsAmConnPort());
    }

    public abstract void init_juniJpsIndex();
    public abstract void init_juniJpsAmConnAddress();
    public abstract void init_juniJpsAmConnPort();

    /**
     * Each getter asks miget for the named variable with a type name and converts the result. The
     * address is requested as IPADDRESS but returned as a byte array.
     */
    public int get_juniJpsIndex() {
        return miget("juniJpsIndex", "INTEGER").intValue();
    }

    public byte[] get_juniJpsAmConnAddress() {
        return miget("juniJpsAmConnAddress", "IPADDRESS").byteArrayValue();
    }

    public int get_juniJpsAmConnPort() {
        return miget("juniJpsAmConnPort", "INTEGER").intValue();
    }

    public long get_juniJpsAmConnUpTime() {
        return miget("juniJpsAmConnUpTime", "TIMETICKS").longValue();
    }

    public byte[] get_juniJpsAmConnCopsVersion() {
        return miget("juniJpsAmConnCopsVersion", "OCTETSTRING").byteArrayValue();
    }

    public long get_juniJpsAmConnSsqsRcvd() {
        return miget("juniJpsAmConnSsqsRcvd", "COUNTER32").longValue();
    }

    public long get_juniJpsAmConnSscsSent() {
        return miget("juniJpsAmConnSscsSent", "COUNTER32").longValue();
    }

    public long get_juniJpsAmConnDecsRcvd() {
        return miget("juniJpsAmConnDecsRcvd", "COUNTER32").longValue();
    }

    public long get_juniJpsAmConnInvalidDecsRcvd() {
        return miget("juniJpsAmConnInvalidDecsRcvd", "COUNTER32").longValue();
    }

    public long get_juniJpsAmConnDecsRejected() {
        return miget("juniJpsAmConnDecsRejected", "COUNTER32").longValue();
    }

    /**
     * The key juniJpsAmConnDecsDicarded is passed to miget exactly as spelled, so whatever
     * supplies the value must use the same name.
     */
    public long get_juniJpsAmConnDecsDicarded() {
        return miget("juniJpsAmConnDecsDicarded", "COUNTER32").longValue();
    }

    public long get_juniJpsAmConnRptsSent() {
        return miget("juniJpsAmConnRptsSent", "COUNTER32").longValue();
    }

    /**
     * The mi, componentName and miName arguments go unchanged to MIBaseEntry.
     */
    public JuniJpsAmConnEntry(ManagementInterface mi, String componentName, String miName) {
        super(mi, componentName, miName);
    }
}
