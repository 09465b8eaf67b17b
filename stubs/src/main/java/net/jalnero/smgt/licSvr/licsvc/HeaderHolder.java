package net.jalnero.smgt.licSvr.licsvc;

/*
 * Stand-in (stubs/): the licence server's CORBA interface as its client uses it, written from the
 * calls in sae/license/LicenseClient. The licence server itself is outside code; see
 * LicenseServerStandIn, which refuses every request.
 */
/** Holder of the inout Header of every request. */
public final class HeaderHolder implements org.omg.CORBA.portable.Streamable {
    public Header value;

    public HeaderHolder() {
    }

    public HeaderHolder(Header value) {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream in) {
        value = HeaderHelper.read(in);
    }

    public void _write(org.omg.CORBA.portable.OutputStream out) {
        HeaderHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return HeaderHelper.type();
    }
}
