/*
 * Streamable wrapper that carries an SAEFeature reference as an out or inout value, reading and
 * writing it through SAEFeatureHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class SAEFeatureHolder implements Streamable
{
    public net.jalnero.smgt.sae.sae.SAEFeature value = null;

    public SAEFeatureHolder ()
    {
    }

    public SAEFeatureHolder (net.jalnero.smgt.sae.sae.SAEFeature initialValue)
    {
        value = initialValue;
    }

    /**
     * The received reference is narrowed with the checked narrow, so an object that does not
     * support SAEFeature fails here with BAD_PARAM; a null reference stays null.
     */
    public void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = net.jalnero.smgt.sae.sae.SAEFeatureHelper.read (i);
    }

    public void _write (org.omg.CORBA.portable.OutputStream o)
    {
        net.jalnero.smgt.sae.sae.SAEFeatureHelper.write (o, value);
    }

    public TypeCode _type ()
    {
        return net.jalnero.smgt.sae.sae.SAEFeatureHelper.type ();
    }

}
