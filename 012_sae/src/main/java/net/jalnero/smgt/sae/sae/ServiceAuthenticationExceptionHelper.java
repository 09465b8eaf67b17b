/*
 * Marshals ServiceAuthenticationException to and from streams and Any values, and supplies its
 * TypeCode and repository ID. The wire layout is the ID as a narrow string, then the reason via
 * SAETHelper, then four wide strings: user IP, service name, session name and message. read must
 * mirror write exactly, or each field is read into the wrong place.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ServiceAuthenticationExceptionHelper {

    private static TypeCode _type = null;

    /**
     * Created on first use and cached; the member list names the five fields in the same order as
     * the stream layout.
     */
    public static final TypeCode type() {
        if (_type == null) {
            _type = ORB.init().create_exception_tc(id(), "ServiceAuthenticationException",
                new StructMember[] {
                    new StructMember("reason", SAETHelper.type(), null),
                    new StructMember("userIp", ORB.init().create_wstring_tc(0), null),
                    new StructMember("serviceName", ORB.init().create_wstring_tc(0), null),
                    new StructMember("sessionName", ORB.init().create_wstring_tc(0), null),
                    new StructMember("message", ORB.init().create_wstring_tc(0), null),
                });
        }
        return _type;
    }

    public static final void insert(Any any, ServiceAuthenticationException ex) {
        any.type(type());
        write(any.create_output_stream(), ex);
    }

    public static final ServiceAuthenticationException extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final String id() {
        return "IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0";
    }

    public static final ServiceAuthenticationException read(InputStream input) {
        ServiceAuthenticationException result = new ServiceAuthenticationException();
        String _id = input.read_string();
        // A leading ID that does not match aborts with MARSHAL before any field is read, so a
        // different exception is never misread as this one.
        if (!_id.equals(id())) throw new MARSHAL("wrong id");
        // The reason comes first after the ID and is decoded by SAETHelper before the four wide
        // strings are read in order.
        result.reason = (net.jalnero.smgt.sae.sae.SAET) SAETHelper.read(input);
        result.userIp = (java.lang.String) input.read_wstring();
        result.serviceName = (java.lang.String) input.read_wstring();
        result.sessionName = (java.lang.String) input.read_wstring();
        result.message = (java.lang.String) input.read_wstring();
        return result;
    }

    /**
     * Mirror of read: adding a field means adding it at the same position here, in read, and in
     * the TypeCode member list.
     */
    public static final void write(OutputStream output, ServiceAuthenticationException ex) {
        output.write_string(id());
        SAETHelper.write(output, ex.reason);
        output.write_wstring(ex.userIp);
        output.write_wstring(ex.serviceName);
        output.write_wstring(ex.sessionName);
        output.write_wstring(ex.message);
    }
}
