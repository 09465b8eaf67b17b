/*
 * Static helper that marshals the statistics struct field by field, the name first and then the
 * Attr sequence. It builds the struct TypeCode once for use with Any.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NicStatisticsDataHelper
{
	private static TypeCode _type = null;
	
	public static final TypeCode type() {
		if(_type == null) {
			_type = ORB.init().create_struct_tc(id(), "NicStatisticsData", 
					new StructMember[] {
				new StructMember("componentName", ORB.init().create_string_tc(0), null),
				new StructMember("componentStats", AttrSeqHelper.type(), null)
			});
		}
		
		return _type;
	}
	
	/**
	 * Sets the Any's type before writing the struct into the Any's output stream, so the type
	 * matches the data it holds.
	 */
	public static final void insert(Any a, NicStatisticsData s) {
		a.type(type());
		write(a.create_output_stream(), s);
	}
	
	public static final NicStatisticsData extract(Any a) {
		return read(a.create_input_stream());
	}
	
	public static final String id() {
		return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicStatisticsData:1.0";
	}
	
	public static final NicStatisticsData read(InputStream in) {
		NicStatisticsData result = new NicStatisticsData();
		result.componentName = in.read_string();
		result.componentStats = AttrSeqHelper.read(in);
		return result;
	}
	
	/**
	 * read builds a fresh struct and fills it in this same order, so the two methods must change
	 * together.
	 */
	public static final void write(OutputStream out, NicStatisticsData s) {
		out.write_string(s.componentName);
		AttrSeqHelper.write(out, s.componentStats);
	}
}
