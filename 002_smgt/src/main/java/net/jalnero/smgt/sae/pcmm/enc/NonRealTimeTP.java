package net.jalnero.smgt.sae.pcmm.enc;

/** Traffic profile S-Type 4: DOCSIS Non-Real-Time Polling service flow. */
public class NonRealTimeTP extends TrafficProfile
{
	public NonRealTimeTP()
	{
		super(4);
	}
}
