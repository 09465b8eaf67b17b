/*
 * Supplies the PCMM codec to the COPS initializer framework. The first nextTemplate call builds a
 * PCMMCodec with one prototype of each PCMM content type, registered under its type and subtype.
 * Later calls fall through to DefaultInitializer. The registered flag is the only per-instance
 * state, so each initializer builds one PCMMCodec, on its first call.
 */
package net.jalnero.smgt.sae.pcmm;

import net.jalnero.smgt.sae.cops.DefaultInitializer;
import net.jalnero.smgt.sae.cops.transport.ContentObject;
import net.jalnero.smgt.sae.pcmm.enc.ApplicationManagerID;
import net.jalnero.smgt.sae.pcmm.enc.BestEffortTP;
import net.jalnero.smgt.sae.pcmm.enc.Classifier;
import net.jalnero.smgt.sae.pcmm.enc.DownStreamTP;
import net.jalnero.smgt.sae.pcmm.enc.EventGenInfo;
import net.jalnero.smgt.sae.pcmm.enc.FlowSpecTP;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.pcmm.enc.GateSpec;
import net.jalnero.smgt.sae.pcmm.enc.GateState;
import net.jalnero.smgt.sae.pcmm.enc.GateTimeInfo;
import net.jalnero.smgt.sae.pcmm.enc.GateUsageInfo;
import net.jalnero.smgt.sae.pcmm.enc.MsgReceiptKey;
import net.jalnero.smgt.sae.pcmm.enc.NonRealTimeTP;
import net.jalnero.smgt.sae.pcmm.enc.OpaqueData;
import net.jalnero.smgt.sae.pcmm.enc.PCMMContent;
import net.jalnero.smgt.sae.pcmm.enc.PacketCableError;
import net.jalnero.smgt.sae.pcmm.enc.RealTimeTP;
import net.jalnero.smgt.sae.pcmm.enc.ServiceClassNameTP;
import net.jalnero.smgt.sae.pcmm.enc.SubscriberID;
import net.jalnero.smgt.sae.pcmm.enc.TimeUsageLimit;
import net.jalnero.smgt.sae.pcmm.enc.TransactionID;
import net.jalnero.smgt.sae.pcmm.enc.UnsolicitedGrantADTP;
import net.jalnero.smgt.sae.pcmm.enc.UnsolicitedGrantTP;
import net.jalnero.smgt.sae.pcmm.enc.VersionInfo;
import net.jalnero.smgt.sae.pcmm.enc.VolumeUsageLimit;

public class PCMMInitializer extends DefaultInitializer
{

	/**
	 * These static prototypes are shared by every initializer and codec: registerTemplate stores
	 * these same instances, and asObject creates fresh content from them through newInstance. If
	 * two entries had the same type and subtype, only the later one would stay registered.
	 */
	private static PCMMContent[] contents = {
		new ApplicationManagerID ()
		,new BestEffortTP()
		,new Classifier()
		,new DownStreamTP()
		,new EventGenInfo()
		,new FlowSpecTP()
		,new GateID()
		,new GateSpec()
		,new GateState()
		,new GateTimeInfo()
		,new GateUsageInfo()
		,new MsgReceiptKey()
		,new NonRealTimeTP()
		,new OpaqueData()
		,new PacketCableError()
		,new RealTimeTP()
		,new ServiceClassNameTP()
		,new SubscriberID()
		,new TimeUsageLimit()
		,new TransactionID()
		,new UnsolicitedGrantTP()
		,new UnsolicitedGrantADTP()
		,new VolumeUsageLimit()
		,new VersionInfo()
	};

	boolean registered;

	protected ContentObject nextTemplate()
	{
		if (registered)
			return super.nextTemplate();

		PCMMCodec codec = new PCMMCodec();
		for (int i = 0, len = contents.length; i < len; i++)
		{
			codec.registerTemplate(contents[i]);
		}
		// Set after registering so the next call delegates to the superclass instead of building a
		// second codec.
		registered = true;
		return codec;
	}
    
	private final void resetState()
	{
		registered = false;
	}
    
    public PCMMInitializer()
    {
        resetState();
    }
}
