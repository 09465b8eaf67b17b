package net.jalnero.smgt.sae.pcmm.enc;

/** Traffic profile S-Type 6: DOCSIS Unsolicited Grant service flow. */
public class UnsolicitedGrantTP extends TrafficProfile
{
	public UnsolicitedGrantTP()
	{
		super(6);
	}
}
