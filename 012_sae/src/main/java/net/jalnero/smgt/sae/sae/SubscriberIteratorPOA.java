/*
 * Dispatches incoming requests on a subscriber iterator to the abstract next_n and destroy that a
 * subclass supplies. _invoke maps the operation name through a static table to an index,
 * unmarshals any arguments, makes the call and marshals the results into a reply from the
 * ResponseHandler.
 */
package net.jalnero.smgt.sae.sae;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class SubscriberIteratorPOA extends Servant
        implements InvokeHandler, SubscriberIteratorOperations {
    // Maps operation names to their dispatch index in _invoke
    private static Hashtable m_opsHash = new Hashtable();
    private String[] ids = {"IDL:smgt.jalnero.net/sae/SubscriberIterator:1.0"};

    public SubscriberIterator _this() {
        return SubscriberIteratorHelper.narrow(_this_object());
    }

    public SubscriberIterator _this(ORB orb) {
        return SubscriberIteratorHelper.narrow(_this_object(orb));
    }

    public OutputStream _invoke(String operation, InputStream input, ResponseHandler handler) throws SystemException {
        OutputStream reply = null;

        // An unknown name gives null here, and the request ends in BAD_OPERATION naming it.
        Integer operationIndex = (Integer) m_opsHash.get(operation);
        if (operationIndex == null) {
            throw new BAD_OPERATION(operation + " not found");
        }

        switch (operationIndex.intValue()) {
            case 0:
                // The IDL unsigned long arrives as a Java int, so counts above 2147483647 reach
                // next_n as negative values.
                int count = input.read_ulong();

                BooleanHolder more = new BooleanHolder();
                reply = handler.createReply();
                // The sequence goes out before the more flag, which is the order the caller reads
                // them in.
                SubscriberSeqHelper.write(reply, next_n(count, more));
                reply.write_boolean(more.value);
                break;
            case 1:
                reply = handler.createReply();
                destroy();
        }

        return reply;
    }

    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return this.ids;
    }

    private final void this_() {
    }

    public SubscriberIteratorPOA() {
        this_();
    }

    static {
        // These indices must match the case labels in _invoke; the table is static, so every
        // instance shares it.
        m_opsHash.put("next_n", new Integer(0));
        m_opsHash.put("destroy", new Integer(1));
    }
}
