package net.jalnero.smgt.sae.pcmm.enc;

/** Traffic profile S-Type 3: DOCSIS Best Effort service flow. */
public class BestEffortTP extends TrafficProfile
{
	public BestEffortTP()
	{
		super(3);
	}
}
