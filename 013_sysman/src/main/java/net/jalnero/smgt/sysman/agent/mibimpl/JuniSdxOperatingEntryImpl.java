/*
 * Serves a row's columns live from the shared JuniSdxOperatingTableImpl instead of from the stored
 * fields. Each getter looks up the row's data entry by index, which can trigger a new scan, and
 * converts the current string to bytes. Value, units, status and the numeric value are checked for
 * staleness first.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

public class JuniSdxOperatingEntryImpl extends JuniSdxOperatingEntry
{
	/**
	 * Grace period in milliseconds, added to the scan interval when deciding that a reading is
	 * stale.
	 */
	private static final int TIMEOUT = 10*1000;
	private JuniSdxOperatingTableImpl operatingTable;

    public byte[] get_juniSdxOperatingLocation()
    {
		// Location and sensor are not checked for age, because they are set once when the data
		// entry is created and updateData never changes them.
		return getOperatingData(juniSdxOperatingIndex).getLocation().getBytes();
    }

    public byte[] get_juniSdxOperatingSensor()
    {
    	return getOperatingData(juniSdxOperatingIndex).getSensor().getBytes();
    }

    public byte[] get_juniSdxOperatingValue()
    {
    	JuniSdxOperatingTableImpl.OperatingDataEntry dataEntry =  getOperatingData(juniSdxOperatingIndex);
    	// If no scan has refreshed this sensor within TIMEOUT plus SCANFREQENCY, that is 10000 +
    	// 60000 = 70000 ms, the getter returns "N/A" instead of the last value. The same test
    	// guards units, status and the numeric value.
    	if (System.currentTimeMillis() - dataEntry.getScanTime() > 
    		(TIMEOUT + JuniSdxOperatingTableImpl.SCANFREQENCY))
    	{
    		return "N/A".getBytes();
    	}
		return dataEntry.getValue().getBytes();
    }

    public byte[] get_juniSdxOperatingUnits()
    {
    	JuniSdxOperatingTableImpl.OperatingDataEntry dataEntry =  getOperatingData(juniSdxOperatingIndex);
    	if (System.currentTimeMillis() - dataEntry.getScanTime() > 
			(TIMEOUT + JuniSdxOperatingTableImpl.SCANFREQENCY))
    	{
    		return "N/A".getBytes();
    	}
		return dataEntry.getUnits().getBytes();
    }

    public byte[] get_juniSdxOperatingStatus()
    {
    	JuniSdxOperatingTableImpl.OperatingDataEntry dataEntry =  getOperatingData(juniSdxOperatingIndex);
    	if (System.currentTimeMillis() - dataEntry.getScanTime() > 
			(TIMEOUT + JuniSdxOperatingTableImpl.SCANFREQENCY))
    	{
    		return "N/A".getBytes();
    	}
		return dataEntry.getStatus().getBytes();
    }

    public int get_juniSdxOperatingIntValue()
    {
    	JuniSdxOperatingTableImpl.OperatingDataEntry dataEntry =  getOperatingData(juniSdxOperatingIndex);
    	if (System.currentTimeMillis() - dataEntry.getScanTime() > 
			(TIMEOUT + JuniSdxOperatingTableImpl.SCANFREQENCY))
    	{
    		// A stale numeric reading is reported as 0 rather than as the last value.
    		return 0;
    	}
		return dataEntry.getIntValue();
    }

    private final JuniSdxOperatingTableImpl.OperatingDataEntry getOperatingData(int index)
    {
        return operatingTable.getOperatingDataEntry(juniSdxOperatingIndex);
    }

    public JuniSdxOperatingEntryImpl(int index,
		JuniSdxOperatingTableImpl table)
    {
        super(index);
        operatingTable = table;
    }
}
