/*
 * Holds one row of the operating table as plain fields with getters, and fixes the row's OID
 * instance suffix to its single integer index when the row is built.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import jax.AgentXEntry;

public class JuniSdxOperatingEntry extends AgentXEntry
{
 	protected int juniSdxOperatingIndex;
 	protected byte[] juniSdxOperatingLocation;
 	protected byte[] juniSdxOperatingSensor;
 	protected byte[] juniSdxOperatingValue;
 	protected byte[] juniSdxOperatingUnits;
 	protected byte[] juniSdxOperatingStatus;
 	protected int juniSdxOperatingIntValue;
	public int get_juniSdxOperatingIndex() { return juniSdxOperatingIndex; }
	public byte[] get_juniSdxOperatingLocation() { return juniSdxOperatingLocation; }
	public byte[] get_juniSdxOperatingSensor() { return juniSdxOperatingSensor; }
	public byte[] get_juniSdxOperatingValue() { return juniSdxOperatingValue; }
	public byte[] get_juniSdxOperatingUnits() { return juniSdxOperatingUnits; }
	public byte[] get_juniSdxOperatingStatus() { return juniSdxOperatingStatus; }
	public int get_juniSdxOperatingIntValue() { return juniSdxOperatingIntValue; }


    /**
     * Gives every string column an empty array and both numbers 0, so the base getters never
     * return null before values are set.
     */
    private final void initFields()
    {
        juniSdxOperatingIndex = 0;
        juniSdxOperatingLocation = new byte[0];
        juniSdxOperatingSensor = new byte[0];
        juniSdxOperatingValue = new byte[0];
        juniSdxOperatingUnits = new byte[0];
        juniSdxOperatingStatus = new byte[0];
        juniSdxOperatingIntValue = 0;
    }

    public JuniSdxOperatingEntry(int index)
    {
        super();
        initFields();
        
        juniSdxOperatingIndex = index;
        // Appends the index to the inherited instance OID, so row 3 is addressed as the column OID
        // followed by .3.
        instance.append(index);
    }
}
