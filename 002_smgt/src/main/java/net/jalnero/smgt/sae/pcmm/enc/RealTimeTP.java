package net.jalnero.smgt.sae.pcmm.enc;

/** Traffic profile S-Type 5: DOCSIS Real-Time Polling service flow. */
public class RealTimeTP extends TrafficProfile
{
	public RealTimeTP()
	{
		super(5);
	}
}
