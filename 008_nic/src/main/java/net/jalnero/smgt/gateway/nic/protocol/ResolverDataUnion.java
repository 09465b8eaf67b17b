/*
 * Holds one of three alternative payloads tagged by a DataType discriminator: an array of network
 * data, an array of data pairs, or a string. Each setter records its own tag along with the value,
 * and each getter throws BAD_OPERATION unless the current tag matches, so a value can only be read
 * back through the branch last set.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.IDLEntity;

public final class ResolverDataUnion implements IDLEntity {
    /**
     * Null until a setter runs, so before that every getter throws.
     */
    private DataType discriminator;
    private NicNetworkData[] netwData;
    private NicDataPair[] pairData;
    private String nothing;

    public final DataType discriminator() {
        return discriminator;
    }

    public final NicNetworkData[] netwData() {
        if (discriminator != DataType.NETWORK_DATA) {
            throw new BAD_OPERATION();
        }
        return netwData;
    }

    public final void netwData(NicNetworkData[] _x) {
        discriminator = DataType.NETWORK_DATA;
        netwData = _x;
    }

    public final NicDataPair[] pairData() {
        if (discriminator != DataType.DATA_PAIR) {
            throw new BAD_OPERATION();
        }
        return pairData;
    }

    public final void pairData(NicDataPair[] _x) {
        discriminator = DataType.DATA_PAIR;
        pairData = _x;
    }

    public final String nothing() {
        if (discriminator != DataType.NULL_DATA) {
            throw new BAD_OPERATION();
        }
        return nothing;
    }

    public final void nothing(String _x) {
        discriminator = DataType.NULL_DATA;
        nothing = _x;
    }
}
