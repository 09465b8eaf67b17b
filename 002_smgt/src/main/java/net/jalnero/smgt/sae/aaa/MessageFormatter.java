/*
 * Renders a Diameter message as text for trace logs: four header fields, then each AVP list of the
 * map on its own line.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.DiameterAttributeType;
import net.jalnero.smgt.diameter.diameterSvr.Message;

/**
 * Diameter message formatter tool.
 */
public class MessageFormatter
{
	public static String formatMessage(Message msg, Map avpMap)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("application-id: ").append(msg.applicationId).append("\n");
		sb.append("command-flags-and-code: ").append(msg.commandFlagsAndCode).append("\n");
		sb.append("hop-by-hop-id: ").append(msg.hopByHopId).append("\n");
		sb.append("end-to-end-id: ").append(msg.endToEndId).append("\n");

		// With no map given, the raw msg.avps bytes are decoded here. If the result is empty or
		// null, only the header lines are printed.
		if (avpMap == null)
			avpMap = AVPCodec.decode(msg.avps);

		if (avpMap != null && !avpMap.isEmpty())
		{
			for (Iterator it = avpMap.values().iterator(); it.hasNext();)
			{
				List l = (List)it.next();
				for (Iterator l_it = l.iterator(); l_it.hasNext();)
				{
					DiameterAttributeType avp = (DiameterAttributeType)l_it.next();
					sb.append(avp.toString());
				}
				sb.append("\n");
			}
		}

		return sb.toString();
	}
}
