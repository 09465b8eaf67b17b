package net.jalnero.smgt.sae.service;

public class EffectivePeriod {
	// "start;end"
	private String period;
	
	public String getPeriod() {
		return period;
	}
	
	public void setPeriod(String period) {
		this.period = period;
	}
	
	/**
	 * Tells whether the given "start;end" period starts and ends before
	 * this one. An empty own period matches any non-empty period.
	 */
	public synchronized boolean overlaps(String other) {
		if (other == null || other.length() == 0)
			return false;
		
		if (period == null || period.length() == 0)
			return true;
		
		int period1 = period.indexOf(";");
		int period2 = other.indexOf(";");
		
		// something wrong
		if (period2 == -1)
			return false;
	
		// An own period without ";" matches any valid other period.
		if (period1 == -1)
			return true;
			
		try {
			
		long start1 = Long.parseLong(period.substring(0, period1));
		long start2 = Long.parseLong(other.substring(0, period2));
		
		long end1 = Long.parseLong(period.substring(period1 + 1));
		long end2 = Long.parseLong(other.substring(period2 + 1));
		
		// Both comparisons are strict. With own "100;200", other "50;150" gives true and "100;150"
		// gives false.
		boolean rtn = (start2 < start1) && (end2 < end1);
		
		return rtn;
		
		} catch (NumberFormatException nfe) {}
		
		// Non-numeric parts give false.
		return false;
	}
	
	public EffectivePeriod() {
		period = null;
	}
	
	public EffectivePeriod(String period) {
		this.period = period;
	}
}
