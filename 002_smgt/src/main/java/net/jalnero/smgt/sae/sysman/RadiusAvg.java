package net.jalnero.smgt.sae.sysman;

public class RadiusAvg {


	/**
	 * sampleCount is tested before it is incremented, so the reset fires on the 102nd call, then
	 * every 102 calls after that.
	 */
	public synchronized int add(int nvalue) {

		if(this.runningAvg == 0)
		  this.runningAvg = nvalue;
		else
		  this.runningAvg = (this.runningAvg + nvalue)/2;
		if(sampleCount++ > 100) {
		  this.average = this.runningAvg;
		  this.runningAvg = 0;
		  this.sampleCount = 0;
		}
		return this.average;
	}

	public RadiusAvg(int wsize) {
		this.window = wsize;
		this.average = 0;
		this.sampleCount = 0;
		this.runningAvg = 0;
	}


	//
	// Variables
	//
        private int sampleCount;

	// The number of samples to average. This is a fixed size.
	private int window;

	// The running average.
	private int runningAvg;

	// The average computed so far.
	private int average;

}
