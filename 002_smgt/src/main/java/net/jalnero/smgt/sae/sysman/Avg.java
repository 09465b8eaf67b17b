package net.jalnero.smgt.sae.sysman;

import java.util.Vector;

public class Avg {


	/**
	 * Keeps at most windowSize samples and returns their truncated mean. Example: window 2, adds
	 * 4, 6, 10 return 4, 5, 8.
	 */
	public synchronized int add(long nvalue) {

		sum += nvalue;
		values.add(new Long(nvalue));
		if (values.size() > windowSize) {
			sum -= ((Long)values.firstElement()).longValue();
			values.remove(0);
		}

		//Calculation logic
		average = (int)(sum/values.size());

		return average;

	}


	private final void init() {
		values = new Vector();
	}

	public Avg(int wsize) {

		init();
		windowSize = wsize;
		average = 0;
		sum = 0;

	}


	//
	// Variables
	//
	private Vector values;

	// The number of samples to average. This is a fixed size.
	private int windowSize;

	// The average computed so far.
	private int average;

	// This is the sum of all values in the vector.
	private long sum;


}
