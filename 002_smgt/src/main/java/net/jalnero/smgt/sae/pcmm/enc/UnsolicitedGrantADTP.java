package net.jalnero.smgt.sae.pcmm.enc;

/** Traffic profile S-Type 7: DOCSIS Unsolicited Grant with Activity Detection service flow. */
public class UnsolicitedGrantADTP extends TrafficProfile
{
	public UnsolicitedGrantADTP()
	{
		super(7);
	}
}
