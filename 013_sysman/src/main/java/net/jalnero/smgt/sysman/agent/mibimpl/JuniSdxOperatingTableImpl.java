/*
 * Builds the operating table from the output of the ipmitool sensor command and keeps it current.
 * Every lookup through getOperatingDataEntry first rescans if at least SCANFREQENCY has passed.
 * Each scan parses pipe-separated lines, then either updates the matching OperatingDataEntry or
 * creates a new one with the next index and adds a matching table row. Data entries and table rows
 * grow together and are never removed, so indexes stay stable.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.sysman.common.CmdExecutor;

public class JuniSdxOperatingTableImpl extends JuniSdxOperatingTable
{
	/**
	 * Minimum gap between scans in milliseconds, one minute; the row getters also use it to judge
	 * staleness.
	 */
	public static final long SCANFREQENCY = 1000 * 60;
    private static JuniSdxOperatingTableImpl instance = null;
    private long lastScanTime;
    /**
     * Maps an Integer index to an OperatingDataEntry. Indexes run from 1 to size with no gaps,
     * because entries are only ever added.
     */
    private Map operatingData;

    public static JuniSdxOperatingTableImpl getInstance()
    {
        if (instance == null)
        {
            instance = new JuniSdxOperatingTableImpl();
        }
        return instance;
    }
    
	/**
     * Reads the sensor list from "ipmitool sensor", at most once per SCANFREQENCY.
     */
    private final synchronized void collectOperatingData()
    {
    	// lastScanTime starts at 0, so the first call always scans; after that, a call within
    	// 60000 ms of the last completed command returns at once.
    	if (System.currentTimeMillis() - lastScanTime < SCANFREQENCY)
    	{
    		return;
    	}
		try
		{
	    	CharArrayWriter outStream = new CharArrayWriter();
	    	CharArrayWriter errStream = new CharArrayWriter();
	    	CmdExecutor.execute("ipmitool sensor", null, outStream, errStream, null);
	    	// Stamped only after the command returns, so if execute throws IOException the time
	    	// stays old and the next lookup tries again. Every entry refreshed by this scan gets
	    	// this same time.
	    	lastScanTime = System.currentTimeMillis();

	    	String[] lines = outStream.toString().split("\n");
	    	for (int i = 0; i < lines.length; i++) 
	    	{
	    		String[] segs = lines[i].split("[|]");
	    		// A line needs at least four fields, in the order sensor, value, units and status;
	    		// blank or shorter lines are skipped. For example, "Fan1 | 4800 | RPM | ok" yields
	    		// sensor Fan1, value 4800, units RPM and status ok.
	    		if (segs.length < 4) 
	    		{
	    			continue;
	    		}
				setOperatingDataEntry(segs[0].trim(),//sensor
					"main",//location
					segs[1].trim(),//value
					segs[2].trim(),//units
					segs[3].trim(),//status
					lastScanTime);
	    	}
	    }
	    catch(IOException ioe)
	    {
	    }
    }
    
    private final void setOperatingDataEntry(String sensor, String location, String value, String units, 
		String status, long scanTime)
    {
		// Linear search on sensor plus location. Since this class always passes location "main",
		// the sensor name alone decides whether a reading updates an existing entry.
		Iterator it = operatingData.values().iterator();
		while(it.hasNext())
		{
			OperatingDataEntry entry = (OperatingDataEntry) it.next();
			if (sensor.equals(entry.sensor) && location.equals(entry.location))
			{
				entry.updateData(value, units, status, scanTime);
				return;
			}
		}
		
		// A new entry takes the next index, size + 1, so the first three sensors seen get 1, 2 and
		// 3, in output order.
		int index = operatingData.size() + 1;
		OperatingDataEntry dataEntry = 
			new OperatingDataEntry(index, sensor, location, value, units, status, scanTime);
			
		operatingData.put(new Integer(index), dataEntry);
				
		// Adds a table row bound to the same index, so each new data entry gets one row that reads
		// from it.
		addEntry(new JuniSdxOperatingEntryImpl(index, this));
    }
    
	/**
	 * Returns null for an index that is not in the map.
	 */
	public OperatingDataEntry getOperatingDataEntry(int index)
	{
    	collectOperatingData();
		return (OperatingDataEntry) operatingData.get(new Integer(index));
	}

    private final void initFields()
    {
        lastScanTime = 0;
    }

    /**
     * The map must exist before collectOperatingData runs, because the first scan fills it and
     * adds the initial rows. The constructor is private, so getInstance is the only creator.
     */
    private JuniSdxOperatingTableImpl()
    {
        super();
        initFields();
		operatingData = Collections.synchronizedMap(new HashMap());
		
        collectOperatingData();
    }
    
	/**
	 * One sensor's latest reading. Index, sensor and location are fixed at creation; updateData
	 * replaces the rest on each scan.
	 */
	public static class OperatingDataEntry {
	    private int index;
	    private String sensor;
	    private String location;
	    private String value;
	    private int intValue;
	    private String units;
	    private String status;
	    private long scanTime;

	    /**
	     * Stores a new reading; numeric values are truncated to int, volts are converted to mV.
	     */
	    public void updateData(String value_j, String units_j, String status_j, long scanTime_j) 
	    {
	        try {
		    	// For example, "1.5" with units volts stores units mV and intValue 1500, while
		    	// "45.7" with other units stores 45. In both cases value then holds the truncated
		    	// number as text, such as "1500".
		    	float floatVal = Float.parseFloat(value_j);
		    	if ("volts".equalsIgnoreCase(units_j)) {
		    		units = "mV";
		       		this.intValue = (int) (floatVal * 1000);
		    	} else  {
		    		units = units_j;
		       		this.intValue = (int) floatVal;
		    	}
		        this.value = Integer.toString(intValue);
			} catch (NumberFormatException e) {
			    this.value = value_j;
			    this.intValue = 0;
			    this.units = units_j;
			}
	        this.status = status_j;
	        this.scanTime = scanTime_j;
	    }
	    
	    public long getScanTime()
	    {
	        return this.scanTime;
	    }
	    
	    public int getIndex() {
	        return this.index;
	    }

	    public String getLocation() {
	        return this.location;
	    }
	    
	    public String getSensor() {
	        return this.sensor;
	    }
	    
	    public String getStatus() {
	        return this.status;
	    }

	    public String getUnits() {
	        return this.units;
	    }

	    public String getValue() {
	        return this.value;
	    }
	    
	    public int getIntValue() {
	        return this.intValue;
	    }
	    
	    public OperatingDataEntry(int index_j, String sensor_j, String location_j, String value_j,
		    String units_j, String status_j, long scanTime_j) 
	    {
	        super();
	        this.index = index_j;
	        this.sensor = sensor_j;
	        this.location = location_j;
	        updateData(value_j, units_j, status_j, scanTime_j);
	    }
	}
}
