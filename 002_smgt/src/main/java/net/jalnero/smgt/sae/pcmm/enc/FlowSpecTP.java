package net.jalnero.smgt.sae.pcmm.enc;

/** Traffic profile S-Type 1: FlowSpec (r, b, p, m, M, R, S per envelope; rates as IEEE floats). */
public class FlowSpecTP extends TrafficProfile
{
	public FlowSpecTP()
	{
		super(1);
	}
}
