package net.jalnero.smgt.sae.pcmm.enc;

/** Traffic profile S-Type 8: DOCSIS downstream service flow. */
public class DownStreamTP extends TrafficProfile
{
	public DownStreamTP()
	{
		super(8);
	}
}
